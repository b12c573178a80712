package hk.calvonor.csis.biosphere.similarityscore;

/**
 * This class defines the exception thrown when the supplied type of link is invalid in the current context.
 */
public class InvalidLinkTypeException extends Exception
{
    /**
     * Creates a default <code>InvalidLinkTypeException</code>.
     */
    public InvalidLinkTypeException () {}

    /**
     * Creates a <code>InvalidLinkTypeException</code> with specific error message.
     */
    public InvalidLinkTypeException (String message)
    {
        // Leaves the cause unset. A cause can still be attached once through initCause.
        super (message);
    }

    /**
     * Creates a <code>InvalidLinkTypeException</code> with specific cause.
     */
    public InvalidLinkTypeException (Throwable cause)
    {
        // Throwable's cause constructor sets the message to cause.toString() when cause is not
        // null.
        super (cause);
    }

    /**
     * Creates a <code>InvalidLinkTypeException</code> with specific error message and cause.
     */
    public InvalidLinkTypeException (String message, Throwable cause)
    {
        super (message, cause);
    }
}
