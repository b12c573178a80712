/*
 * Keeps processor records in a Hibernate-mapped table keyed by a generated id. A lazily created
 * singleton holds one SessionFactory. Each operation opens its own session and transaction,
 * commits, and closes the session in finally, so calls share no session. register reuses an
 * existing row for the same IP address and port, update rewrites status and task id, and
 * unregister deletes by id.
 */
package hk.calvonor.csis.biosphere.webservices.processor.registry;

import hk.calvonor.csis.biosphere.persistence.PersistenceProvider;
import hk.calvonor.csis.biosphere.webservices.processor.Status;

import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.type.Type;

public class ProcessorRegistryImpl implements ProcessorRegistry {
	private static ProcessorRegistryImpl ourInstance;
	private SessionFactory sessionFactory;

	/**
	 * Stored as the task id by update(id, status); register stores 0 instead.
	 */
	public static int NULL_TASK_ID = -999;

	/**
	 * Synchronized so that concurrent first calls create only one instance and look up the session
	 * factory once.
	 */
	public static synchronized ProcessorRegistryImpl getInstance() throws HibernateException {
		if (ourInstance == null) {
			ourInstance = new ProcessorRegistryImpl();
		}

		return ourInstance;
	}

	private ProcessorRegistryImpl() throws HibernateException {
		sessionFactory = PersistenceProvider.getInstance().getSessionFactory();
	}

	public long register(java.lang.String ipAddr, int port) throws HibernateException {
		long result = -1;
		Session session = null;
		Transaction tx = null;

		try {
			session = sessionFactory.openSession();
			tx = session.beginTransaction();
			List l = session.find("from Processor as proc where proc.ipAddr = ? and proc.port= ?", new Object[] { ipAddr, new Integer(port) }, new Type[] {
					Hibernate.STRING, Hibernate.INTEGER });
			Processor p;
			// A repeat registration from the same address and port keeps its old id and resets the
			// row to READY with task id 0. Because p is persistent in this session, commit writes
			// these changes without a save call. If several rows match, only the first is used.
			if (l.size() > 0) {
				p = (Processor) l.iterator().next();
				result = p.getId();
				p.setStatus(Status.READY);
				p.setTaskId(0);
			} else {
				p = new Processor();
				p.setIpAddr(ipAddr);
				p.setPort(port);
				p.setStatus(Status.READY);
				p.setTaskId(0);
				// save returns the generated identifier, which the cast assumes is a Long.
				Long l2 = (Long) session.save(p);
				result = l2.longValue();
			}

			tx.commit();
		} catch (HibernateException he) {
			throw he;
		} finally {
			tx = null;

			if (session != null) {
				try {
					session.close();
				} catch (HibernateException he) {
					throw he;
				}
			}
			session = null;
		}

		return result;
	}

	public void update(long id, int status, long taskId) throws HibernateException {
		Session session = null;
		Transaction tx = null;

		try {
			session = sessionFactory.openSession();
			tx = session.beginTransaction();
			Processor p = (Processor) session.load(Processor.class, new Long(id));
			// Status.fromInt turns the wire integer into a Status. The loaded object is
			// persistent, so commit writes both fields.
			p.setStatus(Status.fromInt(status));
			p.setTaskId(taskId);
			tx.commit();
		} catch (HibernateException he) {
			throw he;
		} finally {
			tx = null;

			if (session != null) {
				try {
					session.close();
				} catch (HibernateException he) {
					throw he;
				}
			}
			session = null;
		}
	}

	public void update(long id, int status) throws HibernateException {
		update(id, status, NULL_TASK_ID);
	}

	public void unregister(long id) throws HibernateException {
		Session session = null;
		Transaction tx = null;

		try {
			session = sessionFactory.openSession();
			tx = session.beginTransaction();

			// A new object carrying only the id is enough for delete to remove the row with that
			// id.
			Processor p = new Processor();
			p.setId(id);
			session.delete(p);
			tx.commit();
		} catch (HibernateException he) {
			throw he;
		} finally {
			tx = null;

			if (session != null) {
				try {
					session.close();
				} catch (HibernateException he) {
					throw he;
				}
			}
			session = null;
		}
	}

	public static void main(String[] args) {
		try {
			ProcessorRegistryImpl reg = ProcessorRegistryImpl.getInstance();
			reg.register("test 1", 98998);
			reg.register("test 1", 98198);
			reg.register("test 2", 45645);
			reg.register("test 3", 9814545);
			reg.register("test 4", 981568);
		} catch (HibernateException he) {
			he.printStackTrace();
		}
	}

}
