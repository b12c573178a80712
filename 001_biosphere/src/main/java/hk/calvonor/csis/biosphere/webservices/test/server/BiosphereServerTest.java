/*
 * Takes one task out of the shared task buffer singleton, prints it and its row algorithm
 * parameters, and writes its file content to a local file, as a manual check run from main.
 */
package hk.calvonor.csis.biosphere.webservices.test.server;

import hk.calvonor.csis.biosphere.util.DataFileReader;
import hk.calvonor.csis.biosphere.webservices.buffer.BufferException;
import hk.calvonor.csis.biosphere.webservices.buffer.Task;
import hk.calvonor.csis.biosphere.webservices.buffer.TaskBufferImpl;

import java.io.File;

/**
 * not a real junit test class, just to test if the server program functions
 */
public class BiosphereServerTest {

	public BiosphereServerTest() {
	}

	public static void main(String[] args) {
		testGetATask();
	}

	public static void testGetATask() {
		try {
			// Removing the task consumes it from the buffer, so each run takes a different task; a
			// null result skips the printing and the file write.
			Task task = TaskBufferImpl.getInstance().removeTask();
			System.out.println("Task retrieved is " + task);
			if (task != null) {
				String[] rowAlgoParams = task.getRowAlgorithmParameters();
				for (int i = 0; i < rowAlgoParams.length; i++) {
					String rowParam = rowAlgoParams[i];
					System.out.println("rowParam  is  " + rowParam);
				}
				byte[] content = task.getFileContent();
				// The raw bytes go to SIGH.txt in the working directory.
				DataFileReader.saveBytes(new File("SIGH.txt"), content);

			}
		} catch (BufferException e) {
			e.printStackTrace();
		}

	}
}
