/*
 * Renames the network and timezone properties of a deployment so they carry the names used by the
 * image behind its first backup. Each pattern, fetched from NetworkPatterns for the cloud type,
 * version and hypervisor or fixed for timezone, is wrapped together with a map. A first pass over
 * the image's properties fills each map with group-to-name entries. A second pass over the
 * deployment's own properties then renames or removes each match. The passes must run in that
 * order, and the wrappers live for one call only.
 */
package com.ibm.cfs.cloud.vmc.processors.kvm.steps;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.services.network.NetworkPatterns;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Processing step that restores the names of network and timezone properties of a deployment from the 
 * property names of the image that was backed up, matching them by pattern and group. Properties that 
 * have no usable new name are removed.
 * 
 */
public class KVMDeployPropertyNameRestore extends AbstractProcessingStep {
	
	/**
	 * Localized text for the constructor's argument errors.
	 */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	private ImageLibraryServices imageLibrary;
	
	private NetworkPatterns networkPatternProvider;
	
	/**
	 * Initializes the property name restore process step.
	 * 
	 * @param imageLibrary Service for interacting with the image library.
	 * @param networkPatterns Service for retrieving patterns for network property name matching
	 */
	public KVMDeployPropertyNameRestore(ImageLibraryServices imageLibrary, NetworkPatterns networkPatterns) {
        super();
        
        // Both services are checked here so process can use them without null checks. A null
        // argument stops construction with an IllegalArgumentException.
        if (imageLibrary == null) {
            throw new IllegalArgumentException(
                    MESSAGES.getString("illegal.argument.exception.powerinitialpropertydefaulter.image.library.service.null"));
        }
        
        this.imageLibrary = imageLibrary;
        
        if (networkPatterns == null) {
    		throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.network.pattern.provider.null"));
        }
        this.networkPatternProvider = networkPatterns;
    }

