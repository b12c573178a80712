/*
 * Server-side SOAP endpoint that forwards each ProcessorRegistry call to the ProcessorRegistryImpl
 * singleton. Any HibernateException is wrapped in a RemoteException, so persistence failures reach
 * SOAP callers as remote faults.
 */
package hk.calvonor.csis.biosphere.webservices.processor.axis;

import hk.calvonor.csis.biosphere.webservices.processor.registry.ProcessorRegistryImpl;

import java.rmi.RemoteException;

import net.sf.hibernate.HibernateException;

public class ProcessorRegistrySoapBindingImpl implements ProcessorRegistry {
	public long register(java.lang.String ipAddr, int port) throws java.rmi.RemoteException {
		try {
			// getInstance can itself throw HibernateException on first use while it fetches the
			// session factory, and this catch converts that as well.
			return ProcessorRegistryImpl.getInstance().register(ipAddr, port);
		} catch (HibernateException he) {
			throw new RemoteException("ProcessorRegistrySoapBindingImpl", he);
		}
	}

	public void update(long id, int status) throws java.rmi.RemoteException {
		try {
			ProcessorRegistryImpl.getInstance().update(id, status);
		} catch (HibernateException he) {
			throw new RemoteException("ProcessorRegistrySoapBindingImpl", he);
		}
	}

	/**
	 * This overload records the caller's task id; the two-argument update stores NULL_TASK_ID
	 * instead.
	 */
	public void update(long id, int status, long taskId) throws java.rmi.RemoteException {
		try {
			ProcessorRegistryImpl.getInstance().update(id, status, taskId);
		} catch (HibernateException he) {
			throw new RemoteException("ProcessorRegistrySoapBindingImpl", he);
		}
	}

	public void unregister(long id) throws java.rmi.RemoteException {
		try {
			ProcessorRegistryImpl.getInstance().unregister(id);
		} catch (HibernateException he) {
			throw new RemoteException("ProcessorRegistrySoapBindingImpl", he);
		}
	}
}
