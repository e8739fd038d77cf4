/*
 * Rejects a new deployment definition when any of its property names is not found among the
 * existing definition's properties, collecting every such name first so that one exception reports
 * them all.
 */
package com.ibm.cfs.services.cloud.impl.internal;

import com.ibm.cfs.app.services.Validator;
import com.ibm.cfs.app.services.exceptions.ValidationException;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;

public class DeploymentDefinitionValidator implements Validator<DeploymentDefinition> {
    /**
     * Its property names form the allowed set for the new definition.
     */
    private DeploymentDefinition existingDefinition;
    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    public DeploymentDefinitionValidator(DeploymentDefinition existingDefinition) {
        this.existingDefinition = existingDefinition;
    }

    @Override
    public void validate(DeploymentDefinition newDefinition) throws ValidationException {
        List<String> invalidPropList = new ArrayList<String>();
        // Existing properties left out of the new definition are accepted, only unknown names
        // fail, and an empty new property list passes.
        for (DeploymentProperty prop : newDefinition.getDeploymentProperties()) {
            DeploymentProperty findProp = existingDefinition.getDeploymentProperties().findByName(prop.getName());
            if (findProp == null) {
                invalidPropList.add(prop.getName());
            }   
        }
        if (!invalidPropList.isEmpty()) {
            // The unknown names become message arguments, so unknown names a and b produce a
            // single exception listing both.
            throw new ValidationException(MESSAGES, "error.validate.image.definition", invalidPropList.toArray());
        }
    }
}
