/*
 * Checks that ContextMgrStatus starts as No Error and gives the matching message for each code
 * below Error.MAX.
 */
package com.fenvovel.client.dsm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ContextMgrStatusTest {
    @Test
    public void statusStringIsTheMessageOfItsCode() {
        String[] messages = {"Database access error", "Can't init dsmrule file", "parameter is not valid",
            "unknown exception error"};
        ContextMgrStatus status = new ContextMgrStatus();
        assertEquals("No Error", status.getStatusString());
        // messages is indexed by code, so its order must follow the numbering of the Error codes.
        for (int code = 0; code < Error.MAX; code++) {
            status.setStatus(code);
            assertEquals(messages[code], status.getStatusString());
        }
    }
}
