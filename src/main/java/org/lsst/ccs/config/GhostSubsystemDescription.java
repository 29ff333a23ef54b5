package org.lsst.ccs.config;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

/** A deprecated subsystem description, kept as history under its own id. */
@Entity
@DiscriminatorValue("G")
public class GhostSubsystemDescription extends SubsystemDescription {
}
