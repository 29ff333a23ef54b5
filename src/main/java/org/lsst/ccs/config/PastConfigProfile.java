package org.lsst.ccs.config;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/** A deprecated configuration profile, kept as history under its own id. */
@Entity
@DiscriminatorValue("P")
public class PastConfigProfile extends ConfigProfile {
}
