/*
 * Reads, counts and deletes deployment records and their related virtual servers, storage and
 * backups through JPA, and turns the entities into resource objects with the converter fields. The
 * public methods that query or change the database take an EntityManager from the base class with
 * acquire() and hand it back with release() in a finally block, so entities are read, converted
 * and changed only while that connection is open. Listing and statistics queries are built as JPQL
 * text: a per-user project filter, pagination filters and an ORDER BY clause are appended to a
 * base select, and the matching parameters are bound afterwards by helpers that must agree with
 * the text builders on parameter names and order. executeDeployment, banDeployment and the delete
 * methods commit their change and then call invalidateCached on the converter for the changed
 * entity.
 */
package com.ibm.cfs.migration.persistence.stores.jpa.internal;

import com.ibm.cfs.app.services.ProjectServices;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Deployment.Attribute;
import com.ibm.cfs.core.resources.MultiDeployment;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.Snapshot;
import com.ibm.cfs.core.resources.Stat;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal.EntityToBackupConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal.EntityToDeploymentConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal.EntityToStorageConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal.EntityToVirtualServerConverter;
import com.ibm.cfs.migration.persistence.jpa.derby.Database;
import com.ibm.cfs.migration.persistence.jpa.internal.Messages;
import com.ibm.cfs.migration.persistence.jpa.resources.BackupEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.DeploymentDefinitionEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.DeploymentEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.MultiDeploymentEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.StorageEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.VirtualServerEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.AccountEntity;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

public class DeploymentStoreImpl extends AbstractStoreImpl implements DeploymentStore {
    /**
     * Supplies the localized texts of the IllegalArgumentException messages thrown by
     * mergeDeploymentProperties.
     */
    private final static LocalizedMessages   MESSAGES                    = Messages.getInstance();
    /**
     * Ends in a space and has no WHERE, so a user filter or an ORDER BY clause can be appended
     * directly.
     */
    private static final String              DEPLOYMENT_SELECT           = "SELECT a FROM DeploymentEntity a ";
    /**
     * Has no trailing space; this works because everything appended to it here starts with a
     * space, either EMPTY_STRING or the leading " where" of USER_PROJECTS_FILTER.
     */
    private static final String              COUNT_SELECT                = "SELECT count(a) FROM DeploymentEntity a";
    /**
     * Carries its own WHERE keyword and keeps deployments whose project lists the user among its
     * members by username, or whose project name equals the PUBLIC parameter. Both USERNAME and
     * PUBLIC must be bound on every query that uses this text, which populateUserFilter does.
     */
    private static final String              USER_PROJECTS_FILTER        =
                                                                             " where exists ( SELECT p FROM ProjectEntity p JOIN p.members u WHERE u.username = :USERNAME AND a.project = p.id) OR (a.project.name) = :PUBLIC ";

    /**
     * A single space, used as the user filter when no restriction applies, so the concatenated
     * query keeps a separator between the select and any following clause.
     */
    private static final String              EMPTY_STRING = " ";

    /**
     * Shared by every deployment conversion in this store. It is built with false, and
     * convertToPojo sets its definition-loading flag before each conversion.
     */
    private EntityToDeploymentConverter      entityToDeploymentConverter         = new EntityToDeploymentConverter(false);
    private EntityToVirtualServerConverter   entityToVirtualServerConverter      = new EntityToVirtualServerConverter();
    private EntityToStorageConverter         entityToStorageConverter            = new EntityToStorageConverter();

    /**
     * Used here only by invalidateCached(BackupEntity); load() builds its own converter for each
     * backup it converts.
     */
    private EntityToBackupConverter          entityToBackupConverter             = new EntityToBackupConverter();

    /**
     * Uses the base class default database location.
     */
    public DeploymentStoreImpl() {
        super();
    }

    /**
     * Passes the database path to AbstractStoreImpl, which owns the connections that acquire()
     * hands out.
     */
    public DeploymentStoreImpl(String databasePath) {
        super(databasePath);
    }

    /**
     * Converts with the deployment definition loaded.
     */
    private Deployment convertToPojo(DeploymentEntity entity) {
        return convertToPojo(entity, true);
    }

    /**
     * Returns null for a null entity. The flag is state on the shared converter and stays set
     * after the call, so it is set again right before every conversion rather than once.
     */
    private Deployment convertToPojo(DeploymentEntity entity, boolean loadDefinition) {
        if (entity == null) {
            return null;
        }
        entityToDeploymentConverter.setLoadDefinition(loadDefinition);
        return entityToDeploymentConverter.convert(entity);
    }

