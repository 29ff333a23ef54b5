/*
 * Keeps the version history of subsystem descriptions and profiles by timestamps: a stored object
 * is current while its endTimestamp is 0, and registering a new one with the same name and tag
 * ends the current one at the instant the new one starts. Every public call wraps its work in
 * transaction, which commits, evicts whatever was deprecated and clears that list. Lookups are HQL
 * queries, and their ordering decides which row first returns. Ending a description also ends its
 * current profiles, and the listener, when set, is told of each ended object.
 */
package org.lsst.ccs.config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.lsst.ccs.config.dao.hibernate.HibernateDAO;

/**
 * Registers, deprecates and looks up the versions of subsystem descriptions and configuration
 * profiles. Each call is one transaction of the DAO.
 */
public class ConfigurationFacade {
    /**
     * A shared prefix ending in "and ": ?1 to ?3 are the subsystem name, the profile name and the
     * tag, and every caller appends a condition that may use ?4.
     */
    private static final String PROFILE = "from ConfigProfile where subsystemDescription.name = ?1 and name = ?2 and tag = ?3 and ";
    private final HibernateDAO dao;
    /**
     * Objects deprecated during the running transaction; they are evicted after the commit and
     * cleared whatever the outcome.
     */
    private final List<Object> deprecated = new ArrayList<>();
    private DeprecationListener deprecationListener;

    public ConfigurationFacade(HibernateDAO dao) {
        this.dao = dao;
    }

    public void setDeprecationListener(DeprecationListener deprecationListener) {
        this.deprecationListener = deprecationListener;
    }

    /**
     * Stores a new description, setting its id and start timestamp, and deprecates the current one
     * with the same name and tag. A description that has an id is returned as stored.
     */
    public SubsystemDescription registerSubsystemDescription(SubsystemDescription description) {
        return transaction(() -> {
            // A nonzero id means the description was already stored, so the stored row is returned
            // and nothing is saved or ended; re-registering is thus only a read.
            if (description.id != 0) {
                return dao.get(SubsystemDescription.class, description.id);
            }
            // One timestamp serves as the old version's end and the new one's start: with now at
            // 5000 both are 5000, which lets getPrevious (end <= start) and getNext (start >= end)
            // link the two exactly.
            long now = System.currentTimeMillis();
            SubsystemDescription current = currentDescription(description.name, description.tag);
            if (current != null) {
                deprecate(current, now);
            }
            description.startTimestamp = now;
            dao.save(description);
            return description;
        });
    }

    /**
     * Stores a new profile, setting its id and start timestamp, and deprecates the current one with
     * the same subsystem, name and tag. Refuses a profile whose subsystem description, as stored, is
     * deprecated. A profile that has an id is returned as stored.
     */
    public ConfigProfile registerConfigProfile(ConfigProfile profile) {
        return transaction(() -> {
            if (profile.id != 0) {
                return dao.get(ConfigProfile.class, profile.id);
            }
            // The description is reloaded by id rather than taken as passed, so one sent with an
            // end of 0 is still refused if the stored one is ended.
            SubsystemDescription description = dao.get(SubsystemDescription.class, profile.subsystemDescription.id);
            if (description == null || description.endTimestamp != 0) {
                throw new IllegalArgumentException("subsystem description not registered or deprecated: " + profile.subsystemDescription);
            }
            // The profile is pointed at the stored instance before saving, so its reference is to
            // the managed description.
            profile.subsystemDescription = description;
            long now = System.currentTimeMillis();
            // currentProfile matches on the subsystem name, not on the description row, so any
            // version of the description with that name counts.
            ConfigProfile current = currentProfile(description.name, profile.name, profile.tag);
            if (current != null) {
                deprecate(current, now);
            }
            profile.startTimestamp = now;
            dao.save(profile);
            return profile;
        });
    }

    /** Deprecates the current description with that name and tag, and its profiles; null if there is none. */
    public SubsystemDescription deprecateSubsystemDescription(String name, String tag) {
        return transaction(() -> {
            SubsystemDescription current = currentDescription(name, tag);
            if (current != null) {
                deprecate(current, System.currentTimeMillis());
            }
            return current;
        });
    }

    /** Deprecates the current profile with that subsystem name, name and tag; null if there is none. */
    public ConfigProfile deprecateConfigProfile(String subsystemName, String name, String tag) {
        return transaction(() -> {
            ConfigProfile current = currentProfile(subsystemName, name, tag);
            if (current != null) {
                deprecate(current, System.currentTimeMillis());
            }
            return current;
        });
    }

    /** The description with the same name and tag that was deprecated last before this one started. */
    public SubsystemDescription getPrevious(SubsystemDescription description) {
        return transaction(() -> (SubsystemDescription) first("from SubsystemDescription where name = ?1 and tag = ?2"
                + " and endTimestamp <> 0 and endTimestamp <= ?3 order by endTimestamp desc",
                description.name, description.tag, description.startTimestamp));
    }

