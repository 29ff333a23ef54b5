/*
 * Owns the ordered list of parameter descriptions for one subsystem name and tag, together with
 * its version, config info and start and end timestamps. Saving it saves the whole list through
 * the cascade, and loading it always loads the list. The discriminator formula reads endTimestamp
 * at each load, so one row comes back as this class while the value is 0 and as a ghost once it is
 * set, keeping the same id.
 */
package org.lsst.ccs.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

import org.hibernate.annotations.DiscriminatorFormula;

/**
 * The parameters a subsystem (a name and a tag) offers for configuration. Once its end timestamp
 * is set it is read back as a {@link GhostSubsystemDescription}.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorFormula("case when endTimestamp = 0 then 'C' else 'G' end")
@DiscriminatorValue("C")
public class SubsystemDescription implements Serializable {
    @Id
    @GeneratedValue
    long id;
    String name;
    String tag;
    String user;
    String version;
    String configInfo;
    @Enumerated(EnumType.STRING)
    DataFlavour flavour;
    long startTimestamp;
    /**
     * 0 means current; Factories refuses to build profiles for a description whose value here is
     * not 0.
     */
    long endTimestamp;
    /**
     * The subsystem_id column lives in the ParameterDescription table, and every operation on the
     * description, removal included, cascades to these.
     */
    @OneToMany(cascade = CascadeType.ALL, fetch = FetchType.EAGER)
    @JoinColumn(name = "subsystem_id")
    List<ParameterDescription> parameterDescriptions = new ArrayList<>();

    protected SubsystemDescription() {
    }

    SubsystemDescription(String name, String tag, String user, String version, String configInfo, DataFlavour flavour) {
        this.name = name;
        this.tag = tag;
        this.user = user;
        this.version = version;
        this.configInfo = configInfo;
        this.flavour = flavour;
    }

    public long getId() {
        return id;
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getEndTimestamp() {
        return endTimestamp;
    }

    public void addParameterDescriptions(ParameterDescription[] descriptions) {
        // Appends in order, and duplicates are kept.
        parameterDescriptions.addAll(Arrays.asList(descriptions));
    }

    /** The description of this subsystem with the same path as the parameter, or null. */
    public ParameterDescription fetch(ParameterPath parameter) {
        for (ParameterDescription description : parameterDescriptions) {
            // Matching is by path string, so any ParameterPath can serve as the key; when paths
            // repeat, the first in list order wins.
            if (description.getPath().equals(parameter.getPath())) {
                return description;
            }
        }
        return null;
    }

    public String toString() {
        // getClass gives the loaded subclass name, such as GhostSubsystemDescription after
        // deprecation.
        return getClass().getSimpleName() + "[id=" + id + " " + name + " tag=" + tag + " version=" + version
                + " start=" + startTimestamp + " end=" + endTimestamp + " " + parameterDescriptions + "]";
    }
}
