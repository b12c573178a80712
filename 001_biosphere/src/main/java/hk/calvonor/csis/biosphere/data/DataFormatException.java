package hk.calvonor.csis.biosphere.data;

/**
 * DataFormatException is thrown when a data file, a record or an attribute
 * value does not have the expected format.
 *
 **/

public class DataFormatException extends RuntimeException
{
  /**
   * Constructs a DataFormatException with the specified detail message.
   *
   * @param s the detail message.
   **/

  public DataFormatException( String s )
  {
    super( s );
  }


  /**
   * Constructs a DataFormatException with the specified detail message and
   *         cause.
   *
   * @param message the detail message.
   * @param cause the cause.
   **/

  public DataFormatException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
