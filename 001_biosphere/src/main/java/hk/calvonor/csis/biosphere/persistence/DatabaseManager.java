package hk.calvonor.csis.biosphere.persistence;

import java.util.List;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.Transaction;

/**
 * The "DatabaseManager" class. It provides the methods for database access.
 */
public class DatabaseManager {

  /** The only instance of this class. */
  private static DatabaseManager ourInstance;
  /** The open session factory. */
  protected SessionFactory sessionFactory;

  // -------------------------------------------------------------------------
  // Constructors
  // -------------------------------------------------------------------------

  /**
   * Create a single instance of this class.
   *
   * @return An instance of this class.
   * @throws net.sf.hibernate.HibernateException
   */
  public static synchronized DatabaseManager getInstance() throws HibernateException {
    // Each subclass keeps its own ourInstance. This one serves plain DatabaseManager only.
    if (ourInstance == null) {
      ourInstance = new DatabaseManager();
    }
    return ourInstance;
  }

  /**
   * The Constructor.
   *
   * @throws net.sf.hibernate.HibernateException
   */
  protected DatabaseManager() throws HibernateException {
    // Every manager shares the one SessionFactory. The first manager created triggers Hibernate
    // configuration.
    sessionFactory = PersistenceProvider.getInstance().getSessionFactory();
  }

  // -------------------------------------------------------------------------
  // Public Function
  // -------------------------------------------------------------------------

  /**
   * Get a list of objects from persistence using the given HQL query.
   *
   * @param query The query.
   * @return A list of objects with the same query.
   * @throws net.sf.hibernate.HibernateException
   */
  public List get(String query) throws HibernateException {
    // Each call opens its own session and closes it before returning. The returned objects are no
    // longer attached to any session.
    Session session = sessionFactory.openSession();
    try {
      List results = session.find(query);
      return results;
    } finally {
      session.close();
    }
  }

  /**
   * Get an object of the given class from persistence with the given ID.
   *
   * @param cls The Class object of the object to be returned.
   * @param id The ID of the object to be returned.
   * @return An object of the given class with the given ID from persistence.
   * @throws net.sf.hibernate.HibernateException
   */
  protected Object get(Class cls, long id) throws HibernateException {
    Session session = sessionFactory.openSession();
    // Session.load assumes the row exists. The ID is boxed because Hibernate takes a Serializable
    // identifier.
    try {
      Object object = session.load(cls, new Long(id));
      return object;
    } finally {
      session.close();
    }
  }

  /**
   * Delete the object of the given class with the given ID from persistence.
   *
   * @param cls The Class object of the object to be deleted.
   * @param id The ID of the object to be deleted.
   * @throws net.sf.hibernate.HibernateException
   */
  protected void delete(Class cls, long id) throws HibernateException {
    Session session = null;
    try {
      session = sessionFactory.openSession();
      Transaction tx = session.beginTransaction();
      session.delete(session.load(cls, new Long(id)));
      tx.commit();
    } finally {
      if (session != null) {
        session.close();
      }
    }
  }

  /**
   * Update the given object in persistence. <b>This method has not been
   * implemented yet.</b>
   *
   * @param object The object to be updated.
   * @throws net.sf.hibernate.HibernateException
   */
  protected void update(Object object) throws HibernateException {
  }

  /**
   * Delete all objects from persistence using the given HQL query.
   *
   * @throws net.sf.hibernate.HibernateException
   */
  public void deleteAll(String query) throws HibernateException {
    Session session = null;
    try {
      session = sessionFactory.openSession();
      // The delete takes effect only once commit() succeeds.
      Transaction tx = session.beginTransaction();
      // Session.delete(String) runs the HQL query and deletes every object it matches.
      session.delete(query);
      tx.commit();
    } catch (HibernateException e) {
      throw e;
    } finally {
      // session stays null if openSession() failed. An exception thrown by close() replaces any
      // exception already leaving the try block.
      if (session != null) {
        try {
          session.close();
        } catch (HibernateException e) {
          throw e;
        }
      }
    }
  }

  /**
   * Delete all objects from persistence. <b>This method has not been implemented yet.</b>
   *
   * @throws net.sf.hibernate.HibernateException
   */
  public void deleteAll() throws HibernateException {
  }
}
