/*
 * Serializes cloud targets together with their capacity figures. The output holds a text total and
 * a "targets" array giving each target's identity, hypervisor details, free and total CPU, memory
 * and disk, and a timestamp. Free amounts come from the total and used values through
 * FloatCalculateUtils.sub. Any exception, including one from a missing type or timestamp, is
 * wrapped in a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.CloudTargetResource;
import com.ibm.cfs.api.resources.CloudTargetsResource;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.FloatCalculateUtils;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

public class CloudTargetsResourceMarshaller implements Marshaller<CloudTargetsResource> {

    @Override
    public String marshal(CloudTargetsResource targets)
            throws MarshallerException {
        
        try{
            JSONObject jsonImages = new JSONObject();
            // The total is written as text, so 4 becomes "4"; the targets array is seeded empty,
            // so a result with no targets still has "targets": [].
            jsonImages.put("total", targets.getTotal()+"");
            jsonImages.put("targets", new JSONArray());
            for(CloudTargetResource target : targets.getResources()){
                JSONObject jsonImage = new JSONObject();
                jsonImage.put("name", target.getBaseObject().getName());
                // The target type is written as its enum constant name.
                jsonImage.put("type", target.getBaseObject().getType().name());
                jsonImage.put("cloudId", target.getBaseObject().getId());
                jsonImage.put("cloudGroupId", target.getBaseObject().getCloudGroupId());
                jsonImage.put("hypervisor", target.getBaseObject().getHypervisorType());
                // A null hypervisor version is replaced by a fixed placeholder string, so the
                // hypervisorVersion key is always present.
                if( target.getBaseObject().getHypervisorVersion() != null){
                    jsonImage.put("hypervisorVersion", target.getBaseObject().getHypervisorVersion());
                }else{
                    jsonImage.put("hypervisorVersion", "Unkown");
                }
                // Each free figure passes the total first and the used value second to
                // FloatCalculateUtils.sub, with one call each for CPU, memory and disk; the totals
                // follow as raw values.
                jsonImage.put("freeCpu", FloatCalculateUtils.sub(target.getBaseObject().getTotalCPU(), target.getBaseObject().getUsedCPU()));
                jsonImage.put("freeMem", FloatCalculateUtils.sub(target.getBaseObject().getTotalMEM(), target.getBaseObject().getUsedMEM()));
                jsonImage.put("freeDisk", FloatCalculateUtils.sub(target.getBaseObject().getTotalDISK(), target.getBaseObject().getUsedDISK()));
                
                jsonImage.put("totalCpu", target.getBaseObject().getTotalCPU());
                jsonImage.put("totalMem", target.getBaseObject().getTotalMEM());
                jsonImage.put("totalDisk", target.getBaseObject().getTotalDISK());
                // Calling toString on a null timestamp throws, and that exception ends in the
                // catch below.
                jsonImage.put("timeStamp", target.getBaseObject().getTimeStamp().toString());
                jsonImages.append("targets", jsonImage);
            }
            return jsonImages.toString();
        }catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(),"marshalling.error", e.getMessage());
        }		
    }
}
