/*
 * Reads and writes images and backups through JPA, turning stored entities into core Image and
 * Backup objects with converter classes. Each public method takes an EntityManager from acquire(),
 * runs a primary-key find or a JPQL query, converts the results, and hands the connection back in
 * a finally block. Saving first decides between insert and update by looking for a stored row by
 * id or cloud ID. Updates copy only the non-null fields onto the managed entity. Paged listing
 * builds its JPQL by joining strings in a fixed order (select, user filter, attribute filters,
 * backup exclusion, ordering), then binds the named parameters those clauses introduced. The
 * shared entityToImageConverter has its loadDefinition flag reset before every conversion and is
 * invalidated after updates and deletes.
 */
package com.ibm.cfs.persistence.stores.jpa.internal;

import com.ibm.cfs.app.services.ProjectServices;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.BackupToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.ImageToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToBackupConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToImageConverter;
import com.ibm.cfs.persistence.jpa.derby.Database;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.jpa.resources.BackupEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentDefinitionEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentTargetEntity;
import com.ibm.cfs.persistence.jpa.resources.ImageEntity;
import com.ibm.cfs.persistence.jpa.resources.VirtualServerEntity;
import com.ibm.cfs.persistence.stores.ImageStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

/**
 * JPA implementation of an ImageStore.
 */
public class ImageStoreImpl extends AbstractStoreImpl implements ImageStore {

    /**
     * Base select with alias a. The filter, backup and ordering clauses built below all write
     * their paths as "a.", so they only fit queries that use this alias.
     */
    private static final String IMAGES_SELECT    = "SELECT a FROM ImageEntity a ";

    /**
     * Keeps images whose project lists the user among its members, or whose project name equals
     * the PUBLIC parameter. Both named parameters are bound by populateUserFilter and must be
     * bound whenever this text is in the query.
     */
    private static final String USER_PROJECTS_FILTER = " where ( exists ( SELECT p FROM ProjectEntity p JOIN p.members u WHERE u.username = :USERNAME AND a.project = p.id) OR (a.project.name) = :PUBLIC ) ";

    /**
     * A single space, not an empty string, so concatenated clauses stay separated. It is the user
     * filter for admins and null users, and what buildFilteredByClause returns when no condition
     * was added after its WHERE prefix.
     */
    private static final String EMPTY_STRING = " ";

    /**
     * Count query with the same alias a, so the same user and attribute filter strings can be
     * appended to compute the pagination total.
     */
    private static final String COUNT_SELECT         = "SELECT count(a) FROM ImageEntity a";

    /**
     * One converter shared by all image loads. load() sets its loadDefinition flag before each
     * conversion, so the flag only holds for the conversion that follows it.
     */
    private EntityToImageConverter entityToImageConverter = new EntityToImageConverter( false );

    /**
     * Set by both constructors. Its only use is invalidating cached backup state after
     * updateBackup commits.
     */
    private EntityToBackupConverter entityToBackupConverter;

    public ImageStoreImpl() {
        entityToBackupConverter = new EntityToBackupConverter();
    }

    /**
     * Passes the database path to the base store. As in the no-argument constructor, the backup
     * converter is created here.
     */
    public ImageStoreImpl(String databasePath) {
        super(databasePath);
        entityToBackupConverter = new EntityToBackupConverter();
    }

    /**
     * Calls the getters for the deployment definition's properties, image and target properties,
     * and for the project, while the EntityManager is still open. The returned values are
     * discarded, so the calls only make these associations readable by the converter. Returns the
     * same entity so it can be passed straight into convert().
     */
    ImageEntity jpaLoad( ImageEntity entity ) {
        if ( entity.getDeploymentDefinition() != null ) {
            entity.getDeploymentDefinition().getDeploymentProperties();
            entity.getDeploymentDefinition().getImage();
            if(entity.getDeploymentDefinition().getTarget() != null)
                entity.getDeploymentDefinition().getTarget().getAvailableDeploymentPoperties();
        }

        entity.getProject();

        return entity;
    }

    /**
     * Returns null for a null entity. Otherwise it sets the shared converter's definition flag and
     * converts after jpaLoad. Callers invoke this inside their try block, before release, so the
     * touched associations come from an open connection.
     */
    private Image load( ImageEntity entity, boolean loadDefinition ) {
        if ( entity == null )
            return null;

        entityToImageConverter.setLoadDefinition(loadDefinition);

        return entityToImageConverter.convert( jpaLoad( entity ) );
    }

    /**
     * Shorthand for a load that includes the deployment definition.
     */
    private Image load( ImageEntity entity ) {
        return load(entity, true);
    }


    /**
     * A null id returns null without acquiring a connection. Otherwise the image is found by
     * primary key and converted with its definition. Query errors are not caught here and reach
     * the caller.
     */
    @Override
    public Image getImageByID( String id ) {
        log.finest(new StringBuilder("Retrieving image [").append(id).append("]...").toString());
        if ( id == null ) {
            log.finest(new StringBuilder("Image [").append(id).append("] does not exist.").toString());
            return null;
        }

        EntityManager connection = null;
        try {
            connection = acquire();

            ImageEntity image = connection.find(ImageEntity.class, id);
            if ( image == null ) {
                log.finest(new StringBuilder("Image [").append(id).append("] does not exist.").toString());
                return null;
            }
            log.finest(new StringBuilder("Found image [").append(id).append("]").toString());
            return load( image );
        } finally {
            release( connection );
        }
    }

