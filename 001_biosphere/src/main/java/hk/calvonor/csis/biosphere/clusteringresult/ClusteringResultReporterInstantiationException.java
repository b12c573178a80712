package hk.calvonor.csis.biosphere.clusteringresult;

/**
 * Checked exception, so code that throws it must declare or catch it.
 * ClusteringResultReportingException is unchecked instead.
 */
public class ClusteringResultReporterInstantiationException extends Exception {
    /**
     * Constructs a ClusteringResultReporterInstantiationException with null as its error
     * detail message.
     */
    public ClusteringResultReporterInstantiationException () {
    	super();
    }

    /**
     * Constructs a ClusteringResultReporterInstantiationException with the specified detail
     * message.
     * @param message The detail message (which is saved for later retrieval
     *                by the {@link java.lang.Throwable#getMessage()} method)
     */
    public ClusteringResultReporterInstantiationException (String message) {
        super(message);
    }

    /**
     * Constructs a ClusteringResultReporterInstantiationException with the specified cause 
     * and a detail message of <tt>(cause==null ? null : cause.toString())</tt>
     * @param cause The cause (which is saved for later retrieval by the {@link 
     * java.lang.Throwable#getCause()} method). (A <tt>null</tt> value is permitted, 
     * and indicates that the cause is nonexistent or unknown.)
     */
    public ClusteringResultReporterInstantiationException(Throwable cause) {
   		super(cause);
    }

    /**
     * Constructs a ClusteringResultReporterInstantiationException with the specified 
     * detail message and cause.
     * @param message The detail message (which is saved for later retrieval
     *         by the {@link java.lang.Throwable#getMessage()} method).
     * @param cause The cause (which is saved for later retrieval by the {@link 
     * java.lang.Throwable#getCause()} method). (A <tt>null</tt> value is 
     * permitted, and indicates that the cause is nonexistent or unknown.)
     */
    public ClusteringResultReporterInstantiationException(String message, Throwable cause) {
        super(message, cause);
    }
}
