/*
 * Tests ContextMgrService against DsmService, which the class starts on a free local port and
 * points serviceUrl at. The client's settings are static and shared by every test, so
 * restoreSettings puts back the URL, lifetime and cache size after each one. Cache tests first get
 * an answer while the service runs, then point the client at a port where nothing listens. After
 * that, a NO_ERROR answer can only come from the client's cache, and a stale or missing entry
 * gives UNKNOWN_ERROR.
 */
package com.fenvovel.client.dsm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.fenvovel.kernel.util.datatypes.TnContext;
import com.fenvovel.ws.services.dsm.DsmService;

import java.io.IOException;
import java.net.ServerSocket;

import org.apache.axis2.transport.http.SimpleHTTPServer;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ContextMgrServiceTest {
    private static SimpleHTTPServer server;
    private static String standInUrl;

    private ContextMgrService service = new ContextMgrService();

    @BeforeClass
    public static void startStandIn() throws Exception {
        // The port is found free and then released, so the server can bind it.
        int port = freePort();
        server = DsmService.start(port);
        standInUrl = "http://localhost:" + port + "/axis2/services/DsmService";
        ContextMgrService.serviceUrl = standInUrl;
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }

    @After
    public void restoreSettings() {
        // These are the values settingsComeFromTheResourceBundle expects. They undo the changes
        // made by tests such as staleEntryAsksTheServiceAgain and cacheIsTrimmedToItsSize.
        ContextMgrService.serviceUrl = standInUrl;
        ContextMgrService.contextLifeCycle = 3;
        ContextMgrService.contextCacheSize = 500;
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system choose an unused port, and try-with-resources closes the socket
        // so the port is free again.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Points the client at a port where nothing listens. */
    private static void makeServiceUnreachable() throws IOException {
        ContextMgrService.serviceUrl = "http://localhost:" + freePort() + "/axis2/services/DsmService";
    }

    @Test
    public void settingsComeFromTheResourceBundle() {
        // src/test/resources holds a copy of config/commonServices.properties that differs from the defaults.
        assertEquals(3, ContextMgrService.contextLifeCycle);
        assertEquals(500, ContextMgrService.contextCacheSize);
        assertEquals(5000, ContextMgrService.timeout);
        assertEquals(2, ContextMgrService.poolSizePerHost);
        assertEquals(4, ContextMgrService.maximumPoolSize);
    }

    @Test
    public void registerSetsRequestorAndUserId() {
        TnContext context = new TnContext("job=register");
        ContextMgrStatus status = service.registerContext(7, "nav", context);

        assertEquals(Error.NO_ERROR, status.getStatusCode());
        // The expected string is in name order, so the requestor and userid properties added by
        // registration come after job. The same properties are also expected in the caller's own
        // context.
        assertEquals("job=register,requestor=nav,userid=7", status.getTnContextString());
        assertEquals("nav", context.getProperty("requestor"));
        assertEquals("7", context.getProperty("userid"));
    }

    @Test
    public void registerRefusesNullArguments() {
        try {
            service.registerContext(1, null, new TnContext("job=null"));
            fail("null requestor accepted");
        } catch (IllegalArgumentException expected) {
        }
        try {
            service.registerContext(1, "nav", null);
            fail("null context accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void registerPassesOnTheServiceErrorCode() {
        // An empty requestor reaches DsmService, which answers BADPARAM_ERROR with a null context
        // string. The client is expected to report that as an empty string.
        ContextMgrStatus status = service.registerContext(1, "", new TnContext("job=badparam"));

        assertEquals(Error.BADPARAM_ERROR, status.getStatusCode());
        assertEquals("parameter is not valid", status.getStatusString());
        assertEquals("", status.getTnContextString());
    }

    @Test
    public void updateCarriesTheRegisteredProperties() {
        // DsmService keeps this context under user 8, and the later update is merged over it.
        service.registerContext(8, "nav", new TnContext("lang=en,job=update"));
        TnContext context = new TnContext("userid=8,lang=fr");
        ContextMgrStatus status = service.updateContext(context);

        assertEquals(Error.NO_ERROR, status.getStatusCode());
        // The update's lang=fr replaces the registered lang=en, while job and requestor come from
        // registration.
        assertEquals("job=update,lang=fr,requestor=nav,userid=8", status.getTnContextString());
        // The client is expected to write the reply back into the passed context.
        assertEquals(status.getTnContextString(), context.toContextString());
    }

    @Test
    public void updateIsAnsweredFromTheCacheWhileFresh() throws IOException {
        // No user 9 was registered, so the service echoes the request, and the client is expected
        // to cache this answer.
        assertEquals(Error.NO_ERROR, service.updateContext(new TnContext("userid=9,job=cache")).getStatusCode());
        makeServiceUnreachable();

        // The properties are the same but given in a different order. The cache key is in name
        // order, so this still finds the cached entry.
        TnContext context = new TnContext("job=cache,userid=9");
        ContextMgrStatus status = service.updateContext(context);
        assertEquals(Error.NO_ERROR, status.getStatusCode());
        assertEquals("cache", context.getProperty("job"));
        // The cached answer is expected to carry an XNAV_TIMESTAMP property that the client adds.
        assertNotNull(context.getProperty("XNAV_TIMESTAMP"));
    }

    @Test
    public void staleEntryAsksTheServiceAgain() throws IOException {
        // A lifetime of 0 makes every cached entry stale at once, so the repeat call must reach
        // the unreachable service and fail.
        ContextMgrService.contextLifeCycle = 0;
        assertEquals(Error.NO_ERROR, service.updateContext(new TnContext("job=stale")).getStatusCode());
        makeServiceUnreachable();

        ContextMgrStatus status = service.updateContext(new TnContext("job=stale"));
        assertEquals(Error.UNKNOWN_ERROR, status.getStatusCode());
        assertEquals("unknown exception error", status.getStatusString());
    }

    @Test
    public void errorStatusLeavesContextAndCacheAlone() throws IOException {
        // An empty context makes DsmService answer BADPARAM_ERROR. The context must stay empty and
        // the error must not be cached, as the later call to the unreachable service shows.
        TnContext context = new TnContext("");
        assertEquals(Error.BADPARAM_ERROR, service.updateContext(context).getStatusCode());
        assertEquals("", context.toContextString());

        makeServiceUnreachable();
        assertEquals(Error.UNKNOWN_ERROR, service.updateContext(context).getStatusCode());
    }

    @Test
    public void cacheIsTrimmedToItsSize() throws IOException {
        // With room for only one entry, caching newest pushes out oldest, so only newest is still
        // answered once the service is gone.
        ContextMgrService.contextCacheSize = 1;
        service.updateContext(new TnContext("job=oldest"));
        service.updateContext(new TnContext("job=newest"));
        makeServiceUnreachable();

        assertEquals(Error.NO_ERROR, service.updateContext(new TnContext("job=newest")).getStatusCode());
        assertEquals(Error.UNKNOWN_ERROR, service.updateContext(new TnContext("job=oldest")).getStatusCode());
    }
}
