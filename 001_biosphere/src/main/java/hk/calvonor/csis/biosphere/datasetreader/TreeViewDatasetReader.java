package hk.calvonor.csis.biosphere.datasetreader;

import hk.calvonor.csis.biosphere.data.AttributeMetaData;
import hk.calvonor.csis.biosphere.data.AttributeStatistics;
import hk.calvonor.csis.biosphere.data.AttributeType;
import hk.calvonor.csis.biosphere.data.ClassStatistics;
import hk.calvonor.csis.biosphere.data.DataFormatException;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Tab-delimited text files in TreeView format
 */
public class TreeViewDatasetReader extends DatasetReader {

	/**
	 * Column labels from the first row. The first column and the NAME, GWEIGHT and GORDER columns
	 * are upper-cased. Sample columns keep their case.
	 */
	protected String[] columnNames = null;
	protected String geneIDColumnName = null;
	/**
	 * Insertion order is kept so that iterating sampleNames gives the samples in column order.
	 */
	protected Set/*<String>*/ metaDataColumns = new LinkedHashSet/*<String>*/(4);
	protected Set/*<String>*/ sampleNames = new LinkedHashSet/*<String>*/();
	protected int headerRowCount = 0;
	/**
	 * Id given to the next data row. It counts from 0 after each reset.
	 */
	protected int nextId = 0;

	/**
	 * Constructs a new dataset reader object from a file in TreeView format.
	 * @param dataFile the TreeView datafile to read
	 */
	public TreeViewDatasetReader(File dataFile) throws DataFormatException, IOException {
		super(dataFile);
		missValueSymbol = ""; // missing values are empty fields
		createDatasetInfo();
	}

	/**
	 * Resets the reader to read the dataset from the beginning.
	 */
	public void reset() throws IOException {
		// After the rewind, all header rows are skipped so the next readRow returns the first data
		// row.
		super.reset();

		// skip header rows
		for (int i = 0; i < headerRowCount; i++)
			dataFileReader.readLine();

		nextId = 0;
	}

	/**
	 * Creates a DatasetInfo object for this DatasetReader. The dataset reader gets rewound.
	 * This function is called by the constructor; it is not part of the DatasetReader API.
	 * Note: Header rows following the first one whose first column is AID, EWEIGHT or EORDER are stored as attribute metadata.
	 * @exception DataFormatException if input data file is not valid
	 * @exception IOException when an IO error occurs while reading
	 */
	protected void createDatasetInfo() throws DataFormatException, IOException {
		// read the first row to label the columns
		String rowStr = dataFileReader.readLine();
		if (rowStr == null)
			throw new DataFormatException("The dataset does not have the required header row.");

		// split the row & label columns
		DataRowTokenizer tokenizer = new DataRowTokenizer(rowStr, "\t", "\"", "\\", true);
		columnNames = new String[tokenizer.countTokens()];
		metaDataColumns = new LinkedHashSet/*<String>*/(4);
		sampleNames = new LinkedHashSet/*<String>*/();
		for (int i = 0; tokenizer.hasMoreTokens(); i++) {
			String str = tokenizer.nextToken();
			if (i == 0) {
				// The first column, whatever its label, holds each row's gene ID and the row type.
				geneIDColumnName = str.toUpperCase();
				metaDataColumns.add(geneIDColumnName);
				columnNames[i] = str.toUpperCase();
			} else if (str.equalsIgnoreCase("NAME") || str.equalsIgnoreCase("GWEIGHT") || str.equalsIgnoreCase("GORDER")) {
				metaDataColumns.add(str.toUpperCase());
				columnNames[i] = str.toUpperCase();
			} else {
				// Sample names are stored as written, because readRow matches columnNames against
				// this set exactly.
				sampleNames.add(str);
				numAttrCount++;
				columnNames[i] = str;
			}
		}
		if (numAttrCount == 0)
			throw new DataFormatException("The dataset contains no data column.");

		// initialize attribute metadata and statistics
		attrCount = numAttrCount;
		attrMetaDataList = new AttributeMetaData[attrCount];
		attrStatList = new AttributeStatistics[attrCount];
		// initialize the numerical attribute metadata and statistics
		int sampleCol = 0;
		for (int i = 0; i < attrCount; i++) {
			attrMetaDataList[i] = new AttributeMetaData(AttributeType.NUM_TYPE);
			// The columns are walked in order, so attribute i gets the name of the
			// i-th sample column.
			while (!sampleNames.contains(columnNames[sampleCol]))
				sampleCol++;
			attrMetaDataList[i].setMetaData("NAME", columnNames[sampleCol++]);
			attrStatList[i] = new NumericAttributeStatistics(missValueSymbol);
		}

		classStat = new ClassStatistics();	// no class label

		// record statistics into the Dataset Info memory data structure
		String[] attrValues = new String[attrCount];
		HashMap metaData = new HashMap();
		// This first row after the labels may be a metadata row, so it is examined before it is
		// counted as a record.
		String className = readRow(attrValues, metaData);
		// Counts the label row. Each metadata row below adds one, so reset skips them all.
		headerRowCount = 1;

		String rowType = (String) metaData.get(geneIDColumnName);
		while (rowType != null &&
		       (rowType.equalsIgnoreCase("AID") ||
		       rowType.equalsIgnoreCase("EWEIGHT") ||
		       rowType.equalsIgnoreCase("EORDER"))) {
			// header row holding attribute metadata
			headerRowCount++;
			for (int i = 0; i < attrCount; i++) {
				// A value from an AID, EWEIGHT or EORDER row is stored in each sample's metadata
				// under that row type.
				attrMetaDataList[i].setMetaData(rowType, attrValues[i]);
			}
			metaData.clear();
			className = readRow(attrValues, metaData);
			rowType = (String) metaData.get(geneIDColumnName);
		}

		// record statistics into the Dataset Info memory data structure
		while (className != null) {
			for (int i = 0; i < attrCount; i++) {
				attrStatList[i].addData(attrValues[i].length() != 0 ? attrValues[i] : missValueSymbol);
			}
			classStat.addData(className);
			recordCount++;
			// Metadata is not needed for the statistics, so null is passed to skip collecting it.
			className = readRow(attrValues, null);
		}

		// create DatasetInfo now that the input file is valid and we have read the statistics
		dataInfo = new DatasetInfo(dataFile, attrMetaDataList, attrStatList, classStat, recordCount);
		reset();
	}

