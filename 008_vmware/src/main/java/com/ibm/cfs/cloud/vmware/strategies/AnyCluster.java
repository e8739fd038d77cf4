package com.ibm.cfs.cloud.vmware.strategies;

import com.ibm.cfs.cloud.strategies.TargetSelectionStrategy;
import com.ibm.cfs.cloud.vmware.internal.Messages;
import com.ibm.cfs.cloud.vmware.internal.VMWareTargetType;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;

/**
 * The strategy to select any cluster from the list of targets.  <code>null</code> may be
 * returned if no target of the correct type could be found.
 * 
 *
 */
public class AnyCluster implements TargetSelectionStrategy
{
	private LocalizedMessages MESSAGES = Messages.getInstance();

	/* (non-Javadoc)
	 * @see com.ibm.cfs.cloud.strategies.TargetSelectionStrategy#selectTarget(java.util.List)
	 */
	@Override
	public DeploymentTarget selectTarget(List<DeploymentTarget> targets) {
		// A null list is rejected, but an empty list or one without clusters yields null.
		if(targets == null){
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.deployment.target.list.null")); //$NON-NLS-1$
		}
        for (DeploymentTarget t : targets) {
            // Returns the first cluster in list order; targets of every other type are skipped.
            if (t.getType() == VMWareTargetType.CLUSTER)
                return t;
        }
        return null;
    }

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return MESSAGES.getString("tostring.anycluster"); //$NON-NLS-1$
	}
}
