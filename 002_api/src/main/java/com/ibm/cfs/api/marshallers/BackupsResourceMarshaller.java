package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.BackupResource;
import com.ibm.cfs.api.resources.BackupsResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.Locale;

/**
 * Resource marshaller for a backups resource.
 */
public class BackupsResourceMarshaller implements Marshaller<BackupsResource> {

    /**
     * Marshals a resource of backups into a json string
     *
     * @param resource BackupsResource The resource with the data to be marshaled
     * @return String of marshalled data
     *
     * @throws MarshallerException if the resource cannot be marshalled
     */
    @Override
    public String marshal(BackupsResource resource) throws MarshallerException {

        // Used only to localize each backup's status; no fallback locale is chosen here when it is
        // null.
        Locale userLocale = resource.getLocale();
        try {

            // Create a JSON formatted representation of the backups
            JSONObject jsonObjects = new JSONObject();
            // Seeding the key with an empty array keeps "backups" in the output as [] when there
            // are no resources, and gives append an array to add to.
            jsonObjects.put("backups", new JSONArray());

            for (BackupResource backupResource : resource.getResources()) {

                Backup backup = backupResource.getBaseObject();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uri", backupResource.getUri());
                jsonObject.put("name", backup.getName());
                jsonObject.put("description", backup.getDescription());
                jsonObject.put("creationDate", backup.getCreationTimestamp());
                // Status goes out as a localized JSON object built by MarshallingUtils; the
                // single-backup form has no status field.
                JSONObject jsonState = MarshallingUtils.getJsonForLocalizable(backupResource.getBaseObject().getStatus(), userLocale);
                jsonObject.put("status", jsonState);
                jsonObject.put("id", backupResource.getId());
                jsonObject.put("cloudId", backup.getCloudId());

                jsonObjects.append("backups", jsonObject);
            }

            // return the json as a string
            return jsonObjects.toString();
        }
        catch (JSONException e) {
            // Only JSONException is translated here; a runtime exception from a getter propagates
            // unchanged instead of becoming a MarshallerException.
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error",
                e.getMessage());
        }

    }
}
