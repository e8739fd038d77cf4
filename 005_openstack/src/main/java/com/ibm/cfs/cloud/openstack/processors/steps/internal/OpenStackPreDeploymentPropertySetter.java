package com.ibm.cfs.cloud.openstack.processors.steps.internal;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.openstack.OpenStackServiceDependencies;
import com.ibm.cfs.cloud.openstack.internal.Log;
import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.cloud.openstack.internal.OpenStackCloud;
import com.ibm.cfs.cloud.openstack.io.internal.BootVolumeCustomizer;
import com.ibm.cfs.cloud.openstack.io.internal.SecurityGroupsCustomizer;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.openstack.client.BrandingInfo;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.SecurityGroups;
import com.ibm.cfs.openstack.client.resources.Snapshot;
import com.ibm.cfs.openstack.client.resources.Snapshots;
import com.ibm.cfs.openstack.client.resources.Volume;
import com.ibm.cfs.openstack.client.resources.Volumes;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/** 
 * This class sets the initial values for the following
 * OpenStack specific DeploymentProperties.  
 * 
 * - security groups
 * - key pairs
 * - boot volume
 * 
 * For security groups, it build the list of available ones.
 * 
 * For key pairs, it works by hiding it if there is no value
 * to choose from.
 * 
 * For boot volume selection, it works by building all of the
 * selection properties and then either setting the values as
 * part of a restore or leaving the values untouched and hidden
 * as part of building the initial properties.
 */
