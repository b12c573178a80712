package hk.calvonor.csis.biosphere.webservices.processor.registry;

import hk.calvonor.csis.biosphere.webservices.processor.Status;

/**
 * A worker process known to the registry, persisted as one row: where its admin channel listens,
 * its status and the task it is working on.
 */
public class Processor {

	private long id;

	private String ipAddr;

	private int port;

	private Status status;

	private long taskId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public long getTaskId() {
		return taskId;
	}

	public void setTaskId(long taskId) {
		this.taskId = taskId;
	}
}
