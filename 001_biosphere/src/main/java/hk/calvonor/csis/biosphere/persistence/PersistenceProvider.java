package hk.calvonor.csis.biosphere.persistence;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;

/**
 * The PersistenceProvider class.
 */
public class PersistenceProvider {

  /** The only instance of this class. */
  private static PersistenceProvider ourInstance;

  /** The SessionFactory of Hibernate. */
  private SessionFactory sessionFactory;

  //-------------------------------------------------------------------------
  // Constructor
  //-------------------------------------------------------------------------

  /**
   * Create a single instance of this class.
   *
   * @return An instance of this class.
   * @throws net.sf.hibernate.HibernateException An error occured within the Hibernate database.
   */
  public static synchronized PersistenceProvider getInstance() throws HibernateException {
    // Synchronized so Hibernate is configured only once. Every manager gets its factory from here.
    if (ourInstance == null) {
      ourInstance = new PersistenceProvider();
    }
    return ourInstance;
  }

  /**
   * The Constructor.
   * It creates a hibernate session factory.
   *
   * @throws net.sf.hibernate.HibernateException An error occured within the Hibernate database.
   */
  private PersistenceProvider() throws HibernateException {
    // configure() reads hibernate.cfg.xml from the classpath root. If this throws, ourInstance
    // stays null and the next getInstance() tries again.
    sessionFactory = new Configuration().configure().buildSessionFactory();
  }

  //-------------------------------------------------------------------------
  // Public Method
  //-------------------------------------------------------------------------

  /**
   * Returns the Hibernate SessionFactory.
   *
   * @return The Hibernate SessionFactory.
   * @throws net.sf.hibernate.HibernateException An error occured within the Hibernate database.
   */
  public SessionFactory getSessionFactory() throws HibernateException {
    // Every caller gets the same factory.
    return sessionFactory;
  }
}
