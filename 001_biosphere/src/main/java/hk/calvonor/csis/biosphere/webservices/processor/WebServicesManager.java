/*
 * Client-side wrapper around the remote processor registry service, built through a
 * ProcessorRegistryServiceLocator for a given endpoint URL. register stores the id the registry
 * returns, and every later update and unregister call sends that id, so register must come first;
 * before it the id is 0.
 */
package hk.calvonor.csis.biosphere.webservices.processor;

import hk.calvonor.csis.biosphere.webservices.processor.axis.ProcessorRegistry;
import hk.calvonor.csis.biosphere.webservices.processor.axis.ProcessorRegistryService;
import hk.calvonor.csis.biosphere.webservices.processor.axis.ProcessorRegistryServiceLocator;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

public class WebServicesManager {
    private static WebServicesManager instance;
    private ProcessorRegistry remoteRegistry;
    private long procId;

    /**
     * Not synchronized, and the endpoint is used only on the first call; later calls return the
     * existing instance whatever endpoint they pass.
     */
    public static WebServicesManager getInstance(final String procRegistryEndpoint) throws MalformedURLException, ServiceException {
        if (instance != null) {
            return instance;
        }
        instance = new WebServicesManager(procRegistryEndpoint);
        return instance;
    }

    private WebServicesManager(final String procRegistryEndpoint) throws MalformedURLException, ServiceException {
        final ProcessorRegistryService service = new ProcessorRegistryServiceLocator();
        final URL url = new URL(procRegistryEndpoint);
        remoteRegistry = service.getProcessorRegistry(url);
    }

    void register(String listenHostIP, int listenPort)
            throws RemoteException {
        procId = remoteRegistry.register(listenHostIP, listenPort);
    }

    /**
     * This overload also reports the task id and is used when a task starts; the other one reports
     * status alone.
     */
    void update(int status, long taskID) throws RemoteException {
        System.out.println("WebServicesManager.update");
        remoteRegistry.update(procId, status, taskID);
    }

    void update(int status) throws RemoteException {
        remoteRegistry.update(procId, status);
    }

    void unregister() throws RemoteException {
        remoteRegistry.unregister(procId);
    }
}
