/*
 * Maps each resource kind to the type string returned by toString. CLOUD and CLOUD_CONFIG both
 * give "cloudConfiguration", so that string does not identify a single constant. valueOf still
 * needs the constant name, such as "PROJECT", not "project".
 */
package com.ibm.cfs.core.resources;

public enum ResourceType
{
   CLOUD("cloudConfiguration"),
   DEPLOYMENT("workload"),
   DEPLOYMENT_TARGET("deploymentTarget"),
   IMAGE("appliance"),
   PROJECT("project"),
   USER("user"),
   ACCOUNT("account"),
   VIRTUAL_SERVER("virtualServer"),
   VOLUME("volume"),
   VOLUMESNAPSHOT("volumeSnapshot"),
   STORAGE("storage"),
   METERIC_INFO("metricInfo"),
   BILL("bill"),
   DELINQUENCY_POLICY("delinquencyPolicy"),
   REQUEST("request"),
   PASSWORDRESET("passwordreset"),
   BACKUP("backup"),
   SNAPSHOT("snapshot"),
   NETWORK_CONFIGURATION("networkConfiguration"),
   REPOSITORY("repository"),
   DOMAIN("domain"),
   CLOUDTARGET("cloudTarget"),
   CLOUD_CONFIG("cloudConfiguration");

   private String type;

   ResourceType(String resourceType){
       this.type = resourceType;
   }

   @Override
   public String toString(){
       return this.type;
   }
}
