/*
 * Detaches every in-use volume on the account's active bills from its server without deleting it,
 * and returns true if any detach succeeded. Non-volume bills are skipped and each failure is
 * logged without stopping the loop.
 */
package com.ibm.cfs.services.billing.policies;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.services.billing.Log;
import com.ibm.cfs.services.billing.Messages;

import java.util.List;

public class DetachVolumesPolicy extends AbstractDelinquencyPolicy {
	public static final String POLICY_ID = "com.ibm.cfs.services.billing.policies.detach";

	public DetachVolumesPolicy() {
		super(POLICY_ID, "Detach volumes");
	}

	@Override
	public boolean delinquent(Account account) {
		
		boolean processedDelinquent = false;
		List<Bill> bills = account.getActiveBills();
		for (Bill bill: bills) {
			Billable consumer = bill.getConsumer();
			if (!(new Volume().getType()).equals(consumer.getType())) {
				// only volumes are handled by this policy
				continue;
			}
			try{
				String volCloudId = consumer.getId();
				// Volume and server ids are both the fourth '/'-separated segment of their full
				// ids, e.g. '/a/b/c' gives 'c'.
				String volumeId = volCloudId.split("/")[3];
				Cloud cloud = cloudManagerProxy.getCloudManger().getDeploymentCloud();
				Volume volume = cloud.getVolumeById(volumeId);
				Log.getInstance().fine("Processed delinquent. Prepare detach volumes.");
				// Volumes not in use are left alone and do not count toward the result; for in-use
				// ones only the first attachment is detached.
				if(volume.getVolumeStatus().equals(Volume.VolumeStatus.IN_USE)){
					String vsCloudId = volume.getAttachments().get(0).getServerId();
					String serverId = vsCloudId.split("/")[3];
					cloud.detachVirtualServerVolume(vsCloudId, serverId, volumeId);
					processedDelinquent = true;
				}
			}catch(Exception e){
				Log.getInstance().severe(Messages.getInstance().getDetailedMessage("log.severe.detachvolumespolicy.lack.credit.in.account", new Object[]{e.getMessage()}));
			} 
		}
		return processedDelinquent;
	}

}
