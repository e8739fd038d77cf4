package com.ibm.cfs.cloud.processors;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.internal.Messages;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.util.DeploymentPropertyMatcher;

import java.util.Iterator;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Base class for steps. process() records the deployment, its definition and its properties so the
 * lookup helpers below can query them.
 */
public abstract class AbstractProcessingStep implements ProcessingStep {
	protected Deployable deployment;
	protected DeploymentDefinition deploymentDefinition;
	/**
	 * Contains the deployment properties of currently analyzed deployment.
	 */
	protected DeploymentProperties deploymentProperties;
	/**
	 * This is static, so all steps share it, and every new step replaces it with a fresh matcher.
	 */
	protected static DeploymentPropertyMatcher matcher;
	protected Locale userLocale;
	
	public AbstractProcessingStep() {
		matcher = new DeploymentPropertyMatcher();
	}
	
	
	/**
	 * Subclasses overriding this should call it first. The find helpers read deploymentProperties,
	 * which is null until this has run.
	 */
	@Override
	public void process(Deployable deployment) throws DeploymentPreparationException {
		// A null deployment is rejected before any field changes, so fields from an earlier call
		// are kept.
		if (deployment == null) {
			throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.exception.abstractprocessingstep.deployment.null"));
		}
		this.deployment = deployment;
		this.deploymentDefinition = deployment.getDeploymentDefinition();
		if (deploymentDefinition != null) {
			this.deploymentProperties = deploymentDefinition.getDeploymentProperties();
		} else {
			deploymentProperties = new DeploymentProperties();
		}
	}
	
	public void setUserLocale(Locale locale) {
		userLocale = locale;
	}

	/**
	 * Finds a deployment property in {@link #deploymentProperties} with the requested name.
	 * 
	 * @param propertyName
	 * @return the deployment property or null if no such property exists in {@link #deploymentProperties}.
	 */
	protected DeploymentProperty findDeploymentProperty(String propertyName) {
		return deploymentProperties.findByName(propertyName);
	}

	/**
	 * Like {@link #findDeploymentProperty(String)}, but allows searching using a regular expression.
	 * 
	 * @param propertyNamePattern
	 * @return the deployment property or null if no such property exists in the {@link #deploymentProperties}.
	 */
	protected DeploymentProperty findDeploymentProperty(Pattern propertyNamePattern) {
		// Returns the first property, in iteration order, whose whole name matches. matches()
		// needs a full match, not a substring.
		Iterator iterator = this.deploymentProperties.iterator();
		while (iterator.hasNext()) {
			DeploymentProperty property = (DeploymentProperty) iterator.next();
			if (propertyNamePattern.matcher(property.getName()).matches()) return property;
		}

		return null;
	}
	
	/**
	 * Checks whether the given deployment property has a valid non empty and not null value.
	 * 
	 * @param property
	 */
	protected boolean hasValidValue(DeploymentProperty property) {
		// A property whose value string is null, empty or "{}" counts as having no value.
		if (property.getValuesString() != null && !property.getValuesString().equals("") && !property.getValuesString().equals("{}"))
			return true;
		else
			return false;
	}
}
