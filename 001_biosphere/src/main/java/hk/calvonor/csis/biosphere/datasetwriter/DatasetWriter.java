package hk.calvonor.csis.biosphere.datasetwriter;

import hk.calvonor.csis.biosphere.data.DatasetInfo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.List;

/**
 * The "DataSetWriter" class. It defines abstract methods to write a dataset.
 */
public abstract class DatasetWriter {

  /** The writer to output the dataset into. */
  protected PrintWriter outWriter = null;

  /** The DatasetInfo object which holds the metadata of the dataset. */
  protected DatasetInfo dataInfo = null;

  /**
   * Constructor.
   *
   * @param file The file to output the dataset into.
   * @param dataInfo The object to hold the metadata of the dataset.
   * @throws java.io.IOException
   */
  public DatasetWriter(File file, DatasetInfo dataInfo) throws IOException {
    // FileWriter opens the file at once, creating it or truncating it, so building a writer wipes
    // any earlier contents even if writeDataset is never called.
    outWriter = new PrintWriter(new FileWriter(file));
    this.dataInfo  = dataInfo;
  }

  /**
   * Constructor.
   *
   * @param writer The stream to output the dataset into.
   * @param dataInfo The object to hold the metadata of the dataset.
   * @throws java.io.IOException
   */
  public DatasetWriter(Writer writer, DatasetInfo dataInfo) throws IOException {
    // The caller's writer is wrapped, so close() below closes it as well. PrintWriter does not
    // throw on write errors; a failed write shows only through checkError().
    outWriter = new PrintWriter(writer);
    this.dataInfo = dataInfo;
  }

  // ---------------------------------------------------------------------------
  // Public functions
  // ---------------------------------------------------------------------------

  /**
   * Close the output stream.
   *
   * @throws java.io.IOException
   */
  public void close() throws IOException {
    // Also closes the File or Writer given to the constructor. Output lost in a failed write is
    // not reported here.
    outWriter.close();
  }

  /**
   * Write a dataset. This is an abstract method to be over-ridden in sub-classes.
   *
   * @param records The dataset.
   * @throws java.io.IOException
   */
  abstract public void writeDataset(List records) throws IOException;
}
