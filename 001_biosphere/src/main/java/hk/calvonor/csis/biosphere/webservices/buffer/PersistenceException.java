/*
 * Storage-layer failure from the database buffers; being a BufferException subtype, it passes
 * through methods declared to throw BufferException.
 */
package hk.calvonor.csis.biosphere.webservices.buffer;

public class PersistenceException extends BufferException {

	public PersistenceException() {
	}

	public PersistenceException(Throwable cause) {
		super(cause);
	}

	public PersistenceException(String message) {
		super(message);
	}

	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
