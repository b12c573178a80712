/*
 * Implements the clustering web service over shared task buffers. A submission validates a
 * WebServicesRequest, copies it into a PENDING Task and hands it to the TaskBuffer, which returns
 * the task id; the asynchronous submit also attaches a fresh security token. Results are read back
 * by id from the CompletedTaskBuffer. The token-checked overloads first compare the caller's token
 * with the one TaskManager holds for that task. Algorithm metadata comes from the class names
 * numbered in BiosphereServerConfig, and each class is asked for its metadata by reflection.
 */
package hk.calvonor.csis.biosphere.webservices.server;

import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithmMetaData;
import hk.calvonor.csis.biosphere.persistence.TaskManager;
import hk.calvonor.csis.biosphere.util.DataFileReader;
import hk.calvonor.csis.biosphere.webservices.buffer.BufferException;
import hk.calvonor.csis.biosphere.webservices.buffer.CompletedTask;
import hk.calvonor.csis.biosphere.webservices.buffer.CompletedTaskBuffer;
import hk.calvonor.csis.biosphere.webservices.buffer.CompletedTaskBufferImpl;
import hk.calvonor.csis.biosphere.webservices.buffer.Task;
import hk.calvonor.csis.biosphere.webservices.buffer.TaskBuffer;
import hk.calvonor.csis.biosphere.webservices.buffer.TaskBufferImpl;
import hk.calvonor.csis.biosphere.webservices.buffer.TaskStatus;
import hk.calvonor.csis.biosphere.webservices.data.AsyncResponse;
import hk.calvonor.csis.biosphere.webservices.data.WebServicesRequest;
import hk.calvonor.csis.biosphere.webservices.data.WebServicesResponse;
import hk.calvonor.csis.biosphere.webservices.server.adapter.Adapter;
import hk.calvonor.csis.biosphere.webservices.util.Util;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import net.sf.hibernate.HibernateException;

public class BiosphereServerImpl implements BiosphereServer{

  Adapter adapter;
  /**
   * Buffers come from the buffer singletons; submissions go into taskBuffer and results are read
   * from completedTaskBuffer.
   */
  TaskBuffer taskBuffer;
  CompletedTaskBuffer completedTaskBuffer = null;
  Random randomGenerator;

  private static BiosphereServerImpl instance;


  /**
   * Lazily creates the single server. A BufferException from obtaining the buffers is rewrapped as
   * BiosphereServerException and no instance is kept, so the next call tries again.
   */
  public static synchronized BiosphereServerImpl getInstance() throws BiosphereServerException {
    if (instance == null) {
      try{
        instance = new BiosphereServerImpl();
      }
      catch(BufferException be){
        throw new BiosphereServerException(be);
      }
    }
    return instance;
  }


  private  BiosphereServerImpl() throws BufferException {
    adapter = new Adapter();
    taskBuffer = TaskBufferImpl.getInstance();
    completedTaskBuffer = CompletedTaskBufferImpl.getInstance();
    randomGenerator = new Random();
  }

  public ClusteringAlgorithmMetaData[] getClusteringAlgorithmMetaDataArray() throws Exception {

   try{
      List list = new ArrayList(10);
      // Keys are numbered from zero by list size, so each lookup uses the next index. The seven
      // names set in BiosphereServerConfig fill clusteringAlgorithm0 to clusteringAlgorithm6, and
      // the loop stops at the first missing key.
      String key = "clusteringAlgorithm" + list.size();
      String className = BiosphereServerConfig.getInstance().getProperty(key);
      while(className != null){
          Class c = Class.forName(className);
          Method m = c.getMethod("getAlgoMetaData", null);
          // invoke with a null target only works if getAlgoMetaData is static; a missing class or
          // method ends the loop with an exception.
          ClusteringAlgorithmMetaData metaData = (ClusteringAlgorithmMetaData) m.invoke(null, null);
          list.add(metaData);
          key = "clusteringAlgorithm" + list.size();
          className = BiosphereServerConfig.getInstance().getProperty(key);
      }

      ClusteringAlgorithmMetaData[] arrays = (ClusteringAlgorithmMetaData[]) list.toArray(new ClusteringAlgorithmMetaData[list.size()]);

      return arrays;
    }
    catch(Exception e){
      // Any failure is printed and rethrown unchanged, so callers never get a partial array.
      e.printStackTrace();
      throw e;
    }

  }


