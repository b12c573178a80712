/*
 * Persistence-side contract that mirrors the SOAP operations, with each method allowed to throw
 * any checked Exception.
 */
package hk.calvonor.csis.biosphere.webservices.processor.registry;

public interface ProcessorRegistry {
	/**
	 * @return id
	 */
	public long register(java.lang.String ipAddr, int port) throws Exception;

	public void update(long id, int status, long taskId) throws Exception;

	public void update(long id, int status) throws Exception;

	public void unregister(long id) throws Exception;
}
