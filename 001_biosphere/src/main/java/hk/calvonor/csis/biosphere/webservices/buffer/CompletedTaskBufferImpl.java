/*
 * Facade over DatabaseCompletedTaskBuffer that rewraps its PersistenceException failures as
 * BufferException and offers a lazily created shared instance from getInstance.
 */
package hk.calvonor.csis.biosphere.webservices.buffer;

public class CompletedTaskBufferImpl implements CompletedTaskBuffer {

	private static CompletedTaskBufferImpl ourInstance;

	private CompletedTaskBuffer delegate;

	/**
	 * Synchronized so concurrent first calls build a single instance; a failed construction leaves
	 * the field null, and the next call tries again.
	 */
	public static synchronized CompletedTaskBufferImpl getInstance() throws
		BufferException {
		if (ourInstance == null) {
			ourInstance = new CompletedTaskBufferImpl();
		}
		return ourInstance;
	}

	public CompletedTaskBufferImpl() throws BufferException {
		try {
			delegate = new DatabaseCompletedTaskBuffer();
		}
		catch (PersistenceException pe) {
			throw new BufferException(pe);
		}
	}

	public void putCompletedTask(CompletedTask task) throws BufferException {
		try {
			// Only PersistenceException is rewrapped; any other BufferException from the delegate
			// passes through unchanged.
			delegate.putCompletedTask(task);
		}
		catch (PersistenceException pe) {
			throw new BufferException(pe);
		}
	}

	public CompletedTask getCompletedTask(Long id) throws BufferException {
		try {
			return delegate.getCompletedTask(id);
		}
		catch (PersistenceException pe) {
			throw new BufferException(pe);
		}
	}

	public void destroy() throws Throwable {
		delegate.destroy();
	}
}
