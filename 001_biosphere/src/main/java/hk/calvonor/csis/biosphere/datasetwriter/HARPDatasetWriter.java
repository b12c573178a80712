package hk.calvonor.csis.biosphere.datasetwriter;

import hk.calvonor.csis.biosphere.data.AttributeType;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The "HARPDatasetWriter" class. It outputs a dataset which can be read in by the HARP program.
 */
public class HARPDatasetWriter extends DatasetWriter {

  // ---------------------------------------------------------------------------
  // Constructors
  // ---------------------------------------------------------------------------

  /**
   * Constructor.
   *
   * @param file The file to output the dataset into.
   * @param dataInfo The object to hold the metadata of the dataset.
   * @throws java.io.IOException
   */
  public HARPDatasetWriter(File file, DatasetInfo dataInfo) throws IOException {
    super(file, dataInfo);
  }

  /**
   * Constructor.
   *
   * @param writer The stream to output the dataset into.
   * @param dataInfo The object to hold the metadata of the dataset.
   * @throws java.io.IOException
   */
  public HARPDatasetWriter(Writer writer, DatasetInfo dataInfo) throws IOException {
    super(writer, dataInfo);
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
    // Get the keys of the attribute metadata
    String[] attrKeys = new String[0];
    // Metadata keys come from attribute 0 only. Every other attribute is looked up with these same
    // keys, and a null value prints as an empty field through escape(). Order follows HashMap
    // iteration. It is the same for the header and every row because the array is reused.
    HashMap attr0 = dataInfo.getAttrMetaData(0);
    if ((attr0 != null) && (attr0.size() != 0)) {
      attrKeys = new String[attr0.size()];
      int count = 0;
      for (Iterator iter = attr0.keySet().iterator(); iter.hasNext();) {
        attrKeys[count++] = (String) iter.next();
      }
    }

    // Get the keys of the cell metadata
    String[] cellKeys = new String[0];
    // Cell metadata keys come from the first record only. An empty or null list gives no cell
    // columns.
    if ((records != null) && (records.size() != 0)) {
      HashMap cell00 = ((Record) records.get(0)).getMetaData();
      if ((cell00 != null) && (cell00.size() != 0)) {
        cellKeys = new String[cell00.size()];
        int count = 0;
        for (Iterator iter = cell00.keySet().iterator(); iter.hasNext();) {
          cellKeys[count++] = (String) iter.next();
        }
      }
    }

    // Output metadata
    if (attrKeys.length != 0) {
      // HEADER takes up the first column only when attribute metadata rows exist. The matching
      // empty cell in each data row keeps the columns aligned.
      outWriter.print("HEADER\t");
    }
    for (int i = 0; i < cellKeys.length; i++) {
      outWriter.print(escape(cellKeys[i]) + "\t");
    }
    for (int i = 0; i < dataInfo.getAttrCount(); i++) {
      if (dataInfo.getAttrType(i).equals(AttributeType.CAT_TYPE)) {
	   outWriter.print("C\t");
      } else {
        outWriter.print("N\t");
      }
    }
    outWriter.println("CLASS");
    // One line per attribute metadata key, with the cell-key columns left blank. Example: with 2
    // cell keys, each line is the key, two empty tabs, then one value per attribute.
    for (int y = 0; y < attrKeys.length; y++) {
      outWriter.print(escape(attrKeys[y]) + "\t");
      for (int i = 0; i < cellKeys.length; i++) {
        outWriter.print("\t");
      }
      for (int x = 0; x < dataInfo.getAttrCount(); x++) {
	   outWriter.print(escape(dataInfo.getAttrMetaData(x, attrKeys[y])) + "\t");
      }
      outWriter.println();
    }

    // Output the dataset in tab delimited format
    for (int y = 0; y < records.size(); y++) {
      Record record = (Record) records.get(y);
      if (attrKeys.length != 0) {
	   outWriter.print("\t");
      }
      for (int i = 0; i < cellKeys.length; i++) {
        outWriter.print(escape(record.getMetaData(cellKeys[i])) + "\t");
      }
      for (int x = 0; x < dataInfo.getAttrCount(); x++) {
        if (record.hasMissValue(x)) {
          outWriter.print("?\t");
        } else {
          if (dataInfo.getAttrType(x).equals(AttributeType.CAT_TYPE)) {
            outWriter.print(escape(record.getCatAttrValue(x)) + "\t");
          } else {
            outWriter.print(record.getNumAttrValue(x) + "\t");
          }
        }
      }
      outWriter.print(escape(record.getClassLabel()));
      // No line break follows the last record, so the output has no trailing newline.
      if (y != (records.size() - 1)) {
        outWriter.println();
      }
    }
  }

  /**
   * Escape a string.
   *
   * @param query The string to escape.
   * @return The escaped string.
   */
  private String escape(String query) {
    if (query == null) {
      return "";
    }
    // Backslashes are doubled before quotes are escaped. In the other order, the backslash added
    // before each quote would be doubled too. Example: a"b\ becomes a\"b\\.
    query = query.replaceAll("\\\\", "\\\\\\\\");
    query = query.replaceAll("\"", "\\\\\"");
    // Only values containing a tab are wrapped in quotes.
    if (query.indexOf("\t") == -1) {
      return query;
    } else {
      return "\"" + query + "\"";
    }
  }
}
