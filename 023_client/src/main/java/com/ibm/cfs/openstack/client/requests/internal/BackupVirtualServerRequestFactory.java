/*
 * Builds the JSON body for a server backup action: the constructor stores name, backup type and
 * rotation unchecked, and createJSONRequest nests them under createBackup. For example, name
 * "nightly", type "daily" and rotation "7" give {"createBackup": {"name": "nightly",
 * "backup_type": "daily", "rotation": "7"}}.
 */
package com.ibm.cfs.openstack.client.requests.internal;

import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.rest.client.Request;

/**
 * BackupVirtualServerRequestFactory
 */
public class BackupVirtualServerRequestFactory extends JSONRequestFactory {
    private static final String CLASS_NAME = BackupVirtualServerRequestFactory.class.getName();

    private String name;
    private String backupType;
    private String rotation;

    public BackupVirtualServerRequestFactory(String name, String backupType, String rotation) {
        this.name = name;
        this.backupType = backupType;
        this.rotation = rotation;
    }

    /* (non-Javadoc)
     * @see com.ibm.cfs.openstack.client.requests.internal.JSONRequestFactory#createJSONRequest()
     */
    @Override
    public Request createJSONRequest() throws OpenStackClientException {
        JSONObject jsonRequest = new JSONObject();
        JSONObject jsonBackupRequest = new JSONObject();
        try {
            // Rotation is stored and sent as a string, not a number. No argument is validated, so
            // the JSON library's handling of a null value decides what is sent or whether the
            // handler is reached.
            jsonBackupRequest.put("name", this.name);
            jsonBackupRequest.put("backup_type", this.backupType);
            jsonBackupRequest.put("rotation", this.rotation);
            jsonRequest.put("createBackup", jsonBackupRequest);
        } catch (Exception e) {
            // Unexpected exception
            processJSONRequestException(CLASS_NAME, "createJSONRequest", e);
        }
        return new Request(jsonRequest.toString());
    }
}
