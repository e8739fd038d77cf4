/*
 * Replaces the deployable's deployment definition with the one stored on the image recorded as the
 * first backup of the first virtual server. If that image's definition names a different target
 * than the deployable's, the step first updates the image in the library to the deployable's
 * target and reloads it. The definition taken over therefore carries the deployable's target.
 */
package com.ibm.cfs.cloud.vmc.processors.aix.steps;

import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.cloud.vmc.processors.Messages;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * This step replaces the deployment definition with the one of the image
 * whose cloud id matches the first backup of the first virtual server.
 */
public class PowerLoadBackupProperties extends AbstractProcessingStep
{
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
 
    private ImageLibraryServices imageLibrary;
    
    /**
     * The image library is required, and a null argument is rejected at construction.
     */
    public PowerLoadBackupProperties(ImageLibraryServices imageLibrary)
    {
        if(imageLibrary == null)
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.powerinitialpropertydefaulter.image.library.service.null"));
        this.imageLibrary = imageLibrary;
    }

	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException
	{
		// Assumes only 1 VM in the server list and 1 backup for it.
		Image image = imageLibrary.getImageByCloudID(((Deployment) deployable).getVirtualServers().get(0).getBackups().get(0).getCloudId());
		// No image with the backup's cloud id stops the deployment preparation.
		if(image == null)
		    throw new DeploymentPreparationException(Messages.getInstance(),
		        MESSAGES.getDetailedMessage("exception.image.element.null"));

		// Kept so the error message can still report the id found by cloud id, even when a reload
		// inside the try returns null and image is lost.
		final Image foundImage = image;
		try {
	        image = imageLibrary.getImageWithDefinition(image.getId());
            // Move the image to the deployable's target when they differ, then reload it
            if(!deployable.getDeploymentDefinition().getTarget().getId().equals(image.getDeploymentDefinition().getTarget().getId())) {
                // The update sends a bare Image holding only the id and a definition whose target
                // holds only the deployable's target id.
                Image newTarget = new Image();
                newTarget.setId(image.getId());
                DeploymentDefinition dd = new DeploymentDefinition();
                DeploymentTarget dt = new DeploymentTarget();
                dt.setId(deployable.getDeploymentDefinition().getTarget().getId());
                dd.setTarget(dt);
                newTarget.setDeploymentDefinition(dd);
                this.imageLibrary.updateImage(newTarget);
                image = imageLibrary.getImageWithDefinition(image.getId());
            }
        } catch (Exception e) { 
            throw new DeploymentPreparationException(Messages.getInstance(), MESSAGES.getDetailedMessage("powerinitialpropertydefaulter.error.retrieving.default.image.deployment.definition",
					e.getMessage(), foundImage.getId(), deployable));
		}
		// The deployable's existing definition is replaced as a whole, not merged.
		DeploymentDefinition defaultDefinition = image.getDeploymentDefinition();
		((Deployment) deployable).setDeploymentDefinition(defaultDefinition);
	}

}
