package hk.calvonor.csis.biosphere.datasetreader;

import hk.calvonor.csis.biosphere.data.AttributeMetaData;
import hk.calvonor.csis.biosphere.data.AttributeStatistics;
import hk.calvonor.csis.biosphere.data.CategoricalAttributeStatistics;
import hk.calvonor.csis.biosphere.data.DataFormatException;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Constructs pairwise slope attributes.
 */
public class SlopeAttributesConstructor extends NumericDatasetTransformer {

	/**
	 * constructs a new converter for the data from datasetReader
	 */
	public SlopeAttributesConstructor(DatasetReader datasetReader) throws IOException {
		// createDatasetInfo is overridden and needs the source's attribute counts, which super
		// sets.
		super(datasetReader);
		createDatasetInfo();
	}

	/**
	 * Replaces the numeric attributes with one attribute per pair. The categorical ones are kept
	 * and placed first. The statistics come from a full pass over this reader's own output.
	 */
	protected void createDatasetInfo() throws IOException {
		if (numAttrCount != 0) {
			// calculate the number of new numeric attributes that will be constructed
			numAttrCount = numAttrCount * (numAttrCount - 1) / 2;
			// n numeric attributes give n(n-1)/2 pairs. For example, 4 give 6.
			attrCount = catAttrCount + numAttrCount;

			attrMetaDataList = new AttributeMetaData[attrCount];
			attrStatList = new AttributeStatistics[attrCount];

			// initialize the categorical attribute metadata and statistics
			int j = 0;
			for (int i = 0; i < srcDatasetReader.attrCount; i++) {
				// is this a categorical attribute?
				if (srcDatasetReader.attrStatList[i] instanceof CategoricalAttributeStatistics) {
					attrMetaDataList[j] = srcDatasetReader.attrMetaDataList[i];
					attrStatList[j] = srcDatasetReader.attrStatList[i];
					j++;
				}
			}

			// for each possible combination of two numerical attributes
			// initialize the corresponding new numerical attribute metadata and statistics
			for (int i = 0; i < srcDatasetReader.attrCount; i++) {
				// is this a numerical attribute?
				if (srcDatasetReader.attrStatList[i] instanceof NumericAttributeStatistics)
					for (int k = i+1; k < srcDatasetReader.attrCount; k++)
						// is this a numerical attribute?
						// construct a new attribute
						if (srcDatasetReader.attrStatList[k] instanceof NumericAttributeStatistics) {
							// The metadata is cloned so the merge below does not change the source
							// attribute's metadata.
							attrMetaDataList[j] = (AttributeMetaData) srcDatasetReader.attrMetaDataList[i].clone();

							Iterator iter = srcDatasetReader.attrMetaDataList[k].getMetaDataNames();
							if (iter != null)
								// combine the metadata of k-th attribute to that of i-th attribute
								while (iter.hasNext()) {
									String name = (String) iter.next();
									// A key the i-th attribute has gets the value "iValue-kValue".
									// Otherwise the k-th value is used alone.
									String tValue = srcDatasetReader.attrMetaDataList[i].getMetaData(name);
									String kValue = srcDatasetReader.attrMetaDataList[k].getMetaData(name);
									if (tValue == null)
										attrMetaDataList[j].setMetaData(name, kValue);
									else
										attrMetaDataList[j].setMetaData(name, new StringBuffer().append(tValue).append("-").append(kValue).toString());
								}

							// The new statistics start empty and are filled by the record pass
							// below.
							attrStatList[j] = new NumericAttributeStatistics(srcDatasetReader.missValueSymbol);
							j++;
						}
			}

			// calculate the statistics of each new slope-based numerical attributes

			// allocate space for 1 record
			int[] tRecordId = new int[1];
			String[] tCatData = new String[catAttrCount];
			// The buffer is sized to the pair count, the layout that prepareRecord writes.
			float[] tNumData = new float[numAttrCount];
			String[] tClassData = new String[1];
			HashMap tMetaData = new HashMap(5);

			// for each record ...
			for (int i = 0; i < recordCount; i++) {

				// The map is cleared so that keys from the previous record do not carry over.
				tMetaData.clear();
				// read in the i-th record (i.e. record i)
				prepareRecord(tRecordId, tCatData, tNumData, tClassData, tMetaData);

				// measure the statistics of each numerical attribute
				for (int t = catAttrCount; t < attrCount; t++)
					((NumericAttributeStatistics)attrStatList[t]).addData(tNumData[t - catAttrCount]);
			}
		}

		// Without numeric attributes, the lists inherited from the source are used unchanged.
		dataInfo = new DatasetInfo(dataFile, attrMetaDataList, attrStatList, classStat, recordCount);
		// The record pass consumed the source, so it is rewound before normal reading.
		reset();
	}

	protected boolean prepareRecord(int[] recordId, String[] catData, float[] numData, String[] classData, HashMap metaData)
	   throws DataFormatException, IOException
	{
	   // The source numeric values are read into a separate array, since numData holds pair
	   // values, not source values.
	   float[] srcNumData = new float[srcDatasetReader.numAttrCount];
		// read the next input row (record)
		if (!srcDatasetReader.prepareRecord(recordId, catData, srcNumData, classData, metaData))
			return false;

		// is there any numerical attribute in this dataset?
		if (numAttrCount == 0)
			return true;

		// otherwise, calculate pair-wise slopes;
		int j = 0;
		// The pair order (t before u) matches the order in which createDatasetInfo built the
		// attributes, so index j lines up with its metadata.
		for (int t = 0; t < srcDatasetReader.numAttrCount; t++)
			for (int u = t+1; u < srcDatasetReader.numAttrCount; u++) {
				// if the attribute value is missing
				if (Record.isMissNumAttrValue(srcNumData[t]) || Record.isMissNumAttrValue(srcNumData[u]))
					numData[j] = Float.NaN;
				else
					numData[j] = srcNumData[t] - srcNumData[u];
				j++;
			}

		return true;
	}
}
