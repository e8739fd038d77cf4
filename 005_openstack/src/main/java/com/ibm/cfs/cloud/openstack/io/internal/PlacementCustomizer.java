/*
 * Builds the single boolean property that selects EGO-based placement, and reads its value back
 * from a submitted property set. Both methods use the same public property name, so the reader
 * only finds what the builder declared.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

public class PlacementCustomizer
{
    public static final String OPENSTACK_PLACEMENT_POWERVC_EGO_DEPLOYMENT_PROPERTY = "openstack.placement.powervc.ego"; //$NON-NLS-1$
    
    private static final LocalizedMessages MESSAGES = Messages.getInstance();    
    
    private static final String NLS_PLACEMENT_POWERVC_EGO_DESCRIPTION = "description.placement.powervc.ego"; //$NON-NLS-1$
    private static final String NLS_CATAGORY_SERVER_PLACEMENT = "catagory.server.placement"; //$NON-NLS-1$
    
    /**
     * The property is required and starts as "true", so placement is on unless the user turns it
     * off.
     */
    public static DeploymentProperty getPlacementDeploymentProperty(Locale locale)
    {
        DeploymentProperty deploymentProperty = new DeploymentProperty();
        deploymentProperty.setName(OPENSTACK_PLACEMENT_POWERVC_EGO_DEPLOYMENT_PROPERTY);
        deploymentProperty.setDescription(MESSAGES.getString(locale, NLS_PLACEMENT_POWERVC_EGO_DESCRIPTION));
        deploymentProperty.setType(DeploymentProperty.PropertyType.BOOLEAN);
        deploymentProperty.setCategory(MESSAGES.getString(locale, NLS_CATAGORY_SERVER_PLACEMENT));
        deploymentProperty.setClassification(DeploymentProperty.Classification.HARDWARE);
        deploymentProperty.setBasic(Boolean.FALSE);
        deploymentProperty.setHidden(Boolean.FALSE);
        deploymentProperty.setRequired(Boolean.TRUE);
        deploymentProperty.setValue(Boolean.TRUE.toString());
        
        return deploymentProperty;
    }
    
    /**
     * Returns the first value only when it equals "true" or "false" ignoring case, and keeps its
     * original case: "TRUE" stays "TRUE". A missing property, no values, or any other text such as
     * "yes" gives null. Unlike the personality finders, it does not check whether the property was
     * touched.
     */
    public static String isPowerVCEGOPlacementChosen(DeploymentProperties deploymentProperties)
    {
        String powervcEGOChosen = null;
        DeploymentProperty deploymentPorperty =
            deploymentProperties.findByName(PlacementCustomizer.OPENSTACK_PLACEMENT_POWERVC_EGO_DEPLOYMENT_PROPERTY);
        if (deploymentPorperty != null && deploymentPorperty.getValues() != null &&
            deploymentPorperty.getValues().size() > 0)
        {
            powervcEGOChosen = deploymentPorperty.getValues().get(0);
            if (powervcEGOChosen == null ||
                !(powervcEGOChosen.equalsIgnoreCase(Boolean.TRUE.toString()) || powervcEGOChosen
                    .equalsIgnoreCase(Boolean.FALSE.toString())))
            {
                powervcEGOChosen = null;
            }
        }
        
        return powervcEGOChosen;
    }
}
