/*
 * Builds subsystem descriptions, parameter descriptions, profiles and configurations through
 * package-private constructors, so every object made here starts unsaved, with id 0 and end
 * timestamp 0. The copy methods read the source's fields directly and rebuild each child, so a
 * copy can be registered as a new object while the source keeps its own id. Profile creation
 * checks the description's end timestamp first, so no profile, raw or copied, can be made against
 * a deprecated description.
 */
package org.lsst.ccs.config;

/** Makes the objects of the configuration model, before they are registered. */
public class Factories {

    public static SubsystemDescription createRawSubsystemDescription(String name, String tag, String user, String version,
            String configInfo, DataFlavour flavour) {
        return new SubsystemDescription(name, tag, user, version, configInfo, flavour);
    }

    /** An unregistered copy with copies of the parameter descriptions. */
    public static SubsystemDescription createSubsystemDescriptionCopy(SubsystemDescription description) {
        SubsystemDescription copy = createRawSubsystemDescription(description.name, description.tag, description.user,
                description.version, description.configInfo, description.flavour);
        // Each parameter description is rebuilt, but its ParameterBase object is passed on as is,
        // so the source and the copy share it.
        copy.addParameterDescriptions(description.parameterDescriptions.stream()
                .map(parameter -> createParameterDescription(parameter.base, parameter.description, parameter.simpleName,
                        parameter.constraints, parameter.category, parameter.level))
                .toArray(ParameterDescription[]::new));
        return copy;
    }

    /** Refuses a deprecated subsystem description. */
    public static ConfigProfile createRawConfigProfile(SubsystemDescription description, String name, String tag, String user,
            int level) {
        // A nonzero end timestamp marks deprecation, and zero means current.
        if (description.endTimestamp != 0) {
            throw new IllegalArgumentException("deprecated subsystem description " + description);
        }
        return new ConfigProfile(description, name, tag, user, level);
    }

    public static ParameterDescription createParameterDescription(ParameterBase base, String description, String simpleName,
            String constraints, String category, int level) {
        return new ParameterDescription(base, description, simpleName, constraints, category, level);
    }

    public static ParameterConfiguration createParameterConfiguration(ParameterDescription description, String value) {
        return new ParameterConfiguration(description, value);
    }

    /**
     * An unregistered copy of the profile whose configurations hold their latest values. For engineering
     * mode, nameOrTag is the copy's name and its tag is "engineering"; else it is the copy's tag.
     */
    public static ConfigProfile copyProfile(ConfigProfile profile, String nameOrTag, String user, int level, boolean engineering) {
        // Outside engineering mode the copy keeps the source's name, and only the tag changes.
        ConfigProfile copy = engineering
                ? createRawConfigProfile(profile.subsystemDescription, nameOrTag, "engineering", user, level)
                : createRawConfigProfile(profile.subsystemDescription, profile.name, nameOrTag, user, level);
        // getValueAt with Long.MAX_VALUE returns the latest change, since every change time is at
        // or below it; a value of 300 changed to 400 is copied as 400, with no change history. The
        // new configurations point to the same ParameterDescription objects.
        copy.addParameterConfigurations(profile.configurations.stream()
                .map(configuration -> createParameterConfiguration(configuration.description, configuration.getValueAt(Long.MAX_VALUE)))
                .toArray(ParameterConfiguration[]::new));
        return copy;
    }
}
