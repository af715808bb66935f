/*
 * Carries a DSM reply: an Error status code and a context string. DsmService leaves the context
 * string null when it refuses a request.
 */
package com.fenvovel.ws.services.dsm;

public class DsmServiceResponseDTO {
    private int status;
    private String contextString;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContextString() {
        return contextString;
    }

    public void setContextString(String contextString) {
        this.contextString = contextString;
    }
}
