package hk.calvonor.csis.biosphere.data;

/**
 * AttributeTypeException is thrown when an AttributeType specified is
 * not suported in the current version of the system.
 *
 **/

public class AttributeTypeException extends RuntimeException
{
  /**
   * Constructs an AttributeTypeException with no specified detail message.
   **/

  public AttributeTypeException()
  {
  }


  /**
   * Constructs an AttributeTypeException with the specified detail message.
   *
   * @param s the detail message.
   **/

  public AttributeTypeException( String s )
  {
    // This is unchecked because it extends RuntimeException, so callers need not declare it. Each
    // constructor only passes its arguments to the superclass.
    super( s );
  }


  /**
   * Constructs an AttributeTypeException with the specified cause.
   *
   * @param cause the cause.
   **/

  public AttributeTypeException( Throwable cause )
  {
    super( cause );
  }


  /**
   * Constructs an AttributeTypeException with the specified detail message and
   *         and cause.
   *
   * @param message the detail message.
   * @param cause the cause.
   **/

  public AttributeTypeException( String message, Throwable cause )
  {
    super( message, cause );
  }
}