    /**
     * Lists the other images that share this image's cloud ID, excluding the image itself. The
     * result is an empty list when the id is null, no image has that id, or the image has no cloud
     * ID. Pagination, if given, orders and limits the sibling query.
     */
    public List<Image> getImageCopiesByImageID( String imageId, Pagination pagination ) {
        log.finest(new StringBuilder("Retrieving the image copies of image [").append(imageId).append("]...").toString());
        List<Image> images = new ArrayList<>();


        if ( imageId == null ) {
            log.finest(new StringBuilder("Image [").append(imageId).append("] does not exist.").toString());
            return images;
        }

        EntityManager connection = null;
        try {
            connection = acquire();

            ImageEntity imageItem = connection.find(ImageEntity.class, imageId);
            if ( imageItem == null ) {
                log.finest(new StringBuilder("Image [").append(imageId).append("] does not exist.").toString());
                return images;
            }
            log.finest(new StringBuilder("Found image [").append(imageId).append("]").toString());
            // Only an image with a cloud ID can have copies. The sibling query acquires its own
            // connection while this one is still held.
            if( imageItem.getCloudId() != null ) {
                images.addAll( getOtherImagesWithSameCloudID( imageItem.getCloudId(), imageId, pagination ));
            }

            return images;
        } finally {
            release( connection );
        }
    }


    /**
     * Same lookup as getImageByID, but converts with loadDefinition false. getImage uses it to
     * check whether a record exists before saving.
     */
    private Image getImageWithoutDefinition( String id ) {
        log.finest(new StringBuilder("Retrieving image [").append(id).append("] without definition...").toString());
        if ( id == null ) {
            log.finest(new StringBuilder("Image [").append(id).append("] does not exist.").toString());
            return null;
        }

        EntityManager connection = null;
        try {
            connection = acquire();

            ImageEntity image = connection.find(ImageEntity.class, id);
            if ( image == null ) {
                log.finest(new StringBuilder("Image [").append(id).append("] does not exist.").toString());
                return null;
            }
            log.finest(new StringBuilder("Found image [").append(id).append("]").toString());
            return load( image, false );
        } finally {
            release( connection );
        }
    }

    /**
     * Returns the first master image with this cloud ID, or null when the cloud ID is null,
     * nothing matches, or any exception occurs (it is logged). If two master rows share the cloud
     * ID, this returns one of them and leaves both in place, unlike
     * getImageByCloudIDWithRemoveDuplicateImage.
     */
    public Image getImageByCloudID( String cloudId ) {
        log.finest(new StringBuilder("Retrieving image with Cloud ID [").append(cloudId).append("]...").toString());

        if ( cloudId == null ) {
            log.finest(new StringBuilder("Image with Cloud ID [").append(cloudId).append("] does not exist.").toString());
            return null;
        }

        EntityManager connection = null;
        try {
            connection = acquire();

            // isMaster = true excludes the non-master copies, which getCopiedImagesByCloudID
            // selects with the same cloud ID.
            Query query = connection.createQuery( "SELECT a FROM ImageEntity a WHERE a.cloudId = :cloudId and a.isMaster = true" );
            query.setParameter( "cloudId", cloudId );

            log.finest(new StringBuilder("Found image with Cloud ID [").append(cloudId).append("]").toString());

            List<?> resultsList = query.getResultList();
            if (resultsList.isEmpty()) {
                log.finest(new StringBuilder("Image with Cloud ID [").append(cloudId).append("] does not exist.").toString());
                return null;
            }
            return load((ImageEntity) resultsList.get(0));
        } catch(Exception e) {
            logError(e);
            return null;
        } finally {
            release( connection );
        }
    }

    /**
     * Selects images with the cloud ID but a different id. Ordering and range are applied only
     * when pagination is given; otherwise orderBy stays empty and every match is returned. Results
     * are loaded without definitions, and any exception is logged and yields the list built so
     * far.
     */
    private List<Image> getOtherImagesWithSameCloudID( String cloudId, String imageId, Pagination pagination ) {
        log.finest(new StringBuilder("Retrieving images with Cloud ID [").append(cloudId).append("]...").toString());
        String orderBy = "";

        if( pagination != null ) {
            orderBy = buildOrderByClause(pagination);
        }

        List<Image> images = new ArrayList<>();

        EntityManager connection = null;
        try {
            connection = acquire();
            // orderBy begins with a space, or is empty, so appending it right after the WHERE
            // conditions keeps valid JPQL.
            Query query = connection.createQuery( new StringBuilder("SELECT a FROM ImageEntity a WHERE a.cloudId = :cloudId and a.id <> :imageId ").append(orderBy ).toString());
            query.setParameter( "cloudId", cloudId );
            query.setParameter( "imageId", imageId );

            if ( pagination != null ) {
                setRange( query, pagination );
            }

            log.finest(new StringBuilder("Found images with Cloud ID [").append(cloudId).append("]").toString());

            List<?> resultsList = query.getResultList();
            if (resultsList.isEmpty()) {
                log.finest(new StringBuilder("Images with Cloud ID [").append(cloudId).append("] does not exist.").toString());
                return images;
            }

            for ( Object object : resultsList ) {
                images.add( load( (ImageEntity) object, false ) );
            }

            return images;
        } catch(Exception e) {
            logError(e);
            return images;
        } finally {
            release( connection );
        }
    }

    /**
     * Returns every non-master image with this cloud ID, loaded without definitions. A null cloud
     * ID returns an empty list without querying, and an exception is logged and returns the images
     * collected before it.
     */
    public List<Image> getCopiedImagesByCloudID( String cloudId ) {
        log.finest(new StringBuilder("Retrieving copied images with Cloud ID [").append(cloudId).append("]...").toString());

        List<Image> imageList = new ArrayList<>();
        if ( cloudId == null ) {
            log.finest(new StringBuilder("Copied Image with Cloud ID [").append(cloudId).append("] does not exist.").toString());
            return imageList;
        }

        EntityManager connection = null;
        try {
            connection = acquire();

            Query query = connection.createQuery( "SELECT a FROM ImageEntity a WHERE a.cloudId = :cloudId and a.isMaster = false" );
            query.setParameter( "cloudId", cloudId );

            log.finest(new StringBuilder("Found image with Cloud ID [").append(cloudId).append("]").toString());

            List<?> resultsList = query.getResultList();
            for(Object imageItem: resultsList) {
                imageList.add(load((ImageEntity) imageItem, false));
            }
            return imageList;
        } catch(Exception e) {
            logError(e);
            return imageList;
        } finally {
            release( connection );
        }
    }



