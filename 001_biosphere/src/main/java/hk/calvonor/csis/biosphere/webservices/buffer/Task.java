/*
 * Mutable bean describing one queued clustering job: the algorithm name, the row and column
 * parameter arrays with their doRow and doColumn flags, file content bytes, a data file URL, the
 * requester's email and security token, and a TaskStatus. DatabaseTaskBuffer saves it and later
 * loads it to mark it PROCESSING, and DatabaseCompletedTaskBuffer updates it when the matching
 * result is stored.
 */
package hk.calvonor.csis.biosphere.webservices.buffer;

import java.util.Date;

public class Task {

	/**
	 * Null until DatabaseTaskBuffer.putTask saves the task, at which point Hibernate fills in the
	 * generated id.
	 */
	private Long id;

	private String geneClusteringAlgorithmName;

	private Date queueTime;

	/**
	 * Moves from PENDING to PROCESSING in removeTask; putCompletedTask stores whatever status the
	 * task holds when its result is saved.
	 */
	private TaskStatus status;

	private String[] rowAlgorithmParameters;

	private String[] columnAlgorithmParameters;

	private byte[] fileContent;

	private boolean doRow;

	private boolean doColumn;

	private String securityToken;

	private String dataFileURL;

	private String clientEmail;

	public Long getId() {
		return id;
	}

	public String getGeneClusteringAlgorithmName() {
		return geneClusteringAlgorithmName;
	}

	public Date getQueueTime() {
		return queueTime;
	}

	public TaskStatus getStatus() {
		return status;
	}

	/**
	 * Returns the stored array itself, so changes made by the caller alter this task.
	 */
	public String[] getRowAlgorithmParameters() {
		return rowAlgorithmParameters;
	}

	public String[] getColumnAlgorithmParameters() {
		return columnAlgorithmParameters;
	}

	public byte[] getFileContent() {
		return fileContent;
	}
	
	public boolean isDoRow() {
		return doRow;
	}

	public boolean isDoColumn() {
		return doColumn;
	}

	public String getDataFileURL() {
		return dataFileURL;
	}

	public String getClientEmail() {
		return clientEmail;
	}
	
	public String getSecurityToken() {
		return securityToken;
	}

	public void setGeneClusteringAlgorithmName(String gn) {
		this.geneClusteringAlgorithmName = gn;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setQueueTime(Date queueTime) {
		this.queueTime = queueTime;
	}

	public void setStatus(TaskStatus status) {
		this.status = status;
	}

	public void setRowAlgorithmParameters(String[] rowAlgorithmParameters) {
		this.rowAlgorithmParameters = rowAlgorithmParameters;
	}

	public void setColumnAlgorithmParameters(String[] ColumnAlgorithmParameters) {
		this.columnAlgorithmParameters = ColumnAlgorithmParameters;
	}

	public void setFileContent(byte[] fileContent) {
		this.fileContent = fileContent;
	}

	public String toString() {
		// Requires id to be set; on an unsaved task, where id is null, this throws
		// NullPointerException.
		return id.toString();
	}

	public void setDoRow(boolean doRow) {
		this.doRow = doRow;
	}

	public void setDoColumn(boolean doColumn) {
		this.doColumn = doColumn;
	}

	public void setDataFileURL(String dataFileURL) {
		this.dataFileURL = dataFileURL;
	}

	public void setClientEmail(String clientEmail) {
		this.clientEmail = clientEmail;
	}

	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}
}
