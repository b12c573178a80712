package hk.calvonor.csis.biosphere.clusteringresult;

/**
 * Unchecked exception, so it can be thrown from report methods that declare no exceptions.
 */
public class ClusteringResultReportingException extends RuntimeException {
    /**
     * Constructs a ClusteringResultReportingException with null as its error detail message.
     */
    public ClusteringResultReportingException () {
    	super();
    }

    /**
     * Constructs a ClusteringResultReportingException with the specified detail 
     * message.
     * @param message The detail message (which is saved for later retrieval by the 
     * {@link java.lang.Throwable#getMessage()} method)
     */
    public ClusteringResultReportingException (String message) {
        super(message);
    }

    /**
     * Constructs a ClusteringResultReportingException with the specified cause and a detail message of <tt>(cause==null ? null : cause.toString())</tt>
     * @param cause The cause (which is saved for later retrieval by the 
     * {@link java.lang.Throwable#getCause()} method). (A <tt>null</tt> value is permitted, and indicates that the 
     * cause is nonexistent or unknown.)
     */
    public ClusteringResultReportingException(Throwable cause) {
   		super(cause);
    }

    /**
     * Constructs a ClusteringResultReportingException with the specified detail message and cause.
     * @param message The detail message (which is saved for later retrieval by 
     * the {@link java.lang.Throwable#getMessage()} method).
     * @param cause The cause (which is saved for later retrieval by the 
     * {@link java.lang.Throwable#getCause()} method). (A <tt>null</tt> value is 
     * permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public ClusteringResultReportingException(String message, Throwable cause) {
        super(message, cause);
    }
}
