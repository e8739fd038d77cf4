package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.resources.IaasGatewayResource;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

/**
 * Writes an IaaS gateway as the cloud group it is.
 */
public class IaasGatewayResourceMarshaller implements Marshaller<IaasGatewayResource> {

    @Override
    public String marshal(IaasGatewayResource iaasGatewayResource) throws MarshallerException {
        return new CloudGroupResourceMarshaller().marshal(iaasGatewayResource);
    }
}
