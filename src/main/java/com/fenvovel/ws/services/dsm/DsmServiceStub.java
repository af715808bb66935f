/*
 * Sends DsmServiceRequestDTO objects to the DSM service as blocking SOAP RPC calls and returns
 * each decoded DsmServiceResponseDTO. The constructor fixes the endpoint on an RPCServiceClient,
 * and each public operation passes only its operation name and request to the shared invoke.
 */
package com.fenvovel.ws.services.dsm;

import javax.xml.namespace.QName;

import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Stub;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.rpc.client.RPCServiceClient;

/**
 * Calls the DSM service's operations over SOAP at the given endpoint.
 */
public class DsmServiceStub extends Stub {
    private static final String NAMESPACE = "http://dsm.services.ws.fenvovel.com";

    public DsmServiceStub(ConfigurationContext configContext, String endpoint) throws AxisFault {
        _serviceClient = new RPCServiceClient(configContext, null);
        _serviceClient.getOptions().setTo(new EndpointReference(endpoint));
    }

    public DsmServiceResponseDTO updateContext(DsmServiceRequestDTO req) throws AxisFault {
        return invoke("updateContext", req);
    }

    public DsmServiceResponseDTO registerContext(DsmServiceRequestDTO req) throws AxisFault {
        return invoke("registerContext", req);
    }

    private DsmServiceResponseDTO invoke(String operation, DsmServiceRequestDTO req) throws AxisFault {
        // The operation is a qualified name in the service namespace. The single-entry return type
        // array tells Axis2 to decode the reply as one DsmServiceResponseDTO, which is read from
        // index 0.
        Object[] res = ((RPCServiceClient) _serviceClient).invokeBlocking(new QName(NAMESPACE, operation),
            new Object[] {req}, new Class[] {DsmServiceResponseDTO.class});
        return (DsmServiceResponseDTO) res[0];
    }
}
