/*
 * Exports a ConfigurationFacade over RMI, delegating every remote call to one facade built on one
 * DAO. All methods are synchronized on the server, so calls arriving on separate RMI threads run
 * one at a time against the single session. Registrations wrap the facade's return value in a
 * RegistrationResult, which the client receives in place of the copy it sent.
 */
package org.lsst.ccs.config.remote;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.List;

import org.lsst.ccs.config.ConfigProfile;
import org.lsst.ccs.config.ConfigurationFacade;
import org.lsst.ccs.config.SubsystemDescription;
import org.lsst.ccs.config.dao.hibernate.HibernateDAO;

/** Serves a configuration facade over RMI; its store lives in memory while the server runs. */
public class ConfigurationServer extends UnicastRemoteObject implements ConfigurationService {
    private final HibernateDAO dao;
    private final ConfigurationFacade facade;

    public ConfigurationServer(HibernateDAO dao) throws RemoteException {
        this.dao = dao;
        facade = new ConfigurationFacade(dao);
    }

    public synchronized RegistrationResult registerSubsystemDescription(SubsystemDescription description) {
        return new RegistrationResult(facade.registerSubsystemDescription(description));
    }

    public synchronized RegistrationResult registerConfigProfile(ConfigProfile profile) {
        return new RegistrationResult(facade.registerConfigProfile(profile));
    }

    public synchronized List simpleHQLRequest(String hql) {
        dao.begin();
        try {
            // The query runs in its own transaction, and the finally ends that transaction on both
            // normal and exceptional exit.
            return dao.simpleHQLRequest(hql);
        } finally {
            dao.end();
        }
    }

    public synchronized SubsystemDescription getPrevious(SubsystemDescription description) {
        return facade.getPrevious(description);
    }

    public synchronized ConfigProfile deprecateConfigProfile(String subsystemName, String name, String tag) {
        return facade.deprecateConfigProfile(subsystemName, name, tag);
    }

    public synchronized SubsystemDescription deprecateSubsystemDescription(String name, String tag) {
        return facade.deprecateSubsystemDescription(name, tag);
    }

    /** Binds a server as "config_server" in a new RMI registry on the default port, then waits for calls. */
    public static void main(String[] args) throws Exception {
        // rebind replaces any earlier binding of the name in this registry.
        LocateRegistry.createRegistry(Registry.REGISTRY_PORT).rebind("config_server", new ConfigurationServer(new HibernateDAO()));
        System.out.println("config_server is waiting for calls");
        // Joining the current thread never returns, which keeps main alive.
        Thread.currentThread().join();
    }
}
