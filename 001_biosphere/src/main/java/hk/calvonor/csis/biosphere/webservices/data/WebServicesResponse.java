/*
 * Plain bean returned for a clustering request: one SimpleClusteringResult for rows and one for
 * columns, either of which may stay null, plus error text. Failures travel only as strings, an
 * exception description and arrays of messages and stack trace lines, so a client gets readable
 * text rather than Throwable objects.
 */
package hk.calvonor.csis.biosphere.webservices.data;

public class WebServicesResponse {
    private SimpleClusteringResult rowClusterResult;
    private SimpleClusteringResult columnClusterResult;
    /**
     * These three error fields start null, and nothing here keeps the two arrays the same length.
     */
    private String exception;
    private String[] exceptionMessages;
    private String[] exceptionStackTraces;

    public SimpleClusteringResult getRowClusterResult() {
        return rowClusterResult;
    }

    public void setRowClusterResult(SimpleClusteringResult rowClusterResult) {
        this.rowClusterResult = rowClusterResult;
    }

    public SimpleClusteringResult getColumnClusterResult() {
        return columnClusterResult;
    }

    public void setColumnClusterResult(SimpleClusteringResult columnClusterResult) {
        this.columnClusterResult = columnClusterResult;
    }

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String[] getExceptionStackTraces() {
        return exceptionStackTraces;
    }

    public void setExceptionStackTraces(String[] exceptionStackTraces) {
        this.exceptionStackTraces = exceptionStackTraces;
    }

    public String[] getExceptionMessages() {
        return exceptionMessages;
    }

    public void setExceptionMessages(String[] exceptionMessages) {
        this.exceptionMessages = exceptionMessages;
    }
}
