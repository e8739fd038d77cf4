/*
 * Builds the JSON body for booting one or more servers from a name, image id, flavor id and
 * optional ServerSettings. createJSONRequest always writes name, imageRef, flavorRef and minCount
 * "1", then copies each setting that is present, base64-encoding user data and file contents
 * through getEncodedData. When a boot volume is given, it adds a block device mapping and sets a
 * flag that callers read with isCreateServerWithVolume. That getter is therefore meaningful only
 * after createJSONRequest has run.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.ServerSettings;
import com.ibm.cfs.rest.client.Request;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;

/**
 * Create Virtual Server request
 */
public class CreateServerRequestFactory extends JSONRequestFactory {
    private static final String CLASS_NAME = CreateServerRequestFactory.class.getName();

    private String name;
    private String imageId;
    private String flavorId;
    private ServerSettings settings;
    /**
     * Starts false and is only ever set to true, inside createJSONRequest when a boot volume is
     * present. Nothing resets it, and settings is assigned only in the constructor, so repeated
     * calls leave it unchanged.
     */
    private boolean createServerWithVolume;

    public CreateServerRequestFactory(String name, String imageId, String flavorId,
            ServerSettings settings) {
        this.name = name;
        this.imageId = imageId;
        this.flavorId = flavorId;
        this.settings = settings;
        this.createServerWithVolume = false;
    }

    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.requests.internal.JSONRequestFactory#createJSONRequest()
     */
    @Override
    public Request createJSONRequest() throws OpenStackClientException {
        JSONObject jsonRequest = new JSONObject();

        try {
            JSONObject jsonServer = new JSONObject();
            jsonServer.put("name", this.name);
            jsonServer.put("imageRef", this.imageId);
            jsonServer.put("flavorRef", this.flavorId);
            // Counts are sent as strings. maxCount is taken as-is from the settings' instance
            // count, or is "1" when there are no settings, so a single server is the default.
            jsonServer.put("minCount", "1");

            if (this.settings != null) {
                // instance count
                int instanceCount = settings.getInstanceCount();
                jsonServer.put("maxCount", String.valueOf(instanceCount));

                // security groups
                List<String> securityGroups = settings.getSecurityGroups();
                // Each security group name becomes its own object, so groups web and db give
                // [{"name": "web"}, {"name": "db"}].
                if (securityGroups != null && !securityGroups.isEmpty()) {
                    JSONArray jsonSecurityGroups = new JSONArray();
                    for (String securityGroup : securityGroups) {
                        JSONObject jsonSecurityGroup = new JSONObject();
                        jsonSecurityGroup.put("name", securityGroup);
                        jsonSecurityGroups.put(jsonSecurityGroup);
                    }
                    jsonServer.put("security_groups", jsonSecurityGroups);
                }

                // keypair
                String keypair = settings.getKeypair();
                if (keypair != null && keypair.length() > 0) {
                    jsonServer.put("key_name", keypair);
                }

                // metadata
                Map<String, String> metadata = settings.getMetadata();
                if (metadata != null && !metadata.isEmpty()) {
                    JSONObject jsonMetadata = new JSONObject();
                    for (String key : metadata.keySet()) {
                        // Metadata entries with a null key or a null value are skipped. If every
                        // entry is skipped, an empty metadata object is still sent.
                        if (key != null && metadata.get(key) != null) {
                            jsonMetadata.put(key, metadata.get(key));
                        }
                    }
                    jsonServer.put("metadata", jsonMetadata);
                }

                // userdata
                String userdata = settings.getUserdata();
                if (userdata != null && userdata.length() > 0) {
                    jsonServer.put("user_data", getEncodedData(userdata));
                }

                // personality
                List<ServerSettings.Personality> personalities = settings.getPersonalities();
                if (personalities != null && !personalities.isEmpty()) {
                    JSONArray jsonPersonalities = new JSONArray();
                    for (ServerSettings.Personality p : personalities) {
                        // Null personality entries are skipped. A null file content reaches
                        // getEncodedData, where building the regex matcher throws on null, so that
                        // failure goes to the catch.
                        if (p != null) {
                            JSONObject jsonPersonality = new JSONObject();
                            jsonPersonality.put("path", p.getFilePath());
                            jsonPersonality.put("contents", getEncodedData(p.getContents()));
                            jsonPersonalities.put(jsonPersonality);
                        }
                    }
                    jsonServer.put("personality", jsonPersonalities);
                }

                // boot volume
                ServerSettings.Volume bootVolume = settings.getBootVolume();
                if (bootVolume != null) {
                    JSONArray blockDeviceMapping = new JSONArray();
                    JSONObject mapping = new JSONObject();
                    // volume_size is an empty string. The id goes under snapshot_id when the boot
                    // volume is a snapshot and under volume_id otherwise. delete_on_termination is
                    // sent as "1" or "0", not as a boolean.
                    mapping.put("volume_size", "");
                    if (bootVolume.isSnapshot()) {
                        mapping.put("snapshot_id", bootVolume.getId());
                    } else {
                        mapping.put("volume_id", bootVolume.getId());
                    }
                    mapping.put("delete_on_termination", bootVolume.isDeleteOnTerminate() ? "1" : "0");
                    mapping.put("device_name", bootVolume.getDeviceName());
                    blockDeviceMapping.put(mapping);
                    jsonServer.put("block_device_mapping", blockDeviceMapping);

                    this.createServerWithVolume = true;
                }

                // availability_zone 
                String availabilityZone = settings.getAvailabilityZone();
                // Unlike the other string settings, an empty availability zone is still sent; only
                // null is left out.
                if (availabilityZone != null) {
                    jsonServer.put("availability_zone", availabilityZone);
                }

                // network
                List<ServerSettings.RequestedNetwork> networks = settings.getNetworks();
                if (networks != null && !networks.isEmpty()) {
                    JSONArray jsonNetworks = new JSONArray();
                    for (ServerSettings.RequestedNetwork network : networks) {
                        JSONObject jsonNetwork = new JSONObject();
                        // Each requested network adds only its non-empty port, uuid and fixed_ip,
                        // so an entry with none of them is sent as {}. A null entry throws inside
                        // the try.
                        if (network.getPortId() != null && !network.getPortId().isEmpty()) {
                            jsonNetwork.put("port", network.getPortId());
                        }

                        if (network.getNetworkUuid() != null && !network.getNetworkUuid().isEmpty()) {
                            jsonNetwork.put("uuid", network.getNetworkUuid());
                        }

                        if (network.getFixedIp() != null && !network.getFixedIp().isEmpty()) {
                            jsonNetwork.put("fixed_ip", network.getFixedIp());
                        }

                        jsonNetworks.put(jsonNetwork);
                    }
                    jsonServer.put("networks", jsonNetworks);
                }

                // config_drive
                if (settings.isConfigDrive()) {
                    // config_drive is sent as the string "true" and is omitted when false.
                    jsonServer.put("config_drive", Boolean.TRUE.toString());
                }
            } else {
                // No server settings: request a single instance.
                // Note: {"minCount": "1"} has already been specified above.
                jsonServer.put("maxCount", "1");
            }

            jsonRequest.put("server", jsonServer);

        } catch (Exception e) {
            // Unexpected exception
            processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
        }

        return new Request(jsonRequest.toString());
    }