   public long submitGeneClusteringRequest(WebServicesRequest webServicesRequest)
        throws Exception {

      String algorithmName = Util.formatAlgorithmName(webServicesRequest
          .getAlgorithmName());
      // A null from Util.formatAlgorithmName rejects the request before anything is queued.
      if (algorithmName == null) {
        throw new Exception("ERROR - The request does not contain a valid algorithmName");
      }
      boolean isURL;
      // A URL wins when both a URL and file content are given; the content is only read when no
      // URL is present.
      if (webServicesRequest.getDataFileURL() != null) {
        isURL = true;
      }
      else if (webServicesRequest.getFileContent() != null) {
        isURL = false;
      }
      else {
        throw new Exception("Specific at least URL or fileContent");
      }

      boolean isRow = webServicesRequest.isClusterRows();
      boolean isColumn = webServicesRequest.isClusterColumns();
      // At least one of row and column clustering must be requested; either one or both is
      // accepted.
      if (isRow == false && isColumn == false) {
        throw new Exception("ERROR - The request does not specific any clustering mode, either row mode or column mode or both is required");
      }

      String[] columnAlgorithmParameters = webServicesRequest
          .getColumnAlgorithmParameters();
      String[] rowAlgorithmParameters = webServicesRequest
          .getRowAlgorithmParameters();
      Task task = new Task();
      // Each task enters the buffer as PENDING, stamped with its queue time.
      task.setStatus(TaskStatus.PENDING);
      task.setQueueTime(new Date());

      task.setGeneClusteringAlgorithmName(algorithmName);
      task.setDoRow(isRow);
      task.setDoColumn(isColumn);
      task.setColumnAlgorithmParameters(columnAlgorithmParameters);
      task.setRowAlgorithmParameters(rowAlgorithmParameters);
      task.setClientEmail(webServicesRequest.getClientEmail());

      // Inline content is turned into bytes by DataFileReader and stored on the task; a URL is
      // stored as given.
      if (isURL == false) {
        byte[] geneDataFileContent = DataFileReader
            .getFileContent(webServicesRequest);
        task.setFileContent(geneDataFileContent);
      }
      else {
        String geneDataFileURL = webServicesRequest.getDataFileURL();
        task.setDataFileURL(geneDataFileURL);
      }
      // The id returned by the buffer is what the caller later passes to the result methods. This
      // path stores no security token on the task.
      long tmpTaskID = taskBuffer.putTask(task);

      return tmpTaskID;
    }

  public boolean isGeneClusteringResponseAvailable(long taskID) throws Exception {
    // no security token check here
    CompletedTask resultTask = completedTaskBuffer.getCompletedTask(new Long(taskID));
    // Availability only means the completed buffer holds an entry for the id, so a task that ended
    // with an exception still counts.
    if (resultTask == null) {
      return false;
    }
    else {
      return true;
    }
  }

  public boolean isGeneClusteringResponseAvailable(long taskID,
                                                   String securityToken) throws Exception {

    // The token is checked before the lookup, so a wrong token looks the same as a result that is
    // not ready yet.
    if (isSecurityTokenValid(taskID,securityToken) == false) {
      // an invalid token reports no result
      return false;
    }
    return isGeneClusteringResponseAvailable(taskID);
  }

