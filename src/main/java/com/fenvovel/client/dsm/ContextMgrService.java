/*
 * Fetches or registers a context with the remote DSM service over Axis2, and keeps a bounded,
 * time-limited cache of the returned context strings that every instance shares. Both
 * updateContext and registerContext first look up the context's cache key. A cached string younger
 * than contextLifeCycle times contextMultiplier milliseconds is loaded into the caller's context
 * and returned without a remote call. Otherwise a stub built on one lazily created
 * ConfigurationContext sends the context, and a successful reply is cached through
 * cacheContextString, loaded into the context and returned in a ContextMgrStatus. Settings come
 * from the config.commonServices bundle when the class loads.
 */
package com.fenvovel.client.dsm;

import com.fenvovel.kernel.util.datatypes.TnContext;
import com.fenvovel.kernel.ws.axis2.Axis2Helper;
import com.fenvovel.ws.services.dsm.DsmServiceRequestDTO;
import com.fenvovel.ws.services.dsm.DsmServiceResponseDTO;
import com.fenvovel.ws.services.dsm.DsmServiceStub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PropertyResourceBundle;

import org.apache.axis2.AxisFault;
import org.apache.axis2.context.ConfigurationContext;

/**
 * this is a client-side class to automatically update and register context,
 * this class proxies all calls to the dsm service and caches the returned contexts.
 */
public class ContextMgrService{
    private static final String REQUESTOR_KEY = "requestor";
    private static final String USERID_KEY = "userid";

    /**
     * Property added to each cached context string, holding the time it was cached in epoch
     * milliseconds; lookups compare it with the current time to decide freshness.
     */
    private static final String XNAV_TIMESTAMP = "XNAV_TIMESTAMP";

    /**
     * Cache state is shared by every instance. The map is keyed by cache key and holds context
     * strings stamped with XNAV_TIMESTAMP; the list keeps the same keys in insertion order, oldest
     * first, so the cache can be trimmed. Reads lock the map on itself, the lock that
     * cacheContextString holds while it changes both.
     */
    private static Map contextMap = Collections.synchronizedMap(new HashMap());
    private static List contextLst = new ArrayList();

    /**
     * Created on first use by getConfigContext and then reused by every stub this class builds.
     */
    private static ConfigurationContext configContext = null;

    private static final String COMMON_SERVICES_CFG = "config.commonServices";

    /**
     * A cached entry is fresh while its age is below contextLifeCycle * contextMultiplier
     * milliseconds; with the defaults that is 2 * 3600000 = 7200000 ms, two hours.
     */
    public static long contextLifeCycle = 2;
    /**
     * Upper bound on cached keys; cacheContextString drops the oldest keys beyond it.
     */
    public static long contextCacheSize = 10000;
    public static long contextMultiplier = 3600000;
    public static String serviceUrl = "http://localhost:8080/axis2/services/DsmService";
    public static long timeout = 30000; // 30 seconds
    
    public static int poolSizePerHost = 5;
    public static int maximumPoolSize = 20;

    static {
        // All five keys are read before any field is assigned, so a missing key leaves every
        // default in place. A bad number stops the assignments where it fails: a non-numeric
        // contextCacheSize leaves timeout and serviceUrl set, but the cache size, life cycle and
        // pool sizes keep their defaults.
        try {
            PropertyResourceBundle resBundle =
                (PropertyResourceBundle) PropertyResourceBundle.getBundle(COMMON_SERVICES_CFG);

            String lifeCycle = resBundle.getString("contextLifeCycle");
            String cacheSize = resBundle.getString("contextCacheSize");
            String dsmTimeout = resBundle.getString("dsmServiceTimeout");
            String servicePoolSizePerHost = resBundle.getString("dsmServicePoolSizePerHost");
            String serviceMaximumPoolSize = resBundle.getString("dsmServiceMaximumPoolSize");
            
            lifeCycle = lifeCycle.trim();
            cacheSize = cacheSize.trim();
            dsmTimeout = dsmTimeout.trim();
            servicePoolSizePerHost = servicePoolSizePerHost.trim();
            serviceMaximumPoolSize = serviceMaximumPoolSize.trim();
                        
            timeout = Long.parseLong(dsmTimeout);
            serviceUrl = resBundle.getString("dsmServiceUrl");
            contextCacheSize = Long.parseLong(cacheSize);
            contextLifeCycle = Long.parseLong(lifeCycle);
            
            poolSizePerHost = Integer.parseInt(servicePoolSizePerHost);
            maximumPoolSize = Integer.parseInt(serviceMaximumPoolSize);
            
        }
        catch (Exception ex) {
            // Failures are only printed; the class still loads with whatever values were set.
            ex.printStackTrace();
        }
    }

