/*
 * Holds the five declared facts of a parameter and builds its path from three of them; because it
 * is embedded, its fields are stored as columns of the owning parameter description.
 */
package org.lsst.ccs.config;

import java.io.Serializable;

import javax.persistence.Embeddable;

/** A parameter as the subsystem's code declares it. */
@Embeddable
public class ParameterBase implements ParameterPath, Serializable {
    String componentName;
    String structName;
    String parameterName;
    String type;
    String defaultValue;

    protected ParameterBase() {
    }

    public ParameterBase(String componentName, String structName, String parameterName, String type, String defaultValue) {
        this.componentName = componentName;
        this.structName = structName;
        this.parameterName = parameterName;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public String getPath() {
        // An empty struct name leaves a double slash: ("component", "", "param2") gives
        // "component//param2".
        return componentName + "/" + structName + "/" + parameterName;
    }

    public String toString() {
        return getPath() + " " + type + " default=" + defaultValue;
    }
}
