package hk.calvonor.csis.biosphere.persistence;

import hk.calvonor.csis.biosphere.webservices.buffer.PersistenceException;
import hk.calvonor.csis.biosphere.webservices.buffer.Task;
import hk.calvonor.csis.biosphere.webservices.buffer.TaskStatus;
import hk.calvonor.csis.biosphere.webservices.processor.registry.Processor;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import net.sf.hibernate.Hibernate;
import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.Transaction;

/**
 * The "TaskManager" class. It provides the database access methods for the
 * "Task" class.
 */
public class TaskManager extends DatabaseManager {

  /** The only instance of this class. */
  private static TaskManager ourInstance;

  // ---------------------------------------------------------------------------
  // Constructors
  // ---------------------------------------------------------------------------

  /**
   * Create an instance of this class.
   *
   * @return An instance of this class.
   * @throws net.sf.hibernate.HibernateException
   */
  public static synchronized DatabaseManager getInstance() throws HibernateException {
    // This is a separate singleton from the base class's. The constructor still runs
    // DatabaseManager() to fetch the shared session factory.
    if (ourInstance == null) {
      ourInstance = new TaskManager();
    }
    return ourInstance;
  }

  /**
   * The Constructor.
   *
   * @throws net.sf.hibernate.HibernateException
   */
  private TaskManager() throws HibernateException {
  }

  // -------------------------------------------------------------------------
  // Public Function
  // -------------------------------------------------------------------------

  /**
   * Get all BSML tasks from persistence.
   *
   * @return All BSML tasks.
   * @throws net.sf.hibernate.HibernateException
   */
  public List getAll() throws HibernateException {
    // All tasks, ordered by id.
    return get("from Task as task order by task.id");
  }

  /**
   * Get the BSML task from persistence with the given ID.
   *
   * @param id The ID of the BSML task to be returned.
   * @return The BSML task with the given ID.
   * @throws net.sf.hibernate.HibernateException
   */
  public Task get(long id) throws HibernateException {
    return (Task) super.get(Task.class, id);
  }

  /**
   * Delete the BSML task from persistence with the given ID.
   *
   * @param id The ID of the BSML task to be deleted.
   * @throws net.sf.hibernate.HibernateException
   */
  public void delete(long id) throws HibernateException {
    super.delete(Task.class, id);
  }

  /**
   * Update the BSML task with the given ID in persistence with the given status.
   *
   * @param id The ID of the BSML task to be updated.
   * @param status The status of the task.
   */
  public void update(long id, TaskStatus status) throws PersistenceException {
    // Load and status change share one transaction. Hibernate writes the new status at commit by
    // detecting the changed field, so no save call is needed.
    Session session = null;
    try {
      session = sessionFactory.openSession();
      Transaction tx = session.beginTransaction();
      // Session.load assumes a task with this ID exists.
      Task task = (Task) session.load(Task.class, new Long(id));
      task.setStatus(status);
      tx.commit();
    } catch (HibernateException e) {
      // Hibernate errors are wrapped so callers see only PersistenceException. A failure in
      // close() also replaces any earlier exception.
      throw new PersistenceException(e);
    } finally {
      if (session != null) {
        try {
          session.close();
        } catch (HibernateException e) {
          throw new PersistenceException(e);
        }
      }
    }
  }

  /**
   * Delete all BSML tasks from persistence.
   *
   * @throws net.sf.hibernate.HibernateException
   */
  public void deleteAll() throws HibernateException {
    super.deleteAll("from Task");
  }

  // -------------------------------------------------------------------------
  // Processor related code
  // -------------------------------------------------------------------------

  public void kill(long taskId) throws HibernateException, IOException {
    Session session = sessionFactory.openSession();
    List processors;
    try {
      // The positional parameter is bound as a long to match proc.taskId.
      processors = session.find(
          "from Processor as proc where proc.taskId=?",
          new Long(taskId),
          Hibernate.LONG);
    } finally {
      // The session is closed before signalling. Each update() opens its own session through
      // ProcessorManager.
      session.close();
    }

    // Find all attached Processors and tell them to kill themselves.
    Iterator iter = processors.iterator();
    // An IOException from one Processor stops the loop, so the remaining Processors are not
    // signalled.
    while (iter.hasNext()) {
      Processor processor = (Processor) iter.next();
      // getInstance() is typed as DatabaseManager, so the cast is needed to reach update(long,
      // int). It returns the same instance on every pass.
      ProcessorManager processorManager = (ProcessorManager) ProcessorManager.getInstance();
      // 4 is the kill command
      processorManager.update(processor.getId(), 4);
    }
  }

  // ---------------------------------------------------------------------------
  // Private functions
  // ---------------------------------------------------------------------------

  public static void main(String args[]) {
    try {
      // Constructing a manager builds the shared session factory, which checks that the Hibernate
      // configuration loads.
      TaskManager mgr = new TaskManager();
    } catch (HibernateException he) {
      he.printStackTrace();
    }
  }
}
