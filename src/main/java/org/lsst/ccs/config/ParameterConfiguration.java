/*
 * Keeps one profile's starting value for a parameter, plus a map of later values keyed by time,
 * and answers what the value was at any time. The class a row loads as comes from the
 * discriminator formula, which looks up the owning profile's end timestamp. The same row therefore
 * reads as current while the profile is current and as past afterwards, and nothing about this is
 * stored in the row itself.
 */
package org.lsst.ccs.config;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;

import org.hibernate.annotations.DiscriminatorFormula;

/**
 * The value a profile gives to a parameter, with the values given to it from a time on. Read back
 * as a {@link PastParameterConfiguration} once its profile is deprecated.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorFormula("case when (select p.endTimestamp from ConfigProfile p where p.id = profile_id) = 0 then 'C' else 'P' end")
@DiscriminatorValue("C")
public class ParameterConfiguration implements ParameterPath, Serializable {
    @Id
    @GeneratedValue
    long id;
    @ManyToOne
    ParameterDescription description;
    String value;
    /**
     * Keys are change times, and each key holds one value, so a second change at the same time
     * replaces the first.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @MapKeyColumn(name = "changeTime")
    @Column(name = "changedValue")
    Map<Long, String> changes = new HashMap<>();

    protected ParameterConfiguration() {
    }

    ParameterConfiguration(ParameterDescription description, String value) {
        this.description = description;
        this.value = value;
    }

    /**
     * Returns only the starting value; changes are seen only through getValueAt.
     */
    public String getValue() {
        return value;
    }

    /** The value changed last at or before that time, else the value this configuration was made with. */
    public String getValueAt(long time) {
        String result = value;
        long changed = Long.MIN_VALUE;
        // Example: value "2" with changes {10="3", 20="4"}; time 15 gives "3", time 25 gives "4",
        // and time 5 gives "2" because no key is at or before it.
        for (Map.Entry<Long, String> change : changes.entrySet()) {
            if (change.getKey() <= time && change.getKey() >= changed) {
                changed = change.getKey();
                result = change.getValue();
            }
        }
        return result;
    }

    public String getPath() {
        return description.getPath();
    }

    public String toString() {
        return getClass().getSimpleName() + "[id=" + id + " " + getPath() + " value=" + value + " changes=" + changes + "]";
    }
}
