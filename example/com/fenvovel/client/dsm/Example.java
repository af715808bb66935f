package com.fenvovel.client.dsm;

import com.fenvovel.kernel.util.datatypes.TnContext;

/**
 * Registers the first context for a user through the DSM service, then updates each further one.
 * Usage: Example userId requestor context [context...]
 */
public class Example {
    public static void main(String[] args) {
        // Three arguments are the least: user id, requestor and one context. Exit code 2 marks a
        // usage error.
        if (args.length < 3) {
            System.err.println("usage: Example <userId> <requestor> <context> [<context>...]");
            System.exit(2);
        }
        ContextMgrService service = new ContextMgrService();
        // A user id that is not a number stops the run with NumberFormatException.
        print("register", service.registerContext(Long.parseLong(args[0]), args[1], new TnContext(args[2])));
        for (int i = 3; i < args.length; i++) {
            print("update", service.updateContext(new TnContext(args[i])));
        }
    }

    private static void print(String call, ContextMgrStatus status) {
        System.out.println(call + ": " + status.getStatusCode() + " " + status.getStatusString()
            + " [" + status.getTnContextString() + "]");
    }
}
