/*
 * In one pass over the account's active bills, deletes each destroyable deployment through the
 * deployment service and each volume through the deployment cloud, detaching an in-use volume from
 * its server first. Returns true if any resource was removed; each failure is logged and the loop
 * moves on to the next bill.
 */
package com.ibm.cfs.services.billing.policies;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.services.billing.Log;
import com.ibm.cfs.services.billing.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;

public class DestroyDeploymentsDeleteVolumesPolicy extends AbstractDelinquencyPolicy {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	public static final String POLICY_ID = "com.ibm.cfs.services.billing.policies.destroydelete";

	public DestroyDeploymentsDeleteVolumesPolicy() {
		super(POLICY_ID, "Destroy deployments and delete volumes");
	}

	@Override
	public boolean delinquent(Account account) {
		boolean processedDelinquent = false;
		List<Bill> bills = account.getActiveBills();
		for (Bill bill: bills) {
			Billable consumer = bill.getConsumer();
			if ((new Deployment().getType()).equals(consumer.getType())) {
				try{
					// An unset factory or a null service from getService surfaces as an exception
					// here and is logged by the catch.
					Deployment deployment = deployments.getService().getDeployment(consumer.getId());
					if (deployment.isDestroyable()) {
						deployments.getService().deleteDeployment(consumer.getId(), true);
						processedDelinquent = true;
					}
				} catch (Exception e) {
					Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.destorydeploymentsdeletevolumespolicy.lack.credit.in.account", new Object[]{e.getMessage()}));
				} 
			}
			// The two type checks are separate ifs, not else-if; a bill whose consumer matches
			// neither type is passed over.
			if ((new Volume().getType()).equals(consumer.getType())) {
				try{
					String volCloudId = consumer.getId();
					// The fourth '/'-separated segment is taken as the volume id, e.g. '/a/b/c'
					// gives 'c'; a shorter id throws into the catch.
					String volumeId = volCloudId.split("/")[3];
					Cloud cloud = cloudManagerProxy.getCloudManger().getDeploymentCloud();
					Volume volume = cloud.getVolumeById(volumeId);
					Log.getInstance().fine("Processed delinquent. Prepare delete volumes.");
					// Only the first attachment is detached before deletion; a volume not in use
					// is deleted directly.
					if(volume.getVolumeStatus().equals(Volume.VolumeStatus.IN_USE)){
						String vsCloudId = volume.getAttachments().get(0).getServerId();
						String serverId = vsCloudId.split("/")[3];
						//detach it first
						cloud.detachVirtualServerVolume(vsCloudId, serverId, volumeId);
					}
					cloud.deleteVolume(volumeId);
					processedDelinquent = true;
				}catch(Exception e){
					Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.destorydeploymentsdeletevolumespolicy.lack.credit.in.account", new Object[]{e.getMessage()}));
				}
			}
		}
		return processedDelinquent;
	}
}
