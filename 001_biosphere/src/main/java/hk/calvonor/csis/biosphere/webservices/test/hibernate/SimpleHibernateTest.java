package hk.calvonor.csis.biosphere.webservices.test.hibernate;

import hk.calvonor.csis.biosphere.webservices.buffer.CompletedTask;
import hk.calvonor.csis.biosphere.webservices.buffer.Task;
import hk.calvonor.csis.biosphere.webservices.buffer.TaskStatus;

import java.sql.SQLException;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import net.sf.hibernate.HibernateException;
import net.sf.hibernate.Session;
import net.sf.hibernate.SessionFactory;
import net.sf.hibernate.cfg.Configuration;

/**
 * Each test gets its own session. tearDown commits, so rows saved by one test stay in the database
 * for later tests.
 */
public class SimpleHibernateTest extends TestCase {
	Session session;
	SessionFactory factory;

	public SimpleHibernateTest() {
	}

	public SimpleHibernateTest(String name) {
		super(name);
	}

	/**
	 * configure() reads the default Hibernate configuration from the classpath. A new
	 * SessionFactory is built for every test.
	 */
	protected void setUp() throws Exception {
		//create a session factory
		factory = new Configuration().configure()
				.buildSessionFactory();
		//create a session
		session = factory.openSession();
	}

	protected void tearDown() throws Exception {
		// The flush must come before the commit so that pending saves and deletes are sent as SQL
		// before the JDBC transaction commits.
		try {
			session.flush();
			session.connection().commit();
			session.close();
		} finally {
			factory.close();
		}
	}

	public void testAddTask() throws HibernateException, SQLException {
		String taskInfo = "this is a test";
		// new task
		Task task = new Task();
		task.setGeneClusteringAlgorithmName(taskInfo);
		task.setStatus(TaskStatus.PENDING);
		task.setQueueTime(new Date());
		//save task to DB
		Long id = (Long) session.save(task);
	}

	public void testAddCompletedTask() throws HibernateException, SQLException {
		//step 1: add task
		String taskInfo = "this is a test";
		// new task
		Task task = new Task();
		task.setGeneClusteringAlgorithmName(taskInfo);
		task.setStatus(TaskStatus.PENDING);
		task.setQueueTime(new Date());
		//save task to DB
		Long id = (Long) session.save(task);

		//step 2: set task to be completed.
		//to perform that, we first load the task into memory
		Task aTask = (Task) session.load(Task.class, id);
		Long taskID = aTask.getId();
		//create completed task
		CompletedTask cp = new CompletedTask();
		// The completed task reuses the id of the task it points to.
		cp.setId(taskID);
		cp.setCompletionTime(new Date());
		cp.setTask(aTask);
		//save to DB
		session.save(cp);
	}

	public void testDeleteTask() throws HibernateException, SQLException {
		//step 1: add task
		String taskInfo = "this is a test";
		// new task
		Task task = new Task();
		task.setGeneClusteringAlgorithmName(taskInfo);
		task.setStatus(TaskStatus.PENDING);
		task.setQueueTime(new Date());
		//save task to DB
		Long id = (Long) session.save(task);

		//step 2: delete the task
		//to perform that, we first load the task into memory
		Task aTask = (Task) session.load(Task.class, id);
		session.delete(aTask);
	}

	public void testDeleteCompletedTask() throws HibernateException, SQLException {
		//step 1: add task
		String taskInfo = "this is a test";
		// new task
		Task task = new Task();
		task.setGeneClusteringAlgorithmName(taskInfo);
		task.setStatus(TaskStatus.PENDING);
		task.setQueueTime(new Date());
		//save task to DB
		Long id = (Long) session.save(task);

		//step 2: set task to be completed.
		//to perform that, we first load the task into memory
		Task aTask = (Task) session.load(Task.class, id);
		Long taskID = aTask.getId();
		//create completed task
		CompletedTask cp = new CompletedTask();
		cp.setId(taskID);
		cp.setCompletionTime(new Date());
		cp.setTask(aTask);
		//save to DB
		Long ta = (Long) session.save(cp);
		
		//step 3: load the completed task into memory
		session.flush();
		// The flush above writes both inserts before the load. The HQL delete that follows removes
		// every Task row, not only the one created here.
		CompletedTask task2 = (CompletedTask) session.load(CompletedTask.class, ta);
		//delete all tasks
		session.delete("from Task");
	}

	/**
	 * Only testDeleteCompletedTask runs through this suite.
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite();
		suite.addTest(new SimpleHibernateTest("testDeleteCompletedTask"));
		return suite;
	}
}
