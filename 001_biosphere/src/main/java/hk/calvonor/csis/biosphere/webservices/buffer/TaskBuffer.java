package hk.calvonor.csis.biosphere.webservices.buffer;

/**
 * Persistent queue of tasks, ordered by id. putTask returns the id assigned on storage.
 */
public interface TaskBuffer {

	/**
	 * Store a task for processing
	 * @throws BufferException
	 */
	public long putTask(Task task) throws BufferException;

	/**
	 * Remove and return the earliest queued task from the buffer
	 */
	public Task removeTask() throws BufferException;

	/**
	 * Clean up all used resources like DB connections etc.
	 */
	public void destroy() throws BufferException;
}
