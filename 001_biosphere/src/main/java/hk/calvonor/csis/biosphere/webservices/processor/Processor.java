/*
 * Worker node that takes tasks from a TaskBuffer and runs them one at a time. Startup creates the
 * temp directory, starts the admin Listener on admin.port and registers this host's IP and port
 * with the remote registry. The poll loop then checks every poll.interval seconds; only in READY
 * does it take a task, switch to RUNNING and hand the task to a Worker thread, which sets READY
 * again when it ends. The Listener thread changes status through killCurrentTask, changeStatus and
 * exit, so status is shared by three threads.
 */
package hk.calvonor.csis.biosphere.webservices.processor;

import hk.calvonor.csis.biosphere.util.DataFileReader;
import hk.calvonor.csis.biosphere.webservices.buffer.BufferException;
import hk.calvonor.csis.biosphere.webservices.buffer.Task;
import hk.calvonor.csis.biosphere.webservices.buffer.TaskBuffer;
import hk.calvonor.csis.biosphere.webservices.buffer.TaskBufferImpl;

import java.io.IOException;
import java.net.InetAddress;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

final class Processor {
    final Config config = Config.getInstance();
    private Worker currentTaskRunner;
    Listener adminSocketListener;
    /**
     * volatile so that a change written by the Listener or Worker thread is seen by the next check
     * in the poll loop.
     */
    volatile Status status; //ready, running, suspended
    WebServicesManager processorRegistry;

    private Processor()
            throws BufferException, IOException, ServiceException {
        DataFileReader.createDirs(this.config.getProperty("dir.temp"));
        status = Status.READY;
        int adminPort = Integer.parseInt(config.getProperty("admin.port"));
        adminSocketListener = new Listener(this, adminPort);
        adminSocketListener.start();
        processorRegistry = WebServicesManager.getInstance(config.getProperty("processor.registry.endpoint"));
        adminSocketListener.serverSocket.getInetAddress();
        String ip = InetAddress.getLocalHost().getHostAddress();
        processorRegistry.register(ip, adminPort);
    }

    private void execute() {
        int pollInterval = Integer.parseInt(config.getProperty("poll.interval")); //second
        for (; ;) {
            TaskBuffer taskBuffer = null;
            try {
                if (status == Status.READY) {
                    taskBuffer = new TaskBufferImpl();
                    Task task = taskBuffer.removeTask();
                    // taskBuffer is cleared before destroy so that, if destroy itself throws, the
                    // catch block does not destroy the same buffer a second time.
                    TaskBuffer usedBuffer = taskBuffer;
                    taskBuffer = null;
                    usedBuffer.destroy();
                    if (task != null) {
                        status = Status.RUNNING;
                        try {
                            // A failed registry update is only printed; the task still starts.
                            processorRegistry.update(Status.RUNNING.toInt(), task.getId().longValue());
                        } catch (RemoteException re) {
                            re.printStackTrace();
                        }
                        currentTaskRunner = new Worker(task, this);
                        currentTaskRunner.setPriority(Thread.MIN_PRIORITY);
                        currentTaskRunner.setDaemon(true);
                        currentTaskRunner.start();
                    }
                }
            } catch (BufferException be) {
                be.printStackTrace();
                if (taskBuffer != null) {
                    try {
                        taskBuffer.destroy();
                    } catch (BufferException be1) {
                        be1.printStackTrace();
                    }
                }
            } catch (IOException be) {
                be.printStackTrace();
            }

            try {
                // The interval is in seconds, so poll.interval=10 sleeps 10000 ms between checks;
                // the sleep happens even right after a task starts.
                Thread.sleep(pollInterval * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public static void main(String[] argv) {
        try {
            Processor Processor = new Processor();
            Processor.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void killCurrentTask() throws RemoteException {
        System.out.println("Processor.killCurrentTask");
        if (currentTaskRunner != null) {
            // Thread.stop raises ThreadDeath in the Worker, which skips the Worker's own READY
            // update, so status is reset here.
            currentTaskRunner.stop();
        }
        status = Status.READY;
        processorRegistry.update(Status.READY.toInt());
    }

    void exit() {
        try {
            processorRegistry.unregister();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        try {
            adminSocketListener.releaseSocket();
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.exit(0);
    }

    public void changeStatus(int newStatus) throws RemoteException {
        // Only RESUME and SUSPEND change anything; any other code is ignored without a registry
        // call.
        if (newStatus == Command.RESUME) {
            status = Status.READY;
            processorRegistry.update(Status.READY.toInt());
        } else if (newStatus == Command.SUSPEND) {
            status = Status.SUSPENDED;
            processorRegistry.update(Status.SUSPENDED.toInt());
        }
    }

}