    /**
     * Looks the deployment up by primary key and converts it with its definition. A null id
     * returns null before any connection is taken. The conversion runs before the finally block
     * releases the connection, so related data is still reachable while the converter reads it.
     */
    @Override
    public Deployment getDeploymentByID(String id) {
        log.finest(new StringBuilder("Retrieving deployment [").append(id).append("]...").toString());

        if (id == null) {
            log.finest(new StringBuilder("Deployment [").append(id).append("] does not exist.").toString());
            return null;
        }
        EntityManager connection = null;
        try {
            connection = acquire();
            DeploymentEntity deployment = connection.find(DeploymentEntity.class, id);
            if (deployment == null) {
                log.finest(new StringBuilder("Deployment [").append(id).append("] does not exist.").toString());
                return null;
            }
            log.finest(new StringBuilder("Found deployment [").append(id).append("]").toString());
            return convertToPojo(deployment);
        } finally {
            release(connection);
        }
    }

    /**
     * Finds a deployment by cloud id and, as a side effect, deletes duplicate rows. A null id
     * returns null before a connection is taken. Any failure other than a missing row is logged,
     * turned into the base class exception by getException and thrown.
     */
    @Override
    public Deployment getDeploymentByCloudID(String externalId) {
        log.finest(new StringBuilder("Retrieving deployment with Cloud ID [").append(externalId).append("]...").toString());
        if (externalId == null) {
            log.finest(new StringBuilder("Deployment with Cloud ID [").append(externalId).append("] does not exist.").toString());
            return null;
        }
        Deployment deployment = null;
        EntityManager connection = null;
        try {
            connection = acquire();
            Query query = connection.createQuery("SELECT a FROM DeploymentEntity a  WHERE a.cloudId = :cloudId");
            query.setParameter("cloudId", externalId);

            List<?> resultsList = query.getResultList();
            // With more than one row, each row without an execution date is removed in its own
            // begin/commit pair, and each dated row is converted and overwrites deployment, so the
            // last dated row in result order wins. For example, rows [A without date, B dated, C
            // dated] delete A and return C. If no row has a date, the method returns null.
            if (resultsList.size() > 1) {
                for (Object object : resultsList) {
                    DeploymentEntity duplicateDeployment = (DeploymentEntity) object;

                    // Delete the duplicates that have no execution date
                    if (duplicateDeployment.getExecutionDate() == null) {
                        connection.getTransaction().begin();
                        connection.remove(duplicateDeployment);
                        connection.getTransaction().commit();
                    } else {
                        deployment = convertToPojo(duplicateDeployment);
                    }

                }

            } else {
                // With zero or one row, getSingleResult runs the query again. Zero rows throws
                // NoResultException, which the handler below turns into null.
                deployment = convertToPojo((DeploymentEntity) query.getSingleResult());
            }

        } catch (NoResultException e) {
            log.finest(new StringBuilder("Deployment with Cloud ID [").append(externalId).append("] does not exist.").toString());
            return null;
        } catch (Exception e) {
            logError(e);
            throw getException(e);
        } finally {
            release(connection);
        }

        log.finest(new StringBuilder("Found deployment with Cloud ID [").append(externalId).append("]").toString());

        return deployment;
    }

    /**
     * Returns every deployment with its definition, with no user filter, paging or ordering. The
     * result matches getDeployments(true).
     */
    @Override
    public List<Deployment> getDeployments() {
        log.finest("Retrieving all deployments ...");
        EntityManager connection = null;
        try {
            connection = acquire();

            Query query = connection.createQuery(DEPLOYMENT_SELECT);
            List<?> results = query.getResultList();
            List<Deployment> deployments = new ArrayList<Deployment>();
            for (Object object : results) {

                Deployment loadedDeployment = convertToPojo((DeploymentEntity) object, true);
                deployments.add(loadedDeployment);
            }

            log.finest(new StringBuilder("Found ").append(deployments.size()).append(" known deployments ]").toString());
            return deployments;
        } finally {
            release(connection);
        }
    }

    /**
     * Same query as getDeployments(), but the caller decides whether each deployment is converted
     * with its definition.
     */
    @Override
    public List<Deployment> getDeployments(boolean loadDefinition) {
        log.finest("Retrieving all deployments ...");
        EntityManager connection = null;
        try {
            connection = acquire();

            Query query = connection.createQuery(DEPLOYMENT_SELECT);
            List<?> results = query.getResultList();
            List<Deployment> deployments = new ArrayList<Deployment>();
            for (Object object : results) {

                Deployment loadedDeployment = convertToPojo((DeploymentEntity) object, loadDefinition);
                deployments.add(loadedDeployment);

            }

            log.finest(new StringBuilder("Found ").append(deployments.size()).append(" known deployments ]").toString());
            return deployments;
        } finally {
            release(connection);
        }
    }

    @Override
    public List<Deployment> getDeployments(boolean loadDefinition, boolean loadVirtualServerRelation) {
        // loadVirtualServerRelation is ignored here
        return getDeployments(loadDefinition);
    }

    /**
     * Passing a null user makes getUserFilter return EMPTY_STRING, so the counts cover every
     * deployment.
     */
    @Override
    public List<Stat> getDeploymentsStats(Attribute groupByColumn) {
        log.finest("Retrieving Summary Deployment Information for all known deployments.");

        return getDeploymentsStats(null, groupByColumn);
    }