    /**
     * Returns the first BackupEntity with this cloud ID, converted, or null when the cloud ID is
     * null or nothing matches. There is no catch block, so query errors reach the caller;
     * saveBackup relies on this lookup.
     */
    public Backup getBackupByCloudID( String cloudID ) {
        log.finest(new StringBuilder("Retrieving backup by CloudID [").append(cloudID).append("]...").toString());

        if ( cloudID == null ) {
            log.finest(new StringBuilder("cloudID [").append(cloudID).append("] is null.").toString());
            return null;
        }

        EntityManager connection = null;
        try {
            connection = acquire();

            Query query = connection.createQuery( "SELECT a FROM BackupEntity a WHERE a.cloudId = :cloudId" );
            query.setParameter( "cloudId", cloudID );

            log.finest(new StringBuilder("Found backup with Cloud ID [").append(cloudID).append("]").toString());

            List<?> resultsList = query.getResultList();
            if (resultsList.isEmpty()) {
                log.finest(new StringBuilder("Backup with Cloud ID [").append(cloudID).append("] does not exist.").toString());
                return null;
            }
            return loadBackup((BackupEntity) resultsList.get(0));
        } finally {
            release( connection );
        }
    }

    /**
     * Converts with a fresh EntityToBackupConverter built with a null argument rather than the
     * field. It first reads the virtual server association while the connection is open.
     */
    private Backup loadBackup( BackupEntity entity ) {
        if ( entity == null )
            return null;

        EntityToBackupConverter converter = new EntityToBackupConverter(null);
        entity.getVirtualServer();
        return converter.convert( entity );
    }

    /**
     * The backup must be non-null, since its name and id are read first. Returns false when no
     * entity has the id (no transaction starts) or when any step throws (the error is logged). It
     * returns true only after the commit succeeds.
     */
    public boolean deleteBackup( Backup backup ) {
        String name = backup.getName();
        log.finest(new StringBuilder("Deleting backup [").append(name).append("]...").toString());

        EntityManager connection = null;
        try {
            connection = acquire();
            BackupEntity backupEntity = connection.find(BackupEntity.class, backup.getId());
            if(backupEntity == null)
                return false;
            connection.getTransaction().begin();
            VirtualServerEntity vse = backupEntity.getVirtualServer();
            // Removes the backup from the owning virtual server's collection before deleting it,
            // so the managed parent no longer holds the removed entity.
            if(vse != null){
                vse.removeBackupEntity(backupEntity);
            }
            connection.remove(backupEntity);
            connection.getTransaction().commit();
        } catch(Exception e){
            logError(e);
            return false;
        } finally {

            release( connection );
        }
        log.finest(new StringBuilder("Deleted backup [").append(name).append("]").toString());
        return true;
    }

    /**
     * Converts and persists in one transaction, then copies the persisted entity back into the
     * caller's Backup, so the id logged below reflects the stored row. Failures are logged and
     * reported as false.
     */
    private boolean createBackup( Backup backup ) {
        log.finest("Adding new image...");

        EntityManager connection = null;
        try {
            connection = acquire();
            connection.getTransaction().begin();

            BackupEntity entity = new BackupToEntityConverter().convert(backup);
            connection.persist(entity);
            connection.getTransaction().commit();
            new EntityToBackupConverter().convert(entity, backup);
        } catch (Exception e) {
            logError(e);
            return false;
        } finally {
            release( connection );
        }
        log.finest(new StringBuilder("Added new backup [").append(backup.getId()).append("]").toString());

        return true;
    }

    /**
     * Patch-style update: each non-null field of the incoming backup overwrites the stored one,
     * and null fields leave stored values alone. backup.getId() must name a stored backup, because
     * the found entity is dereferenced without a null check. saveBackup ensures this through its
     * cloud-ID lookup.
     */
    private boolean updateBackup( Backup backup ){
        String name = backup.getName();
        log.finest(new StringBuilder("Saving backup [").append(name).append("]...").toString());

        /* Get entity manager */
        EntityManager connection = null;
        try{
            connection = acquire();
            connection.getTransaction().begin();
            BackupEntity backupEntity = connection.find(BackupEntity.class, backup.getId());

            BackupEntity newEntity = new BackupToEntityConverter().convert(backup);

            // With no stored definition, the incoming definition is attached whole. With one
            // stored, the target is replaced only when given, and the properties are merged by
            // DeploymentStoreImpl using this same connection, so the merge commits in this
            // transaction.
            if (newEntity.getDeploymentDefinition() != null) {
                if(backupEntity.getDeploymentDefinition() == null){
                    backupEntity.setDeploymentDefinition(newEntity.getDeploymentDefinition());
                } else {
                    List<DeploymentPropertyEntity> deploymentProps = newEntity.getDeploymentDefinition().getDeploymentProperties();
                    DeploymentTargetEntity target = newEntity.getDeploymentDefinition().getTarget();
                    if (target != null) {
                        backupEntity.getDeploymentDefinition().setTarget(target);
                    }
                    if (deploymentProps != null) {
                        DeploymentStoreImpl.mergeDeploymentProperties(deploymentProps, backupEntity.getDeploymentDefinition(), connection);

                    }
                }
            }

            // Because of the null checks, a field cannot be cleared here. For example, a backup
            // sent with a null description keeps its stored description.
            if ( newEntity.getCloudId() != null ) {
                backupEntity.setCloudId(newEntity.getCloudId());
            }

            if( newEntity.getCreationTime() != null ) {
                backupEntity.setCreationTime(newEntity.getCreationTime());
            }

            if( newEntity.getDescription() != null ) {
                backupEntity.setDescription(newEntity.getDescription());
            }

            if( newEntity.getExpirationTime() != null ) {
                backupEntity.setExpirationTime(newEntity.getExpirationTime());
            }

            if( newEntity.getName() != null ) {
                backupEntity.setName(newEntity.getName());
            }

            if(newEntity.getStatus() != null ){
                backupEntity.setStatus(newEntity.getStatus());
            }

            if(newEntity.getVirtualServer() != null){
                backupEntity.setVirtualServer(newEntity.getVirtualServer());
            }
            // The converter is invalidated only after the commit succeeds, because an exception
            // skips straight to the catch block.
            connection.getTransaction().commit();
            // Uses the backup converter field, which both constructors set.
            entityToBackupConverter.invalidate( backupEntity );
        } catch(Exception e) {
            logError( e );
            return false;
        } finally {

            release(connection);
        }
        log.finest(new StringBuilder("Updating backup [").append(name).append("]").toString());

        return true;
    }

