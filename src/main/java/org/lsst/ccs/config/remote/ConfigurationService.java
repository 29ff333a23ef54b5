/*
 * The remote view of the configuration server. Arguments and results cross the wire by
 * serialization, so the server works on copies of the client's objects. Any changes it makes, such
 * as assigned ids, reach the client only through the returned values.
 */
package org.lsst.ccs.config.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.List;

import org.lsst.ccs.config.ConfigProfile;
import org.lsst.ccs.config.SubsystemDescription;

/** The configuration facade as the configuration server serves it over RMI, as "config_server". */
public interface ConfigurationService extends Remote {
    RegistrationResult registerSubsystemDescription(SubsystemDescription description) throws RemoteException;

    RegistrationResult registerConfigProfile(ConfigProfile profile) throws RemoteException;

    List simpleHQLRequest(String hql) throws RemoteException;

    SubsystemDescription getPrevious(SubsystemDescription description) throws RemoteException;

    ConfigProfile deprecateConfigProfile(String subsystemName, String name, String tag) throws RemoteException;

    SubsystemDescription deprecateSubsystemDescription(String name, String tag) throws RemoteException;
}
