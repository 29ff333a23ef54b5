/*
 * Carries one facade result back to an RMI client; the held object must itself be serializable to
 * cross.
 */
package org.lsst.ccs.config.remote;

import java.io.Serializable;

/** What a registration sends back: the registered object as stored, with its id. */
public class RegistrationResult implements Serializable {
    private final Object result;

    public RegistrationResult(Object result) {
        this.result = result;
    }

    public Object getResult() {
        return result;
    }
}