    /**
     * A null backup throws IllegalArgumentException. Otherwise the stored backup is found by cloud
     * ID. If none exists, including when the cloud ID is null, a new row is created. Otherwise the
     * stored id fills in a missing one and the row is patched. For example, an incoming backup
     * with a null id whose cloud ID matches stored backup 42 gets id 42 and updates row 42.
     */
    public boolean saveBackup( Backup backup ) {

        if ( backup == null ) {
            throw new IllegalArgumentException( "Backup to save is null." );
        }

        Backup dbBackup = getBackupByCloudID(backup.getCloudId());

        if ( dbBackup == null ) {
            log.fine(new StringBuilder("Creating backup [").append(backup.getId()).append("]...").toString());
            return createBackup( backup );
        }

        if( backup.getId() == null ){
            backup.setId(dbBackup.getId());
        }

        log.fine(new StringBuilder("Updating backup [").append(backup.getId()).append("]...").toString());
        return updateBackup(backup);

    }

    /**
     * Same master lookup as getImageByCloudID, but every extra match is deleted. For example, with
     * three results, indices 1 and 2 are removed, each in its own transaction, and index 0 is
     * returned. The query has no ORDER BY, so which row survives depends on the order the database
     * returns. Errors are logged and give null.
     */
    private Image getImageByCloudIDWithRemoveDuplicateImage( String cloudId ) {
        log.finest(new StringBuilder("Retrieving image with Cloud ID [").append(cloudId).append("]...").toString());

        if ( cloudId == null ) {
            log.finest(new StringBuilder("Image with Cloud ID [").append(cloudId).append("] does not exist.").toString());
            return null;
        }

        EntityManager connection = null;
        try {
            connection = acquire();

            Query query = connection.createQuery( "SELECT a FROM ImageEntity a WHERE a.cloudId = :cloudId and a.isMaster = true" );
            query.setParameter( "cloudId", cloudId );

            log.finest(new StringBuilder("Found image with Cloud ID [").append(cloudId).append("]").toString());

            List<?> resultsList = query.getResultList();
            if (resultsList.isEmpty()) {
                log.finest(new StringBuilder("Image with Cloud ID [").append(cloudId).append("] does not exist.").toString());
                return null;
            }

            //If there are other image entities which have the same cloudID.
            //self fix the db and removed all of these duplicate image entities.
            if (resultsList.size() > 1) {
                for (int i = 1; i < resultsList.size(); i++) {
                    ImageEntity duplicateImage = (ImageEntity)resultsList.get(i);
                    connection.getTransaction().begin();
                    connection.remove(duplicateImage);
                    connection.getTransaction().commit();
                    log.finest(new StringBuilder("Found duplicate image with Cloud ID [").append(cloudId).append("]. The DB has been self-fixed to correct this issue.").toString());

                }
            }
            return load((ImageEntity) resultsList.get(0));
        } catch(Exception e) {
            logError(e);
            return null;
        } finally {
            release( connection );
        }
    }



    /**
     * A null cloud group id selects images across all cloud groups that currently exist.
     */
    public List<Image> getImages() {
        return getImages(null);
    }


    /**
     * With an id, images must equal that cloud group. Without one, they must belong to any known
     * cloud group, and if no groups exist an empty list is returned without querying. Images load
     * without definitions. Query errors are not caught.
     */
    public List<Image> getImages(String cloudGroupId) {
        log.finest("Retrieving images from Database...");
        List<Image> images = new ArrayList<>();


        EntityManager connection = null;
        try {
            connection = acquire();

            String sql = "SELECT i FROM ImageEntity i";

            String cloudGroupFilter = null;
            if(cloudGroupId != null) {
                // The property path comes from the CLOUDGROUPID attribute's string form, under
                // alias i.
                cloudGroupFilter = new StringBuilder(" i.").append(Image.Attribute.CLOUDGROUPID).append(" = :cloudGroupId").toString();
            } else {
                String ids = getAllCloudId();
                if(ids == null)
                    return images;
                // The ids are inlined as quoted literals from getAllCloudId, not bound as
                // parameters.
                cloudGroupFilter = new StringBuilder(" i.").append(Image.Attribute.CLOUDGROUPID).append(" in ( ").append(ids).append(" ) ").toString();
            }

            StringBuffer filter = addFilter(cloudGroupFilter);

            Query query = connection.createQuery(new StringBuilder(sql).append(filter.toString()).toString());
            // Only the equality form has the :cloudGroupId placeholder, so binding it for the IN
            // form would not match the query.
            if(cloudGroupId != null)
                query.setParameter("cloudGroupId", cloudGroupId);
            List<?> results = query.getResultList();
            for ( Object object : results )
                images.add( load( (ImageEntity) object, false ) );
        } finally {
            release( connection );
        }
        log.finest(new StringBuilder("Found ").append(images.size()).append(" known images.").toString());
        return images;
    }