    public boolean isCreateServerWithVolume() {
        return this.createServerWithVolume;
    }

    /*
     * check the data for Personality and user_data, if data is not base64 encoded, then encode it
     */
    private String getEncodedData(String data) throws UnsupportedEncodingException {
        // Treats data as already base64 when, with all whitespace removed, it consists of whole
        // four-character groups from the base64 alphabet with optional = or == padding. In that
        // case it returns the original text, whitespace included; otherwise it returns the Base64
        // encoding of the UTF-8 bytes. For example, "hello" has five characters, fails the pattern
        // and becomes "aGVsbG8=", while plain text such as "test" fits the pattern and is sent
        // unchanged. The empty string matches, so it is returned as is.
        String encodedData = data;
        // remove all whitespace
        Pattern replace = Pattern.compile("\\s");
        Matcher matcher = replace.matcher(data);
        // generate a base64 regex
        replace = Pattern
                .compile("^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$");
        matcher = replace.matcher(matcher.replaceAll(""));
        //if data is not in base64, then encode it 
        if (!matcher.find()) {
            // getBytes with a charset name declares UnsupportedEncodingException, which
            // createJSONRequest's catch passes to the handler.
            byte[] dataBytes = data.getBytes("UTF-8");
            encodedData = new String(Base64.encodeBase64(dataBytes));
        }
        return encodedData;
    }
}
