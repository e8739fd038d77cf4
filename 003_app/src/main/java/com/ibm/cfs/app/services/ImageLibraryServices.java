/*
 * Declares the image library: listing, fetching, creating, copying, updating, resetting, deleting
 * and importing images, and the deployment targets for an image. It holds separate project and
 * domain role checkers, each with a getter and a setter. It extends Refreshable and declares
 * refresh again.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.app.services.exceptions.ProjectException;
import com.ibm.cfs.app.services.exceptions.UserException;
import com.ibm.cfs.app.services.exceptions.ValidationException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface ImageLibraryServices extends Refreshable
{
    public List<Image> getImages();

    /**
     * Takes an image String and a Pagination, and declares no exception.
     */
    public List<Image> getImageCopies( String image, Pagination pagination );

    /**
     * User-scoped listing; it declares UserException rather than ImageLibraryException.
     */
    public List<Image> getImages( User user, Pagination pagination )
    throws UserException;

    public Image getImage( String imageId )
    throws ImageLibraryException;
    
    /**
     * Lookup by cloud id that declares no exception, unlike getImage.
     */
    public Image getImageByCloudID( String imageCloudId );

    /**
     * Returns a String and declares no exception, unlike copyImage.
     */
    public String createImage( Image image );

    /**
     * Copies an image under a new name and description into the given Project and returns a
     * String.
     */
    public String copyImage( String imageId, String imageName, String imageDescription, Project project )
    throws ImageLibraryException;

    public List<DeploymentTarget> getDeploymentTargets( String imageId )
    throws ImageLibraryException;

    public Image getImageWithDefinition( String imageId )
    throws ImageLibraryException;

    /**
     * The only image call that also declares ProjectException and ValidationException.
     */
    public void updateImage( Image image )
    throws ImageLibraryException, ProjectException, ValidationException;

    public void resetImageDefinition( String imageId )
    throws ImageLibraryException;

    public void deleteImage( String imageId )
    throws ImageLibraryException;
        
    public void refresh();
    
    /**
     * Two separate role checkers are kept: one over Project and one over Domain.
     */
    public RoleChecker<Project> getRoleChecker();
    
    public void setRoleChecker( RoleChecker<Project> roleChecker );

    public RoleChecker<Domain> getDomainRoleChecker();

    public void setDomainRoleChecker( RoleChecker<Domain> roleChecker );

    public void deletingImageByCloud( String imageId );
    
    /**
     * Takes both an image URL and an InputStream, plus properties mapping each key to a list of
     * values; it declares plain Exception.
     */
    public String importImage(String imageURL, Cloud cloud, String projectId, String targetId,  InputStream inputStream, Map<String, List<String>> imageProperties) 
    throws Exception;
}
