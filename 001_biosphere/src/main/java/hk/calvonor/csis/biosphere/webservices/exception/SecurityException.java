/*
 * An unchecked exception with the four usual RuntimeException constructors: none, message, message
 * with cause, and cause alone.
 */
package hk.calvonor.csis.biosphere.webservices.exception;

public class SecurityException extends RuntimeException {

    public SecurityException() {
    }

    public SecurityException(String message) {
        super(message);
    }

    public SecurityException(String message, Throwable cause) {
        super(message, cause);
    }

    public SecurityException(Throwable cause) {
        super(cause);
    }
}
