package hk.calvonor.csis.biosphere.datasetwriter;

/**
 * The "DataSetWriterInstantiationException" class.
 * It is thrown when a new instance of the DatasetWriter class cannot be instantiated.
 */
public class DatasetWriterInstantiationException extends Exception {

  /** Constructor */
  public DatasetWriterInstantiationException() {
    super();
  }

  /**
   * Constructor.
   *
   * @param s The detail message of the exception.
   */
  public DatasetWriterInstantiationException(String s) {
    super(s);
  }

  /**
   * Constructor.
   *
   * @param e The Throwable which causes the DatasetWriterInstantiationException.
   */
  public DatasetWriterInstantiationException(Throwable e) {
    // With only a cause, the detail message becomes the cause's toString().
    super(e);
  }

  /**
   * Constructor.
   *
   * @param s The detail message of the exception.
   * @param e The Throwable which caused the DatasetWriterInstantiationException.
   */
  public DatasetWriterInstantiationException(String s, Throwable e) {
    // Keeps both the message and the cause, so the underlying failure stays in the stack trace.
    super(s, e);
  }
}
