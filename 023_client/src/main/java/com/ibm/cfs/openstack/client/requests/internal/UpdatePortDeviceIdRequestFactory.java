/*
 * Builds a port update body that sets only the device id, as {"port":{"device_id":deviceId}}, with
 * the id stored at construction and copied unchanged.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.rest.client.Request;

public class UpdatePortDeviceIdRequestFactory extends JSONRequestFactory {

    private static final String CLASS_NAME = UpdatePortDeviceIdRequestFactory.class.getName();

    private String deviceId;

    public UpdatePortDeviceIdRequestFactory(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public Request createJSONRequest() throws OpenStackClientException {
        JSONObject jsonRequest = new JSONObject();
        try {
            JSONObject jsonPort = new JSONObject();
            // No null or empty check is made here, unlike the volume and network update factories,
            // which skip blank names.
            jsonPort.put("device_id", deviceId);

            jsonRequest.put("port", jsonPort);
        } catch (Exception e) {
            super.processJSONRequestException(CLASS_NAME,
                    "createJSONRequest",
                    e);
        }

        return new Request(jsonRequest.toString());
    }
}
