/*
 * Holds the outcome of one processed Task as a mutable bean that DatabaseCompletedTaskBuffer saves
 * and loads through Hibernate. It pairs that Task with its row and column clustering results, its
 * completion time and any exception raised while it ran.
 */
package hk.calvonor.csis.biosphere.webservices.buffer;

import hk.calvonor.csis.biosphere.webservices.data.SimpleClusteringResult;

import java.util.Date;

public class CompletedTask  {

	/**
	 * Key under which putCompletedTask saves the record and getCompletedTask looks it up.
	 */
	private Long id;
	
	private Date completionTime;

	private Task task;

	private SimpleClusteringResult rowClusterResult;

	private SimpleClusteringResult columnClusterResult;

	/**
	 * The failure recorded for this task, if any; it is persisted with the rest of the record in
	 * the same save.
	 */
	private Exception exception;

	public Long getId() {
		return id;
	}

	public Date getCompletionTime() {
		return completionTime;
	}

	public Task getTask() {
		return task;
	}

	public SimpleClusteringResult getRowClusterResult() {
		return rowClusterResult;
	}

	public SimpleClusteringResult getColumnClusterResult() {
		return columnClusterResult;
	}

	public Exception getException() {
		return exception;
	}

	public void setId(Long id) {
		this.id = id;
	}
	
	public void setCompletionTime(Date completionTime) {
		this.completionTime = completionTime;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	public void setRowClusterResult(SimpleClusteringResult rowClusterResult) {
		this.rowClusterResult = rowClusterResult;
	}

	public void setColumnClusterResult(SimpleClusteringResult ColumnClusterResult) {
		this.columnClusterResult = ColumnClusterResult;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
}
