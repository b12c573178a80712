/*
 * Facade over DatabaseTaskBuffer that rewraps its PersistenceException failures as BufferException
 * and offers a lazily built shared instance.
 */
package hk.calvonor.csis.biosphere.webservices.buffer;

public class TaskBufferImpl implements TaskBuffer {

	private static TaskBufferImpl instance;

	private TaskBuffer delegate;

	/**
	 * Synchronized so concurrent first callers share one instance; if construction fails, instance
	 * stays null and a later call tries again.
	 */
	public static synchronized TaskBufferImpl getInstance() throws
		BufferException {
		if (instance == null) {
			try {
				instance = new TaskBufferImpl();
			}
			catch (PersistenceException pe) {
				throw new BufferException(pe);
			}
		}
		return instance;
	}

	public TaskBufferImpl() throws BufferException {
		try {
			delegate = new DatabaseTaskBuffer();
		}
		catch (PersistenceException pe) {
			throw new BufferException(pe);
		}
	}

	public long putTask(Task task) throws BufferException {
		try {
			return delegate.putTask(task);
		}
		catch (PersistenceException pe) {
			throw new BufferException(pe);
		}
	}

	public Task removeTask() throws BufferException {
		try {
		  // Returns null when no task is pending, passing on the delegate's result.
		  return delegate.removeTask();
		}catch (PersistenceException pe) {
			throw new BufferException(pe);
		}
	}

	public void destroy() throws BufferException {
		delegate.destroy();
	}
}
