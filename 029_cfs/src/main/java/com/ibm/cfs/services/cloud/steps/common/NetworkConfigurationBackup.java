/*
 * Validates and backs up network property values before a deployment is prepared. For each
 * property classified as NETWORK, it copies the current value into the property's origin value.
 * When the cloud type, version and hypervisor yield an IP address pattern, it first rejects any IP
 * value this instance has already seen. The seen-address list lives on the instance and is only
 * ever added to, so duplicates are caught across every deployable passed to the same instance.
 */
package com.ibm.cfs.services.cloud.steps.common;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.network.NetworkPatterns;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class NetworkConfigurationBackup extends AbstractProcessingStep {
    
    private NetworkPatterns networkPatterns;
    
    /**
     * IP values already accepted by this instance; isDuplicatedIP adds an entry the first time it
     * sees an address, and nothing here removes one.
     */
    private List<String> usedIpAddrArray;
    
    public NetworkConfigurationBackup(NetworkPatterns networkPatterns) {
        if (networkPatterns == null) {
            throw new IllegalArgumentException(Messages.getInstance().getString(
                    "illegal.argument.network.pattern.provider.null"));
        }
        this.networkPatterns = networkPatterns;
        this.usedIpAddrArray = new ArrayList<String>();
    }
    
    @Override
    public void process(Deployable deployable) throws DeploymentPreparationException {
        super.process(deployable);

        CloudGroup cloudInfo = deployable.getCloudInfo();
        // The cast requires the deployable to be a Deployment; any other Deployable fails here
        // with a ClassCastException.
        Pattern ipAddressPattern = this.networkPatterns.getIPAddressPattern(cloudInfo.getCloudType(), cloudInfo.getVersion(),
                ((Deployment) deployable).getHypervisor());
        
        // Without a pattern the duplicate check is skipped, but NETWORK properties are still
        // backed up below.
        if(ipAddressPattern == null){
            Log.getInstance().fine("No IP addresss pattern was found,the cloud type is "+cloudInfo.getCloudType()+" the version is "+cloudInfo.getVersion()+" the hypervisor is "+((Deployment)deployable).getHypervisor());
        }
        
        List<DeploymentProperty> deploymentPropertyList = new ArrayList<DeploymentProperty>(deploymentProperties.asList());
        for(DeploymentProperty deploymentProperty : deploymentPropertyList){
            if (deploymentProperty.getClassification() != null && deploymentProperty.getClassification().equals(DeploymentProperty.Classification.NETWORK)) {
                if(ipAddressPattern != null){
                    if (matcher.matches(deploymentProperty, ipAddressPattern.toString()) && isDuplicatedIP(deploymentProperty) ) {
                        throw new DeploymentPreparationException(Messages.getInstance(),
                                "exception.deployment.preparation.duplicate.network.ipaddress",
                                new Object[] { deploymentProperty.getValuesString() });
                    }
                }                
                this.backupOriginalProperty(deploymentProperty);
            }
        }
    }

    private void backupOriginalProperty(DeploymentProperty dp){
        if( dp.getOriginValueString() == null || dp.getOriginValueString().equals("")){
            if(dp.getValuesString() != null && !dp.getValuesString().equals("")){
                dp.setOriginValue(dp.getValuesString());
                Log.getInstance().finer("Backup original property:"+dp.getName()+", value:"+dp.getValuesString());
            }
        }else{
            if(dp.getOriginValueString() != null && !dp.getOriginValueString().equals(dp.getValuesString()) && !dp.getOriginValueString().startsWith("{")){
                Log.getInstance().finer("Replace original property:"+dp.getName()+", from "+dp.getOriginValueString()+"to:"+dp.getValuesString());
                dp.setOriginValue(dp.getValuesString());
            }
        }
    }
    
    /**
     * Returns true only for a non-empty value already recorded; null, "{"-prefixed, "disable" and
     * empty values return false and are not recorded.
     */
    private boolean isDuplicatedIP(DeploymentProperty dp){
        String ipAddr = dp.getValuesString();
        if(ipAddr == null || ipAddr.startsWith("{") || ipAddr.equals("disable")){
            return false;
        }
        if(ipAddr != null && !ipAddr.equals("")){
            if(usedIpAddrArray.contains(ipAddr)){
                return true;
            }
            usedIpAddrArray.add(ipAddr);
        }
        return false;
    }

}
