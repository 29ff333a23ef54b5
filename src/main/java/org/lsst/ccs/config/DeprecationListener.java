/*
 * Two callbacks: one per deprecated subsystem description and one per deprecated configuration
 * profile.
 */
package org.lsst.ccs.config;

/** Told by the facade of each object it deprecates, once its end timestamp is set. */
public interface DeprecationListener {
    void subsystemDeprecating(SubsystemDescription subsystemDescription);

    void configProfileDeprecating(ConfigProfile configProfile);
}
