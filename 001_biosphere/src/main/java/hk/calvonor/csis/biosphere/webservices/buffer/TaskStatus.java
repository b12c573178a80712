/*
 * Hibernate PersistentEnum for task states, stored as the ints 0 to 4 through toInt and mapped
 * back to the shared constants by fromInt.
 */
package hk.calvonor.csis.biosphere.webservices.buffer;

import net.sf.hibernate.PersistentEnum;

public class TaskStatus implements PersistentEnum {

	public static final TaskStatus PENDING = new TaskStatus(0);
	public static final TaskStatus PROCESSING = new TaskStatus(1);
	public static final TaskStatus COMPLETED = new TaskStatus(2);
	public static final TaskStatus CANCELED = new TaskStatus(3);
	public static final TaskStatus ERROR = new TaskStatus(4);

	private int code = 0;

	/**
	 * Yields code 0, an object equal to PENDING but not the same object, so statuses should be
	 * compared with equals.
	 */
	public TaskStatus() {
		code = 0;
	}

	private TaskStatus(int code) {
		this.code = code;
	}

	public int toInt() {
		return code;
	}

	/**
	 * A code outside 0 to 4 throws RuntimeException; a stored 2, for example, comes back as the
	 * COMPLETED constant.
	 */
	public static TaskStatus fromInt(int code) {
		switch (code) {
			case 0:
				return PENDING;
			case 1:
				return PROCESSING;
			case 2:
				return COMPLETED;
			case 3:
				return CANCELED;
			case 4:
				return ERROR;
			default:
				throw new RuntimeException("Unknown TaskStatus code");
		}
	}

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof TaskStatus)) {
			return false;
		}

		final TaskStatus taskStatus = (TaskStatus) o;

		if (code != taskStatus.code) {
			return false;
		}

		return true;
	}

	/**
	 * Returns the code, which keeps it consistent with equals, since equals compares codes only.
	 */
	public int hashCode() {
		return code;
	}

	public String toString () {
		switch (code) {
			case 0:
				return "PENDING";
			case 1:
				return "PROCESSING";
			case 2:
				return "COMPLETED";
			case 3:
				return "CANCELED";
			case 4:
				return "ERROR";
			default:
				throw new RuntimeException("Unknown TaskStatus code");
		}
	}
}
