/*
 * Carries two values, a numeric task id and a security token string, through plain getters and
 * setters with no checks; both start as 0 and null.
 */
package hk.calvonor.csis.biosphere.webservices.data;

public class AsyncResponse {
    private long taskId;
    private String securityToken;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }
}