	/**
	 * Process that iterates through the network and timezone properties of the deployment and renames them 
	 * after the matching properties of the backed up image.
	 * 
	 * @param deployable Target of the process step. This must be a deployment. 
	 * @throws DeploymentPreparationException If the backed up image cannot be found or its deployment 
	 * definition cannot be retrieved
	 *
	 */
	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {

		// Every network pattern is looked up with the same cloud type, version and hypervisor. A
		// provider may return null or an empty pattern, and such entries are skipped in both
		// passes below.
		Pattern ipAddressPattern = this.networkPatternProvider.getIPAddressPattern(deployable.getCloudInfo().getCloudType(), deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern gatewayPattern = this.networkPatternProvider.getGatewayPattern(deployable.getCloudInfo().getCloudType(), deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern hostnamePattern = this.networkPatternProvider.getHostnamePattern(deployable.getCloudInfo().getCloudType(), deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern subnetPattern = this.networkPatternProvider.getSubnetPattern(deployable.getCloudInfo().getCloudType(), deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern dns1Pattern = this.networkPatternProvider.getDns1Pattern(deployable.getCloudInfo().getCloudType(), deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern dns2Pattern = this.networkPatternProvider.getDns2Pattern(deployable.getCloudInfo().getCloudType(), deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern domainNamePattern = this.networkPatternProvider.getDomainNamePattern(deployable.getCloudInfo().getCloudType(), deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern wins1Pattern = this.networkPatternProvider.getWins1Pattern(deployable.getCloudInfo().getCloudType(), deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern wins2Pattern = this.networkPatternProvider.getWins2Pattern(deployable.getCloudInfo().getCloudType(), deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern domainSuffixesPattern = this.networkPatternProvider.getDomainSuffixesPattern(deployable.getCloudInfo().getCloudType(), deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern useDHCPPattern = this.networkPatternProvider.getUseDHCPPattern(deployable.getCloudInfo().getCloudType(), deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern gateway2Pattern = this.networkPatternProvider.getGateway2Pattern(deployable.getCloudInfo().getCloudType(), deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern hostTableEntriesPattern = this.networkPatternProvider.getHostTableEntriesPattern(deployable.getCloudInfo().getCloudType(), deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		// The timezone pattern is fixed rather than provided. Its unescaped dots and .* let any
		// text sit between com.ibm.ovf and system.timezone.
		Pattern timezonePattern = Pattern.compile("product.*.com.ibm.ovf.*.system.timezone");

		// One wrapper per pattern, each starting with an empty map. The list order is the order in
		// which a property is tested against the patterns.
		List<PatternWithNewPropertyName> patternWithNewPropertyNames = new ArrayList<PatternWithNewPropertyName>();

		patternWithNewPropertyNames.add(new PatternWithNewPropertyName(ipAddressPattern));
		patternWithNewPropertyNames.add(new PatternWithNewPropertyName(gatewayPattern));
		patternWithNewPropertyNames.add(new PatternWithNewPropertyName(hostnamePattern));
		patternWithNewPropertyNames.add(new PatternWithNewPropertyName(subnetPattern));
		patternWithNewPropertyNames.add(new PatternWithNewPropertyName(dns1Pattern));
		patternWithNewPropertyNames.add(new PatternWithNewPropertyName(dns2Pattern));
		patternWithNewPropertyNames.add(new PatternWithNewPropertyName(domainNamePattern));
		patternWithNewPropertyNames.add(new PatternWithNewPropertyName(wins1Pattern));
		patternWithNewPropertyNames.add(new PatternWithNewPropertyName(wins2Pattern));
		patternWithNewPropertyNames.add(new PatternWithNewPropertyName(domainSuffixesPattern));
		patternWithNewPropertyNames.add(new PatternWithNewPropertyName(useDHCPPattern));
		patternWithNewPropertyNames.add(new PatternWithNewPropertyName(gateway2Pattern));
		patternWithNewPropertyNames.add(new PatternWithNewPropertyName(hostTableEntriesPattern));
		patternWithNewPropertyNames.add(new PatternWithNewPropertyName(timezonePattern));

		// find image that was backup'd
		Image image = this.imageLibrary.getImageByCloudID(((Deployment)deployable).getVirtualServers().get(0).getBackups().get(0).getCloudId());
		// The image comes from the cloud id of the first backup of the first virtual server, so
		// the deployable must be a Deployment holding at least one such backup. A missing image
		// ends the step with a DeploymentPreparationException.
		if(image == null) throw new DeploymentPreparationException(Messages.getInstance(), "exception.image.element.null");
		try {
			// The image is fetched again by id with its deployment definition, which the first
			// pass reads. A library failure is rethrown with its message, the image id and the
			// deployable.
			image = this.imageLibrary.getImageWithDefinition(image.getId());
		} catch (ImageLibraryException ile) {
			throw new DeploymentPreparationException(Messages.getInstance(),
					Messages.getInstance()
					.getString("powerinitialpropertydefaulter.error.retrieving.default.image.deployment.definition", ile.getMessage(), image.getId(), deployable));
		}

		// iterate through properties of backup'd image to map old property names to new property names
		for (DeploymentProperty deploymentProperty : image.getDeploymentDefinition().getDeploymentProperties()) {

			// First pass: each named image property is tested against every usable pattern and
			// stored under its group, or under "-1" when it has none. A later property in the same
			// group replaces an earlier one, so two matching names in group 1 leave only the
			// second. A property matching several patterns is stored under each of them.
			for(PatternWithNewPropertyName aPatternWithNewPropertyName : patternWithNewPropertyNames) {

				if (aPatternWithNewPropertyName.getPattern() != null && !aPatternWithNewPropertyName.getPattern().toString().isEmpty()) {
					if (deploymentProperty.getName() != null) {
						if(matcher.matches(deploymentProperty, aPatternWithNewPropertyName.getPattern().toString())) {
							aPatternWithNewPropertyName.getNewProperties().put(deploymentProperty.getGroup() == null ? "-1" : deploymentProperty.getGroup(), new NewProperty(deploymentProperty.getName()));
						}
					}
				}
			}
		}

		// iterate through properties in original deployment definition and rename properties
		DeploymentDefinition originalDeploymentDefinition = ((Deployment)deployable).getDeploymentDefinition();

		// Second pass over the deployment's own properties, which are renamed in place or removed
		// from this same definition.
		for (DeploymentProperty originalDeploymentProperty : originalDeploymentDefinition.getDeploymentProperties()) {
				
			for(PatternWithNewPropertyName aPatternWithNewPropertyName : patternWithNewPropertyNames) {

				if (aPatternWithNewPropertyName.getPattern() != null && !aPatternWithNewPropertyName.getPattern().toString().isEmpty()) {
					if (originalDeploymentProperty.getName() != null) {
						if(matcher.matches(originalDeploymentProperty, aPatternWithNewPropertyName.getPattern().toString())) {
							// A missing group is set to "-1" on the property itself, so it pairs
							// with image properties that also had no group. The change remains
							// after this step.
							if(originalDeploymentProperty.getGroup() == null) originalDeploymentProperty.setGroup("-1");
							// Fallback when no image property shares the group: only the first map
							// entry, in HashMap iteration order, is tried. If that entry is unused
							// and holds a name, the property takes the name and the entry is
							// marked used so no later fallback reuses it. Otherwise the property
							// is removed. With an empty map the property is left as it is.
							if(!aPatternWithNewPropertyName.getNewProperties().containsKey(originalDeploymentProperty.getGroup())) {

								// no group match found, so just pick the first one found and rename using it
								Set<Map.Entry<String, KVMDeployPropertyNameRestore.NewProperty>> newProperties = aPatternWithNewPropertyName.getNewProperties().entrySet();
								for(Iterator<Map.Entry<String, KVMDeployPropertyNameRestore.NewProperty>> iterator = newProperties.iterator(); iterator.hasNext();) {
									Map.Entry<String, NewProperty> newProperty = iterator.next();
									String propertyName = newProperty.getValue().getNewNewProperty();
									if(!newProperty.getValue().isUsed() && propertyName != null && !propertyName.isEmpty()) {
										originalDeploymentProperty.setName(newProperty.getValue().getNewNewProperty());
										newProperty.getValue().setUsed(true);
									} else {
										originalDeploymentDefinition.getDeploymentProperties().remove(originalDeploymentProperty);
									}
									break;
								}
								// Leaves the pattern loop, so once the fallback has run no further
								// pattern is tried for this property.
								break;	// matches provided pattern, but no same group id to go with it
							}
							// Group match: the entry's name is applied without checking or setting
							// the used flag, so every property of that group matching this pattern
							// gets the same name. A null or empty name removes the property
							// instead. The pattern loop then goes on to the next pattern.
							String propertyName = aPatternWithNewPropertyName.getNewProperties().get(originalDeploymentProperty.getGroup()).getNewNewProperty();
							if (propertyName == null || propertyName.isEmpty()) {
								originalDeploymentDefinition.getDeploymentProperties().remove(originalDeploymentProperty);
							} else {
								originalDeploymentProperty.setName(propertyName);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Pairs one pattern with the names found for it in the image, keyed by group, so the rename
	 * pass can look up a name by the property's group.
	 */
	private class PatternWithNewPropertyName {
		
		private Pattern pattern;
		private Map<String, NewProperty> newProperties;
		
		PatternWithNewPropertyName(Pattern pattern) {
			this.pattern = pattern;
			this.newProperties = new HashMap<String, KVMDeployPropertyNameRestore.NewProperty>();
		}

		public Pattern getPattern() {
			return pattern;
		}

		public Map<String, NewProperty> getNewProperties() {
			return newProperties;
		}
		
	}
	
	/**
	 * Holds a name taken from the image and a flag that only the fallback path reads and sets, so
	 * the fallback hands each name out at most once.
	 */
	private class NewProperty {
	
		private String newNewProperty;
		private boolean isUsed;
		
		NewProperty(String newNewProperty) {
			this.newNewProperty = newNewProperty;
			this.isUsed = false;
		}

		public String getNewNewProperty() {
			return newNewProperty;
		}

		public boolean isUsed() {
			return isUsed;
		}

		public void setUsed(boolean isUsed) {
			this.isUsed = isUsed;
		}
		
	}
	
}
