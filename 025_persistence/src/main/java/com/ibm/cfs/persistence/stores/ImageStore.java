package com.ibm.cfs.persistence.stores;

import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.persistence.exceptions.DatabaseException;

import java.util.List;

/**
 * Store for images and their backups. Lookups by id and by cloud id leave deleted images out.
 * deleteImage also clears the image from related deployments. deleteImageDefinition removes only
 * the image entry. getImages is overloaded: with no arguments, for one user with pagination, or
 * for the images of one cloud group.
 */
public interface ImageStore extends Store {
	
	/**
	 * Gets an image according to the id. this method doesn't get deleted images.
	 * @param id
	 * @return
	 */
	public Image getImageByID(String id);	
	
	/**
	 * Gets an image according to the cloudId. this method doesn't get deleted images.
	 * @param cloudId
	 * @return
	 */
	public Image getImageByCloudID(String cloudId);
	
	/**
	 * Get copied images by the given cloud id
	 * @param cloudId
	 */
	public List<Image> getCopiedImagesByCloudID(String cloudId);
	
	/**
	 * Get an array of copies including the image of the given ID 
	 * and the images duplicated from this image which are active.
	 */
	public List<Image> getImageCopiesByImageID(String id, Pagination pagination);
	

	/**
	 * Gets all images no matter the user.
	 * 
	 * @return list of the images
	 */
	public List<Image> getImages();
		
	/**
	 * Gets all the images owned by the user.
	 * 
	 * @param user
	 * @return list of the images owned by the user
	 */
	public List<Image> getImages(User user, Pagination pagination);
	

	/**
	 * Saves the information of an image in the data store, if the id is not set for the image
	 * a new image will be created
	 * @param image
	 */
	public void save(Image image) throws DatabaseException;

	/**
	 * Updates the information of an image deleted in the data store, 
	 * so that all deployments related to this image do not reference it any longer also.
	 */
	public void deleteImage(String id);

	/**
	 * Remove an image definition without removing related deployment entries.(used when creating deployments with files)
	 * @param id
	 */
	public void deleteImageDefinition(String id);

	/**
	 * Get a backup from the store by the given cloud id
	 * @param cloudId
	 * @return
	 */
	public Backup getBackupByCloudID(String cloudId);
	
	/**
	 * delete backup
	 * @param backup
	 * @return
	 */
	public boolean deleteBackup(Backup backup);
	
	/**
	 * save backup
	 * 
	 * @param backup
	 * @return
	 */
	public boolean saveBackup (Backup backup);
	
	/**
	 * get images for a cloud group
	 * 
	 * @param cloudGroupId Cloud group id
	 */
	public List<Image> getImages(String cloudGroupId);
	
	
	/**
	 * Remove related deployment, virtual server, interface, storage, backup, snapshot images 
	 * related with the given cloudId.
	 * @param cloudId
	 */
	public void removeRelatedCloudArtifacts(String cloudId);

	/**
	 * Gets list of image for the given owner
	 * @param userId
	 * @return
	 */
	public List<Image> getImagesByOwnerID(String userId);
	
	
	
	
}
