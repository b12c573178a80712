/*
 * Queues Task rows in the database through Hibernate and hands them out one at a time. putTask
 * inserts a task and returns its generated id; removeTask claims the lowest-id PENDING task by
 * marking it PROCESSING in the same transaction. Put and remove each open their own session from a
 * factory built once in the constructor and closed by destroy.
 */
package hk.calvonor.csis.biosphere.webservices.buffer;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Iterator;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.cfg.Configuration;
import net.sf.hibernate.type.PersistentEnumType;

public class DatabaseTaskBuffer implements TaskBuffer {

	private static DatabaseTaskBuffer instance;

	private SessionFactory sessionFactory;

	public static synchronized DatabaseTaskBuffer getInstance(
		) throws PersistenceException {
		if (instance == null) {
			instance = new DatabaseTaskBuffer();
		}
		return instance;
	}

	public DatabaseTaskBuffer() throws PersistenceException {
		Configuration configuration;
		try {
			configuration = new Configuration().configure();
			sessionFactory = configuration.buildSessionFactory();
		}
		catch (HibernateException he) {
			he.printStackTrace();
			throw new PersistenceException();
		}
	}

	public long putTask(Task task) throws PersistenceException {
		Long id = null;
		Session session = null;
		Transaction tx = null;
		try {
			session = sessionFactory.openSession();
			tx = session.beginTransaction();
			// save returns the generated identifier, which is cast to Long here and unboxed on
			// return.
			id = (Long) session.save(task);
			tx.commit();
		}
		catch (HibernateException he) {
			throw new PersistenceException(he);
		}
		finally {
			tx = null;
			if (session != null) {
				try {
					session.close();
				}
				catch (HibernateException he1) {
					throw new PersistenceException(he1);
				}
			}
			session = null;
		}
		return id.longValue();
	}

	public Task removeTask() throws PersistenceException {
		Task task = null;
		Transaction tx = null;
		Session session = null;
		try {
			session = sessionFactory.openSession();
			Connection conn = session.connection();
			// Requiring autocommit off and serializable isolation makes the select and the status
			// change one serializable unit, so two concurrent callers cannot both claim the same
			// pending task.
			if (conn.getAutoCommit()) {
				throw new PersistenceException("[ERROR] -" +
																			 "SQL Connection AutoCommit is true, set it to false");
			}

			if (conn.getTransactionIsolation() !=
					conn.TRANSACTION_SERIALIZABLE) {
				throw new PersistenceException("[ERROR] -" +
																			 "SQL Connection TransactionIsolation is not " +
																			 "TRANSACTION_SERIALIZABLE");
			}

			tx = session.beginTransaction();
			// Picks the smallest PENDING id: with pending ids 7, 9 and 12 it yields 7; with none,
			// min yields a single null row, so task stays null and null is returned.
			Iterator it = session.iterate(
				"select min(task.id) from Task as task where task.status = ?",
				TaskStatus.PENDING, new PersistentEnumType(TaskStatus.class));
			Long id = null;
			if (it.hasNext()) {
				Object result = it.next();
				if (result != null) {
					id = (Long) result;
					task = (Task) session.load(Task.class, id);
					// No explicit update is made; the loaded object is tracked by the session, so
					// the new status is written at commit.
					task.setStatus(TaskStatus.PROCESSING);
				}
			}
			tx.commit();
		}
		catch (HibernateException he) {
			throw new PersistenceException(he);
		}
		catch (SQLException se) {
			throw new PersistenceException(se);
		}
		catch (PersistenceException pe) {
			// Rethrows the two connection checks above unchanged rather than wrapping them.
			throw pe;
		}
		finally {
			tx = null;
			if (session != null) {
				try {
					session.close();
				}
				catch (HibernateException he1) {
					throw new PersistenceException(he1);
				}
			}
			session = null;
		}
		return task;
	}

	public void destroy() throws BufferException {
		try {
			sessionFactory.close();
		}catch (HibernateException he) {
			throw new BufferException(he);
		}
	}
}