    /**
     * Builds the JPQL from the user filter, pagination filters, backup exclusion and ordering,
     * then binds parameters for the same clauses. Images load with their definitions. When
     * pagination is given, its total is set from a count with the same filters but no range. A
     * null result from buildFilteredByClause means a '*' cloud-group filter found no groups, so an
     * empty list is returned.
     */
    public List<Image> getImages( User user, Pagination pagination ) {
        log.finest("Retrieving images from Database by user...");

        String userFilter = getUserFilter(user);
        String orderBy = "";
        String architectureFilter = "";
        String backup = "";

        if( pagination != null ) {
            orderBy = buildOrderByClause(pagination);
            architectureFilter = buildFilteredByClause(userFilter, pagination);

            //No filtered image is found, just return empty result.
            if(architectureFilter == null)
                return new ArrayList<>();

        }

        // Computed from the text so far, so filterBackup can choose between starting a WHERE and
        // continuing with AND.
        backup = filterBackup(new StringBuilder(IMAGES_SELECT).append(userFilter).append(architectureFilter).toString());

        List<Image> images = new ArrayList<>();
        EntityManager connection = null;

        try {
            connection = acquire();

            // The parameter names in this string must match what fillParameter and
            // populateUserFilter bind; an unbound or unknown name makes the query fail.
            Query query = connection.createQuery(new StringBuilder(IMAGES_SELECT).append(userFilter).append(architectureFilter).append(backup).append(orderBy).toString());
            if( pagination != null ) {
                fillParameter(pagination, query);
                setRange( query, pagination );
            }


            // Binds the user parameters under the same condition getUserFilter used to insert
            // them.
            populateUserFilter(user, query);

            List<?> results = query.getResultList();
            for ( Object object : results ) {
                images.add( load( (ImageEntity) object ) );
            }

            // Get the total number of images
            if( pagination != null ) {
                // The Long count goes through toString and parseInt, so the total must fit in an
                // int, or NumberFormatException is thrown.
                pagination.setTotal(Integer.parseInt(getTotalAvailable(user, userFilter,
                        architectureFilter, connection, pagination).toString()));
            }
        } finally {
            release( connection );
        }
        log.finest(new StringBuilder("Found ").append(images.size()).append(" known images.").toString());
        return images;
    }


    /**
     * Rebuilds the listing's WHERE part on COUNT_SELECT without ordering or range, so the count
     * covers every page. It reuses the caller's open connection and binds the same filter and user
     * parameters.
     */
    private Long getTotalAvailable( User user, String userFilter, String architectureFilter, EntityManager connection, Pagination pagination ) {
        String isBackup = filterBackup(new StringBuilder(COUNT_SELECT).append(userFilter).append(architectureFilter).toString());
        Query query = connection.createQuery(new StringBuilder(COUNT_SELECT).append(userFilter).append(architectureFilter).append(isBackup).toString());
        fillParameter(pagination, query);

        populateUserFilter(user, query);

        return (Long)query.getSingleResult();
    }

    /**
     * Applies paging only when it is enabled. For example, start 20 with count 10 returns rows 21
     * to 30. A count of zero or less sets only the offset, so every remaining row is returned.
     */
    private void setRange( Query query, Pagination page ) {
        if ( page.isEnabled() ) {
            query.setFirstResult( page.getStart() );

            if ( page.getCount() > 0 ) {
                query.setMaxResults( page.getCount() );
            }
        }
    }

    /**
     * Turns pagination filters into JPQL conditions joined by AND. It starts with "WHERE " only
     * when there is no user filter; otherwise the first condition starts with AND and continues
     * the user filter's clause. It returns "" with no filters, null when a '*' cloud-group filter
     * finds no groups, and a single space when no condition was added. For example, with no user
     * filter, {K1: "v", K2: "!w"} gives "WHERE  a.K1 = :K1 AND a.K2 <> :K2 ".
     */
    private String buildFilteredByClause( String userFilter, Pagination pagination ) {

        String filterSql = "";

        Map<Enum<? extends Enum<?>>, String> filters = pagination.getFilters();

        if(filters.isEmpty())
            return filterSql;

        if(userFilter == null || userFilter.trim().isEmpty()) {
            filterSql = "WHERE ";
        }

        for (Map.Entry<Enum<? extends Enum<?>>, String> filter : filters.entrySet() ) {

            // A '*' value adds a condition only for CLOUDGROUPID, where it expands to every
            // existing cloud group id. For other keys the filter is ignored.
            if(filter.getValue().equals("*")) {
                // Only CloudGroupID support '*'
               if( filter.getKey().equals(Image.Attribute.CLOUDGROUPID)) {
                   String idStr = getAllCloudId();
                   if(idStr == null)
                       return null;
                   if(!"WHERE ".equals(filterSql)) {
                       filterSql = new StringBuilder(filterSql).append("AND").toString();
                   }
                   filterSql = new StringBuilder(filterSql).append(" a.").append(filter.getKey().toString()).append(" in ( ").append(idStr).append(" ) ").toString();
               }
            } else {
                if(!"WHERE ".equals(filterSql)) {
                    filterSql = new StringBuilder(filterSql).append("AND").toString();
                }
                String str = filter.getKey().toString();
                //If there is '.' in the Attribute name of the table. Then we need to remove it from the query statement.
                str = str.replace(".", "");
                // A leading "!" makes an inequality test. fillParameter strips that first
                // character when binding the value.
                if(filter.getValue().startsWith("!")){
                    // The property path keeps the key's dots while the parameter name drops them.
                    // For example, a key "project.name" produces a.project.name <> :projectname.
                    filterSql = new StringBuilder(filterSql).append(" a.").append(filter.getKey().toString()).append(" <> :").append(str).append(" ").toString();
                } else {
                    filterSql = new StringBuilder(filterSql).append(" a.").append(filter.getKey().toString()).append(" = :").append(str).append(" ").toString();

                }
            }
        }
        // Reached when every filter was a '*' on a key other than CLOUDGROUPID. A bare WHERE would
        // be invalid, so a space is returned instead.
        if(filterSql.equals("WHERE ")){
            return EMPTY_STRING;
        }
        return filterSql;
    }

    /**
     * Returns only the connector clause, never the full query. It excludes images with isBackup
     * set, choosing AND when the exact text "WHERE" already appears (indexOf is case-sensitive)
     * and WHERE otherwise.
     */
    private String filterBackup(String sql){
        String whereSql = sql;
        if(whereSql.indexOf("WHERE") != -1){
            return " AND a.isBackup is null ";
        }
        return " WHERE a.isBackup is null ";
    }

