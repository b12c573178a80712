package hk.calvonor.csis.biosphere.persistence;

import hk.calvonor.csis.biosphere.webservices.buffer.CompletedTask;

import java.util.List;

import net.sf.hibernate.HibernateException;

/**
 * The "CompletedTaskManager" class. It provides the database access methods for the
 * "CompletedTask" class.
 */
public class CompletedTaskManager extends DatabaseManager {

  /** The only instance of this class. */
  private static CompletedTaskManager ourInstance;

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
    // Lazy and synchronized. This instance is separate from the one in DatabaseManager. Callers
    // must cast the DatabaseManager result to reach this class's methods.
    if (ourInstance == null) {
      ourInstance = new CompletedTaskManager();
    }
    return ourInstance;
  }

  /**
   * The Constructor.
   *
   * @throws net.sf.hibernate.HibernateException
   */
  protected CompletedTaskManager() throws HibernateException {
  }

  // -------------------------------------------------------------------------
  // Public Function
  // -------------------------------------------------------------------------

  /**
   * Get all completed BSML tasks from persistence.
   *
   * @return All completed BSML tasks.
   * @throws net.sf.hibernate.HibernateException
   */
  public List getAll() throws HibernateException {
    // HQL names the mapped class, not a table. Results are sorted by id.
    return get("from CompletedTask as cTask order by cTask.id");
  }

  /**
   * Get the "CompletedTask" object corresponding to the given ID.
   *
   * @param id The id of the "CompletedTask" object to be returned.
   * @return The "CompletedTask" object with the given ID.
   * @throws net.sf.hibernate.HibernateException
   */
  public CompletedTask get(long id) throws HibernateException {
    // Session.load assumes a row with this ID exists. It does not return null for a missing ID.
    return (CompletedTask) super.get(CompletedTask.class, id);
  }

  /**
   * Delete the completed BSML task from persistence with the given ID.
   *
   * @param id The ID of the completed BSML task to be deleted.
   * @throws net.sf.hibernate.HibernateException
   */
  public void delete(long id) throws HibernateException {
    super.delete(CompletedTask.class, id);
  }

  /**
   * Delete all completed BSML tasks from persistence.
   *
   * @throws net.sf.hibernate.HibernateException
   */
  public void deleteAll() throws HibernateException {
    // Deletes every CompletedTask row inside one transaction.
    deleteAll("from CompletedTask");
  }
}
