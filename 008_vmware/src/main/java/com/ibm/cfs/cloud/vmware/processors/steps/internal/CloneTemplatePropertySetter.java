/*
 * Shows or hides four clone-template deployment properties on a Deployment, depending on a flag in
 * the VMware configuration file. The properties are the VM name, datastore names, datastore
 * exclude list and VM folder path. process rejects anything that is not a Deployment and runs the
 * parent step. It then works on the inherited deploymentProperties list. When the flag is on, each
 * set method finds or creates its property, makes it visible and fills it from the configuration
 * if it is still empty. Otherwise each clear method wipes and hides any existing property. The
 * configuration is read once, when the step is constructed.
 */
package com.ibm.cfs.cloud.vmware.processors.steps.internal;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmware.internal.Messages;
import com.ibm.cfs.cloud.vmware.utilities.internal.PropertiesFileManager;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperty;

import java.util.List;
import java.util.Properties;

public class CloneTemplatePropertySetter extends AbstractProcessingStep {

	/**
	 * Loaded once per instance; when it is null, process does nothing beyond the parent step.
	 */
	private Properties vmwareProperties = PropertiesFileManager.getInstance().vmwareConfig();

	public final static String VMWARE_ENABLE_CLONE_TEMPLATE_PROPERTIES = "com.ibm.cfs.cloud.vmware.enable.clone.template.properties";
	public final static String VMWARE_VIRTUAL_MACHINE_NAME_PROPERTY = "com.ibm.cfs.cloud.vmware.virtual.machine.name";
	public final static String VMWARE_DATASTORE_NAMES_PROPERTY = "com.ibm.cfs.cloud.vmware.target.datastore.names";
	public final static String VMWARE_DATASTORE_EXCLUDE_LIST_PROPERTY = "com.ibm.cfs.cloud.vmware.datastore.exclude.list";
	public final static String VMWARE_VMFOLDER_PATH_PROPERTY = "com.ibm.cfs.cloud.vmware.target.vmfolder.path";
	
	public final static String VM_NAME_DEPLOY_PROPERTY = "VMWareVMName";
	public final static String DATASTORE_NAMES_DEPLOY_PROPERTY = "VMWareDatastoreNames";
	public final static String DATASTORE_EXCLUDE_LIST_DEPLOY_PROPERTY = "VMWareDatastoreExcludeList";
	public final static String VMFOLDER_PATH_DEPLOY_PROPERTY = "VMWareVMFolderPath";
	
	private static final String TRUE = "true";
	
	@Override
	public void process(final Deployable deployable) throws DeploymentPreparationException {
		// The type check comes before the parent step, so an unsupported Deployable is refused
		// before any work is done.
		if(!(deployable instanceof Deployment)) {
			throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.analyzer", new Object[]{deployable.getClass().getSimpleName()}));
		}
		
		// The parent runs first, and findDeploymentProperty then searches the inherited
		// deploymentProperties list.
		super.process(deployable);
		
		if (vmwareProperties != null) {
			boolean enabled = false;
			// Only a case-insensitive "true" enables the feature; a missing key or a value such as
			// "yes" takes the clearing branch.
			String clonePropsEnabled = (String)vmwareProperties.get(VMWARE_ENABLE_CLONE_TEMPLATE_PROPERTIES);
			if (clonePropsEnabled != null) {
				enabled = clonePropsEnabled.equalsIgnoreCase(TRUE);
			}
			if (enabled) {
				// A missing key yields null, so the property is still created or shown but its
				// value is left unchanged.
				String vmName = (String)vmwareProperties.get(VMWARE_VIRTUAL_MACHINE_NAME_PROPERTY);
				setVirtualMachineName(vmName);
				String datastoreNames = (String)vmwareProperties.get(VMWARE_DATASTORE_NAMES_PROPERTY);
				setDatastoreNames(datastoreNames);
				String datastoreExcludeList = (String)vmwareProperties.get(VMWARE_DATASTORE_EXCLUDE_LIST_PROPERTY);
				setDatastoreExcludeList(datastoreExcludeList);
				String vmFolderPath = (String)vmwareProperties.get(VMWARE_VMFOLDER_PATH_PROPERTY);
				setVMFolderPath(vmFolderPath);
			} else {
				clearVirtualMachineName();
				clearDatastoreNames();
				clearDatastoreExcludeList();
				clearVMFolderPath();
			}
		}
	}
	
	/**
	 * A new property is created as an optional, non-basic, visible STORAGE string with localized
	 * text. An existing one is only made visible again, so its other settings are kept.
	 */
	private void setVirtualMachineName(String vmName) {
		DeploymentProperty dp = findDeploymentProperty(VM_NAME_DEPLOY_PROPERTY);
		if (dp == null) {
			dp = new DeploymentProperty();
			dp.setName(VM_NAME_DEPLOY_PROPERTY);
			dp.setDescription(Messages.getInstance().getString("vm.name.property.description"));
			dp.setCategory(Messages.getInstance().getString("clone.template.properties.category"));
			dp.setClassification(DeploymentProperty.Classification.STORAGE);
			dp.setType(DeploymentProperty.PropertyType.STRING);
			dp.setBasic(Boolean.FALSE);
			dp.setHidden(Boolean.FALSE);
			dp.setRequired(Boolean.FALSE);
			// Appending to the shared list lets later lookups in this step find the property and
			// stops it being created twice.
			deploymentProperties.add(dp);
		}
		else {
			dp.setHidden(Boolean.FALSE);
		}
				
		// Filling the value is left to setDeploymentPropertyValue, so a value already present on
		// the property takes precedence over the configuration.
		setDeploymentPropertyValue(dp, vmName);
	}
			
