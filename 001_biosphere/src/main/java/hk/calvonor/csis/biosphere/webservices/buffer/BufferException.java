/*
 * Checked exception for buffer operations; PersistenceException extends it, so catching
 * BufferException also catches storage failures.
 */
package hk.calvonor.csis.biosphere.webservices.buffer;

public class BufferException extends Exception {

	public BufferException() {
	}

	public BufferException(Throwable cause) {
		super(cause);
	}

	public BufferException(String message) {
		super(message);
	}

	public BufferException(String message, Throwable cause) {
		super(message, cause);
	}
}
