/*
 * Contract for storing finished tasks, fetching them by id and releasing the underlying storage
 * through destroy.
 */
package hk.calvonor.csis.biosphere.webservices.buffer;

public interface CompletedTaskBuffer {

	public void putCompletedTask(CompletedTask task) throws BufferException;

	public CompletedTask getCompletedTask(Long id) throws BufferException;

	public void destroy() throws java.lang.Throwable;

}
