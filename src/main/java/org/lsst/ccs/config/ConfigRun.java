/*
 * Records runs for ConfigurationFacade: registerRun saves one, and getConfigRunningAt takes the
 * latest run not after a given time. A run names its profile by name and tag rather than by row,
 * so the version is chosen at lookup time.
 */
package org.lsst.ccs.config;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/** Which profile, by name and tag, a subsystem runs from a time on. */
@Entity
class ConfigRun implements Serializable {
    @Id
    @GeneratedValue
    long id;
    String subsystemName;
    String profileName;
    String tag;
    long startTimestamp;

    protected ConfigRun() {
    }

    ConfigRun(String subsystemName, String profileName, String tag, long startTimestamp) {
        this.subsystemName = subsystemName;
        this.profileName = profileName;
        this.tag = tag;
        this.startTimestamp = startTimestamp;
    }
}
