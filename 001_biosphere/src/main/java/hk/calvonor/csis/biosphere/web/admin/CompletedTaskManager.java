package hk.calvonor.csis.biosphere.web.admin;

import hk.calvonor.csis.biosphere.persistence.DatabaseManager;
import hk.calvonor.csis.biosphere.webservices.buffer.CompletedTask;

import java.util.List;

import net.sf.hibernate.HibernateException;

public class CompletedTaskManager extends DatabaseManager {
  
  private static CompletedTaskManager ourInstance;
  
  
  /**
   * Synchronized so that concurrent first calls create only one instance.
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
    // Results are ordered by id.
    String queryString = "from CompletedTask as cTask order by cTask.id";
    return get(queryString);
  }
  
  
  public CompletedTask get(long id) throws HibernateException {
    // The class is looked up once and cached. A concurrent first call at worst repeats the lookup.
    Class myClass = (completedTaskClass != null) ? completedTaskClass : (completedTaskClass = classForName("hk.calvonor.csis.biosphere.webservices.buffer.CompletedTask"));
    return (CompletedTask) get(myClass, id);
  }
  
  
  public void delete(long id) throws HibernateException {
    delete(CompletedTask.class, id);
  }
  
  
  public void deleteAll() throws HibernateException {
    deleteAll("from CompletedTask");
  }
  
  
  /**
   * The checked ClassNotFoundException becomes NoClassDefFoundError, so callers need not declare
   * it.
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    } catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
  
  
  static Class completedTaskClass;
}
