/*
 * Renders one snapshot as a flat JSON object string: its URI and id from the resource, and its
 * name, description, creation timestamp and current-snapshot flag from the snapshot itself.
 * Failures inside the try are wrapped as "marshalling.error".
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.SnapshotResource;
import com.ibm.cfs.core.resources.Snapshot;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

/**
 * Creates a JSON representation of the requested snapshot object.
 */
public class SnapshotResourceMarshaller implements Marshaller<SnapshotResource> {

    /* (non-Javadoc)
     * @see com.ibm.cfs.util.io.Marshaller#marshal(java.lang.Object)
     */
    @Override
    public String marshal(SnapshotResource resource) throws MarshallerException {
        // This read comes before the try, so a null resource throws NullPointerException
        // unwrapped.
        Snapshot snapshot = resource.getBaseObject();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uri", resource.getUri());
            jsonObject.put("name", snapshot.getName());
            jsonObject.put("description", snapshot.getDescription());
            // The creation timestamp is written exactly as returned by getCreationTimestamp, with
            // no conversion to epoch milliseconds here.
            jsonObject.put("creationDate", snapshot.getCreationTimestamp());
            jsonObject.put("isCurrentSnapshot", snapshot.isCurrentSnapshot());
            jsonObject.put("id", resource.getId());
            return jsonObject.toString();
        } 
        catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] { e.getMessage() });
        }
    }
}
