/*
 * Builds a Cinder volume update body holding only the name and description that are non-null and
 * non-empty, keyed by the API version passed in. V1 uses display_name and display_description, and
 * V2 uses name and description. Any other version, null included, raises a JSONException that
 * processJSONRequestException rethrows as OpenStackClientException.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.impl.internal.OpenStackVolumeServiceByHttp;
import com.ibm.cfs.openstack.client.resources.CinderVolume;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.util.Assertions;

public class UpdateCinderVolumeRequestFactory extends JSONRequestFactory {

    private static final String CLASS_NAME = UpdateCinderVolumeRequestFactory.class.getName();

    private CinderVolume volume;
    private OpenStackVolumeServiceByHttp.CinderAPIVersion ver;

    public UpdateCinderVolumeRequestFactory(CinderVolume volume, OpenStackVolumeServiceByHttp.CinderAPIVersion ver) {
        // The volume is passed to Assertions.assertNotNull before it is stored; ver gets no such
        // check.
        Assertions.assertNotNull(CinderVolume.class,
                "volume",
                volume);

        this.volume = volume;
        this.ver = ver;
    }

    @Override
    public Request createJSONRequest() throws OpenStackClientException {
        JSONObject jsonVolume = new JSONObject();
        try {
            // e.g.
            // {"volume":{"name": "vol1", "description": "desc"}}
            JSONObject jsonDetail = new JSONObject();
            // Null and empty names are both left out, so the key is absent rather than sent empty.
            if (volume.getName() != null
                    && !volume.getName().isEmpty()) {
                // The version is checked only when a field is present: a volume with no name and
                // no description yields {"volume":{}} even for an unknown version.
                if (OpenStackVolumeServiceByHttp.CinderAPIVersion.V1 == ver) {
                    jsonDetail.put("display_name", volume.getName());
                } else if (OpenStackVolumeServiceByHttp.CinderAPIVersion.V2 == ver) {
                    jsonDetail.put("name", volume.getName());
                } else {
                    // wrong api version, just return value error
                    throw new JSONException("cinder api version error!");
                }
            }
            if (volume.getDescription() != null
                    && !volume.getDescription().isEmpty()) {
                if (OpenStackVolumeServiceByHttp.CinderAPIVersion.V1 == ver) {
                    jsonDetail.put("display_description", volume.getDescription());
                } else if (OpenStackVolumeServiceByHttp.CinderAPIVersion.V2 == ver) {
                    jsonDetail.put("description", volume.getDescription());
                } else {
                    // wrong api version, just return value error
                    throw new JSONException("cinder api version error!");
                }
            }

            jsonVolume.put("volume", jsonDetail);
        } catch (Exception e) {
            super.processJSONRequestException(CLASS_NAME,
                    "createJSONRequest",
                    e);
        }
        return new Request(jsonVolume.toString());
    }
}