    /**
     * No pagination means no attribute filters are applied, only the visibility rule for this
     * user.
     */
    @Override
    public List<Stat> getDeploymentsStats(User user, Attribute groupByColumn) {
        return getDeploymentsStats(user, groupByColumn, null);
    }

    /**
     * Counts deployments per value of one column. The query text is "SELECT a.<col>, COUNT(a.id)
     * FROM DeploymentEntity a <filter>GROUP BY a.<col>", where <col> is the string form of
     * groupByColumn. For example, grouping by a column whose values are RUNNING and FAILED gives
     * one Stat per value.
     */
    @Override
    public List<Stat> getDeploymentsStats(User user, Attribute groupByColumn, Pagination pagination) {
        log.finest("Retrieving Summary Deployment Information for all known deployments.");
        String userFilter = getUserFilter(user);
        // Stays empty when there is no pagination, so only the user filter can restrict the
        // counts.
        String architectureFilter = "";
        if (pagination != null) {
            architectureFilter = buildFilteredByClause(pagination);
        }
        StringBuffer filter = addFilter(architectureFilter);
        filter = addFilter(filter, userFilter);

        EntityManager connection = null;
        try {
            connection = acquire();

            Query query = connection.createQuery(new StringBuilder("SELECT a.").append(groupByColumn).append(", COUNT(a.id) FROM DeploymentEntity a ").append(filter)
                    .append("GROUP BY a.").append(groupByColumn).toString());
            // Binds only when getUserFilter added the project filter. JPA throws
            // IllegalArgumentException when asked to bind a parameter name that is not in the
            // query, so both conditions must stay the same.
            populateUserFilter(user, query);
            if (pagination != null) {
                populateFilteredByParameters(pagination, query);
            }

            List<?> results = query.getResultList();
            List<Stat> stats = new ArrayList<Stat>();
            Iterator<?> it = results.iterator();
            while (it.hasNext()) {
                // Each row is an Object[] of the group value and its count. The count arrives as a
                // numeric object and is read through its string form; for example, ["RUNNING", 3]
                // becomes Stat("RUNNING", 3).
                Object[] column = (Object[]) it.next();
                String value = column[0].toString();
                int count = Integer.parseInt(column[1].toString());
                Stat stat = new Stat(value, count);
                stats.add(stat);
            }

            log.finest(new StringBuilder("Found ").append(results.size()).append(" unique states for deployments.").toString());
            return stats;
        } finally {
            release(connection);
        }
    }

    /**
     * A null pagination returns all deployments with their definitions. Otherwise the call goes
     * through the paged path with no user, which converts deployments without definitions.
     */
    @Override
    public List<Deployment> getDeployments(Pagination pagination) {
        if (pagination == null) {
            return getDeployments();
        } else {
            return getDeployments(null, pagination);
        }
    }

    /**
     * Returns a page of deployments visible to the user, ordered as the pagination asks, and
     * writes the total number of matching rows back into the pagination. Failures are logged,
     * passed through getException and thrown.
     */
    @Override
    public List<Deployment> getDeployments(User user, Pagination pagination) {
        String userFilter = getUserFilter(user);

        // Without pagination there is no ORDER BY, so rows come back in database order.
        String orderBy = "";
        if (pagination != null) {
            orderBy = buildOrderByClause(pagination);
        }
        List<Deployment> deployments = new ArrayList<Deployment>();
        log.finest(new StringBuilder("Retrieving deployments for sort specify [").append(orderBy).append("]...").toString());
        EntityManager connection = null;
        try {
            connection = acquire();

            // For example, a non-admin user sorting by NAME builds DEPLOYMENT_SELECT, then the
            // project filter, then " ORDER BY a.name " followed by the order text.
            Query query = connection.createQuery(new StringBuilder(DEPLOYMENT_SELECT).append(userFilter).append(orderBy).toString());
            if (pagination != null) {
                // The range is set only when paging is enabled; otherwise all rows come back, but
                // the total is still filled in.
                setRange(query, pagination);
            }

            populateUserFilter(user, query);

            List<?> results = query.getResultList();
            for (Object object : results) {
                DeploymentEntity entity = (DeploymentEntity) object;
                // Listing pages are converted without definitions to keep each row light.
                Deployment loadedDeployment = convertToPojo(entity, false);
                deployments.add(loadedDeployment);
            }

            if (pagination != null) {

                // The total uses the same user filter without the range, so callers can count
                // pages. For example, start 20 and count 10 over 57 matches return 10 rows and a
                // total of 57. A count above Integer.MAX_VALUE would make parseInt throw
                // NumberFormatException.
                Long total = getTotalAvailable(user, userFilter, connection);
                pagination.setTotal(Integer.parseInt(total.toString()));
            }

            log.finest(new StringBuilder("Found ").append(deployments.size()).append(" known deployments with specify sort.").toString());
            return deployments;
        } catch (Exception e) {
            logError(e);
            throw getException(e);
        } finally {
            release(connection);
        }
    }