    /**
     * sortBy is cast to Image.Attribute, so any other enum type throws ClassCastException. A
     * missing column defaults to CHANGEDDATE and a missing order to ASC. For example, with both
     * null the result is " ORDER BY a.changedDate " followed by the ASC constant's string form.
     */
    protected String buildOrderByClause( Pagination pagination ) {
        final StringBuilder orderBySql = new StringBuilder();

        Image.Attribute sortColumn = (Image.Attribute)pagination.getSortBy();
        Pagination.Order order = (Pagination.Order) pagination.getOrder();

        // Default values
        if ( sortColumn == null ){
            sortColumn = Image.Attribute.CHANGEDDATE;
        }
        if ( order == null ) {
            order = Pagination.Order.ASC;
        }

        switch ( sortColumn ) {

            case CHANGEDDATE:
                orderBySql.append( " ORDER BY a.changedDate " ).append( order );
                break;

            case NAME:
                orderBySql.append( " ORDER BY a.name " ).append( order );
                break;

            case DESCRIPTION:
                orderBySql.append( " ORDER BY a.description " ).append( order );

                // Since description can be null, always append the cloud name as well
                orderBySql.append( ",a.cloudName " ).append( order );
                break;

            case VERSION:
                orderBySql.append( " ORDER BY a.specificationVersion " ).append( order );
                break;

            case STATE:
                orderBySql.append( " ORDER BY a.state "     ).append( order );
                break;

            case PROJECTNAME:
                orderBySql.append( " ORDER BY a.project.name " ).append( order );
                break;

            case ARCHITECTURE:
                orderBySql.append( " ORDER BY a.architecture " ).append( order );
                break;

            case CLOUDGROUPNAME:
                orderBySql.append( " ORDER BY a.cloudGroup.cloudGroupName " ).append( order );
                break;

            case DOMAINNAME:
                orderBySql.append( " ORDER BY a.project.domain.name " ).append( order );
                break;

            // Attributes without a case of their own sort by changedDate, like the null default.
            default:
                orderBySql.append(" ORDER BY a.changedDate ").append( order );
        }

        return orderBySql.toString();
    }

    /**
     * A null user or a domain admin gets no restriction (the single-space string). Any other user
     * gets the project-membership-or-public filter. populateUserFilter must apply the same test so
     * the parameters match.
     */
    private String getUserFilter(User user) {
        String userFilter = EMPTY_STRING;

        if ( user != null ) {
            if ( ! user.isDomainAdmin() ){
                userFilter = USER_PROJECTS_FILTER;
            }
        }

        return userFilter;
    }



    /**
     * Binds USERNAME and PUBLIC only for non-admin users, matching getUserFilter. Binding them to
     * a query without those placeholders would make JPA throw IllegalArgumentException.
     */
    private void populateUserFilter(User user, Query query ) {
        if ( user != null ) {
            if ( ! user.isDomainAdmin() ){
                query.setParameter( "USERNAME", user.getUsername() );
                query.setParameter( "PUBLIC", ProjectServices.PUBLIC_PROJECT_NAME );
            }
        }
    }

    /**
     * Tries the id first, loading without the definition. If the id is null or names no row, it
     * falls back to the master cloud-ID lookup, which also deletes duplicate master rows. Returns
     * null when neither key finds a stored image.
     */
    private Image getImage( Image image ) {
        Image dbImage = null;

        if ( image.getId() != null ) {
            dbImage = getImageWithoutDefinition( image.getId() );
        }

        if ( dbImage == null && image.getCloudId() != null )
            dbImage = getImageByCloudIDWithRemoveDuplicateImage( image.getCloudId() );

        return dbImage;
    }

    /**
     * Clears the definition's back-reference on the caller's object before conversion. Non-master
     * images are created when their id is null and updated otherwise, with no lookup. Master
     * images are looked up first, and an existing match's id fills in a missing one before the
     * update. createImage logs and swallows failures, while updateImage rethrows them.
     */
    public void save( Image image ) {
        if ( image == null ) {
            throw new IllegalArgumentException("Image to save is null.");
        }

        // Clear the back reference from the deployment definition to the image.
        if( image.getDeploymentDefinition() != null)
            image.getDeploymentDefinition().setImage(null);

        if ( ! image.isMaster() ) {

            if ( image.getId() == null ) {
                log.fine(new StringBuilder("Creating copied image [").append(image.getCloudId()).append("]...").toString());
                createImage( image );
            } else{
                log.fine(new StringBuilder("Updating copied image [").append(image.getId()).append("]...").toString());
                updateImage( image );
            }
        } else {

            Image dbImage = getImage( image );
            if ( dbImage == null ) {
                log.fine(new StringBuilder("Creating image [").append(image.getId()).append("]...").toString());
                createImage( image );
            } else {
                if( image.getId() == null ){
                    image.setId( dbImage.getId());
                }
                log.fine(new StringBuilder("Updating image [").append(image.getId()).append("]...").toString());
                updateImage( image );
            }
        }
    }


    /**
     * Persists the converted entity in one transaction, then copies it back into the caller's
     * Image with a new default EntityToImageConverter rather than the shared one. Exceptions are
     * logged and the method returns normally, so the caller gets no failure signal.
     */
    private void createImage( Image image ) {
        log.finest("Adding new image...");

        EntityManager connection = null;
        try {
            connection = acquire();
            connection.getTransaction().begin();

            ImageEntity entity = new ImageToEntityConverter().convert(image);
            connection.persist( entity );

            connection.getTransaction().commit();

            new EntityToImageConverter().convert( entity, image );
        } catch (Exception e) {
            logError(e);
            return;
        } finally {
            release( connection );
        }
        log.finest(new StringBuilder("Added new image [").append(image.getId()).append("]").toString());
    }

