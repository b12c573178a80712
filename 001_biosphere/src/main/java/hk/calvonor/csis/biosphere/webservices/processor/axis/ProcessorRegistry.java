/*
 * Remote SOAP contract through which a processor registers by IP address and port, reports its
 * status with or without a task id, and unregisters.
 */
package hk.calvonor.csis.biosphere.webservices.processor.axis;

import java.rmi.Remote;

public interface ProcessorRegistry extends Remote {
	public long register(java.lang.String ipAddr, int port) throws java.rmi.RemoteException;
	public void update(long id, int status) throws java.rmi.RemoteException;
	public void update(long id, int status, long taskId) throws java.rmi.RemoteException;
	public void unregister(long id) throws java.rmi.RemoteException;
}
