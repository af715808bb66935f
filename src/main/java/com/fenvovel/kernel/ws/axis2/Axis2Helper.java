package com.fenvovel.kernel.ws.axis2;

import org.apache.axis2.AxisFault;
import org.apache.axis2.client.Stub;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.kernel.http.HTTPConstants;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class Axis2Helper {
    /**
     * Returns a new client ConfigurationContext whose HTTP transport reuses one pooled HTTP client.
     */
    public static ConfigurationContext createNewContext(int defaultMaxConnectionsPerHost,
        int maxConnectionsPerHost, int maxTotalConnections) throws AxisFault {
        // Null repository and configuration paths make Axis2 use its built-in defaults.
        ConfigurationContext context = ConfigurationContextFactory.createConfigurationContextFromFileSystem(null, null);

        PoolingHttpClientConnectionManager pool = new PoolingHttpClientConnectionManager();
        // The pool has one limit for every host, so the larger of the two per-host limits holds.
        pool.setDefaultMaxPerRoute(Math.max(defaultMaxConnectionsPerHost, maxConnectionsPerHost));
        // When the total cap is below the per-host cap, the total cap is the one reached first.
        pool.setMaxTotal(maxTotalConnections);
        // With CACHED_HTTP_CLIENT set, every call through this context reuses this client and its
        // pool instead of building a new client.
        context.setProperty(HTTPConstants.CACHED_HTTP_CLIENT,
            HttpClientBuilder.create().setConnectionManager(pool).build());
        return context;
    }

    /**
     * Releases the stub's transport and its service client; does nothing for null.
     */
    public static void close(Stub stub) throws AxisFault {
        if (stub != null) {
            // Hands the last call's connection back to the pool before the service client is
            // cleaned up.
            stub._getServiceClient().cleanupTransport();
            stub.cleanup();
        }
    }
}
