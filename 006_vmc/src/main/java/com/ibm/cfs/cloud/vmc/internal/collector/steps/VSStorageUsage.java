/*
 * Reports the disk space used by one virtual server as a single "usageDisk" metric. collect()
 * picks the architecture from the server's vendor properties. Both paths look up the server's
 * stored record in the deployment store and add up the sizes of its storages.
 */
package com.ibm.cfs.cloud.vmc.internal.collector.steps;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.vmc.VMControlServiceReferences;
import com.ibm.cfs.cloud.vmc.metering.AbstractCollectingStep;
import com.ibm.cfs.core.resources.Metric;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;
import com.ibm.cfs.persistence.stores.DeploymentStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public class VSStorageUsage extends AbstractCollectingStep{
    private VirtualServer vs;
    private List<MetricValue> metricList;
    private String cloudGroupId;
    
    public VSStorageUsage(String cloudGroupId, VirtualServer vs, Locale locale) {
        super();
        this.vs = vs;
        this.metricList = new ArrayList<MetricValue>();
        this.locale = locale;
        this.cloudGroupId = cloudGroupId;
    }

    @Override
    public List<MetricValue> collect() {
        Properties vsProps = vs.getProperties();
        // KVM needs both the host-type key and KVM support. Otherwise a resource type selects
        // Power, and a server with neither gets an empty list and no store lookup.
        if(vsProps.containsKey("Vendorinfo.HostType") && kvmEnable){
            return collectOnKVM();
        }        
        else if(vsProps.containsKey("Vendorinfo.ResourceType")){
            return collectOnPower();
        }
        else{
            return metricList;
        }
    }

    @Override
    public List<MetricValue> collectOnKVM(){        
        return calculateStorage(com.ibm.cfs.core.resources.VirtualServer.Architecture.x86);
    }
    
    @Override
    public List<MetricValue> collectOnPower(){        
        return calculateStorage(com.ibm.cfs.core.resources.VirtualServer.Architecture.Power);
    }
        
    private List<MetricValue> calculateStorage(com.ibm.cfs.core.resources.VirtualServer.Architecture arch){
        float diskUsage = 0;
        try {
            DeploymentStore deploymentManager = VMControlServiceReferences.getDeploymentStore();
            String cloudId = new StringBuilder("cloud://").append(cloudGroupId).append("/").append(vs.getId())
                    .toString();
            
            com.ibm.cfs.core.resources.VirtualServer cloudVS = deploymentManager.getVirtualServerByCloudID(cloudId);
            // A server with no stored record is reported with 0 disk rather than skipped.
            if (cloudVS != null) {
                for (Storage storage : cloudVS.getStorages()){
                    diskUsage += storage.getSize();
                }
            }

        } catch (DeploymentException e) {
            // Store failures are rethrown as CloudException, so the caller gets no metric from
            // this call.
            throw new CloudException(e, MESSAGES, "exception.vmcontrolcloudstats.parsing.resource.metrics",
                    new Object[]{e.getLocalizedMessage()});
        }
        // Example: a record with storages of 10 and 40 yields a metric of 50.
        MetricValue metric = generateMetric(Metric.MetricsName.DISK.name(), diskUsage, "usageDisk", arch);
        metricList.add(metric);
        
        return metricList;
    }
}