    /**
     * Runs on the caller's open connection with the same filter text and the same binding as the
     * listing query, but with no ordering or range.
     */
    private Long getTotalAvailable(User user, String userFilter, EntityManager connection) {
        Query query = connection.createQuery(new StringBuilder(COUNT_SELECT).append(userFilter).toString());
        populateUserFilter(user, query);
        return (Long) query.getSingleResult();
    }

    /**
     * Counts every deployment without any user visibility rule, and opens and releases its own
     * connection.
     */
    public int getTotalNumDeployments() {
        EntityManager connection = null;
        try {
            connection = acquire();

            Query query = connection.createQuery(COUNT_SELECT);

            Long total = (Long) query.getSingleResult();

            return Integer.parseInt(total.toString());
        } finally {
            release(connection);
        }
    }

    /**
     * When paging is disabled, the query keeps its full result.
     */
    private void setRange(Query query, Pagination page) {
        if (page.isEnabled()) {
            query.setFirstResult(page.getStart());
            query.setMaxResults(page.getCount());
        }
    }

    /**
     * Maps the pagination sort key to JPQL, with the order text appended after the column. For
     * example, NAME with order "DESC" gives " ORDER BY a.name DESC". getSortBy must return a
     * non-null Attribute: another enum type fails the cast, and null fails the switch.
     */
    protected String buildOrderByClause(Pagination pagination) {
        StringBuilder orderBySql = new StringBuilder();

        Attribute sortColumn = (Attribute) pagination.getSortBy();
        switch (sortColumn) {
            case EXECUTION_DATE:
                orderBySql.append(" ORDER BY a.executionDate ").append(pagination.getOrder());
                break;
            case NAME:
                orderBySql.append(" ORDER BY a.name ").append(pagination.getOrder());
                break;
            // Description sorting adds cloudName as a second key in the same direction, so rows
            // with equal descriptions still come back in a fixed order.
            case DESCRIPTION:
                orderBySql.append(" ORDER BY a.description ").append(pagination.getOrder());
                orderBySql.append(",a.cloudName ").append(pagination.getOrder());
                break;
            case STATE:
                orderBySql.append(" ORDER BY a.state ").append(pagination.getOrder());
                break;

            // Any other attribute falls back to executionDate ordering.
            default:
                orderBySql.append(" ORDER BY a.executionDate ").append(pagination.getOrder());
                break;
        }

        return orderBySql.toString();
    }

    /**
     * Lists the multi-deployments whose creator's username equals ownerId. Each row is converted
     * and cast to MultiDeployment.
     */
    @Override
    public List<MultiDeployment> getMultiDeployments(String ownerId) {
        log.finest(new StringBuilder("Retrieving multi-deployments for owner [").append(ownerId).append("]...").toString());
        EntityManager connection = null;
        try {
            connection = acquire();

            Query query = connection.createQuery("SELECT a FROM MultiDeploymentEntity a WHERE a.creator.username = :ownerID");
            query.setParameter("ownerID", ownerId);

            List<?> results = query.getResultList();
            List<MultiDeployment> deployments = new ArrayList<MultiDeployment>();
            for (Object object : results) {
                deployments.add((MultiDeployment) (Object) convertToPojo((MultiDeploymentEntity) object));
            }

            log.finest(new StringBuilder("Found ").append(deployments.size()).append(" known multi-deployments for owner [").append(ownerId).append("]").toString());
            return deployments;
        } finally {
            release(connection);
        }
    }

    /**
     * Changes the deployment's state through the entity's own execute() inside a transaction. An
     * unknown id returns quietly without the final log line. Failures are logged, passed through
     * getException and thrown.
     */
    @Override
    public void executeDeployment(String id) {
        log.finest(new StringBuilder("Executing deployment [").append(id).append("]...").toString());

        EntityManager connection = null;
        try {
            connection = acquire();
            DeploymentEntity deployment = connection.find(DeploymentEntity.class, id);
            if (deployment == null) {
                return;
            }

            connection.getTransaction().begin();
            deployment.execute();

            connection.getTransaction().commit();

            // Invalidated only after the commit, so later conversions of this deployment reflect
            // its new state.
            invalidateCached(deployment);
        } catch (Exception e) {
            logError(e);
            throw getException(e);
        } finally {

            release(connection);
        }

        log.finest(new StringBuilder("Executed deployment [").append(id).append("]").toString());
    }

