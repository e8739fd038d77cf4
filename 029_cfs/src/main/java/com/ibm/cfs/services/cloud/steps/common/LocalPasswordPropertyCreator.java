package com.ibm.cfs.services.cloud.steps.common;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.services.cloud.internal.Log;

/**
 * Processing step that creates the standard "password" option for VAs and
 * Images that are intended to be deployed to a local cloud.
 * 
 */
public class LocalPasswordPropertyCreator extends AbstractProcessingStep {

  @Override
  public void process(Deployable deployment)
      throws DeploymentPreparationException {
    // The base step runs first; deploymentDefinition, used below, is its field.
    super.process(deployment);

    // Create a new property
    DeploymentProperty rootPassword = new DeploymentProperty();
    rootPassword.setType(DeploymentProperty.PropertyType.STRING);
    rootPassword.setSubtype(DeploymentProperty.SubType.PASSWORD.name());
    rootPassword.setName("rootpassword");
    rootPassword.setDescription("");
    rootPassword.setNeededInCloud(false);

    rootPassword.setValue("");

    // Add the property
    deploymentDefinition.getDeploymentProperties().add(rootPassword);
    Log.getInstance().fine("Adding local " + ProductInfo.getInstance().getShortname() + " property: \"" + rootPassword + "\".");

  }

}
