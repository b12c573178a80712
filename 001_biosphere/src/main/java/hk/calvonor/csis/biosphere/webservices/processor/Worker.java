/*
 * Thread that runs one Task to completion and records the outcome. It writes the task's data to a
 * randomly named file in dir.temp and runs the named algorithm on rows, columns or both, using a
 * transposed copy for columns. It then stores a CompletedTask in the completed-task buffer and, if
 * that save succeeded, emails the client a result link. Finally it sets the Processor back to
 * READY and tells the registry, unless the thread is stopped.
 */
package hk.calvonor.csis.biosphere.webservices.processor;

import hk.calvonor.csis.biosphere.util.DataFileReader;
import hk.calvonor.csis.biosphere.webservices.buffer.BufferException;
import hk.calvonor.csis.biosphere.webservices.buffer.CompletedTask;
import hk.calvonor.csis.biosphere.webservices.buffer.CompletedTaskBuffer;
import hk.calvonor.csis.biosphere.webservices.buffer.CompletedTaskBufferImpl;
import hk.calvonor.csis.biosphere.webservices.buffer.Task;
import hk.calvonor.csis.biosphere.webservices.buffer.TaskStatus;
import hk.calvonor.csis.biosphere.webservices.server.adapter.Adapter;
import hk.calvonor.csis.biosphere.webservices.util.Util;

import java.io.File;
import java.io.IOException;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Random;

import javax.mail.MessagingException;

public class Worker extends Thread {
    final Task task;
    Processor processorNode;
    Config config;
    Random random;

    public Worker(Task task, Processor ProcessorNode) throws BufferException, IOException {
        this.task = task;
        random = new Random();
        processorNode = ProcessorNode;
        config = processorNode.config;
    }

    public void testRun() {
        int counter = 0;
        for (; ;) {
            if (counter % 100000000 == 0) {
                System.out.println("x");
            }
            counter++;
        }
    }

    public void run() {
        CompletedTask completedTask = new CompletedTask();
        completedTask.setTask(task);
        completedTask.setId(task.getId());
        String algorithmName = task.getGeneClusteringAlgorithmName();

        // All temporary files share this random stem: stem.txt for the data, stem.tr for the
        // transposed copy and stem.result.txt as the algorithm's output path.
        String fileName = getRandomeFileName();
        String dataFile = config.getProperty("dir.temp") + File.separator + fileName + ".txt";

        String fileURL = task.getDataFileURL();

        String resultURL = config.getProperty("email.result.url") + task.getId();
        String message = "Task " + task.getId() + " is completed";
        String details = "";
        boolean saved = false;
        try {
            // A URL takes precedence over stored bytes; with neither, the thrown Exception lands
            // in the catch below and the task is marked ERROR.
            if (fileURL != null) {
                Util.getFileFromURL(fileURL, new File(dataFile));
            } else if (task.getFileContent() != null) {
                DataFileReader.saveBytes(new File(dataFile), task.getFileContent());
            } else {
                throw new Exception("Cannot retrieve the data content from either URL or Database");
            }

            if (task.isDoRow()) {
                String[] rowArguments = Adapter.formatRowParameters(dataFile, config.getProperty("dir.temp") + File.separator + fileName + ".result.txt", task.getRowAlgorithmParameters());
                completedTask.setRowClusterResult(Util.postProcessClusterResult(Util.executeAlgorithm(algorithmName, rowArguments)));
            }

            // The row and column passes both use the same stem.result.txt output path, one after
            // the other, so the column pass reuses the name the row pass wrote.
            if (task.isDoColumn()) {
                String trFile = config.getProperty("dir.temp") + File.separator + fileName + ".tr";
                File originalDataFile = new File(dataFile);
                File transposedDataFile = new File(trFile);
                DataFileReader.generateTransposedFile(originalDataFile, transposedDataFile);
                String[] columnArguments = Adapter.formatColumnParameters(trFile, config.getProperty("dir.temp") + File.separator + fileName + ".result.txt", task.getColumnAlgorithmParameters());
                completedTask.setColumnClusterResult(Util.postProcessClusterResult(Util.executeAlgorithm(algorithmName, columnArguments)));
            }

            completedTask.setCompletionTime(new Date());
            completedTask.getTask().setStatus(TaskStatus.COMPLETED);
        } catch (Exception e) {
            completedTask.getTask().setStatus(TaskStatus.ERROR);
            completedTask.setException(e);

            message = "[Error] - Cannot process task " + task.getId();
            details = "<p>Exception:";
            details += "<pre>" + e + "</pre>";
            details += "<p>Exception causes:";
            details += "<pre>";
            Throwable cause = e.getCause();
            for (; cause != null; cause = cause.getCause()) {
                details += cause + "<br>";
            }
            details += "</pre>";
            details += "<p>Exception traces:";
            details += "<pre>";
            StackTraceElement[] elements = e.getStackTrace();
            for (int i = 0; i < elements.length; i++) {
                StackTraceElement element = elements[i];
                details += element + "<br>";
            }
            details += "</pre>";
            e.printStackTrace();
        } finally {
            try {
                System.out.println("saving result");
                CompletedTaskBuffer buffer = new CompletedTaskBufferImpl();
                try {
                    buffer.putCompletedTask(completedTask);
                    // saved turns true only when putCompletedTask returns normally; the inner
                    // finally destroys the buffer either way, and any failure is printed rather
                    // than thrown.
                    saved = true;
                } finally {
                    buffer.destroy();
                }
                System.out.println("result saved");
            } catch (BufferException e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }

            String emailContent = "<html><h1>" + message + "</h1>"
                    + "<A HRef=\"" + resultURL + "\">Click Here to view the response</A>"
                    + "<p>OR copy and paste this url to your browser: <p>" + resultURL + "</html>" + details;
            String smtpServer = config.getProperty("smtp.server");
            String recipient = task.getClientEmail();
            if (saved && recipient != null && recipient.length() > 5) {
                try {
                    Util.sendEmail(smtpServer, recipient, "\"Cluster Service\" <noreply@cluster.example>", message, emailContent);
                } catch (MessagingException e1) {
                    e1.printStackTrace();
                }
            }
        }
        // mark processor ready and notify the registry
        processorNode.status = Status.READY;
        try {
            processorNode.processorRegistry.update(Status.READY.toInt());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private String getRandomeFileName() {
        // Negating a negative value keeps the name free of a minus sign, so -42 becomes 42;
        // Long.MIN_VALUE negates to itself and stays negative.
        long randomeNumer = random.nextLong();
        if (randomeNumer < 0) {
            randomeNumer = randomeNumer * -1;
        }
        return Long.toString(randomeNumer);
    }
}
