package hk.calvonor.csis.biosphere.datasetreader;

import hk.calvonor.csis.biosphere.data.DataFormatException;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.IOException;
import java.util.HashMap;

/**
 * Normalizes the rows (records) of a numeric dataset by sum of squares.
 * In sum-of-squares normalization, each non-missing value x of a record is transformed into
 * y = x / sqrt( sum(x^2) ), where the sum runs over the non-missing values of that record.
 */
public class RowSumSquareNormalizationTransformer extends NumericDatasetTransformer {

	/**
	 * constructs a new normalizer for the data from datasetReader
	 */
	public RowSumSquareNormalizationTransformer(DatasetReader datasetReader) throws IOException {
		// The statistics are gathered from the normalized rows, because reading goes through this
		// transformer.
		super(datasetReader);
		createDatasetInfo();
	}

	protected boolean prepareRecord(int[] recordId, String[] catData, float[] numData, String[] classData, HashMap metaData)
	   throws DataFormatException, IOException
	{
		// read the next input row (record)
		if (!srcDatasetReader.prepareRecord(recordId, catData, numData, classData, metaData))
			return false;

		// is there any numerical attribute in this dataset?
		if (numAttrCount == 0)
			return true;

		// otherwise, calculate the sum-of-square;
		int j = 0;

		double squareSum = 0;
		int count = 0;
		for (int i = 0; i < attrCount; i++)
			// is this a numerical attribute?
			if (attrStatList[i] instanceof NumericAttributeStatistics) {
				if (!Record.isMissNumAttrValue(numData[j])) {
					// The float product is widened to double only when it is added.
					squareSum += numData[j] * numData[j];
					count ++;
				}
				j++;
			}

		// A row with no values, or with only zeros, is left unchanged so there is no division by
		// zero.
		if (count == 0 || squareSum == 0)
			return true;

		// for each data, x ==> x / sqrt(sum-of-square)
		j = 0;
		for (int i = 0; i < attrCount; i++)
			// is this a numerical attribute?
			if (attrStatList[i] instanceof NumericAttributeStatistics) {
				// not a missing value?
				if (!Record.isMissNumAttrValue(numData[j])) {
					// For the values 3 and 4 the sum of squares is 25, the root is 5, and the
					// results are 0.6 and 0.8.
					numData[j] = (float)(numData[j] / Math.pow(squareSum, 0.5));
				}
				j++;
			}

		return true;
	}
}
