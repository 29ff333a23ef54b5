/*
 * Persists a profile as one row of a single table shared with its past form. The discriminator
 * formula reads rows with endTimestamp 0 as ConfigProfile and all others as the past type, so
 * deprecating only needs the end timestamp set. The profile owns its configurations, which are
 * saved and loaded with it and looked up by their path string. ConfigurationFacade sets the id and
 * the timestamps: an id of 0 means not yet stored, and an end of 0 means current.
 */
package org.lsst.ccs.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.hibernate.annotations.DiscriminatorFormula;
import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

/**
 * The values given to the parameters of a subsystem description under a name and a tag. Once its
 * end timestamp is set it is read back as a {@link PastConfigProfile}.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorFormula("case when endTimestamp = 0 then 'C' else 'P' end")
@DiscriminatorValue("C")
public class ConfigProfile implements Serializable {
    /**
     * 0 until the first save; ConfigurationFacade reads a nonzero id as already registered.
     */
    @Id
    @GeneratedValue
    long id;
    /**
     * Replaced on registration by the description reloaded from storage.
     */
    @ManyToOne
    SubsystemDescription subsystemDescription;
    String name;
    String tag;
    String user;
    int level;
    long startTimestamp;
    /**
     * Milliseconds set by ConfigurationFacade; 0 marks the current version and selects
     * discriminator value C.
     */
    long endTimestamp;
    /**
     * Owned by the profile: operations on it cascade to its configurations, which are loaded with
     * it by a second select and linked through a profile_id column on their table.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @Fetch(FetchMode.SUBSELECT)
    @JoinColumn(name = "profile_id")
    List<ParameterConfiguration> configurations = new ArrayList<>();

    protected ConfigProfile() {
    }

    /**
     * Package-private, so the tests build profiles through Factories.
     */
    ConfigProfile(SubsystemDescription subsystemDescription, String name, String tag, String user, int level) {
        this.subsystemDescription = subsystemDescription;
        this.name = name;
        this.tag = tag;
        this.user = user;
        this.level = level;
    }

    public long getId() {
        return id;
    }

    public SubsystemDescription getSubsystemDescription() {
        return subsystemDescription;
    }

    /** Adds the configurations, or none when one of them needs a level above this profile's. */
    public void addParameterConfigurations(ParameterConfiguration[] added) {
        // All entries are checked before any is added; an empty array adds nothing, and a null
        // entry throws before anything is added.
        for (ParameterConfiguration configuration : added) {
            // The comparison is strict: with a profile at level 5, a configuration at 5 passes and
            // one at 10 throws.
            if (configuration.description.level > level) {
                throw new IllegalArgumentException("level inconsistency: " + configuration.description
                        + " is above the level " + level + " of profile " + name);
            }
        }
        configurations.addAll(Arrays.asList(added));
    }

    /** The configuration of this profile with the same path as the parameter, or null. */
    public ParameterConfiguration fetch(ParameterPath parameter) {
        return fetch(parameter.getPath());
    }

    private ParameterConfiguration fetch(String path) {
        for (ParameterConfiguration configuration : configurations) {
            // Linear scan; with two configurations on one path, the one added first wins.
            if (configuration.getPath().equals(path)) {
                return configuration;
            }
        }
        return null;
    }

    /** Gives this profile's configuration with that path the value from that time on; the flag has no use yet. */
    public void temporaryChangeConfigurationValue(ParameterPath parameter, long time, String value, boolean flag) {
        // Throws NullPointerException when no configuration has that path; the value is stored
        // under its time in that configuration's change map.
        fetch(parameter).changes.put(time, value);
    }

    /** The value of the configuration with that path at that time, or null if there is none. */
    public String getValueAt(String path, long time) {
        ParameterConfiguration configuration = fetch(path);
        return configuration == null ? null : configuration.getValueAt(time);
    }

    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + " " + name + " tag=" + tag + " level=" + level
                + " start=" + startTimestamp + " end=" + endTimestamp + " " + configurations + "]";
    }
}
