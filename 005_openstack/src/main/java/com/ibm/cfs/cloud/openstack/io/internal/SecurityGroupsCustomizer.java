/*
 * Offers the tenant's security groups for selection at deployment in two forms and reads the
 * user's choices back. One form is a single multiple-selection property whose options map a group
 * ID to a JSON text. The other is a numbered list of boolean properties whose descriptions hold
 * the group names. Both readers try the multiple-selection property first and fall back to the
 * numbered list only when it is absent or unusable. The group name is recovered from an option by
 * getSecurityGroupName, so the option format built here and that parser must change together.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.openstack.Constants;
import com.ibm.cfs.cloud.openstack.internal.Log;
import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.cloud.openstack.utilities.internal.PropertiesFileManager;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.resources.SecurityGroup;
import com.ibm.cfs.openstack.client.resources.SecurityGroups;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SecurityGroupsCustomizer
{
    private static Logger logger = Log.getInstance();
    
    public static final String OPENSTACK_SECURITY_GROUPS_PROPERTY = "openstack.security.groups"; //$NON-NLS-1$
    /**
     * Numbered properties are named this prefix, a dot and a 1-based index, as built by
     * generateSecurityGroupPropertyName.
     */
    public static final String OPENSTACK_SECURITY_GROUP_PROPERTY_PREFIX = "openstack.security.group"; //$NON-NLS-1$

    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    private static final String NLS_SECURITY_GROUPS_DESCRIPTION = "description.security.groups"; //$NON-NLS-1$
    private static final String NLS_CATAGORY_SECURITY_GROUPS = "catagory.security.groups"; //$NON-NLS-1$
    private static final String NLS_CATAGORY_ACCESS_AND_SECURITY = "catagory.access.and.security"; //$NON-NLS-1$

    private static final String SEPARATOR = "."; //$NON-NLS-1$

    private static final String VALUE_JSON_KEY = "value"; //$NON-NLS-1$
    private static final String DESCRIPTION_JSON_KEY = "description"; //$NON-NLS-1$

    /**
     * Together with the suffix, an option text looks like [{"value":"web","description":"<category
     * text>"}] for a group named web.
     */
    private static final String SECURITY_MULTISELECTION_PROPERTY_PREFIX = "[{\"value\":\""; //$NON-NLS-1$
    /**
     * The description is resolved once when the class loads, without the caller's locale.
     */
    private static final String SECURITY_MULTISELECTION_PROPERTY_SUFFIX = "\",\"" + DESCRIPTION_JSON_KEY + "\":\"" + //$NON-NLS-1$ //$NON-NLS-2$
        MESSAGES.getString(NLS_CATAGORY_SECURITY_GROUPS) + "\"}]"; //$NON-NLS-1$

    /**
     * Makes one boolean property per group, numbered from 1 by the pre-increment, with the group
     * name as its description and "false" as its value. A null argument or list gives an empty
     * list.
     */
    public static List<DeploymentProperty> getSecurityGroupsDeploymentProperties(SecurityGroups securityGroups,
                                                                                 Locale locale)
    {
        List<DeploymentProperty> deploymentProperties = new ArrayList<DeploymentProperty>();
        
        int i = 0;
        
        if (securityGroups != null && securityGroups.getSecurityGroups() != null)
        {

            for (SecurityGroup securityGroup : securityGroups.getSecurityGroups())
            {


                DeploymentProperty deploymentProperty = new DeploymentProperty();

                deploymentProperty.setName(generateSecurityGroupPropertyName(++i));
                deploymentProperty.setDescription(securityGroup.getName());
                deploymentProperty.setType(DeploymentProperty.PropertyType.BOOLEAN);
                deploymentProperty.setCategory(MESSAGES.getString(locale, NLS_CATAGORY_SECURITY_GROUPS));
                deploymentProperty.setClassification(DeploymentProperty.Classification.SOFTWARE);
                deploymentProperty.setBasic(Boolean.FALSE);
                // Visibility comes from configuration on each call, so both property forms follow
                // the same setting.
                deploymentProperty.setHidden(isSecurityGroupsDeploymentPropertyHidden());
                deploymentProperty.setRequired(Boolean.FALSE);
                deploymentProperty.setValue(Boolean.FALSE.toString());

                deploymentProperties.add(deploymentProperty);

            }
        
        }

        return deploymentProperties;
    }

    public static DeploymentProperty getSecurityGroupsDeploymentProperty(SecurityGroups securityGroups, Locale locale)
    {
        DeploymentProperty deploymentProperty = new DeploymentProperty();

        deploymentProperty.setName(OPENSTACK_SECURITY_GROUPS_PROPERTY);
        deploymentProperty.setDescription(MESSAGES.getString(locale, NLS_SECURITY_GROUPS_DESCRIPTION));
        deploymentProperty.setType(DeploymentProperty.PropertyType.MULTIPLE_SELECTION);
        deploymentProperty.setCategory(MESSAGES.getString(locale, NLS_CATAGORY_ACCESS_AND_SECURITY));
        deploymentProperty.setClassification(DeploymentProperty.Classification.SOFTWARE);
        deploymentProperty.setBasic(Boolean.FALSE);
        deploymentProperty.setHidden(isSecurityGroupsDeploymentPropertyHidden());
        deploymentProperty.setRequired(Boolean.FALSE);

        if (securityGroups != null && securityGroups.getSecurityGroups() != null)
        {

            for (SecurityGroup securityGroup : securityGroups.getSecurityGroups())
            {

                // Null groups are skipped so they add no option.
                if (securityGroup == null)
                    continue;

                StringBuffer options = new StringBuffer(80);
                options.append(SECURITY_MULTISELECTION_PROPERTY_PREFIX);
                // The name is escaped so that quotes or backslashes in it cannot break the JSON
                // text that getSecurityGroupName later parses.
                options.append(escapeJsonString(securityGroup.getName()));
                options.append(SECURITY_MULTISELECTION_PROPERTY_SUFFIX);

                // The option key is the group ID; the selected values of this property are
                // therefore IDs, which findSelectedSecurityGroups looks up.
                deploymentProperty.addOption(securityGroup.getId(), options.toString());

            }

        }

        return deploymentProperty;
    }

    /**
     * Returns the names of chosen groups, or null when none are found.
     */
    public static List<String> findSelectedSecurityGroups(DeploymentProperties deploymentProperties)
    {
        List<String> securityGroups = null;

        DeploymentProperty dp = deploymentProperties.findByName(OPENSTACK_SECURITY_GROUPS_PROPERTY);
        
         // Once this branch is entered it returns even if no value matched an option, so the
         // numbered fallback is not tried.
         if ( dp != null && dp.getValues() != null && dp.getValues().size() > 0 && dp.getOptions() != null )
         {
             
             for ( String value : dp.getValues() )
             {
                 
                 if ( value == null )
                     continue;                
                 
                 // Each selected value is an option key, the group ID; values with no matching
                 // option are dropped.
                 String name = dp.getOptions().get(value);
                 if ( name != null )
                 {
                     
                     if ( securityGroups == null )
                         securityGroups = new ArrayList<String>();

                     securityGroups.add(getSecurityGroupName(name));

                 }

             }
             
             return securityGroups;
             
         }        

        // Fallback walks .1, .2, … and stops at the first index that is missing or has an empty
        // first value, so a gap ends the scan.
        int i = 1;
        String name = generateSecurityGroupPropertyName(i);

        dp = deploymentProperties.findByName(name);
        while (dp != null && dp.getValues() != null && dp.getValues().size() > 0 && dp.getValues().get(0).length() > 0)
        {

            // Only the exact lowercase "true" counts as selected here; "TRUE" does not.
            if (Boolean.TRUE.toString().equals(dp.getValues().get(0)))
            {

                if (securityGroups == null)
                {
                    securityGroups = new ArrayList<String>();
                }

                securityGroups.add(dp.getDescription());

            }

            name = generateSecurityGroupPropertyName(++i);
            dp = deploymentProperties.findByName(name);

        }

        return securityGroups;
    }
    
    /**
     * Like findSelectedSecurityGroups but ignores what was selected: it returns every offered
     * group name, or null if there are none.
     */
    public static List<String> findAllSecurityGroups(DeploymentProperties deploymentProperties)
    {
        List<String> securityGroups = null;

        DeploymentProperty dp = deploymentProperties.findByName(OPENSTACK_SECURITY_GROUPS_PROPERTY);
        // Unlike the selected-groups reader, this path needs only options, not values.
        if ( dp != null && dp.getOptions() != null && dp.getOptions().size() > 0 )
        {
            
            for ( String id : dp.getOptions().keySet() )
            {
                
                if ( id == null )
                    continue;
                
                String name = dp.getOptions().get(id);
                if ( name != null )
                {
                    
                    if ( securityGroups == null )
                        securityGroups = new ArrayList<String>();

                    securityGroups.add(getSecurityGroupName(name));

                }

                
            }
            
            return securityGroups;
            
        }
        
        int i = 1;
        String name = generateSecurityGroupPropertyName(i);

        dp = deploymentProperties.findByName(name);
        // Collects the description of every numbered property, whatever its value, with the same
        // stop rule as the selected-groups scan.
        while (dp != null && dp.getValues() != null && dp.getValues().size() > 0 && dp.getValues().get(0).length() > 0)
        {
            
            if (securityGroups == null)
            {
                securityGroups = new ArrayList<String>();
            }

            securityGroups.add(dp.getDescription());

            name = generateSecurityGroupPropertyName(++i);
            dp = deploymentProperties.findByName(name);

        }

        return securityGroups;
        
    }

    public static String generateSecurityGroupPropertyName(int dpNum)
    {
        return OPENSTACK_SECURITY_GROUP_PROPERTY_PREFIX + SEPARATOR + dpNum;
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslashes added for quotes are
     * not doubled again: a"b becomes a\"b.
     */
    private static String escapeJsonString(String text)
    {
        if (text == null)
            return null;
        return text.replace("\\", "\\\\").replace("\"", "\\\""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
    
    /**
     * Returns the "value" field of an option text, or null if parsing fails; the failure is
     * logged, not thrown.
     */
    private static String getSecurityGroupName(String optionValue)
    {

        String name = null;

        if ( optionValue != null )
        {

            try
            {

                // Strip the enclosing array brackets to get the single JSON object
                optionValue = optionValue.trim();
                // Drops the first and last characters, assumed to be the square brackets, leaving
                // the one JSON object.
                optionValue = optionValue.substring(1, optionValue.length() - 1);

                JSONObject securityGroupJSON = new JSONObject(optionValue);

                // optString gives a default instead of throwing when the key is absent.
                name = securityGroupJSON.optString(VALUE_JSON_KEY);

            }
            catch (Exception e)
            {
                logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
            }

        }

        return name;

    }
    
    /**
     * Reads a boolean from the OpenStack config file, using the constant default when the key is
     * absent; text other than "true" in any case means not hidden.
     */
    public static boolean isSecurityGroupsDeploymentPropertyHidden()
    {
        return Boolean.parseBoolean(PropertiesFileManager.getInstance().openStackConfig().getProperty(
            "com.ibm.openstack.cloud.security.groups.deployment.property.hidden", //$NON-NLS-1$
            Constants.SECURITY_GROUPS_HIDDEN_DEFAULT));
    }

}