public class OpenStackPreDeploymentPropertySetter extends AbstractProcessingStep {
	private static Logger logger = Log.getInstance();
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	/**
	 * In order for the process to happen the AbstractAnalyzer
	 * must first be called with the deployable otherwise no
	 * deploymentProperties will be set.
	 */
	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {
		// Only Deployment instances are accepted. Anything else is rejected before any property is
		// touched.
		if (deployable instanceof Deployment == false)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.analyzer", new Object[] {deployable.getClass().getSimpleName(),}));  //$NON-NLS-1$

		// deploymentProperties is read after this call, so this call has to come first.
		super.process(deployable);
		
		// Key Pairs.
		// The client of the deployment's cloud (a draft has no cloud id yet, so its cloud group's id names the cloud).
		OpenStackCloud cloud = (OpenStackCloud) OpenStackServiceDependencies.getCloud(((Deployment) deployable).getCloudInfo().getId());
		OpenStackClient openStackClient = cloud != null ? cloud.getClient() : null;
		DeploymentProperty keypairsDp = findDeploymentProperty("openstack.keypairs"); //$NON-NLS-1$
		if (keypairsDp != null) {
			// Hidden when there are zero or one options, because there is nothing to choose.
			keypairsDp.setHidden(keypairsDp.getOptions().size() <= 1);
			// Only fills an empty value, so an existing key pair choice is kept.
			setDeploymentPropertyValue(keypairsDp, "");
		}
		
		// Security Groups.
		DeploymentProperty sgDp = findDeploymentProperty("openstack.security.groups"); //$NON-NLS-1$
		if (sgDp != null) {
			// With no options, the property is blanked, marked as touched and hidden.
			if (sgDp.getOptions() == null || sgDp.getOptions().size() == 0)	{
				sgDp.setValue("");
				sgDp.touch();
				sgDp.setHidden(Boolean.TRUE);
			}
		}
		else // Does not exist.
		{
			// There is no security group deployment property option.  If the security groups
			// in the cloud differ from the ones in the properties, then reset the properties.
			boolean securityGroupsChanged = true;

			// Get the security groups.
			SecurityGroups securityGroups = getSecurityGroups(openStackClient);
			// When no groups are fetched, securityGroupsChanged stays true and the numbered group
			// properties are rebuilt.
			if (securityGroups != null)	{
				List<String> propsSecurityGroups = SecurityGroupsCustomizer.findAllSecurityGroups(deploymentProperties);
				List<String> cloudSecurityGroups = securityGroups.getNames();
				// Equal size plus containsAll is treated as the same set of names. Order does not
				// matter.
				if (propsSecurityGroups != null && propsSecurityGroups.size() == cloudSecurityGroups.size() && propsSecurityGroups.containsAll(cloudSecurityGroups))
					securityGroupsChanged = false;
			}
			// If the cloud security groups are different then reset them all.
			if (securityGroupsChanged) {
				// Selections are remembered by description, because the numbered property names
				// are reassigned when the list is rebuilt.
				List<String> selectedSecurityGroups = new ArrayList<String>();
				int i = 1;
				String name = SecurityGroupsCustomizer.generateSecurityGroupPropertyName(i);
				sgDp = findDeploymentProperty(name);
				// Numbered properties are scanned from 1 upward. The scan stops at the first
				// missing or empty one, so a gap ends it. For example, with groups 1 to 3 present,
				// three properties are removed.
				while (sgDp != null && sgDp.getValues() != null && sgDp.getValues().size() > 0 && sgDp.getValues().get(0).length() > 0) {
					if (Boolean.TRUE.toString().equals(sgDp.getValues().get(0)))
						selectedSecurityGroups.add(sgDp.getDescription());
					// Removing while scanning works because each step looks up the next property
					// by name.
					deploymentProperties.remove(sgDp);
					++i;
					name = SecurityGroupsCustomizer.generateSecurityGroupPropertyName(i);
					sgDp = findDeploymentProperty(name);
				}
					
				// Now add the new group names.
				deploymentProperties.addAll(SecurityGroupsCustomizer.getSecurityGroupsDeploymentProperties(securityGroups,getLocale()));

				// If groups were selected before, select the same groups again where they are still available.
				i = 1;
				name = SecurityGroupsCustomizer.generateSecurityGroupPropertyName(i);
				sgDp = findDeploymentProperty(name);
				// Same stop rule as the removal loop. A group is set back to true only if its
				// description was selected before.
				while (sgDp != null && sgDp.getValues() != null && sgDp.getValues().size() > 0 && sgDp.getValues().get(0).length() > 0) {
					if (selectedSecurityGroups.contains(sgDp.getDescription())) {
						sgDp.setValue(Boolean.TRUE.toString());
						sgDp.touch();
					}
					++i;
					name = SecurityGroupsCustomizer.generateSecurityGroupPropertyName(i);
					sgDp = findDeploymentProperty(name);
				}
			}
		}
		
		// Boot Volume.
		DeploymentProperty volOptionDp   = findDeploymentProperty("openstack.boot.volume.option"); //$NON-NLS-1$
		DeploymentProperty volSelectionDp = findDeploymentProperty("openstack.boot.volume.selection"); //$NON-NLS-1$
		DeploymentProperty volDeviceDp   = findDeploymentProperty("openstack.boot.volume.device.name"); //$NON-NLS-1$
		DeploymentProperty volDeleteDp   = findDeploymentProperty("openstack.boot.volume.delete.on.terminate"); //$NON-NLS-1$
		// This block runs only when all four boot volume properties exist.
		if (volOptionDp != null && volSelectionDp != null && volDeviceDp != null && volDeleteDp != null) {
			// We need to check the options for what is available in the cloud now and for what was
			// initially.  New things may be available and old things may be gone, so the
			// available selections are compared and the selection rebuilt if they changed.
			String currentSelection = null;
			if (volSelectionDp.getValues() != null && volSelectionDp.getValues().isEmpty() == false)
				currentSelection = volSelectionDp.getValues().get(0);
			boolean currentSelectionFound = false;
			
			// Build the selection properties with whatever is there right now even if just empty string.
			Map<String, String> cloudOptions = new HashMap<String, String>();
			// The blank entry is always an option, so cloudOptions has at least one key. An empty
			// cloud then matches a selection that holds only the blank option.
			cloudOptions.put("", ""); //$NON-NLS-1$ //$NON-NLS-2$
			boolean somethingAvailable = false;
			// When the boot volume property is hidden, the cloud is not queried.
			// somethingAvailable stays false, so all four properties end up hidden.
			if (BootVolumeCustomizer.isBootVolumeDeploymentPropertyHidden() == false) {
				// Get the volumes.
				Volumes volumes = getVolumes(openStackClient);
				if (volumes != null && volumes.getVolumes() != null) {
					for (Volume volume : volumes.getVolumes()) {
						// Only AVAILABLE volumes and snapshots become options or make the group
						// visible.
						if (volume.getStatus() == Volume.VolumeStatus.AVAILABLE) {
							cloudOptions.put(BootVolumeCustomizer.generateDetailedId(volume),BootVolumeCustomizer.generateDetailedName(volume));
							somethingAvailable = true;
							// The earlier choice is kept only if it still matches an available id.
							if (currentSelection != null && currentSelection.equals(BootVolumeCustomizer.generateDetailedId(volume)))
								currentSelectionFound = true;
						}
					}
				}
					
				// Get the snapshots.
				Snapshots snapshots = getSnapshots(openStackClient);
				if (snapshots != null && snapshots.getSnapshots() != null) {
					for (Snapshot snapshot: snapshots.getSnapshots()) {
						if (snapshot.getStatus() == Snapshot.SnapshotStatus.AVAILABLE) {
							cloudOptions.put(BootVolumeCustomizer.generateDetailedId(snapshot),BootVolumeCustomizer.generateDetailedName(snapshot));
							somethingAvailable = true;
							if (currentSelection != null && currentSelection.equals(BootVolumeCustomizer.generateDetailedId(snapshot)))
								currentSelectionFound = true;
						}
					}
				}
				
				// Recreate the selection if the available options differ from the current ones.
				Map<String, String> propsOptions = volSelectionDp.getOptions();
				// Rebuilt only when the key sets differ. A change to labels alone does not trigger
				// a rebuild.
				if (propsOptions.size() != cloudOptions.size() || propsOptions.keySet().containsAll(cloudOptions.keySet()) == false) {
					// There was a change somewhere so remove the current and create a new one.
					deploymentProperties.remove(volSelectionDp);
					volSelectionDp = BootVolumeCustomizer.createSelectionProperty(volumes, snapshots,getLocale());
					if (currentSelectionFound) {
						// An earlier choice that is no longer available is dropped with the old
						// property.
						volSelectionDp.setValue(currentSelection);
						volSelectionDp.touch();
					}
					deploymentProperties.add(volSelectionDp);
				}
			}

			// Identify what should be hidden and what should not.
			volOptionDp.setHidden(!somethingAvailable);
			volSelectionDp.setHidden(!somethingAvailable);
			volDeviceDp.setHidden(!somethingAvailable);
			volDeleteDp.setHidden(!somethingAvailable);
			
			// If nothing is available then they cannot choose to use a volume.
			if (somethingAvailable == false) {
				// Forced to false, overriding any earlier value, since no volume can be picked.
				volOptionDp.setValue(Boolean.FALSE.toString());
				volOptionDp.touch();
			}
			
			// These are across everything.
			setDeploymentPropertyValue(volOptionDp,   Boolean.FALSE.toString());
			setDeploymentPropertyValue(volSelectionDp, "");
			setDeploymentPropertyValue(volDeleteDp,   Boolean.FALSE.toString());
		}

	}
	