	private void clearVirtualMachineName() {
		final DeploymentProperty dp = findDeploymentProperty(VM_NAME_DEPLOY_PROPERTY);
		clearDeploymentProperty(dp);
	}
			
	/**
	 * Same create-or-show pattern as setVirtualMachineName, for the datastore names property.
	 */
	private void setDatastoreNames(String datastoreNames) {
		DeploymentProperty dp = findDeploymentProperty(DATASTORE_NAMES_DEPLOY_PROPERTY);
		if (dp == null) {
			dp = new DeploymentProperty();
			dp.setName(DATASTORE_NAMES_DEPLOY_PROPERTY);
			dp.setDescription(Messages.getInstance().getString("datastore.names.property.description"));
			dp.setCategory(Messages.getInstance().getString("clone.template.properties.category"));
			dp.setClassification(DeploymentProperty.Classification.STORAGE);
			dp.setType(DeploymentProperty.PropertyType.STRING);
			dp.setBasic(Boolean.FALSE);
			dp.setHidden(Boolean.FALSE);
			dp.setRequired(Boolean.FALSE);
			deploymentProperties.add(dp);
		}
		else {
			dp.setHidden(Boolean.FALSE);
		}
				
		setDeploymentPropertyValue(dp, datastoreNames);
	}
			
	private void clearDatastoreNames() {
		final DeploymentProperty dp = findDeploymentProperty(DATASTORE_NAMES_DEPLOY_PROPERTY);
		clearDeploymentProperty(dp);
	}
			
	/**
	 * Same create-or-show pattern, for the datastore exclude list property.
	 */
	private void setDatastoreExcludeList(String datastoreExcludeList) {
		DeploymentProperty dp = findDeploymentProperty(DATASTORE_EXCLUDE_LIST_DEPLOY_PROPERTY);
		if (dp == null) {
			dp = new DeploymentProperty();
			dp.setName(DATASTORE_EXCLUDE_LIST_DEPLOY_PROPERTY);
			dp.setDescription(Messages.getInstance().getString("datastore.exclude.list.property.description"));
			dp.setCategory(Messages.getInstance().getString("clone.template.properties.category"));
			dp.setClassification(DeploymentProperty.Classification.STORAGE);
			dp.setType(DeploymentProperty.PropertyType.STRING);
			dp.setBasic(Boolean.FALSE);
			dp.setHidden(Boolean.FALSE);
			dp.setRequired(Boolean.FALSE);
			deploymentProperties.add(dp);
		}
		else {
			dp.setHidden(Boolean.FALSE);
		}
				
		setDeploymentPropertyValue(dp, datastoreExcludeList);
	}
			
	private void clearDatastoreExcludeList() {
		final DeploymentProperty dp = findDeploymentProperty(DATASTORE_EXCLUDE_LIST_DEPLOY_PROPERTY);
		clearDeploymentProperty(dp);
	}
			
	/**
	 * Same create-or-show pattern, for the VM folder path property.
	 */
	private void setVMFolderPath(String vmFolderPath) {
		DeploymentProperty dp = findDeploymentProperty(VMFOLDER_PATH_DEPLOY_PROPERTY);
		if (dp == null) {
			dp = new DeploymentProperty();
			dp.setName(VMFOLDER_PATH_DEPLOY_PROPERTY);
			dp.setDescription(Messages.getInstance().getString("vmfolder.path.property.description"));
			dp.setCategory(Messages.getInstance().getString("clone.template.properties.category"));
			dp.setClassification(DeploymentProperty.Classification.STORAGE);
			dp.setType(DeploymentProperty.PropertyType.STRING);
			dp.setBasic(Boolean.FALSE);
			dp.setHidden(Boolean.FALSE);
			dp.setRequired(Boolean.FALSE);
			deploymentProperties.add(dp);
		}
		else {
			dp.setHidden(Boolean.FALSE);
		}
				
		setDeploymentPropertyValue(dp, vmFolderPath);
	}
			
	private void clearVMFolderPath() {
		final DeploymentProperty dp = findDeploymentProperty(VMFOLDER_PATH_DEPLOY_PROPERTY);
		clearDeploymentProperty(dp);
	}
			
	/**
	 * A property that does not exist is left absent; clearing never creates one.
	 */
	private void clearDeploymentProperty(final DeploymentProperty dp) {
		if (dp != null) {
			dp.clearValues();
			// untouch reverses the touch made when the value was filled, and the property is then
			// hidden, leaving it empty, unmarked and out of view.
			dp.untouch();
			dp.setHidden(Boolean.TRUE);
		}
	}
				
	// Only fills the property when it has no value yet.
	private void setDeploymentPropertyValue(final DeploymentProperty dp, final String propValue) {
		// A null configuration value leaves the property's current values untouched.
		if ((dp == null) || (propValue == null)) {
			return;
		}

		final List<String> values = dp.getValues();
		if (values == null || values.size() == 0) {
			// The configured value is trimmed, so " ds1 " is stored as "ds1", and touch marks the
			// property as filled.
			dp.setValue(propValue.trim());
			dp.touch();
			return;
		}

		// Only the first value counts: values ["", "x"] are treated as empty and replaced.
		String name = values.get(0);
		if (name == null || name.length() == 0) {
			dp.setValue(propValue.trim());
			dp.touch();
		}
	}
}
