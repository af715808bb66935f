package com.fenvovel.ws.services.dsm;

import com.fenvovel.client.dsm.Error;
import com.fenvovel.kernel.util.datatypes.TnContext;

import java.util.HashMap;
import java.util.Map;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.description.AxisService;
import org.apache.axis2.transport.http.SimpleHTTPServer;

/**
 * Stand-in for the remote DSM service, which this project can't have. Axis2's SimpleHTTPServer
 * serves it as the SOAP service DsmService at http://localhost:PORT/axis2/services/DsmService.
 * It keeps each user's registered context in memory.
 */
public class DsmService {
    private static final String USERID_KEY = "userid";

    // Axis2 makes a new instance for each request, so the registered contexts are shared.
    private static Map<String, String> registered = new HashMap<String, String>();

    public DsmServiceResponseDTO registerContext(DsmServiceRequestDTO req) {
        if (isEmpty(req.getContextString()) || isEmpty(req.getRequestor())) {
            return answer(Error.BADPARAM_ERROR, null);
        }
        synchronized (registered) {
            registered.put(Long.toString(req.getUserId()), req.getContextString());
        }
        return answer(Error.NO_ERROR, req.getContextString());
    }

    public DsmServiceResponseDTO updateContext(DsmServiceRequestDTO req) {
        if (isEmpty(req.getContextString())) {
            return answer(Error.BADPARAM_ERROR, null);
        }
        TnContext context = new TnContext(req.getContextString());
        String user;
        synchronized (registered) {
            user = registered.get(context.getProperty(USERID_KEY));
        }
        if (user != null) {
            // A later pair replaces an earlier one of the same name, so the request's own values win.
            context.init(user + "," + req.getContextString());
        }
        return answer(Error.NO_ERROR, context.toContextString());
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    private static DsmServiceResponseDTO answer(int status, String contextString) {
        DsmServiceResponseDTO res = new DsmServiceResponseDTO();
        res.setStatus(status);
        res.setContextString(contextString);
        return res;
    }

    /**
     * Serves the stand-in on the given port and returns the running server.
     */
    public static SimpleHTTPServer start(int port) throws AxisFault {
        ConfigurationContext context = ConfigurationContextFactory.createConfigurationContextFromFileSystem(null, null);
        context.getAxisConfiguration().addService(
            AxisService.createService(DsmService.class.getName(), context.getAxisConfiguration()));
        SimpleHTTPServer server = new SimpleHTTPServer(context, port);
        server.start();
        return server;
    }

    public static void main(String[] args) throws AxisFault {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port);
        System.out.println("DSM stand-in at http://localhost:" + port + "/axis2/services/DsmService");
    }
}
