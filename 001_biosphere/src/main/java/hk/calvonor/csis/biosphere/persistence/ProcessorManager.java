package hk.calvonor.csis.biosphere.persistence;

import hk.calvonor.csis.biosphere.webservices.processor.registry.Processor;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;

import net.sf.hibernate.HibernateException;

/**
 * The "ProcessorManager" class. It provides the database access methods for the
 * "Processor" class.
 */
public class ProcessorManager extends DatabaseManager {

  /** The only instance of this class. */
  private static ProcessorManager ourInstance;

  // ---------------------------------------------------------------------------
  // Constructors
  // ---------------------------------------------------------------------------

  /**
   * Create a single instance of this class.
   *
   * @return The single instance of this class.
   * @throws net.sf.hibernate.HibernateException
   */
  public static synchronized DatabaseManager getInstance() throws HibernateException {
    // This is a separate singleton from DatabaseManager's. Callers cast the result to
    // ProcessorManager, as TaskManager.kill does.
    if (ourInstance == null) {
      ourInstance = new ProcessorManager();
    }
    return ourInstance;
  }

  /** The Constructor. */
  private ProcessorManager() throws HibernateException {
  }

  // ---------------------------------------------------------------------------
  // Public functions
  // ---------------------------------------------------------------------------

  /**
   * Get all the Processors from persistence.
   *
   * @return All Processors.
   * @throws net.sf.hibernate.HibernateException
   */
  public List getAll() throws HibernateException {
    return super.get("from Processor as proc order by proc.id asc");
  }

  /**
   * Delete all Processors from persistence.
   *
   * @throws net.sf.hibernate.HibernateException
   */
  public void deleteAll() throws HibernateException {
    super.deleteAll("from Processor");
  }

  /**
   * Tell the Processor to perform a certain operation specified by the command.
   *
   * @param processorId The ID of the Processor to operate on.
   * @param command The operation number.
   * @throws net.sf.hibernate.HibernateException
   * @throws java.io.IOException
   */
  public void update(long processorId, int command) throws HibernateException, IOException {
    // The Processor must exist. Its stored host and port decide where the command goes.
    Processor processor = (Processor) super.get(Processor.class, processorId);
    invokeProcessor(processor.getIpAddr(), processor.getPort(), command);
  }

  /**
   * Connect to a Processor and tell it to perform a certain operation specified by the command.
   *
   * @param host The host of the Processor.
   * @param port The port of the Processor.
   * @param command The operation number.
   * @throws java.io.IOException
   */
  public void invokeProcessor(String host, int port, int command) throws IOException {
    Socket socket = null;
    try {
      socket = new Socket(host, port);

      socket.getLocalAddress();

      OutputStream os = socket.getOutputStream();

      // write(int) sends only the low 8 bits, so commands must fall in 0 to 255. Example: 4 sends
      // the byte 0x04, and 260 would send 0x04 too.
      os.write(command);
      os.flush();
      // Closing a socket's output stream also closes the socket. The close in finally then has no
      // further effect.
      os.close();
      return;
    } catch (IOException e) {
      throw e;
    } finally {
      // socket is null if the connection failed. Close errors are only printed, so they never
      // replace the original exception or turn a finished send into a failure.
      if (socket != null) {
        try {
          socket.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
}
