/*
 * Points the deployment at the image of its first virtual server's first backup. The image is
 * found by the backup's cloud ID and loaded with its deployment definition. If that definition
 * targets a different ID than the deployment, the library is updated with the new target and the
 * image is reloaded. The result is then set on the deployment definition.
 */
package com.ibm.cfs.cloud.vmc.processors.kvm.steps;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class KVMLoadBackupImage extends AbstractProcessingStep {

 private final static LocalizedMessages MESSAGES = Messages.getInstance();

 private ImageLibraryServices imageLibrary;

 /**
  * The image library is required; null is rejected at construction.
  */
 public KVMLoadBackupImage(ImageLibraryServices imageLibrary) {
  if (imageLibrary == null) {
   throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.powerinitialpropertydefaulter.image.library.service.null"));
  }
  this.imageLibrary = imageLibrary;
 }

 public void process(Deployable deployable) throws DeploymentPreparationException {

  // Assumes the deployable is a Deployment with at least one virtual server and one backup.
  VirtualServer vs = ((Deployment) deployable).getVirtualServers().get(0);
  Backup backup = vs.getBackups().get(0);
  String cloudId = backup.getCloudId();

  Image image = imageLibrary.getImageByCloudID(cloudId);
  if (image == null) {
   throw new DeploymentPreparationException(Messages.getInstance(), MESSAGES.getDetailedMessage("exception.image.element.null"));
  }

  try {
   image = imageLibrary.getImageWithDefinition(image.getId());
   if (!deployable.getDeploymentDefinition().getTarget().getId().equals(image.getDeploymentDefinition().getTarget().getId())) {
    // The update image carries only its ID and the new target ID.
    Image updatedImage = new Image();
    updatedImage.setId(image.getId());
    DeploymentDefinition definition = new DeploymentDefinition();
    DeploymentTarget target = new DeploymentTarget();
    target.setId(deployable.getDeploymentDefinition().getTarget().getId());
    definition.setTarget(target);
    updatedImage.setDeploymentDefinition(definition);

    imageLibrary.updateImage(updatedImage);
    image = imageLibrary.getImageWithDefinition(image.getId());
   }
  }
  catch (Exception e) {
   throw new DeploymentPreparationException(Messages.getInstance(),
     MESSAGES.getDetailedMessage("powerinitialpropertydefaulter.error.retrieving.default.image.deployment.definition", new Object[] {
       e.getMessage(), image.getId(), deployable }));
  }

  ((Deployment) deployable).getDeploymentDefinition().setImage(image);
 }
}
