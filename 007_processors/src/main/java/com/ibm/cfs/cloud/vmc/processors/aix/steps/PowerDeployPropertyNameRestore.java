/*
 * Renames the network properties of a restore's backup definition so they carry the names the
 * backup's image now uses. process asks the network pattern provider for thirteen patterns keyed
 * by the deployable's cloud type, version and hypervisor. It then reads the image whose cloud id
 * is that of the first backup of the first virtual server. For each pattern, the names of matching
 * image properties are gathered per group, and each matching backup property is renamed from that
 * map or dropped. Last, any property needed in the cloud that repeats an earlier name is removed.
 */
package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Log;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.services.network.NetworkPatterns;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class PowerDeployPropertyNameRestore extends AbstractProcessingStep
{
    /**
     * Source of the per-cloud patterns that pick out network properties; set once by the
     * constructor and never null.
     */
    private NetworkPatterns networkPatternProvider;
    private ImageLibraryServices imageLibrary;

    /**
     * Both collaborators are required: the network patterns argument is checked first, so if both
     * are null the error names the pattern provider.
     */
    public PowerDeployPropertyNameRestore(ImageLibraryServices imageLibrary, NetworkPatterns networkPatterns)
    {
        if(networkPatterns == null)
            throw new IllegalArgumentException(com.ibm.cfs.cloud.vmc.processors.Messages
                    .getInstance().getString("illegal.argument.network.pattern.provider.null"));
        this.networkPatternProvider = networkPatterns;
        if(imageLibrary == null) {
			throw new IllegalArgumentException(com.ibm.cfs.cloud.vmc.processors.Messages
					.getInstance().getString("illegal.argument.exception.powerinitialpropertydefaulter.image.library.service.null"));
		}
		this.imageLibrary = imageLibrary;
    }

	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException
	{
		// Every lookup uses the same cloud type, version and hypervisor; a pattern may come back
		// null or with empty text, and such patterns are skipped by both matching loops below.
		Pattern ipAddressPattern = networkPatternProvider.getIPAddressPattern(deployable.getCloudInfo().getCloudType(),
				deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern gatewayPattern = networkPatternProvider.getGatewayPattern(deployable.getCloudInfo().getCloudType(),
				deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern hostnamePattern = networkPatternProvider.getHostnamePattern(deployable.getCloudInfo().getCloudType(),
				deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern subnetPattern = networkPatternProvider.getSubnetPattern(deployable.getCloudInfo().getCloudType(),
				deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern dns1Pattern = networkPatternProvider.getDns1Pattern(deployable.getCloudInfo().getCloudType(),
				deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern dns2Pattern = networkPatternProvider.getDns2Pattern(deployable.getCloudInfo().getCloudType(),
				deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern domainNamePattern = networkPatternProvider.getDomainNamePattern(deployable.getCloudInfo().getCloudType(),
				deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern wins1Pattern = networkPatternProvider.getWins1Pattern(deployable.getCloudInfo().getCloudType(),
				deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern wins2Pattern = networkPatternProvider.getWins2Pattern(deployable.getCloudInfo().getCloudType(),
				deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern domainSuffixesPattern = networkPatternProvider.getDomainSuffixesPattern(deployable.getCloudInfo().getCloudType(),
				deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern useDHCPPattern = networkPatternProvider.getUseDHCPPattern(deployable.getCloudInfo().getCloudType(),
				deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern gateway2Pattern = networkPatternProvider.getGateway2Pattern(deployable.getCloudInfo().getCloudType(),
				deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		Pattern hostTableEntriesPattern = networkPatternProvider.getHostTableEntriesPattern(deployable.getCloudInfo().getCloudType(),
				deployable.getCloudInfo().getVersion(), deployable.getHypervisor());
		
		// Each pattern gets its own empty group-to-name map, and the list order is the order in
		// which patterns are tried against each property.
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
		
		// The deployable must be a Deployment with at least one virtual server that has at least
		// one backup; an empty list makes get(0) throw IndexOutOfBoundsException.
		Image image = imageLibrary.getImageByCloudID(((Deployment) deployable).getVirtualServers().get(0).getBackups().get(0).getCloudId());
		if (image == null) {
			throw new DeploymentPreparationException(Messages.getInstance(), "exception.image.element.null");
		}
		// Reloads the image by id with its deployment definition, which the first loop reads; a
		// library failure becomes a DeploymentPreparationException carrying the cause's message,
		// the image id and the deployable.
		try
		{
			image = imageLibrary.getImageWithDefinition(image.getId());
		}
		catch (ImageLibraryException e)
		{
			throw new DeploymentPreparationException(
					Messages.getInstance(),
					Messages.getInstance().getString(
							"powerinitialpropertydefaulter.error.retrieving.default.image.deployment.definition",
							e.getMessage(), image.getId(), deployable));
		}
		// First pass records, for each pattern, which name the image uses in each group.
		for (DeploymentProperty deploymentProperty : image.getDeploymentDefinition().getDeploymentProperties())
		{
			for(PatternWithNewPropertyName patternWithNewPropertyName : patternWithNewPropertyNames) {
				if (patternWithNewPropertyName.getPattern() != null
						&& !patternWithNewPropertyName.getPattern().toString().isEmpty()
						&& deploymentProperty.getName() != null
						&& matcher.matches(deploymentProperty, patternWithNewPropertyName.getPattern().toString()))
				{
					// A null group is stored under the key "-1", the same key the second pass
					// gives ungrouped backup properties. put replaces, so if two image properties
					// in group "1" match the IP pattern, the later one's name is kept.
					patternWithNewPropertyName.getNewProperties().put(deploymentProperty.getGroup() == null?"-1":deploymentProperty.getGroup(),
							new NewProperty(deploymentProperty.getName()));

				}
			}
		}

		// This backup definition is the one edited in place: its properties are renamed, regrouped
		// or removed.
		DeploymentDefinition originalDeploymentDefinition = ((Deployment) deployable).getVirtualServers().get(0)
						.getBackups().get(0).getDeploymentDefinition();
		for(DeploymentProperty originalDeploymentProperty : originalDeploymentDefinition.getDeploymentProperties())
		{
			for (PatternWithNewPropertyName patternWithNewPropertyName : patternWithNewPropertyNames)
			{
				if (patternWithNewPropertyName.getPattern() != null && 
						!patternWithNewPropertyName.getPattern().toString().isEmpty() &&
						originalDeploymentProperty.getName() != null &&
						matcher.matches(originalDeploymentProperty, patternWithNewPropertyName.getPattern().toString()))
				{
					//If group == null for originalDeploymentProperty, set group="-1"
					if (originalDeploymentProperty.getGroup() == null)
						originalDeploymentProperty.setGroup("-1");
					//No new name for this group: take the first new name of another group if it is still unused, otherwise drop the property
					if (!patternWithNewPropertyName.getNewProperties().containsKey(originalDeploymentProperty.getGroup()))
					{
						// Fallback when the image has no name for this group. Example: the image
						// mapped only group "0" to a name; a backup property in group "1" takes
						// that name and marks it used, and a later one in group "2" finds it used
						// and is removed.
						Set<Map.Entry<String, NewProperty>> newProperties = patternWithNewPropertyName.getNewProperties().entrySet();
						Iterator iterator = newProperties.iterator();
						// An empty map leaves the property unchanged. The entry tried is whichever
						// the HashMap iterator yields first, and that order is not defined.
						if (iterator.hasNext())
						{
							Map.Entry<String, NewProperty> newProperty = (Map.Entry<String, NewProperty>) iterator.next();
							String propertyName = newProperty.getValue().getNewNewProperty();
							if (newProperty.getValue().isUsed() == false && propertyName != null && !propertyName.isEmpty())
							{
								originalDeploymentProperty.setName(newProperty.getValue().getNewNewProperty());
								Log.getInstance().fine(new StringBuilder("Change the property name from ")
								.append(originalDeploymentProperty.getName()).append("to ").append(newProperty.getValue().getNewNewProperty()).toString());
								newProperty.getValue().setUsed(true);
								// Stops trying further patterns against this property once it has
								// been renamed.
								break;
							}
							else
							{
								originalDeploymentDefinition.getDeploymentProperties().remove(originalDeploymentProperty);
							}
						}
						// Reached after a removal or when the map is empty; in both cases the
						// remaining patterns are not tried for this property.
						break;
					}
					else
					{
						// Exact group match. This path does not set the used flag, so the fallback
						// branch can still hand the same name to another group.
						String propertyName = patternWithNewPropertyName.getNewProperties().get(originalDeploymentProperty.getGroup()).getNewNewProperty();
						if (propertyName != null && !propertyName.isEmpty())
						{
							originalDeploymentProperty.setName(propertyName);
							Log.getInstance().fine(
									new StringBuilder("Change the property name from ")
											.append(originalDeploymentProperty.getName()).append("to ")
											.append(propertyName).toString());
						}
						else
						{
							// An image property with a null or empty name removes the matching
							// backup property instead of renaming it.
							originalDeploymentDefinition.getDeploymentProperties().remove(originalDeploymentProperty);
						}
					}
				}
			}
		}
		
        //Remove duplicate names among the properties needed in the cloud
        java.util.Set<String> propertyNames = new HashSet<String>();
        // Properties needed in the cloud are copied out first in list order. HashSet.add returns
        // false for a name it has already seen, so with names A, B, A the third is collected and
        // then removed while the first A stays.
        java.util.List<DeploymentProperty> duplicatedones=new ArrayList<DeploymentProperty>();
        Iterator<DeploymentProperty> it=originalDeploymentDefinition.getDeploymentProperties().iterator();
        java.util.List<DeploymentProperty> neededinclouds=new ArrayList<DeploymentProperty>();
            while(it.hasNext()) {
                DeploymentProperty dp=it.next();
                if(dp.isNeededInCloud()){
                    neededinclouds.add(dp);
                }
            }
          for(Iterator<DeploymentProperty> iterator=neededinclouds.iterator();iterator.hasNext();){
            DeploymentProperty dp=iterator.next();
            if(!propertyNames.add(dp.getName())) {
                duplicatedones.add(dp);
            }
        }
       for(DeploymentProperty d:duplicatedones) {
            originalDeploymentDefinition.getDeploymentProperties().remove(d);
        }
	}
		
	/**
	 * Pairs one pattern with the image's property name for each group key, filled by the first
	 * pass and read by the second.
	 */
	private class PatternWithNewPropertyName
	{
		private Pattern pattern;
		private Map<String,NewProperty> newProperties;
		PatternWithNewPropertyName(Pattern pattern)
		{
			this.pattern = pattern;
			this.newProperties = new HashMap<String, NewProperty>();
		}
		public Pattern getPattern()
		{
			return pattern;
		}
		public Map<String,NewProperty> getNewProperties()
		{
			return newProperties;
		}
	}
	/**
	 * Name taken from a matching image property, plus a flag that starts false and is set only
	 * when the fallback branch assigns the name to a property of another group.
	 */
	private class NewProperty
	{
		private String newNewProperty;
		private boolean isUsed;
		NewProperty(String newNewProperty)
		{
			this.newNewProperty = newNewProperty;
			this.isUsed = false;
		}
		public String getNewNewProperty()
		{
			return newNewProperty;
		}
		public boolean isUsed()
		{
			return isUsed;
		}
		public void setUsed(boolean isUsed)
		{
			this.isUsed = isUsed;
		}	
	}
}