	/**
	 * Get all of the security groups from the target cloud.
	 * 
	 * @param openStackClient The REST client for the processing.
	 * 
	 * @return the security groups, or null if there is no client.
	 * 
	 * @throws DeploymentPreparationException
	 */
	private SecurityGroups getSecurityGroups(OpenStackClient openStackClient)
	throws DeploymentPreparationException {
		// A null client gives null without any call. Client and connection failures are logged and
		// rethrown as DeploymentPreparationException.
		SecurityGroups securityGroups = null;
		if (openStackClient != null)
		{
			try {
				securityGroups = openStackClient.getSecurityGroups();
			} catch (OpenStackClientException ex) {
				logger.log(Level.SEVERE, ex.getDetailedMessage(getLocale()), ex);  
				throw new DeploymentPreparationException(ex, MESSAGES, "exception.error.getting.security.groups.preparing.for.deployment", new Object[] {ex.getDetailedMessage(getLocale()), ex, BrandingInfo.getInstance().getOpenStackName()} );  //$NON-NLS-1$
			} catch (ConnectionFailureException  cfe) {
				logger.log(Level.SEVERE, cfe.getLocalizedMessage(), cfe);
				throw new DeploymentPreparationException(cfe, MESSAGES,"exception.error.getting.security.groups.preparing.for.deployment", new Object[] {cfe.getLocalizedMessage(), cfe, BrandingInfo.getInstance().getOpenStackName()} );  //$NON-NLS-1$
			}
		}
		return securityGroups;
	}
	
