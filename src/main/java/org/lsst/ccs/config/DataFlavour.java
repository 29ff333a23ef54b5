/*
 * Names how a description's configInfo string is read; DUMMY_TEXT is the only value.
 */
package org.lsst.ccs.config;

/** How the configuration data string of a subsystem description is to be read. */
public enum DataFlavour {
    DUMMY_TEXT
}
