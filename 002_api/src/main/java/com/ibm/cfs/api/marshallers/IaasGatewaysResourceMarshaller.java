package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.resources.CloudGroupsResource;
import com.ibm.cfs.api.resources.IaasGatewayResource;
import com.ibm.cfs.api.resources.IaasGatewaysResource;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

/**
 * Writes IaaS gateways as the list of cloud groups they are.
 */
public class IaasGatewaysResourceMarshaller implements Marshaller<IaasGatewaysResource> {

    @Override
    public String marshal(IaasGatewaysResource iaasGateways) throws MarshallerException {
        CloudGroupsResource cloudGroups = new CloudGroupsResource();
        for (IaasGatewayResource iaasGateway : iaasGateways.getResources()) {
            cloudGroups.add(iaasGateway);
        }
        if (iaasGateways.getUri() != null) {
            cloudGroups.setUri(iaasGateways.getUri());
        }
        cloudGroups.setLocale(iaasGateways.getLocale());
        return new CloudGroupsResourceMarshaller().marshal(cloudGroups);
    }
}
