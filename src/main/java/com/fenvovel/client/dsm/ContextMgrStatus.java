/*
 * Carries the result of a context call: an integer code from Error, starting at NO_ERROR, and the
 * returned context string, which is never null because setTnContext turns null into an empty
 * string.
 */
package com.fenvovel.client.dsm;

import java.io.Serializable;

/**
 * This class is used for returning contextString and status.
 */
public class ContextMgrStatus
    implements Serializable {
    private String contextString = "";
    private int status;

    public ContextMgrStatus() {
        init();
    }

    private void init() {
        status = Error.NO_ERROR;
    }

    public String getTnContextString() {
        return contextString;
    }

    public void setTnContext(String context) {
        if (context != null) {
            contextString = context;
        }
        else {
            contextString = "";
        }

    }

    public int getStatus() {
        return status;
    }

    /**
     * Maps the code to a message through Error.get, so NO_ERROR reads as "No Error".
     */
    public String getStatusString() {
        return Error.get(status);
    }

    public int getStatusCode() {
        return getStatus();
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
