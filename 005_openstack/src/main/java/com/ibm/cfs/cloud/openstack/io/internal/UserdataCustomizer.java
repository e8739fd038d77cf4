/*
 * Defines and reads the optional user data property that carries a customization script for an
 * OpenStack server. getUserdataDeploymentProperty builds the property descriptor with a localized
 * description and category, one empty default value and a length rule. findUserdata looks the same
 * property up by name in a set of deployment properties and gives back its first value only when
 * that value has really been supplied.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

public class UserdataCustomizer {

    public static final String OPENSTACK_SERVER_CUSTOMIZATIONS_PROPERTY = "openstack.server.customizations";
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private static final String NLS_CATAGORY_SERVER_CUSTOMIZATIONS = "catagory.server.customizations";
    private static final String NLS_USERDATA_DESCRIPTION = "description.customization.script";
    /**
     * Upper bound on the script length, published to clients as the property's max-length rule.
     */
    private static final int MAX_USERDATA_LENGTH = 65535; // 2^16-1
    
    /**
     * Returns the DeploymentProperty that holds the server customization user data.
     */
    public static DeploymentProperty getUserdataDeploymentProperty(Locale locale) {
        // The property is optional, non-basic and visible, so the script can be left out entirely.
        DeploymentProperty userdataProperty = new DeploymentProperty();
        userdataProperty .setName(OPENSTACK_SERVER_CUSTOMIZATIONS_PROPERTY);
        // The description and category text depend on the caller's locale, so each call builds a
        // fresh property instead of sharing one.
        userdataProperty.setDescription(MESSAGES.getString(locale, NLS_USERDATA_DESCRIPTION));
        userdataProperty.setType(DeploymentProperty.PropertyType.STRING);
        userdataProperty.setCategory(MESSAGES.getString(locale, NLS_CATAGORY_SERVER_CUSTOMIZATIONS));
        userdataProperty.setClassification(DeploymentProperty.Classification.SOFTWARE);
        userdataProperty.setBasic(Boolean.FALSE);
        userdataProperty.setHidden(Boolean.FALSE);
        userdataProperty.setRequired(Boolean.FALSE);

        // Add value
        userdataProperty.addValue("");

        // Add rule
        DeploymentProperty.Rules rules = new DeploymentProperty.Rules();
        // The rules object holds the limit as a string, so the int is converted here, giving
        // "65535".
        rules.setMaxLen(Integer.toString(MAX_USERDATA_LENGTH));
        userdataProperty.setRules(rules);
        return userdataProperty;
    }

    /**
     * Returns the value of the server customizations {@link DeploymentProperty} or null if the value is not set.
     */
    public static String findUserdata(DeploymentProperties props) {
        String userData = null;
        // The lookup goes by the shared constant name, so renaming the property must keep both
        // methods in step.
        DeploymentProperty dp = props.findByName(OPENSTACK_SERVER_CUSTOMIZATIONS_PROPERTY);
        // A property that was never touched counts as unset even if it holds a value; for example,
        // an untouched property holding "abc" still yields null.
        if (dp != null && dp.isTouched() && dp.getValues() != null && dp.getValues().size() > 0) {
            // Ignore empty user data
            if (dp.getValues().get(0).length() > 0) {
                userData = dp.getValues().get(0);
            }
        }
        return userData;
    }

}
