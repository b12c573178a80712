/*
 * An unchecked exception, thrown with no throws clause, built from a message, a cause, both or
 * neither.
 */
package hk.calvonor.csis.biosphere.webservices.exception;

public class SystemException extends RuntimeException {

    public SystemException() {
    }

    public SystemException(String message) {
        super(message);
    }

    public SystemException(String message, Throwable cause) {
        super(message, cause);
    }

    public SystemException(Throwable cause) {
        super(cause);
    }
}
