/*
 * Deletes every volume on the account's active bills, detaching an in-use one from its server
 * first, and returns true if any deletion succeeded; other bill types are skipped and a failing
 * volume is logged without stopping the loop.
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

public class DeleteVolumesPolicy extends AbstractDelinquencyPolicy {
	public static final String POLICY_ID = "com.ibm.cfs.services.billing.policies.delete";

	public DeleteVolumesPolicy() {
		super(POLICY_ID, "Delete volumes");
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
				// The volume id is the fourth '/'-separated segment of the consumer id: '/a/b/c'
				// splits into '', 'a', 'b', 'c' and yields 'c', while an id with fewer segments
				// throws into the catch below.
				String volumeId = volCloudId.split("/")[3];
				Cloud cloud = cloudManagerProxy.getCloudManger().getDeploymentCloud();
				Volume volume = cloud.getVolumeById(volumeId);
				Log.getInstance().fine("Processed delinquent. Prepare delete volumes.");
				if(volume.getVolumeStatus().equals(Volume.VolumeStatus.IN_USE)){
					// Only the first attachment is detached, with the server id taken from the
					// fourth segment of its full id.
					String vsCloudId = volume.getAttachments().get(0).getServerId();
					String serverId = vsCloudId.split("/")[3];
					//detach it first
					cloud.detachVirtualServerVolume(vsCloudId, serverId, volumeId);
				}
				cloud.deleteVolume(volumeId);
				processedDelinquent = true;
			}catch(Exception e){
				Log.getInstance().severe(Messages.getInstance().getDetailedMessage("log.severe.deletevolumespolicy.lack.credit.in.account", new Object[]{e.getMessage()}));
			} 
		}
		return processedDelinquent;
	}
}
