/*
 * A lazily created singleton gives admin code access to stored CompletedTask records through the
 * inherited DatabaseManager helpers. It can list every record ordered by id, fetch or delete one
 * by id, or delete them all.
 */
package hk.calvonor.csis.biosphere.web.admin;

import hk.calvonor.csis.biosphere.persistence.DatabaseManager;
import hk.calvonor.csis.biosphere.webservices.buffer.CompletedTask;

import java.util.List;

import net.sf.hibernate.HibernateException;

public class CompletedTaskManager extends DatabaseManager {
  
  private static CompletedTaskManager ourInstance;
  
  
  /**
   * The method is synchronized so concurrent first calls build one instance. The declared return
   * type is DatabaseManager, so callers must cast the result to reach these methods.
   */
  public static synchronized DatabaseManager getInstance() throws HibernateException {
    if (ourInstance == null) {
      ourInstance = new CompletedTaskManager();
    }
    return ourInstance;
  }
  
  
  protected CompletedTaskManager() throws HibernateException {
    // Empty constructor
  }
  
  
  public List getAll() throws HibernateException {
    String queryString = "from CompletedTask as cTask order by cTask.id";
    return get(queryString);
  }
  
  
  public CompletedTask get(long id) throws HibernateException {
    return (CompletedTask) get(CompletedTask.class, id);
  }
  
  
  public void delete(long id) throws HibernateException {
    delete(CompletedTask.class, id);
  }
  
  
  public void deleteAll() throws HibernateException {
    deleteAll("from CompletedTask");
  }
}
