/*
 * Lets descriptions, bases and configurations be matched by path string.
 */
package org.lsst.ccs.config;

/** Anything that names a parameter by its path: component/struct/parameter. */
public interface ParameterPath {
    String getPath();
}
