/*
 * Reports storage resources as JSON: a "total" count written as text and a "storage" array with
 * the name, disk figures and hypervisor of each resource. A total of zero short-circuits to an
 * object with the single key ERROR instead. JSON failures in either path become a
 * MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.CloudStorageResource;
import com.ibm.cfs.api.resources.CloudStoragesResource;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class CloudStoragesResourceMarshaller implements Marshaller<CloudStoragesResource> {

    @Override
    public String marshal(CloudStoragesResource storages)
            throws MarshallerException {
        // The branch depends on getTotal, not on the size of the resource list; when the total is
        // non-zero but the list is empty, the output has total and no storage key, because that
        // array is never seeded.
        if(storages.getTotal()==0){
            JSONObject jsonError = new JSONObject();
            try {
                jsonError.put("ERROR", "there is no resources related you parameter.");
                return jsonError.toString();
            } catch (JSONException e) {
                throw new MarshallerException(e, Messages.getInstance(),"marshalling.error", e.getMessage());
            }
        }
        
        
        
        try{
            JSONObject jsonImages = new JSONObject();
            // Concatenating with an empty string writes the count as text, so 3 becomes "3".
            jsonImages.put("total", storages.getTotal()+"");
            
            for(CloudStorageResource storage : storages.getResources()){
                JSONObject jsonImage = new JSONObject();
                jsonImage.put("name", storage.getBaseObject().getName());
                // The totalDisk value is filled from getAvailableDisk.
                jsonImage.put("totalDisk", storage.getBaseObject().getAvailableDisk());
                jsonImage.put("freeDisk", storage.getBaseObject().getFreeDisk());
                jsonImage.put("hypervisor", storage.getBaseObject().getHypervisorType());
                
                jsonImages.append("storage", jsonImage);
            }
            return jsonImages.toString();
        }catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(),"marshalling.error", e.getMessage());
        }		
    }
}
