/*
 * Stores and fetches CompletedTask records through Hibernate, using one SessionFactory built at
 * construction and closed by destroy. putCompletedTask writes the result and its Task's updated
 * status in one transaction. getCompletedTask loads by id and returns null when Hibernate reports
 * the object missing. Hibernate failures in construction, put and get surface as
 * PersistenceException.
 */
package hk.calvonor.csis.biosphere.webservices.buffer;

import hk.calvonor.csis.biosphere.webservices.data.SimpleClusteringResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.ObjectNotFoundException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.Transaction;
import net.sf.hibernate.cfg.Configuration;

public class DatabaseCompletedTaskBuffer implements CompletedTaskBuffer {

	private static DatabaseCompletedTaskBuffer instance;

	private SessionFactory sessionFactory;

	public static synchronized DatabaseCompletedTaskBuffer getInstance() throws
		PersistenceException {
		if (instance == null) {
			instance = new DatabaseCompletedTaskBuffer();
		}
		return instance;
	}

	public DatabaseCompletedTaskBuffer() throws PersistenceException {
		Configuration configuration;
		try {
			// configure() with no argument reads the default hibernate.cfg.xml from the classpath,
			// and the resulting factory is shared by every later put and get.
			configuration = new Configuration().configure();
			sessionFactory = configuration.buildSessionFactory();
		}
		catch (HibernateException he) {
			he.printStackTrace();
			// The HibernateException is printed but not attached, so the thrown
			// PersistenceException carries no cause.
			throw new PersistenceException();
		}
	}

	public void putCompletedTask(CompletedTask task) throws
		PersistenceException {
		// Each put or get opens a fresh session, so no Hibernate session state carries over
		// between calls.
		Session session = null;
		Transaction tx = null;
		try {
			session = sessionFactory.openSession();
			tx = session.beginTransaction();
			// Saving the result and updating its Task inside the same transaction means both are
			// written by the single commit below.
			session.save(task);
			// The task's new status (COMPLETED or ERROR) is stored with its result.
			session.update(task.getTask());
			tx.commit();
		}
		catch (HibernateException he) {
			throw new PersistenceException(he);
		}
		finally {
			tx = null;
			// A close failure throws from the finally block, and that exception replaces any
			// exception already on its way out.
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
	}
	public CompletedTask getCompletedTask(Long id) throws PersistenceException {
		Session session = null;
		Transaction tx = null;
		CompletedTask task;
		try {
			session = sessionFactory.openSession();
			tx = session.beginTransaction();
			// When Hibernate reports ObjectNotFoundException, the catch below maps it to a null
			// result instead of an error.
			task = (CompletedTask) session.load(CompletedTask.class, id);
			tx.commit();
		} catch (ObjectNotFoundException e) {
			task = null;
		} catch (HibernateException he) {
			throw new PersistenceException(he);
		} finally {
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
		// The object is returned after its session has closed, so callers receive a detached
		// CompletedTask.
		return task;
	}

	public static void main(String args[]) {
		try {
			CompletedTask task = DatabaseCompletedTaskBuffer.getInstance().
				getCompletedTask(new Long(51));
			int[] indices = task.getColumnClusterResult().getOutliers();
			for (int j = 0; j < indices.length; j++) {
				int i = indices[j];
				System.out.println("j = " + i);
			}

		} catch (PersistenceException ex) {
			ex.printStackTrace();
		}

	}

	public static void deserialize51() {
		System.out.println("DatabaseCompletedTaskBuffer.deserialize51");
		try {
			File f = new File("51.obj");
			ObjectInputStream s = new ObjectInputStream(new FileInputStream(f));
			SimpleClusteringResult result;
			try {
				result = (SimpleClusteringResult) s.
					readObject();
			}
			finally {
				s.close();
			}
			int[][] matrix = result.getSelectedAttrs();
			for (int i = 0; i < matrix.length; i++) {
				int[] row = matrix[i];
				for (int j = 0; j < row.length; j++) {
					int anInt = row[j];
					System.out.println("anInt = " + anInt);
				}
			}
		}
		catch (ClassNotFoundException e) {
		}
		catch (IOException e) {
		}
	}

	public static void getBlobViaJDBC() {
		try {
			Class.forName("org.postgresql.Driver");
			Connection con = DriverManager.getConnection("jdbc:postgresql://db.example:5432/biosphere",
																				"DB_USER", "DB_PASSWORD");
			try {
				con.createStatement().close();
			}
			finally {
				con.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must be the last call, since put and get both open their sessions from this factory.
	 */
	public void destroy() throws Throwable {
		sessionFactory.close();
	}
}