    /**
     * Tries the id first and falls back to the cloud id. The fallback goes through
     * getDeploymentByCloudID, so it can delete duplicate rows that have no execution date. A null
     * argument, or one with neither key found, gives null.
     */
    protected Deployment getDeployment(Deployment deployment) {
        if (deployment == null) {
            return null;
        }

        Deployment foundDeployment = null;
        if (deployment.getId() != null) {
            foundDeployment = getDeploymentByID(deployment.getId());
        }
        if (foundDeployment == null && deployment.getCloudId() != null) {
            foundDeployment = getDeploymentByCloudID(deployment.getCloudId());
        }

        return foundDeployment;

    }

    @Override
    public void save(Deployment deployment) {

    }

    /**
     * Copies incoming property data onto the properties of a managed definition. Each incoming
     * property is matched by indexOf, which uses DeploymentPropertyEntity equality. A match gets
     * only the fields that are set on the incoming property, and an unmatched property is merged
     * and appended. All three arguments are checked first, and the connection must be open.
     */
    static void mergeDeploymentProperties(List<DeploymentPropertyEntity> incommingProperties, DeploymentDefinitionEntity managedDefinition, EntityManager connection) {

        if (incommingProperties == null) {
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.null.deployment.properties"));
        }

        if (managedDefinition == null) {
            throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.null.deployment.definition"));
        }

        if (connection == null || !connection.isOpen()) {
            throw new IllegalArgumentException(MESSAGES.getString("em.connection.null.or.inactive", ProductInfo.getInstance().getShortname()));
        }

        for (DeploymentPropertyEntity incomingProperty : incommingProperties) {
            // The flags are Boolean wrappers, and null means the managed value stays unchanged.
            String value = incomingProperty.getValuesString();
            Boolean hidden = incomingProperty.isHidden();
            Boolean modified = incomingProperty.isTouched();
            Boolean required = incomingProperty.isRequired();
            Boolean neededInCloud = incomingProperty.isNeededInCloud();
            Boolean basic = incomingProperty.isBasic();

            DeploymentPropertyEntity managedProperty;
            int index = managedDefinition.getDeploymentProperties().indexOf(incomingProperty);
            if (index >= 0) {
                managedProperty = managedDefinition.getDeploymentProperties().get(index);

                if (basic != null) {
                    managedProperty.setBasic(basic);
                }

                if (value != null) {
                    managedProperty.setValue(value);
                }

                // The value and the touched flag work together. For example, a null value with
                // touched true clears the stored values and then touches the property; a null
                // value with touched false keeps the values and untouches it.
                if (value == null && modified != null && modified) {
                    managedProperty.clearValues();
                }

                if (hidden != null) {
                    managedProperty.setHidden(hidden);
                }

                if (modified != null) {
                    if (modified)
                        managedProperty.touch();
                    else
                        managedProperty.untouch();
                }

                if (required != null) {
                    managedProperty.setRequired(required);
                }
                if (neededInCloud != null) {
                    managedProperty.setNeededInCloud(neededInCloud);
                }
            } else {
                // merge returns the managed copy, and that copy is the one added to the list
                // rather than the detached incoming object.
                incomingProperty = connection.merge(incomingProperty);
                managedDefinition.getDeploymentProperties().add(incomingProperty);
            }

        }

    }

    /**
     * Deletes the deployment and detaches it from its billing account.
     */
    @Override
    public void deleteDeployment(String id) {
        log.finest(new StringBuilder("Deleting deployment [").append(id).append("]...").toString());

        EntityManager connection = null;
        try {
            connection = acquire();
            DeploymentEntity deployment = connection.find(DeploymentEntity.class, id);

            if (deployment == null) {
                return;
            }

            connection.getTransaction().begin();

            AccountEntity account = deployment.getAccount();
            if (account != null) {
                // The account drops the deployment's id inside the same transaction as the
                // removal, so both changes commit or roll back together.
                account.removeDeployment(deployment.getId());
            }
            connection.remove(deployment);
            connection.getTransaction().commit();

            invalidateCached(deployment);
        } catch (Exception e) {
            // Failures are logged, rolled back and rethrown to the caller. An unknown id returns
            // without any log.
            logError(e);
            if (connection != null && connection.getTransaction().isActive()) {
                connection.getTransaction().rollback();
            }
            throw getException(e);
        } finally {
            release(connection);
        }

        log.finest(new StringBuilder("Deleted deployment [").append(id).append("]").toString());
    }

    /**
     * Runs persist on the found entity inside a transaction and then invalidates the converter's
     * copy. An unknown id returns quietly, and failures are only logged, so no exception reaches
     * the caller.
     */
    @Override
    public void banDeployment(String id) {
        log.finest(new StringBuilder("Banning deployment [").append(id).append("]...").toString());

        EntityManager connection = null;
        try {
            connection = acquire();
            DeploymentEntity deployment = connection.find(DeploymentEntity.class, id);

            if (deployment == null) {
                return;
            }

            connection.getTransaction().begin();

            connection.persist(deployment);
            connection.getTransaction().commit();

            invalidateCached(deployment);
        } catch (Exception e) {
            logError(e);
            return;
        } finally {
            release(connection);
        }

        log.finest(new StringBuilder("Banned deployment [").append(id).append("]").toString());

    }

