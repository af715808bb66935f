/*
 * Defines the DSM client's status codes and their messages; get turns a code into text and treats
 * any code outside 0 to MAX-1, including NO_ERROR, as "No Error".
 */
package com.fenvovel.client.dsm;

public class Error {
    /**
     * MAX sizes the message array, so a new code needs a value below MAX, and MAX must be raised
     * to make room for it.
     */
    public static final int MAX = 4;
    public static final int NO_ERROR = -1;
    public static final int DB_ERROR = 0;
    public static final int INIT_ERROR = 1;
    public static final int BADPARAM_ERROR = 2;
    public static final int UNKNOWN_ERROR = 3;

    private static String [] messages;

    static
    {
        messages = new String[MAX];
        messages[DB_ERROR] = "Database access error";
        messages[INIT_ERROR] = "Can't init dsmrule file";
        messages[BADPARAM_ERROR] = "parameter is not valid";
        messages[UNKNOWN_ERROR] = "unknown exception error";
    }

    public static String get(int errno)
    {
        String ret;
        // Example: get(3) returns the unknown-exception message, while get(-1) and get(4) both
        // return "No Error".
        if (errno < 0 || errno >= MAX)
        {
            ret = "No Error";
        }
        else
        {
            ret = messages[errno];
        }
        return ret;
    }
}