    /**
     * Patch-style update of the managed entity found by id. Each non-null incoming field replaces
     * the stored value, and nulls keep it. The id must name a stored image, since managedImage is
     * used without a null check. Failures are logged and rethrown after conversion by
     * getException.
     */
    private void updateImage( Image image ) {
        log.finest(new StringBuilder("Updating image [").append(image.getId()).append("]...").toString());

        EntityManager connection = null;
        try {
            connection = acquire();
            connection.getTransaction().begin();

            ImageEntity managedImage = connection.find(ImageEntity.class, image.getId() );
            ImageEntity entityImage = new ImageToEntityConverter().convert(image);

            // Same merge rule as for backups: attach the whole definition if none is stored,
            // otherwise replace a given target and merge the properties within this transaction.
            if ( entityImage.getDeploymentDefinition() != null ) {
                if ( managedImage.getDeploymentDefinition() == null ) {
                    managedImage.setDeploymentDefinition( entityImage.getDeploymentDefinition() );
                } else {
                    List<DeploymentPropertyEntity> deploymentProps = entityImage.getDeploymentDefinition().getDeploymentProperties();
                    DeploymentTargetEntity target = entityImage.getDeploymentDefinition().getTarget();
                    if (target != null) {
                        managedImage.getDeploymentDefinition().setTarget(target);
                    }
                    if (deploymentProps != null) {
                        DeploymentStoreImpl.mergeDeploymentProperties(deploymentProps, managedImage.getDeploymentDefinition(), connection);
                    }
                }
            }

            if ( entityImage.getCloudId() != null ) {
                managedImage.setCloudId(entityImage.getCloudId());
            }

            // Description and name go through the entity's own merge methods instead of plain
            // setters.
            if ( entityImage.getDescription() != null ) {
                managedImage.mergeDescription( entityImage );
            }

            if ( entityImage.getName() != null ) {
                managedImage.mergeName( entityImage );
            }

            if ( entityImage.getChangedDate() != null ) {
                managedImage.setChangedDate(entityImage.getChangedDate() );
            }

            if ( entityImage.getRevision() != null ) {
                managedImage.setRevision( entityImage.getRevision() );
            }

            if ( entityImage.getRevisionComments() != null ) {
                managedImage.setRevisionComments( entityImage.getRevisionComments() );
            }

            if ( entityImage.getOva() != null ) {
                managedImage.setOva( entityImage.getOva() );
            }

            if ( entityImage.getCreationLogs() != null ) {
                managedImage.setCreationLogs( entityImage.getCreationLogs() );
            }

            if ( entityImage.getState() != null ) {
                managedImage.setState( entityImage.getState() );
            }

            // Hypervisor and architecture are copied only when the helpers allow it, so an unknown
            // value cannot overwrite a known one.
            if( changeHypervisor(entityImage, managedImage)){
                managedImage.setHypervisor(entityImage.getHypervisor());
            }

            if( changeArchitecture(entityImage, managedImage)){
                managedImage.setArchitecture(entityImage.getArchitecture());
            }

            if ( entityImage.getSpecificationVersion() != null ) {
                managedImage.setSpecificationVersion( entityImage.getSpecificationVersion() );
            }

            if ( entityImage.getIsBackup() != null ) {
                managedImage.setIsBackup(entityImage.getIsBackup());
            }

            if ( entityImage.getIsPublic() != null ) {
                managedImage.setIsPublic(entityImage.getIsPublic());
            }

            if ( entityImage.getIsOldDefinition() != null ) {
                managedImage.setIsOldDefinition(entityImage.getIsOldDefinition());
            }

            if( entityImage.getCloudGroup() != null ) {
                managedImage.setCloudGroup(entityImage.getCloudGroup());
            }

            connection.getTransaction().commit();

            // Cached converter state for this image is dropped only after a successful commit.
            entityToImageConverter.invalidate( managedImage );

        } catch ( Exception e ) {
            logError( e );
            throw getException( e );
        } finally {
            release( connection );
        }
        log.finest(new StringBuilder("Updated default deployment definition for image [")
                .append(image.getId()).append("]").toString());
    }

    /**
     * Returns false for a null incoming hypervisor. For the UNKNOWN name it returns true only when
     * nothing is stored, and for any other value it returns true. For example, stored "X" with
     * incoming UNKNOWN keeps "X", while stored null with incoming UNKNOWN stores UNKNOWN.
     */
    private boolean changeHypervisor(ImageEntity entityImage, ImageEntity managedImage) {
        if( entityImage.getHypervisor() == null ) {
            return false;
        }

        //An "unknown" hypervisor only replaces a missing one,
        //never a known value already stored.
        if( entityImage.getHypervisor().equals(Deployable.Hypervisor.UNKNOWN.name())) {
            if ( managedImage.getHypervisor() == null ) {
                return true;
            }
            return false;
        }

        return true;
    }

    /**
     * Same decision as changeHypervisor, using VirtualServer.Architecture.unknown's name. A null
     * incoming value never clears a stored architecture.
     */
    private boolean changeArchitecture(ImageEntity entityImage, ImageEntity managedImage) {
        if( entityImage.getArchitecture() == null ) {
            return false;
        }

        //An "unknown" architecture only replaces a missing one,
        //never a known value already stored.
        if( entityImage.getArchitecture().equals(VirtualServer.Architecture.unknown.name())) {
            if ( managedImage.getArchitecture() == null ) {
                return true;
            }
            return false;
        }
        return true;
    }


