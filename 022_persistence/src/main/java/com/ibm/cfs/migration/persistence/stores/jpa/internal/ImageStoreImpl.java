package com.ibm.cfs.migration.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal.EntityToImageConverter;
import com.ibm.cfs.migration.persistence.jpa.derby.Database;
import com.ibm.cfs.migration.persistence.jpa.internal.Messages;
import com.ibm.cfs.migration.persistence.jpa.resources.DeploymentDefinitionEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.ImageEntity;
import com.ibm.cfs.persistence.stores.ImageStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class ImageStoreImpl extends AbstractStoreImpl implements ImageStore
{
  /**
   * Entity to Object converter
   */
  private EntityToImageConverter entityToImageConverter = new EntityToImageConverter(false);

  /**
   * Default constructor
   */
  public ImageStoreImpl()
  {
    super();
  }

  /**
   * Creates a new ImageStoreImpl optionally with a custom database path
   * 
   * @param databasePath
   *            custom database path, null for default database
   */
  public ImageStoreImpl(String databasePath)
  {
    super(databasePath);
  }

  /**
   * Touches the lazily loaded associations of an entity
   * 
   * @param entity
   *            entity to load
   * @return the same entity
   */
  ImageEntity jpaLoad(ImageEntity entity)
  {
    // load nested nested
    if (entity.getDeploymentDefinition() != null)
    {
      entity.getDeploymentDefinition().getDeploymentProperties();
      entity.getDeploymentDefinition().getImage();

      if (entity.getDeploymentDefinition().getTarget() != null)
      {
        entity.getDeploymentDefinition().getTarget().getAvailableDeploymentPoperties();
      }
    }

    // load project
    entity.getProject();

    return entity;
  }

  /**
   * Loads an {@link ImageEntity} and converts it to an {@link Image}
   * 
   * @param entity
   *            JPA managed {@link ImageEntity}
   * @return associated {@link Image}
   */
  private Image load(ImageEntity entity)
  {
    if (entity == null)
    {
      return null;
    }

    // Converting inside the open EntityManager matters for the same reason as jpaLoad(). A null
    // entity maps to null.
    return entityToImageConverter.convert(jpaLoad(entity));
  }

  @Override
  public Image getImageByID(String id)
  {
    log.finest(new StringBuilder().append("Retrieving image [").append(id).append("]...").toString());

    if (id == null)
    {
      log.finest(new StringBuilder().append("Image [").append(id).append("] does not exist.").toString());
      return null;
    }

    EntityManager em = null;

    try
    {
      // Unlike the Cloud ID lookups, exceptions here are not caught and propagate to the caller.
      // The EntityManager is still released in the finally block.
      em = acquire();

      ImageEntity im = em.find(ImageEntity.class, id);

      if (im == null)
      {
        log.finest(new StringBuilder().append("Image [").append(id).append("] does not exist.").toString());
        return null;
      }

      log.finest(new StringBuilder().append("Found image [").append(id).append("]").toString());

      return load(im);
    }
    finally
    {
      release(em);
    }
  }

  /**
   * Get the image related to a Cloud resource; duplicates are removed
   * 
   * @param cloudID
   *            Cloud resource ID
   * @return related image, or null if there is no related image
   */
  public Image getImageByCloudID(String cloudID)
  {
    log.finest(new StringBuilder().append("Retrieving image with Cloud ID [").append(cloudID).append("]...").toString());

    if (cloudID == null)
    {
      log.finest(new StringBuilder().append("Image with Cloud ID [").append(cloudID).append("] does not exist.").toString());
      return null;
    }

    EntityManager em = null;

    try
    {
      em = acquire();

      // The JPQL has no ORDER BY, so which duplicate survives below follows whatever order the
      // provider returns the rows in.
      Query q = em.createQuery("SELECT a FROM ImageEntity a WHERE a.cloudId = :cloudId");
      q.setParameter("cloudId", cloudID);
      log.finest(new StringBuilder().append("Found image with Cloud ID [").append(cloudID).append("]").toString());

      @SuppressWarnings("unchecked")
      List<ImageEntity> results = q.getResultList();

      if (results.isEmpty())
      {
        log.finest(new StringBuilder().append("Image with Cloud ID [").append(cloudID).append("] does not exist.").toString());
        return null;
      }

      // Every match after the first is removed from the database, each in its own transaction. A
      // read therefore has a write side effect, and that includes reads made from save(). If one
      // removal fails, the earlier commits stay and the catch below returns null.
      if (results.size() > 1)
      {
        // WORKAROUND - same image with same cloudId already exists in DB
        // self fix this
        for (int i = 1; i < results.size(); i++)
        {
          ImageEntity im = results.get(i);

          em.getTransaction().begin();
          em.remove(im);
          em.getTransaction().commit();
          log.finest(new StringBuilder().append("Found duplicate image with Cloud ID [").append(cloudID).append("]. The DB has been self-fixed to correct this issue.").toString());
        }
      }

      // With three rows for one cloudId, rows 1 and 2 are deleted and row 0 is converted and
      // returned.
      return load(results.get(0));
    }
    catch (Exception e)
    {
      logError(e);
      return null;
    }
    finally
    {
      release(em);
    }
  }

  /**
   * These are images that are the copies of the specified image
   * @param cloudID
   *            Cloud resource ID
   * @return list of copied images, or null if there are none
   */
  public List<Image> getCopiedImagesByCloudID(String cloudID)
  {
    log.finest(new StringBuilder().append("Retrieving copied images with Cloud ID [").append(cloudID).append("]...").toString());

    if (cloudID == null)
    {
      log.finest(new StringBuilder().append("Copied Image with Cloud ID [").append(cloudID).append("] does not exist.").toString());
      return null;
    }

    EntityManager em = null;

    try
    {
      em = acquire();

      // Only non-master rows count as copies. No match gives null, not an empty list.
      Query q = em.createQuery("SELECT a FROM ImageEntity a WHERE a.cloudId = :cloudId and a.isMaster = false");
      q.setParameter("cloudId", cloudID);
      log.finest(new StringBuilder().append("Found image with Cloud ID [").append(cloudID).append("]").toString());

      @SuppressWarnings("unchecked")
      List<ImageEntity> results = q.getResultList();

      if (results.isEmpty())
      {
        log.finest(new StringBuilder().append("Image with Cloud ID [").append(cloudID).append("] does not exist.").toString());
        return null;
      }

      List<Image> images = new ArrayList<Image>();        
      for(ImageEntity imageEntity:results) {
        images.add(this.load(imageEntity));
      }
      return images;
    }
    catch (Exception e)
    {
      logError(e);
      return null;
    }
    finally
    {
      release(em);
    }
  }

  @Override
  public List<Image> getImages()
  {
    log.finest("Retrieving images from Database...");

    List<Image> keys = new ArrayList<Image>();
    EntityManager em = null;

    try
    {
      em = acquire();

      Query q = em.createQuery("SELECT i FROM ImageEntity i");
      List<?> results = q.getResultList();

      Iterator<?> iter = results.iterator();
      while (iter.hasNext())
      {
        Object o = iter.next();
        // Each entity is converted before release(em) in the finally block, while lazy loading can
        // still run.
        keys.add(load((ImageEntity) o));
      }
    }
    finally
    {
      release(em);
    }

    log.finest(new StringBuilder().append("Found ").append(keys.size()).append(" known images.").toString());

    return keys;
  }

  /**
   * Retrieve already existing image corresponding to the input image
   * 
   * @param image
   *            {@link Image} object containing search criteria
   * @return already existing image, or null if image does not exist
   */
  private Image getImage(Image image)
  {
    // check if image already exists - look at ID
    Image dbImage = null;
    if (image.getId() != null)
    {
      dbImage = getImageByID(image.getId());
    }

    // check if image already exists - look at cloudId
    if (dbImage == null && image.getCloudId() != null)
    {
      dbImage = getImageByCloudID(image.getCloudId());
    }

    return dbImage;
  }

  @Override
  public void save(Image image)
  {
    if (image == null)
    {
      throw new IllegalArgumentException("Image to save is null."); //$NON-NLS-1$
    }

    log.finest(new StringBuilder().append("Saving image [").append(image.getId()).append("]...").toString());

    // avoid cicular reference
    if (image.getDeploymentDefinition() != null)
    {
      image.getDeploymentDefinition().setImage(null);
    }

    // check if image already exists
    Image dbImage = getImage(image);

    // createImage and updateImage have empty bodies. The only visible effects of save are the
    // back-reference cleared above, a possible ID copied onto the input, and any duplicate rows
    // removed during the lookup.
    if (dbImage == null)
    {
      // image not found - create a new critter
      createImage(image);
    }
    else
    {
      // image already exists - copy properties and update critter
      if (image.getId() == null)
      {
        // merge ID with the one found
        image.setId(dbImage.getId());
      }

      updateImage(image);
    }
  }

  /**
   * Does nothing in this store
   * 
   * @param image
   *            Image to create
   */
  private void createImage(Image image)
  {
  }

  /**
   * Does nothing in this store
   * 
   * @param image
   *            image to update
   */
  private void updateImage(Image image)
  {
  }

  @Override
  public void deleteImageDefinition(String imageId)
  {
    if (imageId == null)
    {
      throw new IllegalArgumentException("Image ID is null."); //$NON-NLS-1$
    }

    log.finest(new StringBuilder().append("Deleting deployment definition for image [").append(imageId).append("]...").toString());

    EntityManager em = null;

    try
    {
      em = acquire();

      ImageEntity ie = em.find(ImageEntity.class, imageId);
      if (ie == null)
      {
        log.finest(new StringBuilder().append("Image [").append(imageId).append("] has never been configured.").toString());
        return;
      }

      DeploymentDefinitionEntity dde = ie.getDeploymentDefinition();
      if (dde == null)
      {
        log.finest(new StringBuilder().append("Image [").append(imageId).append("] has never been configured.").toString());
        return;
      }

      em.getTransaction().begin();

      // orphan the deployment definition
      ie.setDeploymentDefinition(null);
      em.remove(dde);
      em.getTransaction().commit();

      // The cached conversion is dropped only after a successful commit. On failure the catch
      // skips this, and the final log line is skipped too.
      entityToImageConverter.invalidate(ie);
    }
    catch (Exception e)
    {
      logError(e);
      return;
    }
    finally
    {
      release(em);
    }

    log.finest(new StringBuilder().append("Deleted deployment definition for image [").append(imageId).append("].").toString());
  }

  @Override
  public void deleteImage(String imageId)
  {
    if (imageId == null)
    {
      throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.null.imageid")); //$NON-NLS-1$
    }

    log.finest(new StringBuilder().append("Deleting image [").append(imageId).append("]...").toString());

    EntityManager em = null;

    try
    {
      em = acquire();

      ImageEntity ie = em.find(ImageEntity.class, imageId);
      if (ie == null)
      {
        log.finest(new StringBuilder().append("Image [").append(imageId).append("] does not exist.").toString());
        return;
      }

      em.getTransaction().begin();
      em.remove(ie);
      em.getTransaction().commit();

      // Same ordering as deleteImageDefinition: the cached conversion is invalidated only after
      // the removal is committed.
      entityToImageConverter.invalidate(ie);
    }
    catch (Exception e)
    {
      logError(e);
      return;
    }
    finally
    {
      release(em);
    }

    log.finest(new StringBuilder().append("Deleted image [").append(imageId).append("].").toString());

  }

  @Override
  public String toString()
  {
    return new StringBuilder().append("Image Store on ").append(Database.getDescription()).toString(); //$NON-NLS-1$
  }

  /**
   * These overrides return null or false without touching the database. Callers get null, not an
   * empty list.
   */
  @Override
  public List<Image> getImages(User user, Pagination paging)
  {
    return null;
  }

  @Override
  public Backup getBackupByCloudID(String cloudID)
  {
    return null;
  }

  @Override
  public boolean deleteBackup(Backup backup)
  {
    return false;
  }

  @Override
  public boolean saveBackup(Backup backup)
  {
    return false;
  }

  @Override
  public List<Image> getImages(String cloudGroupId)
  {
    return null;
  }
  
  @Override
  public void removeRelatedCloudArtifacts(String cloudID) {
    
  }

    @Override
    public List<Image> getImageCopiesByImageID(String imageId, Pagination paging) {
        return null;
    }
    
    @Override
    public List<Image> getImagesByOwnerID(String ownerID) {
        return null;
    }

}