    /** The version of the profile that was deprecated last before this one started. */
    public ConfigProfile getPrevious(ConfigProfile profile) {
        return transaction(() -> version(profile, "endTimestamp <> 0 and endTimestamp <= ?4 order by endTimestamp desc",
                profile.startTimestamp));
    }

    /** The first version of the profile that started once this one was deprecated; null for a current one. */
    public ConfigProfile getNext(ConfigProfile profile) {
        // A current profile has no successor, so null is returned without opening a transaction.
        return profile.endTimestamp == 0 ? null
                : transaction(() -> version(profile, "startTimestamp >= ?4 order by startTimestamp", profile.endTimestamp));
    }

    /** The version of the profile that was valid at that date, or null. */
    public ConfigProfile getConfigValidAt(String subsystemName, String name, String tag, long date) {
        return transaction(() -> validAt(subsystemName, name, tag, date));
    }

    /** Records that the subsystem runs the profile with that name and tag from that time on. */
    public void registerRun(String subsystemName, String profileName, String tag, long start) {
        transaction(() -> {
            dao.save(new ConfigRun(subsystemName, profileName, tag, start));
            return null;
        });
    }

    /** The profile that the subsystem ran at that time, or null. */
    public ConfigProfile getConfigRunningAt(String subsystemName, long time) {
        return transaction(() -> {
            ConfigRun run = (ConfigRun) first("from ConfigRun where subsystemName = ?1 and startTimestamp <= ?2"
                    + " order by startTimestamp desc", subsystemName, time);
            // The run only names the profile; validAt then picks the version whose start is not
            // after time and whose end is 0 or later than time.
            return run == null ? null : validAt(subsystemName, run.profileName, run.tag, time);
        });
    }

    private SubsystemDescription currentDescription(String name, String tag) {
        return (SubsystemDescription) first("from SubsystemDescription where name = ?1 and tag = ?2 and endTimestamp = 0", name, tag);
    }

    private ConfigProfile currentProfile(String subsystemName, String name, String tag) {
        return (ConfigProfile) first(PROFILE + "endTimestamp = 0", subsystemName, name, tag);
    }

    private ConfigProfile validAt(String subsystemName, String name, String tag, long date) {
        // Validity is half-open: a version from 1000 to 3000 is valid at 1000 and at 2999 but not
        // at 3000, where its successor starting at 3000 takes over.
        return (ConfigProfile) first(PROFILE + "startTimestamp <= ?4 and (endTimestamp = 0 or endTimestamp > ?4)",
                subsystemName, name, tag, date);
    }

    private ConfigProfile version(ConfigProfile profile, String condition, long time) {
        return (ConfigProfile) first(PROFILE + condition, profile.subsystemDescription.name, profile.name, profile.tag, time);
    }

    private Object first(String hql, Object... parameters) {
        List<?> list = dao.simpleHQLRequest(hql, parameters);
        // Only the first row is returned, so each query's order by decides which version wins; an
        // empty result gives null.
        return list.isEmpty() ? null : list.get(0);
    }

    private void deprecate(SubsystemDescription description, long now) {
        // Profiles are ended before the description, all at the same timestamp, so none of its
        // profiles stays current after it.
        for (Object profile : dao.simpleHQLRequest("from ConfigProfile where subsystemDescription = ?1 and endTimestamp = 0", description)) {
            deprecate((ConfigProfile) profile, now);
        }
        // No save is issued; the field is set on the object that the query loaded in this
        // transaction.
        description.endTimestamp = now;
        deprecated.add(description);
        if (deprecationListener != null) {
            deprecationListener.subsystemDeprecating(description);
        }
    }

    private void deprecate(ConfigProfile profile, long now) {
        profile.endTimestamp = now;
        deprecated.add(profile);
        if (deprecationListener != null) {
            deprecationListener.configProfileDeprecating(profile);
        }
    }

    /**
     * Runs the work in one transaction. Deprecated objects leave the session after the commit, so
     * that they are read back as ghost or past entities.
     */
    private <T> T transaction(Supplier<T> work) {
        dao.begin();
        try {
            T result = work.get();
            // Eviction follows end, so the end timestamps are committed before the objects leave
            // the session.
            dao.end();
            deprecated.forEach(dao::evict);
            return result;
        } catch (RuntimeException exception) {
            // Any RuntimeException, including the refusal in registerConfigProfile, undoes the
            // whole call and reaches the caller unchanged.
            dao.rollback();
            throw exception;
        } finally {
            // Cleared even on failure, so the next call never evicts objects from a rolled-back
            // one.
            deprecated.clear();
        }
    }
}