  public WebServicesResponse getGeneClusteringResponse(long taskID)
        throws Exception {
	  // An unknown or unfinished id yields this empty response rather than null.
	  WebServicesResponse webServicesResponse = new WebServicesResponse();
	  CompletedTask resultTask = completedTaskBuffer.getCompletedTask(new Long(taskID));
	  if(resultTask != null){
		  webServicesResponse.setRowClusterResult(resultTask.getRowClusterResult());
		  webServicesResponse.setColumnClusterResult(resultTask.getColumnClusterResult());
		  Exception exception = resultTask.getException();
		  if(exception != null){
	            // Messages are gathered from the cause chain only, starting below the top
	            // exception. For example, a wrapper around an IOException around a
	            // NumberFormatException gives two entries, the IOException first.
	            List list = new ArrayList(10);
	            Throwable cause = exception.getCause();
	            while(cause != null){
	              list.add(cause.toString());
	              cause = cause.getCause();
	            }
	            String[] exceptionMessages = (String[]) list.toArray(new String[list.size()]);
	            webServicesResponse.setExceptionMessages(exceptionMessages);
	            // Stack frames come from the top exception alone, one string per frame.
	            StackTraceElement[] st = exception.getStackTrace();
	            String[] exceptionStackTraces = new String[st.length];
	            for(int i=0;i<st.length;i++){
	              exceptionStackTraces[i] = st[i].toString();
	            }
	            webServicesResponse.setException(exception.toString());
	            webServicesResponse.setExceptionStackTraces(exceptionStackTraces);
	            return webServicesResponse;
		  }
	  }
	  return webServicesResponse;
  }

  public WebServicesResponse getGeneClusteringResponse(long taskID, String securityToken) throws Exception {
    // Unlike the availability check, a failed token here returns null instead of a response.
    if (isSecurityTokenValid(taskID,securityToken) == false) {
      System.out.println("Security check failed");
      return null;
    }

    return getGeneClusteringResponse(taskID);
  }
  
  
  
  //asynchronous request handling
  public AsyncResponse submitRequest(WebServicesRequest req) throws Exception {
      //obs: this is based on submitGeneClusteringRequest, please update accordingly
      
      String algorithmName = Util.formatAlgorithmName(req
              .getAlgorithmName());
          if (algorithmName == null) {
            throw new Exception("ERROR - The request does not contain a valid algorithmName");
          }
          boolean isURL;
          if (req.getDataFileURL() != null) {
            isURL = true;
          }
          else if (req.getFileContent() != null) {
            isURL = false;
          }
          else {
            throw new Exception("Specific at least URL or fileContent");
          }

          boolean isRow = req.isClusterRows();
          boolean isColumn = req.isClusterColumns();
          if (isRow == false && isColumn == false) {
            throw new Exception("ERROR - The request does not specific any clustering mode, either row mode or column mode or both is required");
          }

          String[] columnAlgorithmParameters = req
              .getColumnAlgorithmParameters();
          String[] rowAlgorithmParameters = req
              .getRowAlgorithmParameters();
          Task task = new Task();
          task.setStatus(TaskStatus.PENDING);
          task.setQueueTime(new Date());

          task.setGeneClusteringAlgorithmName(algorithmName);
          task.setDoRow(isRow);
          task.setDoColumn(isColumn);
          task.setColumnAlgorithmParameters(columnAlgorithmParameters);
          task.setRowAlgorithmParameters(rowAlgorithmParameters);
          task.setClientEmail(req.getClientEmail());
          
          // The token is set before putTask so it is stored with the task and can later be matched
          // by isSecurityTokenValid.
          String securityToken = SecurityTokenGenerator.getInstance().getSecurityToken();
          task.setSecurityToken(securityToken);

          if (isURL == false) {
            byte[] geneDataFileContent = DataFileReader
                .getFileContent(req);
            task.setFileContent(geneDataFileContent);
          }
          else {
            String geneDataFileURL = req.getDataFileURL();
            task.setDataFileURL(geneDataFileURL);
          }
          long tmpTaskID = taskBuffer.putTask(task);
          
          // The caller gets both the id and the token, which the token-checked lookup overloads
          // require.
          AsyncResponse r = new AsyncResponse() ;
          r.setTaskId(tmpTaskID) ;
          r.setSecurityToken(securityToken) ;
          
          return r;
      
  }

  /**
   * Loads the task by id through TaskManager and compares its stored token with the given one
   * using equals, so a null argument never matches.
   */
  private boolean isSecurityTokenValid(long taskID, String securityToken) throws HibernateException {
    TaskManager taskManager = (TaskManager) TaskManager.getInstance();
    Task resultTask = (Task) taskManager.get(taskID);

    boolean tokenValid;
    if (resultTask.getSecurityToken().equals(securityToken)) {
      tokenValid = true;
    } else {
      tokenValid = false;
    }
    return tokenValid;
  }
}
