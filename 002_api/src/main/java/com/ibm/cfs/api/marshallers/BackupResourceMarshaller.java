package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.BackupResource;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

/**
 * Resource marshaller for a backup resource.
 */
public class BackupResourceMarshaller implements Marshaller<BackupResource> {

    /**
     * Marshals a backup resource into a json string
     *
     * @param resource BackupResource The resource with the data to be marshaled
     * @return String of marshalled data
     *
     * @throws MarshallerException if the resource cannot be marshalled
     */
    @Override
    public String marshal(BackupResource resource) throws MarshallerException {
        // The resource is read outside the try, so a null resource surfaces as a
        // NullPointerException rather than a MarshallerException.
        Backup backup = resource.getBaseObject();

        try {

            // Create a JSON formatted representation of the backup
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uri", resource.getUri());
            jsonObject.put("name", backup.getName());
            jsonObject.put("description", backup.getDescription());
            jsonObject.put("creationDate", backup.getCreationTimestamp());
            jsonObject.put("id", resource.getId());
            jsonObject.put("cloudId", backup.getCloudId());

            // return the json as a string
            return jsonObject.toString();
        }
        catch (Exception e) {

            // Any failure while building the object, runtime exceptions included, is rethrown as a
            // MarshallerException with key "marshalling.error" and the cause's message.
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error",
                e.getMessage());
        }

    }

}
