/*
 * Declares a fixed number of paired personality-file deployment properties and reads back what the
 * user entered in them. The generator and the two finders share one naming scheme: a base name, a
 * dot, then a 1-based index. So the index passed to findPersonalitySource or findPersonalityTarget
 * must match one produced by getPersonalityFilesDeploymentProperties. A source value is file
 * contents, limited by a max-length rule, and a target value is the file name it is written to.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.openstack.internal.Messages;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PersonalityCustomizer
{
    public static final String OPENSTACK_SERVER_PERSONALITY_SOURCE_PROPERTY = "openstack.server.personality.source"; //$NON-NLS-1$
    public static final String OPENSTACK_SERVER_PERSONALITY_TARGET_PROPERTY = "openstack.server.personality.target"; //$NON-NLS-1$

    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    private static final String NLS_CATAGORY_SERVER_PERSONALITY = "catagory.server.personality"; //$NON-NLS-1$
    private static final String NLS_PERSONALITY_SOURCE_DESCRIPTION = "description.personality.source"; //$NON-NLS-1$
    private static final String NLS_PERSONALITY_TARGET_DESCRIPTION = "description.personality.target"; //$NON-NLS-1$

    private static final String SEPARATOR = "."; //$NON-NLS-1$

    /**
     * Put on the source property as its maxLen rule, as the string "65536".
     */
    private static final int MAX_PERSONALITY_FILE_CONTENT_LENGTH = 65536;

    /**
     * Builds 2 * dpNum properties, interleaved as source then target for each index. For example,
     * dpNum 2 gives source.1, target.1, source.2, target.2, each with the base name shown above. A
     * dpNum of zero or less gives an empty list.
     */
    public static List<DeploymentProperty> getPersonalityFilesDeploymentProperties(int dpNum, Locale locale)
    {
        List<DeploymentProperty> deploymentProperties = new ArrayList<DeploymentProperty>();

        for (int i = 1; i <= dpNum; i++)
        {
            DeploymentProperty personalitySourceProperty = new DeploymentProperty();
            personalitySourceProperty.setName(OPENSTACK_SERVER_PERSONALITY_SOURCE_PROPERTY + SEPARATOR + i);
            // The index is passed as a message argument so each localized description can name its
            // slot.
            personalitySourceProperty.setDescription(MESSAGES.getString(locale, NLS_PERSONALITY_SOURCE_DESCRIPTION,
                new Object[] { i }));
            personalitySourceProperty.setType(DeploymentProperty.PropertyType.STRING);
            personalitySourceProperty.setCategory(MESSAGES.getString(locale, NLS_CATAGORY_SERVER_PERSONALITY));
            personalitySourceProperty.setClassification(DeploymentProperty.Classification.SOFTWARE);
            personalitySourceProperty.setBasic(Boolean.FALSE);
            personalitySourceProperty.setHidden(Boolean.FALSE);
            personalitySourceProperty.setRequired(Boolean.FALSE);
            // Starts with one empty value; the finders treat an empty first value as unset, so
            // this default is never returned as a file.
            personalitySourceProperty.addValue(""); //$NON-NLS-1$

            DeploymentProperty.Rules rules = new DeploymentProperty.Rules();
            rules.setMaxLen(Integer.toString(MAX_PERSONALITY_FILE_CONTENT_LENGTH));
            personalitySourceProperty.setRules(rules);

            // The target property gets no rules, so its length is not limited here.
            DeploymentProperty personalityTargetProperty = new DeploymentProperty();
            personalityTargetProperty.setName(OPENSTACK_SERVER_PERSONALITY_TARGET_PROPERTY + SEPARATOR + i);
            personalityTargetProperty.setDescription(MESSAGES.getString(locale, NLS_PERSONALITY_TARGET_DESCRIPTION,
                new Object[] { i }));
            personalityTargetProperty.setType(DeploymentProperty.PropertyType.STRING);
            personalityTargetProperty.setCategory(MESSAGES.getString(locale, NLS_CATAGORY_SERVER_PERSONALITY));
            personalityTargetProperty.setClassification(DeploymentProperty.Classification.SOFTWARE);
            personalityTargetProperty.setBasic(Boolean.FALSE);
            personalityTargetProperty.setHidden(Boolean.FALSE);
            personalityTargetProperty.setRequired(Boolean.FALSE);
            personalityTargetProperty.addValue(""); //$NON-NLS-1$

            deploymentProperties.add(personalitySourceProperty);
            deploymentProperties.add(personalityTargetProperty);

        }

        return deploymentProperties;
    }

    /**
     * Returns the first value only if the property exists, was touched, and that value is
     * non-empty; otherwise null. An untouched property yields null even if it holds text.
     */
    public static String findPersonalitySource(int dpNum, DeploymentProperties deploymentProperties)
    {
        String fileContents = null;

        DeploymentProperty dp =
            deploymentProperties.findByName(OPENSTACK_SERVER_PERSONALITY_SOURCE_PROPERTY + SEPARATOR + dpNum);
        if (dp != null && dp.isTouched() && dp.getValues() != null && dp.getValues().size() > 0 &&
            dp.getValues().get(0).length() > 0)
        {
            fileContents = dp.getValues().get(0);
        }

        return fileContents;
    }

    /**
     * Same checks as findPersonalitySource, applied to the target property with the same index.
     */
    public static String findPersonalityTarget(int dpNum, DeploymentProperties deploymentProperties)
    {
        String targetFileName = null;

        DeploymentProperty dp =
            deploymentProperties.findByName(OPENSTACK_SERVER_PERSONALITY_TARGET_PROPERTY + SEPARATOR + dpNum);
        if (dp != null && dp.isTouched() && dp.getValues() != null && dp.getValues().size() > 0 &&
            dp.getValues().get(0).length() > 0)
        {
            targetFileName = dp.getValues().get(0);
        }

        return targetFileName;
    }

}