    /**
     * Converts a backup with a fresh converter built with null for each call. The virtual server
     * relation is read first, while the connection taken by getBackupByID is still open.
     */
    private Backup load(BackupEntity entity) {
        if (entity == null) {
            return null;
        }

        EntityToBackupConverter converter = new EntityToBackupConverter(null);

        entity.getVirtualServer();

        return converter.convert(entity);
    }

    /**
     * Primary-key lookup of a backup. A null id or an unknown id gives null, and the conversion
     * runs before the connection is released.
     */
    @Override
    public Backup getBackupByID(String id) {
        log.finest(new StringBuilder("Retrieving backup [").append(id).append("]...").toString());

        if (id == null) {
            log.finest(new StringBuilder("backup id [").append(id).append("] is null.").toString());
            return null;
        }
        EntityManager connection = null;

        try {
            connection = acquire();
            BackupEntity backup = connection.find(BackupEntity.class, id);
            if (backup == null) {
                log.finest(new StringBuilder("Backup [").append(id).append("] does not exist.").toString());
                return null;
            }
            log.finest(new StringBuilder("Found backup [").append(id).append("]").toString());
            return load(backup);
        } finally {
            release(connection);
        }
    }

    /**
     * Describes the store by the description of the database it uses.
     */
    @Override
    public String toString() {
        return new StringBuilder("Deployment Store on ").append(Database.getDescription()).toString();
    }

    /**
     * A null user or a domain admin sees every deployment, so the filter is only a space. Any
     * other user gets the project membership filter. This condition must stay identical to the one
     * in populateUserFilter.
     */
    private String getUserFilter(User user) {
        String userFilter = EMPTY_STRING;
        if (user != null && !user.isDomainAdmin()) {
            userFilter = USER_PROJECTS_FILTER;
        }
        return userFilter;
    }

    /**
     * Binds the username and the public project name only in the case where getUserFilter put
     * their placeholders into the text.
     */
    private void populateUserFilter(User user, Query query) {
        if (user != null && !user.isDomainAdmin()) {
            query.setParameter("USERNAME", user.getUsername());
            query.setParameter("PUBLIC", ProjectServices.PUBLIC_PROJECT_NAME);
        }
    }

    /**
     * Tells the deployment converter to invalidate what it holds for this entity.
     */
    private void invalidateCached(DeploymentEntity deployment) {
        entityToDeploymentConverter.invalidate(deployment);
    }

    /**
     * Finds a virtual server by cloud id. A null id or no match gives null.
     */
    @Override
    public VirtualServer getVirtualServerByCloudID(String cloudId) {
        log.finest(new StringBuilder("Retrieving virtual server with Cloud ID [").append(cloudId).append("]...").toString());
        if (cloudId == null) {
            log.finest(new StringBuilder("Virtual server with Cloud ID [").append(cloudId).append("] does not exist.").toString());
            return null;
        }

        EntityManager connection = null;
        try {
            connection = acquire();
            Query query = connection.createQuery("SELECT a FROM VirtualServerEntity a WHERE a.cloudId = :cloudId");
            query.setParameter("cloudId", cloudId);
            log.finest(new StringBuilder("Found virtual server with Cloud ID [").append(cloudId).append("]").toString());
            // More than one match makes getSingleResult throw NonUniqueResultException, which the
            // general handler below logs and rethrows.
            return convertToPojo((VirtualServerEntity) query.getSingleResult());
        } catch (NoResultException e) {
            log.finest(new StringBuilder("Virtual server with Cloud ID [").append(cloudId).append("] does not exist.").toString());
            return null;
        } catch (Exception e) {
            logError(e);
            throw getException(e);
        } finally {
            release(connection);
        }

    }

    /**
     * Returns null for a null entity; otherwise the shared virtual server converter does the work.
     */
    private VirtualServer convertToPojo(VirtualServerEntity vsEntity) {
        if (vsEntity == null) {
            return null;
        }

        return entityToVirtualServerConverter.convert(vsEntity);

    }

    @Override
    public boolean updateVirtualServer(VirtualServer vs) {
        return true;
    }

    /**
     * Finds storage by cloud id. Unlike the virtual server lookup, every failure is logged and
     * turned into null, so a caller cannot tell an error from a missing row.
     */
    @Override
    public Storage getStorageByCloudID(String cloudId) {
        log.finest(new StringBuilder("Retrieving storage with Cloud ID [").append(cloudId).append("]...").toString());
        if (cloudId == null) {
            log.finest(new StringBuilder("Storage with Cloud ID [").append(cloudId).append("] does not exist.").toString());
            return null;
        }
        EntityManager connection = null;
        try {
            connection = acquire();
            Query query = connection.createQuery("SELECT a FROM StorageEntity a WHERE a.cloudId = :cloudId");
            query.setParameter("cloudId", cloudId);
            log.finest(new StringBuilder("Found storage with Cloud ID [").append(cloudId).append("]").toString());
            // No match and several matches both give null.
            return convertToPojo((StorageEntity) query.getSingleResult());
        } catch (NoResultException e) {
            log.finest(new StringBuilder("Storage with Cloud ID [").append(cloudId).append("] does not exist.").toString());
            return null;
        } catch (Exception e) {
            logError(e);
            return null;
        } finally {
            release(connection);
        }

    }

