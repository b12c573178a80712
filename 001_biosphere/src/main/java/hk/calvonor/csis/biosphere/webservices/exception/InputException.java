/*
 * Unchecked exception whose four constructors pass message and cause straight to RuntimeException,
 * so methods may throw it without declaring it.
 */
package hk.calvonor.csis.biosphere.webservices.exception;

public class InputException extends RuntimeException {

    public InputException() {
    }

    public InputException(String message) {
        super(message);
    }

    public InputException(String message, Throwable cause) {
        super(message, cause);
    }

    public InputException(Throwable cause) {
        super(cause);
    }
}
