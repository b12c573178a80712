package hk.calvonor.csis.biosphere.datasetwriter;

import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The "TreeViewDatasetWriter" class. It outputs a dataset which can be read in by TreeView.
 */
public class TreeViewDatasetWriter extends DatasetWriter {

  /** The mapping of the row order. */
  private int[] rowOrder = null;

  /** The mapping of the column order. */
  private int[] colOrder = null;

  // ---------------------------------------------------------------------------
  // Constructors
  // ---------------------------------------------------------------------------

  /**
   * Constructor.
   *
   * @param file The file to output the dataset into.
   * @param dataInfo The object to hold the metadata of the dataset.
   * @param rowOrderFile The file specifying the mapping of the row order.
   * @param colOrderFile The file specifying the mapping of the column order.
   * @throws java.io.IOException
   */
  public TreeViewDatasetWriter(File file, DatasetInfo dataInfo, File rowOrderFile, File colOrderFile) throws IOException {
    super(file, dataInfo);
    // Runs after super() because getOrders reads the record and attribute counts from dataInfo.
    getOrders(rowOrderFile, colOrderFile);
  }

  /**
   * Constructor.
   *
   * @param writer The stream to output the dataset into.
   * @param dataInfo The object to hold the metadata of the dataset.
   * @param rowOrderFile The file specifying the mapping of the row order.
   * @param colOrderFile The file specifying the mapping of the column order.
   * @throws java.io.IOException
   */
  public TreeViewDatasetWriter(Writer writer, DatasetInfo dataInfo, File rowOrderFile, File colOrderFile) throws IOException {
    super(writer, dataInfo);
    getOrders(rowOrderFile, colOrderFile);
  }

  // ---------------------------------------------------------------------------
  // Public functions
  // ---------------------------------------------------------------------------

  /**
   * Write a dataset.
   *
   * @param records The dataset.
   * @throws java.io.IOException
   */
  public void writeDataset(List records) throws IOException {
    int attrCount  = dataInfo.getAttrCount();
    int recordCount = dataInfo.getRecordCount();
    // Get the keys of the cell metadata
    ArrayList cellKeys = new ArrayList();
    // records must be non-empty. The first key of the first record's metadata map, in iteration
    // order, becomes the first column.
    Map cell00 = ((Record) records.get(0)).getMetaData();
    cellKeys.add(cell00.keySet().iterator().next());
    outWriter.print("" + cellKeys.get(0) + "\t");
    // Gene columns are written only if the first record has them, and always in this fixed order.
    final String[] GENE_METADATA = { "NAME", "GWEIGHT", "GORDER" };
    for (int i = 0; i < GENE_METADATA.length; i++) {
      if (cell00.containsKey(GENE_METADATA[i])) {
        cellKeys.add(GENE_METADATA[i]);
        outWriter.print(GENE_METADATA[i] + "\t");
      }
    }
    for (int i = 0; i < attrCount; i++) {
      // Column headers are each attribute's NAME in colOrder sequence. The last one gets no
      // trailing tab.
      outWriter.print(dataInfo.getAttrMetaData(colOrder[i], "NAME") + ((i == (attrCount - 1)) ? "" : "\t"));
    }
    outWriter.println();
    // Get the keys of the attribute metadata
    Map attr00 = dataInfo.getAttrMetaData(0);
    final String[] ARRAY_METADATA = { "AID", "EWEIGHT", "EORDER" };
    for (int y = 0; y < ARRAY_METADATA.length; y++) {
      if (attr00.containsKey(ARRAY_METADATA[y]) || ARRAY_METADATA[y].equals("AID")) {
        outWriter.print(ARRAY_METADATA[y] + "\t");
        // The label fills one column, so cellKeys.size() - 1 more tabs line the values up under
        // the attribute columns.
        for (int i = 0; i < (cellKeys.size() - 1); i++) {
          outWriter.print("\t");
        }
        if (attr00.containsKey(ARRAY_METADATA[y])) {
          for (int x = 0; x < attrCount; x++) {
            outWriter.print(dataInfo.getAttrMetaData(colOrder[x], ARRAY_METADATA[y]) + ((x == (attrCount - 1)) ? "" : "\t"));
          }
        } else if (ARRAY_METADATA[y].equals("AID")) {
          for (int x = 0; x < attrCount; x++) {
            // Builds an ID from the original column index. Example: colOrder {2, 0, 1} gives
            // ARRY2X, ARRY0X, ARRY1X.
            outWriter.print("ARRY" + colOrder[x] + "X" + ((x == (attrCount - 1)) ? "" : "\t"));
          }
        }
        outWriter.println();
      }
    }
    // Output the dataset in tab delimited format
    for (int y = 0; y < recordCount; y++) {
      Record record = (Record) records.get(rowOrder[y]);
      for (int i = 0; i < cellKeys.size(); i++) {
        String key = (String) cellKeys.get(i);
        // When the first key is NAME, GWEIGHT or GORDER, a generated ID such as GENE5X (for
        // rowOrder[y] = 5) fills the first column. That key's real value still appears in its own
        // column, added above.
        if ((i == 0) && (key.equals("NAME") || key.equals("GWEIGHT") || key.equals("GORDER"))) {
          outWriter.print("GENE" + rowOrder[y] + "X\t");
        } else {
          outWriter.print(record.getMetaData(key) + "\t");
        }
      }
      for (int x = 0; x < attrCount; x++) {
        if (!record.hasMissValue(colOrder[x])) {
          // Every attribute is written as a number, whatever its type.
          outWriter.print(record.getNumAttrValue(colOrder[x]) + ((x == (attrCount - 1)) ? "" : "\t"));
        } else {
          // A missing value is written as an empty cell
          outWriter.print((x == (attrCount - 1)) ? "" : "\t");
        }
      }
      outWriter.println();
    }
  }


  /**
   * Get the mapping of the row and column orders of the dataset.
   *
   * @param rowOrderFile The file specifying the mapping of the row order.
   * @param colOrderFile The file specifying the mapping of the column order.
   * @throws java.io.IOException
   */
  private void getOrders(File rowOrderFile, File colOrderFile) throws IOException {
    // Read the row order
    int recordCount = dataInfo.getRecordCount();
    // Each order file holds one integer per line. Only the first count lines are read. Too few
    // lines throw IOException, and a non-integer line throws NumberFormatException. The values are
    // used unchecked as indices in writeDataset.
    rowOrder = new int[recordCount];
    if (rowOrderFile != null) {
      LineNumberReader reader = new LineNumberReader(new FileReader(rowOrderFile));
      for (int x = 0; x < recordCount; x++) {
        String line = reader.readLine();
        if (line == null) {
          throw new IOException("Too few rows in row order file");
        }
        rowOrder[x] = Integer.parseInt(line);
      }
      reader.close();
    } else {
      // Without a file, the order is the identity: 0, 1, 2, ...
      for (int x = 0; x < recordCount; x++) {
        rowOrder[x] = x;
      }
    }
    // Read in the column order
    int attrCount = dataInfo.getAttrCount();
    colOrder = new int[attrCount];
    if (colOrderFile != null) {
      LineNumberReader reader = new LineNumberReader(new FileReader(colOrderFile));
      for (int y = 0; y < attrCount; y++) {
        String line = reader.readLine();
        if (line == null) {
          throw new IOException("Too few rows in column order file");
        }
        colOrder[y] = Integer.parseInt(line);
      }
      reader.close();
    } else {
      for (int y = 0; y < attrCount; y++) {
        colOrder[y] = y;
      }
    }
  }
}