    /**
     *
     * @param   context TnContext
     * @return ContextMgrStatus (status is either NO_ERROR or some kind of Error,
     *         there is no context returned if there is no change on client-side context)
     */
    public ContextMgrStatus updateContext(TnContext context) {
        // A null context is looked up under the empty key instead of being dereferenced here.
        String cacheKeyString = (context == null) ? "" : context.getCacheKeyString();
        String returnedContextString = (String) contextMap.get(cacheKeyString);

        ContextMgrStatus status = new ContextMgrStatus();
        // A blank or missing entry, or one without a timestamp, falls through to the remote call.
        if (returnedContextString != null && returnedContextString.trim().length() > 0) {
            TnContext tmpCtx = new TnContext(returnedContextString);
            if (tmpCtx.getProperty(XNAV_TIMESTAMP) != null) {
                long cachedTime = Long.parseLong(tmpCtx.getProperty(XNAV_TIMESTAMP));
                // With the defaults, an entry stamped 7,000,000 ms ago is under 7,200,000 and is
                // served from cache, while one stamped 7,300,000 ms ago is fetched again.
                if (System.currentTimeMillis() - cachedTime < (contextLifeCycle * contextMultiplier)) {
                    status.setStatus(Error.NO_ERROR);
                    status.setTnContext(returnedContextString);
                    context.init(returnedContextString);
                    
                    // Re-caching the hit moves its key to the newest end of the list, so it is
                    // trimmed last.
                    cacheContextString(cacheKeyString, status.getTnContextString());
                    
                    return status;
                }
            }
        }

        // Each call builds its own stub on the shared configuration context and closes it in
        // finally, whether the call succeeded or not.
        DsmServiceStub dsm = null;
        try {
            dsm = new DsmServiceStub(getConfigContext(), serviceUrl);
            dsm._getServiceClient().getOptions().setTimeOutInMilliSeconds(timeout);
            
            DsmServiceRequestDTO req = new DsmServiceRequestDTO();
            req.setContextString(context.toContextString());

            DsmServiceResponseDTO res = dsm.updateContext(req);
            // Only a successful reply is cached and loaded into the caller's context; on an error
            // status the context is not re-initialised and the status carries the server's code.
            if (res.getStatus() == Error.NO_ERROR) { // valid context updated.
                String contextString = res.getContextString();
                cacheContextString(cacheKeyString, contextString);
                
                context.init(contextString);
                status.setStatus(Error.NO_ERROR);
                status.setTnContext(contextString);
            }
            else {
                status.setStatus(res.getStatus());
            }
        } catch (Exception e) {
            // Any exception thrown while building the stub or calling the service becomes
            // UNKNOWN_ERROR.
            e.printStackTrace();
            status.setStatus(Error.UNKNOWN_ERROR);
        } finally {
            try {
                Axis2Helper.close(dsm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * Stores contextString stamped with the current time and records its key as newest, holding
     * the map's lock so the map and the list change together.
     */
    private void cacheContextString(String cacheKeyString, String contextString) {
        synchronized (contextMap) {
            TnContext tmpCtx = new TnContext(contextString);
            tmpCtx.addProperty(XNAV_TIMESTAMP, String.valueOf(System.currentTimeMillis()));

            // Removes earlier list positions of this key before it is appended at the end.
            for (int i = 0; i < contextLst.size(); i++) {
                if (cacheKeyString.equals(contextLst.get(i))) {
                    contextLst.remove(i);
                }
            }
            contextMap.put(cacheKeyString, tmpCtx.toContextString());
            contextLst.add(cacheKeyString);
            // Removes the oldest entries until the list is within contextCacheSize, which may have
            // been lowered since the last call.
            while (contextLst.size() > contextCacheSize) {
                contextMap.remove(contextLst.remove(0));
            }
        }
    }

    /**
     *
     * @param userId long
     * @param requestor String
     * @param context TnContext
     */
    public ContextMgrStatus registerContext(long userId, String requestor, TnContext context) {
        // Unlike updateContext, a null requestor or context is rejected up front.
        if (requestor == null || context == null) {
            throw new IllegalArgumentException("Invalid parameters, requestor and context need to be non-NULL.");
        }

        String cacheKeyString = context.getCacheKeyString();
        String returnedContextString = (String) contextMap.get(cacheKeyString);

        ContextMgrStatus status = new ContextMgrStatus();
        if (returnedContextString != null && returnedContextString.trim().length() > 0) {
            TnContext tmpCtx = new TnContext(returnedContextString);
            if (tmpCtx.getProperty(XNAV_TIMESTAMP) != null) {
                long cachedTime = Long.parseLong(tmpCtx.getProperty(XNAV_TIMESTAMP));
                if (System.currentTimeMillis() - cachedTime < (contextLifeCycle * contextMultiplier)) {
                    status.setStatus(Error.NO_ERROR);
                    status.setTnContext(returnedContextString);
                    context.init(returnedContextString);
                    
                    // A cache hit is returned without sending the requestor or userId and without
                    // adding them to the context.
                    cacheContextString(cacheKeyString, returnedContextString);
                    
                    return status;
                }
            }
        }

        // The requestor and userId go both into the context string and into the request's own
        // fields.
        context.addProperty(REQUESTOR_KEY, requestor);
        // append userId to the context.
        context.addProperty(USERID_KEY, Long.toString(userId));

        DsmServiceStub dsm = null;
        try {
            dsm = new DsmServiceStub(getConfigContext(), serviceUrl);
            dsm._getServiceClient().getOptions().setTimeOutInMilliSeconds(timeout);
            
            DsmServiceRequestDTO req = new DsmServiceRequestDTO();
            req.setContextString(context.toContextString());
            req.setRequestor(requestor);
            req.setUserId(userId);

            DsmServiceResponseDTO res = dsm.registerContext(req);
            if (res.getStatus() == Error.NO_ERROR) { // valid context updated.
                String contextString = res.getContextString();
                cacheContextString(cacheKeyString, contextString);
                
                context.init(contextString);
                status.setStatus(Error.NO_ERROR);
                status.setTnContext(contextString);
            }
            else { // Error
                status.setStatus(res.getStatus());
            }
        } catch (Exception e) {
            e.printStackTrace();
            status.setStatus(Error.UNKNOWN_ERROR);
        } finally {
            try {
                Axis2Helper.close(dsm);
            } catch (Exception e) {
            }
        }
        return status;
    }

    /**
     * Return the Global ConfigContext, if the ConfigContext is null,
     * first create a new one.
     * @return ConfigurationContext
     * @throws AxisFault
     */
    private static ConfigurationContext getConfigContext() throws AxisFault {
        // The class lock keeps concurrent first calls from creating more than one context.
        synchronized (ContextMgrService.class) {
            if (configContext == null) {
                configContext = Axis2Helper.createNewContext(poolSizePerHost, poolSizePerHost, maximumPoolSize);
            }
        }

        return configContext;
    }
}