    /**
     * Returns null for a null entity; otherwise the shared storage converter does the work.
     */
    private Storage convertToPojo(StorageEntity storageEntity) {
        if (storageEntity == null) {
            return null;
        }

        return entityToStorageConverter.convert(storageEntity);

    }

    @Override
    public boolean updateStorage(Storage storage) {
        return true;
    }

    /**
     * Tells the storage converter to invalidate what it holds for this entity.
     */
    private void invalidateCached(StorageEntity storageEntity) {
        entityToStorageConverter.invalidate(storageEntity);
    }

    /**
     * Tells the backup converter field to invalidate what it holds for this entity.
     */
    private void invalidateCached(BackupEntity backupEntity) {
        entityToBackupConverter.invalidate(backupEntity);
    }

    /**
     * Deletes the storage row found by the resource's id. An unknown id gives false, and any
     * failure is logged and gives false. true is returned only after the commit and the cache
     * invalidation.
     */
    @Override
    public boolean deleteStorage(Storage storage) {
        String name = storage.getName();
        log.finest(new StringBuilder("Deleting storage [").append(name).append("]...").toString());

        EntityManager connection = null;
        try {
            connection = acquire();
            StorageEntity storageEntity = connection.find(StorageEntity.class, storage.getId());
            if (storageEntity == null) {
                return false;
            }

            connection.getTransaction().begin();
            VirtualServerEntity vse = storageEntity.getVirtualServer();
            // The owning virtual server drops the storage from its collection before removal,
            // inside the same transaction.
            if (vse != null) {
                vse.removeStorageEntity(storageEntity);
            }
            connection.remove(storageEntity);
            connection.getTransaction().commit();
            invalidateCached(storageEntity);

        } catch (Exception e) {
            logError(e);
            return false;
        } finally {
            release(connection);
        }

        log.finest(new StringBuilder("Deleted storage [").append(name).append("]").toString());
        return true;
    }

    /**
     * Deletes the backup row found by the resource's id. It returns false for an unknown id or a
     * logged failure, and true only after a successful commit.
     */
    @Override
    public boolean deleteBackup(Backup backup) {
        String name = backup.getName();
        log.finest(new StringBuilder("Deleting backup [").append(name).append("]...").toString());

        EntityManager connection = null;
        try {
            connection = acquire();
            BackupEntity backupEntity = connection.find(BackupEntity.class, backup.getId());
            if (backupEntity == null) {
                return false;
            }

            connection.getTransaction().begin();
            //detach the backup from the virtual server
            VirtualServerEntity vse = backupEntity.getVirtualServer();
            if (vse != null) {
                vse.removeBackupEntity(backupEntity);
            }
            connection.remove(backupEntity);
            connection.getTransaction().commit();
            invalidateCached(backupEntity);

        } catch (Exception e) {
            logError(e);
            return false;
        } finally {
            release(connection);
        }

        log.finest(new StringBuilder("Deleted backup [").append(name).append("]").toString());
        return true;
    }

    @Override
    public boolean deleteSnapshot(Snapshot snapshot) {
        return false;
    }

    @Override
    public Snapshot getSnapshotByID(String snapshotId) {
        return null;
    }

    @Override
    public boolean updateSnapshot(Snapshot snapshot) {
        return false;
    }

    @Override
    public void mergeDeploymentProperties(Deployment deployment) {
        throw new UnsupportedOperationException();
    }

    /**
     * Same lookup as getDeploymentByID, but converted without the definition.
     */
    @Override
    public Deployment getDeploymentWithoutDefinition(String id) {
        log.finest(new StringBuilder("Retrieving deployment [").append(id).append("] without its definition...").toString());

        if (id == null) {
            log.finest(new StringBuilder("Deployment [").append(id).append("] does not exist.").toString());
            return null;
        }
        EntityManager connection = null;
        try {
            connection = acquire();
            DeploymentEntity deployment = connection.find(DeploymentEntity.class, id);
            if (deployment == null) {
                log.finest(new StringBuilder("Deployment [").append(id).append("] does not exist.").toString());
                return null;
            }
            log.finest(new StringBuilder("Found deployment [").append(id).append("]").toString());
            return convertToPojo(deployment, false);
        } finally {
            release(connection);
        }

    }

    @Override
    public List<VirtualServer> getVirtualServers() {
        return null;
    }

    @Override
    public Deployment getDeploymentByCloudID(String externalId, boolean withDefinition) {
        return null;
    }

