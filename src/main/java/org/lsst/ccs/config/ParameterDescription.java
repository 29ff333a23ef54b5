/*
 * One parameter that a subsystem description offers, identified by its ParameterBase path;
 * configurations point to it, and it is saved along with its owning description's list.
 */
package org.lsst.ccs.config;

import java.io.Serializable;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/** A parameter of a subsystem description, with the level needed to configure it. */
@Entity
public class ParameterDescription implements ParameterPath, Serializable {
    @Id
    @GeneratedValue
    long id;
    @Embedded
    ParameterBase base;
    String description;
    String simpleName;
    String constraints;
    String category;
    int level;

    protected ParameterDescription() {
    }

    ParameterDescription(ParameterBase base, String description, String simpleName, String constraints, String category, int level) {
        this.base = base;
        this.description = description;
        this.simpleName = simpleName;
        this.constraints = constraints;
        this.category = category;
        this.level = level;
    }

    public String getPath() {
        // Delegates to the embedded base, so descriptions and configurations with the same base
        // path match in SubsystemDescription.fetch.
        return base.getPath();
    }

    public String toString() {
        return "ParameterDescription[id=" + id + " " + base + " " + simpleName + " level=" + level + "]";
    }
}