	/**
	 * Get all of the volumes from the target cloud.
	 * 
	 * @param openStackClient The REST client for the processing.
	 * 
	 * @return the volumes, or null if there is no client.
	 * 
	 * @throws DeploymentPreparationException
	 */
	private Volumes getVolumes(OpenStackClient openStackClient)
	throws DeploymentPreparationException {
		// Same contract as getSecurityGroups, for volumes.
		Volumes volumes = null;
		if (openStackClient != null)
		{
			try {
				volumes = openStackClient.getVolumes();
			} catch (OpenStackClientException ex) {
				logger.log(Level.SEVERE, ex.getDetailedMessage(getLocale()), ex);  
				throw new DeploymentPreparationException(ex, MESSAGES, "exception.error.getting.volumes.preparing.for.deployment", new Object[] {ex.getDetailedMessage(getLocale()), ex, BrandingInfo.getInstance().getOpenStackName()} );  //$NON-NLS-1$
			} catch (ConnectionFailureException  cfe) {
				logger.log(Level.SEVERE, cfe.getLocalizedMessage(), cfe);
				throw new DeploymentPreparationException(cfe, MESSAGES,"exception.error.getting.volumes.preparing.for.deployment", new Object[] {cfe.getLocalizedMessage(), cfe, BrandingInfo.getInstance().getOpenStackName()} );  //$NON-NLS-1$
			}
		}
		return volumes;
	}
	
	/**
	 * Get all of the volume snapshots from the target cloud.
	 * 
	 * @param openStackClient The REST client for the processing.
	 * 
	 * @return the snapshots, or null if there is no client.
	 * 
	 * @throws DeploymentPreparationException
	 */
	private Snapshots getSnapshots(OpenStackClient openStackClient)
	throws DeploymentPreparationException {
		// Same contract as getSecurityGroups, for snapshots.
		Snapshots snapshots = null;
		if (openStackClient != null)
		{
			try {
				snapshots = openStackClient.getVolumeSnapshots();
			} catch (OpenStackClientException ex) {
				logger.log(Level.SEVERE, ex.getDetailedMessage(getLocale()), ex);  
				throw new DeploymentPreparationException(ex, MESSAGES, "exception.error.getting.volume.snapshots.preparing.for.deployment", new Object[] {ex.getDetailedMessage(getLocale()), ex, BrandingInfo.getInstance().getOpenStackName()} );  //$NON-NLS-1$
			} catch (ConnectionFailureException  cfe) {
				logger.log(Level.SEVERE, cfe.getLocalizedMessage(), cfe);
				throw new DeploymentPreparationException(cfe, MESSAGES,"exception.error.getting.volume.snapshots.preparing.for.deployment", new Object[] {cfe.getLocalizedMessage(), cfe, BrandingInfo.getInstance().getOpenStackName()} );  //$NON-NLS-1$
			}
		}
		return snapshots;
	}
	
	/**
	 * Gets the user locale, or the default locale if no
	 * user locale is set.
	 * 
	 * @return The Locale to use both java and REST wise.
	 */
	private Locale getLocale() {
		return userLocale != null ? userLocale : Locale.getDefault();
	}
	
	/**
	 * Set the value of a deployment property if there is no value currently set.
	 * 
	 * @param dp DeploymentProperty to set value for.
	 * @param propValue Value to set.
	 */
	private void setDeploymentPropertyValue(DeploymentProperty dp, String propValue) {
		// A null property or value does nothing. An empty list, or a null or empty first value,
		// counts as unset. The stored value is trimmed, so " false " is stored as "false".
		if (dp != null && propValue != null) {
			List<String> values = dp.getValues();
			if (values == null || values.size() == 0) {
				dp.setValue(propValue.trim());
				dp.touch();
			}
			else {
				String name = values.get(0);
				if (name == null || name.length() == 0) {
					dp.setValue(propValue.trim());
					dp.touch();
				}
			}
		}
	}

}