    @Override
    public Deployment getDeploymentByVirtualServerID(String id, boolean loadDefinition) {
        return null;
    }

    /**
     * Primary-key lookup of a virtual server. A null id or an unknown id gives null.
     */
    @Override
    public VirtualServer getVirtualServerByID(String id) {
        log.finest(new StringBuilder("Retrieving Virtual Server [").append(id).append("]...").toString());
        if (id == null) {
            log.finest(new StringBuilder("Virtual Server [").append(id).append("] does not exist.").toString());
            return null;
        }
        EntityManager connection = null;
        try {
            connection = acquire();
            VirtualServerEntity virtualServer = connection.find(VirtualServerEntity.class, id);
            if (virtualServer == null) {
                log.finest(new StringBuilder("Virtual Server  [").append(id).append("] does not exist.").toString());
                return null;
            }
            log.finest(new StringBuilder("Found Virtual Server  [").append(id).append("]").toString());
            return convertToPojo(virtualServer);
        } finally {
            release(connection);
        }
    }

    @Override
    public Deployment getDeploymentByOriginalCloudID(String externalId) {
        return null;
    }

    @Override
    public boolean updateBackup(Backup backup) {
        return false;
    }

    /**
     * Builds equality conditions from the pagination filters, named FILTER0, FILTER1 and so on.
     * For example, {STATE="!FAILED", NAME="*", OWNER="bob"} gives " a.state <> :FILTER0 and
     * a.owner = :FILTER1 ". The column is the filter key's enum name in lower case.
     */
    private String buildFilteredByClause(Pagination pagination) {
        String filterSql = "";
        int index = 0;

        Map<Enum<? extends Enum<?>>, String> filters = pagination.getFilters();
        for (Entry<Enum<? extends Enum<?>>, String> filter : filters.entrySet()) {
            // "*" matches any value, so it adds no condition and uses no parameter number.
            if (filter.getValue().equals("*")) {
                continue;
            } else {
                // The counter advances only for entries that are not wildcards, and
                // populateFilteredByParameters must number them the same way.
                String parameter = "FILTER" + index;
                index++;
                if ("".equals(filterSql)) {
                    // A leading "!" turns the condition into not-equal. The first condition has no
                    // "and" in front of it.
                    if (filter.getValue().startsWith("!")) {
                        filterSql = new StringBuilder(" a.").append(filter.getKey().name().toLowerCase()).append(" <> :")
                                .append(parameter)
                                .append(" ").toString();
                    } else {
                        filterSql = new StringBuilder("a.").append(filter.getKey().name().toLowerCase()).append(" = :")
                                .append(parameter)
                                .append(" ").toString();
                    }
                } else {
                    if (filter.getValue().startsWith("!")) {
                        filterSql = new StringBuilder(filterSql).append(" and a.").append(filter.getKey().name().toLowerCase()).append(" <> :")
                                .append(parameter)
                                .append(" ").toString();
                    } else {
                        filterSql = new StringBuilder(filterSql).append("and a.").append(filter.getKey().name().toLowerCase()).append(" = :")
                                .append(parameter)
                                .append(" ").toString();
                    }
                }
            }
        }
        return filterSql;
    }

    /**
     * Binds the values for buildFilteredByClause. It relies on getFilters iterating in the same
     * order both times and on skipping "*" the same way. A leading "!" is stripped, so "!FAILED"
     * binds FILTER0 to "FAILED".
     */
    private void populateFilteredByParameters(Pagination pagination, Query query) {
        int index = 0;
        for (Entry<Enum<? extends Enum<?>>, String> filter : pagination.getFilters().entrySet()) {
            String value = filter.getValue();
            if (value.equals("*")) {
                continue;
            }
            query.setParameter("FILTER" + index, value.startsWith("!") ? value.substring(1) : value);
            index++;
        }
    }

    @Override
    public List<Deployment> getDeploymentsHasExpiratedDate(boolean loadDefinition) {
        return new ArrayList<Deployment>();

    }

    @Override
    public void removeRelatedCloudArtifacts(String cloudId) {

    }

    @Override
    public List<Deployment> getAllDeploymentsByCloudId(String cloudid) {
        return null;
    }

    @Override
    public boolean hasDeployingDeployments(User user) {
        return false;
    }

    @Override
    public List<Map<Attribute, Object>> getDeploymentAttributes(Pagination pagination, Attribute[] attributes) {
        return null;
    }

    @Override
    public List<User> getOwnersOfDeployments(User user) {
        return null;
    }

    @Override
    public List<Deployment> getDeploymentsByOwnerID(String ownerID) {
        return null;
    }

    @Override
    public boolean saveExpiredDeployment(Deployment deployment) {
        return false;
    }

    @Override
    public List<Deployment> getSCEDeploymentsByCloudId(String cloudId, boolean loadDefinition) {
        return null;
    }
}