    /**
     * A null id throws IllegalArgumentException. A missing image or an image without a definition
     * returns quietly, with no transaction. Otherwise the definition is detached and removed in
     * one transaction. Errors are logged and not rethrown.
     */
    public void deleteImageDefinition( String imageId ) {
        if ( imageId == null ) {
            throw new IllegalArgumentException("Image ID is null.");
        }

        log.finest(new StringBuilder("Deleting deployment definition for image [").append(imageId).append("]...").toString());

        EntityManager connection = null;
        try {
            connection = acquire();

            ImageEntity managedImage = connection.find(ImageEntity.class, imageId );
            if ( managedImage == null ) {
                log.finest(new StringBuilder("Image [").append(imageId).append("] has never been configured.").toString());
                return;
            }

            DeploymentDefinitionEntity definitionToRemove = managedImage.getDeploymentDefinition();
            if ( definitionToRemove == null ) {
                log.finest(new StringBuilder("Image [").append(imageId).append("] has never been configured.").toString());
                return;
            }

            connection.getTransaction().begin();
            // The image's reference is cleared before the remove, so the managed image no longer
            // points at the entity being deleted when the commit runs.
            managedImage.setDeploymentDefinition( null );
            connection.remove( definitionToRemove );
            connection.getTransaction().commit();

            entityToImageConverter.invalidate( managedImage );
        } catch ( Exception e ) {
            logError( e );
            return;
        } finally {
            release( connection );
        }
        log.finest(new StringBuilder("Deleted deployment definition for image [").append(imageId).append("].").toString());
    }

    /**
     * A null id throws IllegalArgumentException with a message from Messages. A missing image
     * returns quietly. Otherwise the image and its definition are removed together in one
     * transaction, and failures are logged without being thrown.
     */
    public void deleteImage( String imageId ) {
        if ( imageId == null ) {
            throw new IllegalArgumentException( Messages.getInstance().getString( "illegal.argument.null.imageid" ) );
        }

        log.finest(new StringBuilder("Deleting image [").append(imageId).append("]...").toString());
        EntityManager connection = null;
        try {
            connection = acquire();

            ImageEntity managedImage = connection.find(ImageEntity.class, imageId );
            if ( managedImage == null ) {
                log.finest(new StringBuilder("Image [").append(imageId).append("] does not exist.").toString());
                return;
            }
            connection.getTransaction().begin();

            // Remove the associate deployment definition first.
            // Clean up backward reference.
            if(managedImage.getDeploymentDefinition()!=null) {
                DeploymentDefinitionEntity eploymentDefinitionEntity = managedImage.getDeploymentDefinition();

                //Clear the definition's reference to the image before removing it.
                eploymentDefinitionEntity.setImage(null);
                connection.remove(eploymentDefinitionEntity);
            }

            //remove the image after the deployment definition.
            connection.remove( managedImage );
            connection.getTransaction().commit();

            // The converter is invalidated only after the commit has succeeded.
            entityToImageConverter.invalidate( managedImage );

        } catch ( Exception e ) {
            logError( e );
            return;
        } finally {
            release( connection );
        }
        log.finest(new StringBuilder("Deleted image [").append(imageId).append("].").toString());
    }

    @Override
    public String toString() {
        return new StringBuilder("Image Store on ").append(Database.getDescription()).toString();
    }

    public void removeRelatedCloudArtifacts( String cloudId ) {
        EntityManager connection = null;
        try {
            connection = acquire();
            connection.getTransaction().begin();
            Query query = connection.createQuery("Delete FROM ImageEntity a WHERE a.cloudId LIKE :cloudId");
            query.setParameter("cloudId", new StringBuilder("%cloud://").append(cloudId).append("%").toString());
            query.executeUpdate();
            connection.getTransaction().commit();
        } catch ( Exception e ) {
            logError( e );
        } finally {
            release( connection );
        }
    }

    /**
     * Mirrors buildFilteredByClause so each placeholder gets a value: '*' entries are skipped,
     * dots are dropped from names, and a leading "!" is removed from the value. For ISMASTER the
     * value becomes a Boolean: "TRUE" binds true, and "yes" binds false. The "!" test comes first,
     * so "!true" on ISMASTER binds the string "true".
     */
    private void fillParameter( Pagination pagination, Query query ) {
        Map<Enum<? extends Enum<?>>, String> filters = pagination.getFilters();
        for (Map.Entry<Enum<? extends Enum<?>>, String> filter : filters.entrySet() ) {
            if(filter.getValue().equals("*")) {
                // Only CloudGroupID support '*', and it is not a parameter. Skip it.
                continue;
            }

            String str = filter.getKey().toString();

            //If there is '.' in the Attribute name of the table. Then we need to remove it from the query statement.
            str = str.replace(".", "");

            if(filter.getValue().startsWith("!")) {
                query.setParameter(str, filter.getValue().substring(1));
            } else if(Image.Attribute.ISMASTER.toString().equals(str)) {
                query.setParameter(str, "true".equalsIgnoreCase(filter.getValue()));
            } else {
                query.setParameter(str, filter.getValue());
            }
        }
    }

    /**
     * Returns null when no cloud groups exist, so callers can skip or empty the filter. Otherwise
     * it returns the ids in single quotes, comma-separated, for an IN list. For example, ids g1
     * and g2 give "'g1','g2'", with the trailing comma cut at its last index. Each id is cast to
     * String.
     */
    private String getAllCloudId() {
        StringBuffer sb = new StringBuffer();
        String idStr = null;
        EntityManager connection = null;
        try {
            connection = acquire();

            Query query = connection.createQuery( "SELECT cg.id FROM CloudGroupEntity cg" );

            List<?> results = query.getResultList();
            // No cloud groups: return null so callers can skip the filter.
            if(results == null || results.size() == 0) {
                return idStr;
            }

            for ( Object object : results  ) {
                sb.append(new StringBuilder("'").append((String)object).append("',").toString());
            }

           idStr = sb.toString();
           idStr = idStr.substring(0, idStr.lastIndexOf(","));
            return idStr;
        } finally {
            release( connection );
        }
    }

    /**
     * Matches on the creator's username and loads images without their definitions.
     */
    public List<Image> getImagesByOwnerID(String ownerID){
        EntityManager connection = null;
        try {
            // Query errors are not caught, so they reach the caller after the connection is
            // released.
            connection = acquire();
            Query query = connection.createQuery("select i from ImageEntity i WHERE i.creator.username = :ownerID");
            query.setParameter("ownerID", ownerID);
            List<Image> images = new ArrayList<>();
            List<?> results = query.getResultList();
            for ( Object object : results )
               images.add( load( (ImageEntity) object, false ) );
          return images;
        } finally {
            release( connection );
        }
    }

}
