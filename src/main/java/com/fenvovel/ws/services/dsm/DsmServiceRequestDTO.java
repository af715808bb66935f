/*
 * Carries one DSM request, made of a context string, a requestor and a user id. DsmServiceStub
 * sends it as the only argument of each operation.
 */
package com.fenvovel.ws.services.dsm;

public class DsmServiceRequestDTO {
    private String contextString;
    private String requestor;
    /**
     * The user id stays 0 until it is set. DsmService stores registered contexts under its decimal
     * string.
     */
    private long userId;

    public String getContextString() {
        return contextString;
    }

    public void setContextString(String contextString) {
        this.contextString = contextString;
    }

    public String getRequestor() {
        return requestor;
    }

    public void setRequestor(String requestor) {
        this.requestor = requestor;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
