package hk.calvonor.csis.biosphere.datasetreader;

import hk.calvonor.csis.biosphere.data.DataFormatException;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.IOException;
import java.util.HashMap;

/**
 * Standardizes the rows (records) in a numeric dataset, a.k.a. autoscaling or Z-normalization.
 * In standardization, the values in the individual records are scaled according to the z-score.
 */
public class RowStandardizer extends NumericDatasetTransformer {

	/**
	 * constructs a new standardizer for the data from datasetReader
	 */
	public RowStandardizer(DatasetReader datasetReader) throws IOException {
		// The statistics are built by reading every row through this transformer, so they describe
		// the standardized values.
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

		// otherwise, calculate the mean & SD;
		int j = 0;

		// Sums are kept in double so that squaring float values over many attributes loses less
		// precision.
		double sum, squareSum;
		sum = squareSum = 0;
		int count = 0;
		// i walks all attributes while j walks only the numeric ones, because numData holds
		// numeric values alone, in attribute order.
		for (int i = 0; i < attrCount; i++)
			// is this a numerical attribute?
			if (attrStatList[i] instanceof NumericAttributeStatistics) {
				if (!Record.isMissNumAttrValue(numData[j])) {
					sum += numData[j];
					squareSum += numData[j] * numData[j];
					count ++;
				}
				j++;
			}

		// With no values or one value, count - 1 would be zero, so the row is returned unchanged.
		if (count <= 1)
			return true;

		float mean = (float)(sum / count);
		// Sample SD with n - 1. For the values 1, 2, 3: mean 2, 14/3 - 4 = 0.667, times 3/2 gives
		// 1, so SD = 1.
		float SD = (float) Math.pow((squareSum / count - mean * mean) * count / (count-1), 0.5);
		// Equal values give an SD of 0, or NaN when rounding takes the variance below 0; such a
		// row is returned unchanged too.
		if (!(SD > 0))
			return true;

		// scale the data (mean centering & scaling)
		j = 0;
		for (int i = 0; i < attrCount; i++)
			// is this a numerical attribute?
			if (attrStatList[i] instanceof NumericAttributeStatistics) {
				if (!Record.isMissNumAttrValue(numData[j])) {
					// Missing values stay missing and are skipped, as they were for the mean and
					// SD.
					numData[j] = (numData[j] - mean) / SD;
				}
				j++;
			}

		return true;
	}
}