	protected boolean prepareRecord(int[] recordId, String[] catData, float[] numData, String[] classData, HashMap metaData)
	   throws DataFormatException, IOException
	{
		// read the next input row (record)
		String[] strValues = new String[attrCount];		// a single record at a time (decoded from readRow). String format before float()
		classData[0] = readRow(strValues, metaData);
		if (classData[0] == null)
			return false;
		// Ids follow the order of the data rows in the file.
		recordId[0] = nextId++;

		// copy strValues read from readRow to numData in float type
		int j = 0,
		    k = 0;
		for (int i = 0; i < attrCount; i++) {
			// Empty fields become NaN. Any other text must parse as a float, or parseFloat throws
			// NumberFormatException.
			if (strValues[i].equals(missValueSymbol) || strValues[i].length() == 0)
				numData[k++] = Float.NaN;
			else
				numData[k++] = Float.parseFloat(strValues[i]);
		}
		return true;
	}

	/**
	 * Read one row (record) of input always from the current row (specified by dataFileReader) of the current dataset. The sample values of this record are assigned to attrValues and the remaining non-class columns are put into metaData (if not null). The class label of this record is returned.
	 * @return null at end of file.
	 * @exception DataFormatException if the input does not have enough data values for a row
	 * @exception IOException when IO error occurs
	 */
	protected String readRow(String[] attrValues, HashMap metaData) throws DataFormatException, IOException {
		// read a row
		String rowStr = dataFileReader.readLine();
		if (rowStr == null)
			return null;

		// split the row
		DataRowTokenizer tokenizer = new DataRowTokenizer(rowStr, "\t", "\"", "\\", true);
		// Every row must have exactly as many fields as the label row.
		if (tokenizer.countTokens() != columnNames.length)
			throw new DataFormatException(new StringBuffer()
			                              .append("Incorrect number of columns in meta data or record ")
			                              .append(recordCount).append(": ")
			                              .append(tokenizer.countTokens())
			                              .append(" (expected: ")
			                              .append(columnNames.length)
			                              .append(").").toString());

		String className = null;
		int j = 0;
		if (metaData != null)
			metaData.clear();
		for (int i = 0; i < columnNames.length; i++) {
			String str = tokenizer.nextToken();
			// Sample columns are tested first, so only a column not taken as a sample can be read
			// as the class.
			if (sampleNames.contains(columnNames[i]))
				attrValues[j++] = str;
			else if (columnNames[i].equals("CLASS"))
				className = str;
			else if (metaData != null)
				metaData.put(columnNames[i], str);
		}

		if (j != attrCount)
			throw new DataFormatException(new StringBuffer()
			                              .append("Insufficient data values in record ")
			                              .append(recordCount).append(".").toString());
		// Rows without a class column get an empty label, so null is returned only at end of file.
		if (className == null)
			className = "";
		return className;
	}
}
