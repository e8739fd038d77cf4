/*
 * Stores and loads deployments, together with their virtual servers, storage, backups and
 * snapshots, through JPA. Nearly every public method acquires an EntityManager from the base class
 * with acquire(), runs a find, a JPQL query or a short transaction, and hands the manager back
 * with release() in a finally block. Entities become resource objects through converter fields
 * that the methods share, and after a write invalidateCached tells the matching converter to
 * forget the stale entity. List, count and stats queries are built by joining JPQL fragments: the
 * known cloud-group ids, the project-membership filter and the pagination filters and ordering.
 * Their named parameters are then bound by fillParameter and populateUserFilter. save() either
 * persists a new deployment in full or copies the incoming fields one by one onto the managed
 * entity.
 */
package com.ibm.cfs.persistence.stores.jpa.internal;

import com.ibm.cfs.app.services.ProjectServices;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.MultiDeployment;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.Snapshot;
import com.ibm.cfs.core.resources.Stat;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.DeploymentTargetToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.DeploymentToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.SnapshotToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.StorageToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.VirtualServerToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToBackupConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToDeploymentConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToSnapshotConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToStorageConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToUserConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToVirtualServerConverter;
import com.ibm.cfs.persistence.jpa.derby.Database;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.jpa.resources.BackupEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentDefinitionEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentTargetEntity;
import com.ibm.cfs.persistence.jpa.resources.MultiDeploymentEntity;
import com.ibm.cfs.persistence.jpa.resources.SnapshotEntity;
import com.ibm.cfs.persistence.jpa.resources.StorageEntity;
import com.ibm.cfs.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.persistence.jpa.resources.VirtualServerEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.AccountEntity;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

/**
 * Implementation of the DeploymentStore interface, backed by JPA.
 */
public class DeploymentStoreImpl extends AbstractStoreImpl implements DeploymentStore {

	/**
	 * Supplies the localized text for the IllegalArgumentExceptions thrown by the static
	 * mergeDeploymentProperties, which cannot use instance state.
	 */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	// Some common filter strings to be used in multiple queries...
	private static final String DEPLOYMENT_SELECT		= "SELECT a FROM DeploymentEntity a ";
	/**
	 * Has no trailing space, so any filter appended to it sits right after the alias and must
	 * begin with whitespace or a keyword.
	 */
	private static final String COUNT_SELECT 			= "SELECT count(a) FROM DeploymentEntity a";
	/**
	 * Admits a deployment when the user bound to :USERNAME is a member of its project, or when its
	 * project name equals :PUBLIC. populateUserFilter binds both parameters, and only when
	 * getUserFilter has chosen this fragment.
	 */
	private static final String USER_PROJECTS_FILTER	= " ( exists ( SELECT p FROM ProjectEntity p JOIN p.members u WHERE u.username = :USERNAME AND a.project = p.id) OR (a.project.name) = :PUBLIC )";
	
	/**
	 * Holds a single space, not an empty string, so a caller that skips the user restriction still
	 * passes a harmless blank fragment to the filter builders.
	 */
	private static final String EMPTY_STRING	= " ";
	/**
	 * Matches only rows whose discriminator is the plain DeploymentEntity type, which keeps
	 * MultiDeploymentEntity rows out of counts, stats and paged lists.
	 */
	private static final String MULTI_DEPLOYMENTENTITY_FILTER	= " a.DTYPE = 'DeploymentEntity' ";	
	/**
	 * Shared by every deployment conversion in this store. convertToPojo resets its definition and
	 * virtual-server flags before each use, and a flag stays set until the next call changes it.
	 * invalidateCached(DeploymentEntity) tells it to drop references to an entity after a write.
	 */
	private EntityToDeploymentConverter entityToDeploymentConverter = new EntityToDeploymentConverter(false);
	/**
	 * Shared converter for virtual servers. updateVirtualServer also uses it to copy the merged
	 * state back into the caller's object.
	 */
	private EntityToVirtualServerConverter entityToVirtualServerConverter = new EntityToVirtualServerConverter();
	/**
	 * Shared converter for storage. updateStorage writes back through it, and
	 * invalidateCached(StorageEntity) clears it.
	 */
	private EntityToStorageConverter entityToStorageConverter = new EntityToStorageConverter();
	/**
	 * Only invalidateCached(BackupEntity) uses this instance, because load(BackupEntity) builds a
	 * fresh converter for each call.
	 */
	private EntityToBackupConverter entityToBackupConverter = new EntityToBackupConverter();
	/**
	 * Used by updateSnapshot to write back and by invalidateCached(SnapshotEntity).
	 * load(SnapshotEntity) builds its own converter instead.
	 */
	private EntityToSnapshotConverter entityToSnapshotConverter = new EntityToSnapshotConverter();
	
    /**
     * Constructor
     *
     */
    public DeploymentStoreImpl(){
    }
	
	/**
	 * Constructor
	 * 
	 * @param databasePath The path to the database that should be connected to.
	 */
	public DeploymentStoreImpl(String databasePath) {
		// The base class takes the database path, and acquire() later draws its connections from
		// it.
		super(databasePath);
	}
	
	/**
	 * Converts a DeploymentEntity to a Deployment.
	 * 
	 * @param object the DeploymentEntity to convert.
	 * 
	 * @return The converted Deployment.
	 */
	private Deployment convertToPojo(DeploymentEntity object){
		// Full conversion: the deployment definition and the virtual-server relation are both
		// loaded.
		return convertToPojo(object, true, true);
	}
	
	/**
	 * Loads the definition only when asked, and never loads the virtual-server relation.
	 */
	private Deployment convertToPojo(DeploymentEntity object, boolean loadDefinition){
		return convertToPojo(object, loadDefinition, false);
	}

	/**
	 * A null entity gives null, so callers can pass a find() result straight in.
	 */
	private Deployment convertToPojo(DeploymentEntity object, boolean loadDefinition,boolean loadVirtualServerRelation){
		if (object == null){
			return null;
		}
		//denotes whether the Deployment definition should be loaded or not.
		entityToDeploymentConverter.setLoadDefinition(loadDefinition);
		// Both flags live on the shared converter rather than on the call, so they must be set
		// right before convert for this conversion to get the intended depth.
		entityToDeploymentConverter.setLoadVirtualServerRelation(loadVirtualServerRelation);
		return entityToDeploymentConverter.convert(object);
	}

	/**
	 * A null id returns null without opening a connection. Otherwise the deployment is looked up
	 * by primary key and fully converted.
	 */
	@Override
	public Deployment getDeploymentByID(String id) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving deployment [" + id + "]...");
		}
		if(id == null){
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Deployment ["+id+"] does not exist.");
			}
			return null;
		}
		EntityManager connection = null;
		Deployment dep = null;
		try {
			connection = acquire();
			DeploymentEntity entity = connection.find(DeploymentEntity.class, id);
			if (entity == null) {
				if (log.isLoggable(Level.FINEST)) {
					log.finest("Deployment ["+id+"] does not exist.");
				}
				return null;
			}
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Found deployment ["+id+"]");
			}
			// Conversion runs before release in the finally block, so lazy relations are read
			// while the EntityManager is still open.
			dep = convertToPojo(entity);
		} finally {
			release(connection);
		}

		return dep;
	}
	
	/**
	 * Works like getDeploymentByID, but skips the deployment definition and still loads the
	 * virtual servers. getDeployment uses it for save's existence check.
	 */
	public Deployment getDeploymentWithoutDefinition(String id) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving deployment [" + id + "] without its definition...");
		}
		if(id == null){
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Deployment ["+id+"] does not exist.");
			}
			return null;
		}
		EntityManager connection = null;
		Deployment dep = null;
		try {
			connection = acquire();
			DeploymentEntity entity = connection.find(DeploymentEntity.class, id);
			if (entity == null) {
				if (log.isLoggable(Level.FINEST)) {
					log.finest("Deployment ["+id+"] does not exist.");
				}
				return null;
			}
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Found deployment ["+id+"]");
			}
			// Definition skipped (false) and virtual-server relation loaded (true).
			dep = convertToPojo(entity, false, true);
		} finally {
			release(connection);
		}

		return dep;
	}
	
	/**
	 * Delegates with withDefinition set to true.
	 */
	@Override
	public Deployment getDeploymentByCloudID(String externalId) {
		return getDeploymentByCloudID(externalId, true);
	}
	
	/**
	 * Several rows may share a cloud id. In that case the first one that has an execution date is
	 * returned. If none has been executed the result stays null, even though rows exist.
	 */
	@Override
	public Deployment getDeploymentByCloudID(String externalId, boolean withDefinition) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving deployment with Cloud ID [" + externalId + "]...");
		}
		if(externalId == null){
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Deployment with Cloud ID ["+externalId+"] does not exist.");
			}
			return null;
		}
		Deployment deployment = null;

		EntityManager connection = null;
		try {
			connection = acquire();
			Query query = connection.createQuery(DEPLOYMENT_SELECT+" WHERE a.cloudId = :cloudId");
			query.setParameter("cloudId", externalId); //$NON-NLS-1$
			List<?> resultsList = query.getResultList();
			if (resultsList.isEmpty()) {
				if (log.isLoggable(Level.FINEST)) {
					log.finest("Cloud with Cloud ID ["+externalId+"] does not exist.");
				}
				return null;
			} else if (resultsList.size() > 1) {
				// the executed deployment should be selected.
				for (Object deploymentObj : resultsList) {
					DeploymentEntity d2 =(DeploymentEntity)deploymentObj;
					if (d2.getExecutionDate()!=null){
						deployment = convertToPojo(d2, withDefinition, true);
						break;
					}
				}
			} else {
				// The list had exactly one element. getSingleResult runs the query again and
				// returns that one entity.
				deployment = convertToPojo((DeploymentEntity) query.getSingleResult(), withDefinition, true);
			}
		} 
		catch (NoResultException e) {
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Deployment with Cloud ID ["+externalId+"] does not exist.");
			}
			return null;
		}
		catch (Exception e) {
			logError(e);
			throw getException(e);
		}
		finally {
			release(connection);
		}
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Found deployment with Cloud ID ["+externalId+"]");
		}
		return deployment;
	}
	
	/**
	 * Looks a deployment up by cloud id and, when duplicates exist, deletes every duplicate that
	 * has no execution date while scanning. The result is the last executed row met in result
	 * order, or null if none was executed. Example: A (no date) and B (executed) leads to A being
	 * removed and B being returned.
	 */
	private Deployment getDeploymentByCloudIDWithRemoveDuplicateDeployment(String externalId, boolean withDefinition) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving deployment with Cloud ID [" + externalId + "]...");
		}
		if(externalId == null){
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Deployment with Cloud ID ["+externalId+"] does not exist.");
			}
			return null;
		}
		Deployment deployment = null;

		EntityManager connection = null;
		try {
			connection = acquire();
			Query query = connection.createQuery(DEPLOYMENT_SELECT+" WHERE a.cloudId = :cloudId");
			query.setParameter("cloudId", externalId); //$NON-NLS-1$
			List<?> resultsList = query.getResultList();
			if (resultsList.isEmpty()) {
				if (log.isLoggable(Level.FINEST)) {
					log.finest("Cloud with Cloud ID ["+externalId+"] does not exist.");
				}
				return null;
			} else if (resultsList.size() > 1) {
				for (Object deploymentObj : resultsList) {
					DeploymentEntity d2 =(DeploymentEntity)deploymentObj;
					if (d2.getExecutionDate() == null) { //if the duplicated deployment state is new, remove the duplicated deployment
						// Each removal commits in its own transaction, so removals that already
						// committed stay done even if a later one fails and the method throws.
						connection.getTransaction().begin();
						// Remove the duplicated deployment
						connection.remove(d2);
						connection.getTransaction().commit();
					} else { //else return the executed deployment
						deployment = convertToPojo(d2, withDefinition, true);
					}
				}
			} else {
				deployment = convertToPojo((DeploymentEntity) query.getSingleResult(), withDefinition, true);
			}
		} 
		catch (NoResultException e) {
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Deployment with Cloud ID ["+externalId+"] does not exist.");
			}
			return null;
		}
		catch (Exception e) {
			logError(e);
			throw getException(e);
		}
		finally {
			release(connection);
		}
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Found deployment with Cloud ID ["+externalId+"]");
		}
		return deployment;
	}
	
	/**
	 * Returns every single deployment whose cloud-group id appears in the current cloud-group
	 * table. Definitions are not loaded. If the table is empty, getAllCloudId gives null and the
	 * result is an empty list.
	 */
	public List<Deployment> getDeployments() {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving all deployments ...");
		}
		
		//Deployment's cloudgroupid attribute should exist in cloudGroups map
		String ids = getAllCloudId();
		if (ids == null){
			return new ArrayList<Deployment>();
		}
		
		// Example: ids "'g1','g2'" give " where a.<CLOUDGROUPID> in ( 'g1','g2' ) ", where the
		// attribute's string form is used as the entity field name.
		String filter = " where a." + Deployment.Attribute.CLOUDGROUPID + " in ( " + ids + " ) ";
		
		EntityManager connection = null;

		try {
			connection = acquire();
			Query query = connection.createQuery(DEPLOYMENT_SELECT + filter);
			List<?> results = query.getResultList();
			List<Deployment> deployments = new ArrayList<Deployment>();
			for (Object deployment : results) {
				// A query on DeploymentEntity also returns its MultiDeploymentEntity subclass
				// rows, so they are skipped here to keep the list to single deployments.
				if (deployment instanceof MultiDeploymentEntity){
					continue;
				}
				Deployment loadedDeployment = convertToPojo((DeploymentEntity)deployment,false);
				deployments.add(loadedDeployment);
			}
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Found " + deployments.size() + " known deployments " + "]");
			}
			return deployments;
		} 
		finally {
			release(connection);
		}		
	}	
	
	
	/**
	 * Unlike the no-argument overload, this one applies no cloud-group restriction: every single
	 * deployment is returned, with the definition loaded on request.
	 */
	public List<Deployment> getDeployments(boolean loadDefinition) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving all deployments ...");
		}
	
		EntityManager connection = null;
		try {
			connection = acquire();
			Query query = connection.createQuery(DEPLOYMENT_SELECT);
			List<?> results = query.getResultList();
			List<Deployment> deployments = new ArrayList<Deployment>();
			for (Object deployment : results) {
				if (deployment instanceof MultiDeploymentEntity){
					continue;
				}
				Deployment loadedDeployment = convertToPojo((DeploymentEntity)deployment, loadDefinition);
				deployments.add(loadedDeployment);
			}
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Found " + deployments.size() + " known deployments " + "]");
			}
			return deployments;
		} 
		finally {
			release(connection);
		}		
	}

	/**
	 * Same as the overload above, except that the virtual-server relation is also chosen by the
	 * caller.
	 */
	public List<Deployment> getDeployments(boolean loadDefinition, boolean loadVirtualServerRelation) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving all deployments ...");
		}
	
		EntityManager connection = null;
		try {
			connection = acquire();
			Query query = connection.createQuery(DEPLOYMENT_SELECT);
			List<?> results = query.getResultList();
			List<Deployment> deployments = new ArrayList<Deployment>();
			for (Object deployment : results) {
				if (deployment instanceof MultiDeploymentEntity){
					continue;
				}
				Deployment loadedDeployment = convertToPojo((DeploymentEntity)deployment, loadDefinition,loadVirtualServerRelation);
				deployments.add(loadedDeployment);
			}
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Found " + deployments.size() + " known deployments " + "]");
			}
			return deployments;
		} 
		finally {
			release(connection);
		}		
	}

	/**
	 * Passing a null user means no project-membership restriction is applied.
	 */
	public List<Stat> getDeploymentsStats(Deployment.Attribute groupByColumn) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving Summary Deployment Information for all known deployments.");
		}
		return getDeploymentsStats(null,groupByColumn);
	}
	
	/**
	 * Delegates with no pagination, so only the known-cloud-group restriction applies.
	 */
	public List<Stat> getDeploymentsStats(User user, Deployment.Attribute groupByColumn) {
		return getDeploymentsStats(user,groupByColumn,null);
	}
	
	/**
	 * Counts deployments per distinct value of groupByColumn, one Stat per value. Multi-deployment
	 * rows are left out, and users who are not domain admins only see their projects and the
	 * public one.
	 */
	@Override
	public List<Stat> getDeploymentsStats(User user, Deployment.Attribute groupByColumn,Pagination pagination) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving Summary Deployment Information for all known deployments.");
		}
		
		String architectureFilter = "";
		if (pagination!=null){
			architectureFilter = buildFilteredByClause(pagination);
			// A null filter means a "*" cloud-group filter was requested but no cloud groups
			// exist, so nothing can match.
			if (architectureFilter == null){
				return new ArrayList<Stat>();
			}
		}
		
		//Deployment's cloudgroupid attribute should exist in cloudGroups map
		String ids = getAllCloudId();
		if (ids == null){
			return new ArrayList<Stat>();
		}
		// The known-cloud-group restriction applies only when pagination supplied no filter. Any
		// non-empty pagination filter takes its place instead.
		if (architectureFilter.equals("")){
			architectureFilter = " a." + Deployment.Attribute.CLOUDGROUPID + " in ( " + ids + " ) ";
		}
		
		String userFilter = getUserFilter(user);
		// The pagination or cloud-group condition, the user filter and the single-deployment
		// discriminator filter are joined by addFilter into one WHERE fragment.
		StringBuffer filter = addFilter(architectureFilter);
		filter = addFilter(filter, userFilter);
		filter = addFilter(filter,MULTI_DEPLOYMENTENTITY_FILTER);
			
		EntityManager connection = null;
		try {
			connection = acquire();
 			// groupByColumn's string form appears in both the select list and the GROUP BY, so
 			// each result row is [value, count].
 			Query query = connection.createQuery("SELECT a."+groupByColumn+", COUNT(a.id)" + " FROM DeploymentEntity a " + filter.toString()+
			    	"GROUP BY a." +groupByColumn);

 			// Parameters can only be bound after the query exists, because their names come from
 			// buildFilteredByClause.
 			if (pagination!= null)
 				fillParameter(pagination,query);
 			populateUserFilter(user,query);
 			
			List<?> results = query.getResultList();
			List<Stat> stats = new ArrayList<Stat>();

			Iterator<?> it = results.iterator();
			while (it.hasNext()) {
				// The count goes through its string form, so Integer.parseInt accepts whatever
				// numeric type the provider returns. Example: a row ["RUNNING", 4] gives
				// Stat("RUNNING", 4).
				Object[] column = (Object[]) it.next();
				String value = column[0].toString();
				int count = Integer.parseInt(column[1].toString());
				Stat stat = new Stat(value, count);
				stats.add(stat);
			}

			if (log.isLoggable(Level.FINEST)) {
				log.finest("Found " + results.size() + " unique states for deployments.");
			}

			return stats;
		} 
		finally {
			release(connection);
		}
	}
	
	
	/**
	 * A null pagination falls back to the no-argument list, which is restricted only by cloud
	 * group. Any other value takes the paged path with no user restriction.
	 */
	public List<Deployment> getDeployments(Pagination pagination) {			
		if (pagination == null){
			return getDeployments();
		}
		return getDeployments(null,pagination);
	}	
	
	/**
	 * Returns deployments that are not in state NEW and are not multi-deployments, limited to the
	 * user's projects and the public one unless the user is null or a domain admin. A pagination
	 * object adds filters, ordering and a row range, and receives the total match count.
	 */
	public List<Deployment> getDeployments(User user, Pagination pagination) {
		String userFilter = getUserFilter(user);
		String statusFilter = " a.state <> '" + Deployment.State.NEW.name() + "' ";
		StringBuffer filter = addFilter(statusFilter);
		filter = addFilter(filter, userFilter);
		filter = addFilter(filter, MULTI_DEPLOYMENTENTITY_FILTER);

		String orderBy = "";
		String architectureFilter = "";
		if (pagination != null){
			orderBy = buildOrderByClause(pagination);
			architectureFilter = buildFilteredByClause(pagination);
			// A null filter means a "*" cloud-group filter with no cloud groups, so the result is
			// empty.
			if (architectureFilter == null){
				return new ArrayList<Deployment>();
			}
			addFilter(filter, architectureFilter);

		}
		List<Deployment> deployments = new ArrayList<Deployment>();
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving deployments for sort specify [" + orderBy + "]...");
		}
		EntityManager connection = null;

		try {
			connection = acquire();
			Query query = connection.createQuery(DEPLOYMENT_SELECT + filter.toString()+ orderBy);
			if (pagination!= null){
				fillParameter(pagination,query);
				// The range is applied only after all parameters are bound, and it limits just
				// this page query.
				setRange(query, pagination);
			}
			// Binds :USERNAME and :PUBLIC only when getUserFilter put them into the filter, using
			// the same user.
			populateUserFilter(user, query);
			List<?> results = query.getResultList();
			for (Object o : results) {
				DeploymentEntity deployment = (DeploymentEntity) o;
				Deployment loadedDeployment = convertToPojo(deployment,false);
				deployments.add(loadedDeployment);
			}
		    if (pagination != null){
		    	 // The total runs the same filter without a row range, so pagination reports every
		    	 // match and not just the size of this page.
		    	 Long total = getTotalAvailable(user,filter.toString(),connection,pagination);
		    	 pagination.setTotal(Integer.parseInt(total.toString()));
		    }
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Found " + deployments.size() + " known deployments with specify sort.");
			}
		}catch (Exception e){
			logError(e);
			throw getException(e);
		}
		finally {
			release(connection);
		}
		return deployments;
	}
	
	/**
	 * Turns each pagination filter entry into one JPQL condition and joins them with AND. "*" on
	 * CLOUDGROUPID becomes an IN list of known cloud groups, and "*" on any other key adds
	 * nothing. An empty value becomes IS NULL. A value starting with "!" becomes <> :param, and
	 * any other value becomes = :param. Returns null when "*" needs cloud groups and none exist,
	 * and "" when there are no conditions.
	 */
	private String buildFilteredByClause(Pagination pagination) {
		String filterSql = "";
		Map<Enum<? extends Enum<?>>, String> filters = pagination.getFilters();
		for (Map.Entry<Enum<? extends Enum<?>>, String> filter : filters.entrySet()) {
			if (filter.getValue().equals("*")){
				if (filter.getKey().equals(Deployment.Attribute.CLOUDGROUPID)){
					String idStr = getAllCloudId();
					// Callers treat this null as "no rows can match" and return an empty result.
					if (idStr == null) return null;
					if ("".equals(filterSql)){
						filterSql = " a." + filter.getKey().toString() + " IN ( " + idStr + " ) ";
					}else{
						filterSql = new StringBuilder(filterSql + " AND " + "a." + filter.getKey().toString()+ " IN ( " + idStr + " ) ").toString();
					}
				}
			
			}else if (filter.getValue().equals("")){
					if ("".equals(filterSql)){
					    // Empty text means "value is missing": e.g. key DESCRIPTION with value ""
					    // gives " a.DESCRIPTION IS NULL " (attribute string form shown as
					    // written).
					    filterSql = " a." + filter.getKey().toString() + " IS NULL ";
					}else{
					    filterSql = new StringBuilder(filterSql + " AND " + "a." + filter.getKey().toString()+ " IS NULL ").toString();
				    }
			}else{
				    // The parameter name is the key's string form with dots removed, e.g.
				    // "project.name" gives :projectname. fillParameter strips dots the same way,
				    // so the two must stay in step.
				    String str = filter.getKey().toString();
                    str = str.replace(".", "");
					if ("".equals(filterSql)){
						// Only the operator changes here. The "!" itself is removed later by
						// fillParameter when the value is bound.
						if (filter.getValue().startsWith("!"))
					        filterSql = " a." + filter.getKey().toString() + " <> :" + str+ " ";
					    else
					        filterSql = " a." + filter.getKey().toString() + " = :" + str+ " ";
					}else{
						if (filter.getValue().startsWith("!"))
					        filterSql = new StringBuilder(filterSql + " AND " + "a." + filter.getKey().toString()+ " <> :" + str+ " ").toString();
					    else
					        filterSql = new StringBuilder(filterSql + " AND " + "a." + filter.getKey().toString()+ " = :" + str + " ").toString();
				    }
			}
		}
		return filterSql;
	}

	/**
	 * Counts matches with the same WHERE fragment on the caller's open connection. The argument
	 * named userFilter carries the whole filter, and the same pagination and user parameters are
	 * bound again.
	 */
	private Long getTotalAvailable(User user, String userFilter, EntityManager connection,Pagination pagination) {
		Query query = connection.createQuery(COUNT_SELECT + userFilter);
		fillParameter(pagination, query);
		populateUserFilter(user, query);
		return (Long) query.getSingleResult();
	}
	
	/**
	 * Counts every single deployment, with multi-deployments excluded and no user or cloud-group
	 * restriction. Integer.parseInt throws if the count is beyond the int range.
	 */
	public int getTotalNumDeployments() {
		EntityManager connection = null;
		try {
			StringBuffer filter = addFilter(MULTI_DEPLOYMENTENTITY_FILTER);
			connection = acquire();
			Query query = connection.createQuery(COUNT_SELECT + filter.toString());
			Long total =(Long) query.getSingleResult(); 
			return Integer.parseInt(total.toString());
		} finally {
			release(connection);
		}
	}

	/**
	 * A disabled pagination leaves the query unbounded. Example: start 20 and count 10 return rows
	 * 21 to 30, while a count of 0 or less sets only the starting row.
	 */
	private void setRange(Query query, Pagination page) {
		if(page.isEnabled()){
			query.setFirstResult(page.getStart());
			if (page.getCount()>0)
			{
				query.setMaxResults(page.getCount());
			}
		}
	}

	/**
	 * Builds the ORDER BY for paged queries. A missing sort column defaults to the execution date
	 * and a missing order to ASC. The order enum's string form is appended directly, so its names
	 * must be valid JPQL direction keywords.
	 */
	protected String buildOrderByClause(Pagination pagination) {
		StringBuilder orderBySql = new StringBuilder();
		// Both casts throw ClassCastException if the pagination carries a sort key or order of
		// another enum type.
		Deployment.Attribute sortColumn = (Deployment.Attribute) pagination.getSortBy();
		Pagination.Order order = (Pagination.Order) pagination.getOrder();

		if(sortColumn == null){
			sortColumn = Deployment.Attribute.EXECUTION_DATE;
		}

		if (order == null){
			order = Pagination.Order.ASC;
		}

		switch (sortColumn) {			   
			case EXECUTION_DATE:			
				orderBySql.append(" ORDER BY a.executionDate ").append(order);
			    break;
			case NAME:			
				orderBySql.append(" ORDER BY a.name ").append(order);
			    break;
			case DESCRIPTION:			
				orderBySql.append(" ORDER BY a.description ").append(order);
				// Description sorts use cloudName as a tie-breaker, in the same direction.
				orderBySql.append(",a.cloudName ").append(order);
			    break;
			case STATE:			
				orderBySql.append(" ORDER BY a.state ").append(order);
			    break;
			case ARCHITECTURE:			
				orderBySql.append(" ORDER BY a.architecture ").append(order);
			    break;
			case PROJECTNAME:			
				orderBySql.append(" ORDER BY a.project.name ").append(order);
			    break;
			case CLOUDGROUPNAME:			
				orderBySql.append(" ORDER BY a.cloudGroup.cloudGroupName ").append(order);
			    break;
			case OWNER:			
				orderBySql.append(" ORDER BY a.creator.username ").append(order);
				break;
			case DOMAINNAME:			
				orderBySql.append(" ORDER BY a.project.domain.name ").append(order);
				break;
			// Any attribute without its own case sorts by execution date, like the default.
			default:
				orderBySql.append(" ORDER BY a.executionDate ").append(order);
				break;
		}
		return orderBySql.toString();
	}

	/**
	 * Returns every single deployment that has an expiration date set. Multi-deployments are
	 * skipped, and the definition is loaded on request.
	 */
	@Override
	public List<Deployment> getDeploymentsHasExpiratedDate(boolean loadDefinition) {
		List<Deployment> deployments = new ArrayList<Deployment>();
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving all deployments which have expiration date...");
		}
		EntityManager connection = null;

		try {
			connection = acquire();
			Query query = connection.createQuery(DEPLOYMENT_SELECT + "WHERE a.expirationDate is not null");
		

			List<?> results = query.getResultList();
			if (results.isEmpty()) {
				return deployments;
			}
			for (Object deployment : results) {
				if (deployment instanceof MultiDeploymentEntity){
					continue;
				}
				Deployment loadedDeployment = convertToPojo((DeploymentEntity)deployment, loadDefinition);
				deployments.add(loadedDeployment);
			}
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Found " + deployments.size() + " known deployments which have expiration date");
			}
			return deployments;
		}catch (Exception e) {
			logError(e);
			throw getException(e);
		}
		finally {
			release(connection);
		}
	}
	
	/**
	 * Selects deployments in the given cloud group whose creator username is not the literal
	 * 'system'. Multi-deployments are skipped.
	 */
	@Override
	public List<Deployment> getSCEDeploymentsByCloudId(String cloudId, boolean loadDefinition) {
		List<Deployment> deployments = new ArrayList<Deployment>();
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving all deployments which were deployed via SCE for the target cloud");
		}
		EntityManager connection = null;

		try {
			connection = acquire();
			Query query = connection.createQuery(DEPLOYMENT_SELECT + "WHERE a.cloudGroup.id = :cloudId " + "and a.creator.username <> 'system'");
			query.setParameter("cloudId",cloudId );
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Found all deployments which were deployed via SCE with Cloud ID ["+cloudId+"]");
			}
			List<?> results = query.getResultList();
			if (results.isEmpty()) {
				return deployments;
			}
			for (Object deployment : results) {
				if (deployment instanceof MultiDeploymentEntity){
					continue;
				}
				Deployment loadedDeployment = convertToPojo((DeploymentEntity)deployment, loadDefinition);
				deployments.add(loadedDeployment);
			}
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Found " + deployments.size() + " known deployments which were deployed via SCE for the target cloud");
			}
			return deployments;
		}catch (Exception e) {
			logError(e);
			throw getException(e);
		}
		finally {
			release(connection);
		}
	}
	
	
	/**
	 * Matches by the creator's username and converts each result fully. The cast relies on the
	 * converter returning a MultiDeployment for a multi entity.
	 */
	@Override
	public List<MultiDeployment> getMultiDeployments(String ownerId) {

		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving multi-deployments for owner ["+ownerId+"]...");
		}
		EntityManager connection = null;

		try {
			connection = acquire();
			Query query = connection.createQuery("SELECT a FROM MultiDeploymentEntity a WHERE a.creator.username = :ownerID");
			query.setParameter("ownerID", ownerId);
			List<?> results = query.getResultList();
			List<MultiDeployment> deployments = new ArrayList<MultiDeployment>();
			for (Object o : results) {
				deployments.add((MultiDeployment) convertToPojo((MultiDeploymentEntity)o));
			}
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Found " + deployments.size() + " known multi-deployments for owner ["+ownerId+"]");
			}
			return deployments;
		}
		finally {
			release(connection);
		}
	}

	/**
	 * An unknown id returns quietly without an error. The entity's own execute() changes it inside
	 * a transaction, and the converter cache entry is dropped after commit.
	 */
	@Override
	public void executeDeployment(String id){
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Executing deployment ["+id+"]...");
		}
		EntityManager connection = null;
		try {
			connection = acquire();
			DeploymentEntity entity = connection.find(
				DeploymentEntity.class, id);
			if (entity == null) {
				return;
			}
			connection.getTransaction().begin();
			entity.execute();
			connection.getTransaction().commit();
			invalidateCached(entity);
		}catch (Exception e) {
			logError(e);
			throw getException(e);
		}
		finally {
			release(connection);
		}
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Executed deployment ["+id+"]");
		}
	}
	
	/**
	 * Finds the stored copy of a deployment: first by id without its definition, then by cloud id.
	 * The cloud-id path deletes unexecuted duplicates as a side effect, and null is returned when
	 * neither lookup matches.
	 */
	protected Deployment getDeployment(Deployment deployment) {
		if (deployment == null) {
			return null;
		}
		Deployment foundDeployment = null;
		if (deployment.getId() != null) {
			foundDeployment = getDeploymentWithoutDefinition(deployment.getId());
		}
		if (foundDeployment == null && deployment.getCloudId() != null) {
			//if duplication exists, remove it.
			foundDeployment = getDeploymentByCloudIDWithRemoveDuplicateDeployment(deployment.getCloudId(), false);
		}
		return foundDeployment;
	}
	
	/**
	 * Deletes the virtual servers the deployment marks for deletion, first recursing into the
	 * children of a multi-deployment. Each server gets its own connection and transaction. A
	 * failure is logged and the loop moves on, so the other servers are still deleted.
	 */
	private void deleteVirtualServers(DeploymentEntity deployment) {
		if (deployment instanceof MultiDeploymentEntity){
			for (DeploymentEntity d : ((MultiDeploymentEntity)deployment).getDeployments()){
				deleteVirtualServers(d);
			}
		}
		for (VirtualServerEntity vs: deployment.getVirtualServersToDelete()){
			EntityManager connection = null;
			try {
				connection = acquire();
				// The reassignment gives a managed copy for this connection, but the for-each
				// keeps iterating the collection it was given at the start.
				deployment = connection.find(DeploymentEntity.class, deployment.getId());

				connection.getTransaction().begin();
				vs = connection.merge(vs);
				String hostname = vs.getHostname();
				// The server is taken out of the deployment's collection before removal, so the
				// committed deployment no longer refers to a deleted row.
				deployment.getVirtualServers().remove(vs);
				connection.remove(vs);
				connection.getTransaction().commit();
				invalidateCached(deployment);
				if (log.isLoggable(Level.FINEST)) {
					log.finest("Deleted VirtualServer[" + hostname + "]");
				}
			}
			catch (Exception e) {
				logError(e);
			}
			finally {
				release(connection);
			}
		}
	}

	/**
	 * Saves a new deployment in full, or updates an existing one found by id or cloud id. In every
	 * case the caller's object is refreshed from the stored entity afterwards.
	 */
	@Override
	public void save(Deployment deployment) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Saving deployment...");
		}
		
		// The connection is acquired before the existence check, so a failure in that check must
		// release it explicitly before rethrowing.
		EntityManager connection = acquire();
		boolean foundDeployment = false;
		String deploymentId = deployment.getId();
		
		Deployment existingDeployment;
		try {
			existingDeployment = getDeployment(deployment);
		} catch (RuntimeException e) {
			release(connection);
			throw e;
		}

		foundDeployment = existingDeployment != null;
		// Not found: the whole object graph is converted and stored in one transaction.
		if (!foundDeployment) {
			//the DeploymentObject does not exist; deep save it.
			try {	
				connection.getTransaction().begin();
				DeploymentEntity entity = new DeploymentToEntityConverter().convert(deployment);
				
				if (entity instanceof MultiDeploymentEntity){
					// Multi-deployments go through merge, which returns a separate managed
					// instance, so the result is reassigned for the conversion below.
					entity = connection.merge(entity);
				}else{
					connection.persist(entity);
				}
			
				connection.getTransaction().commit();
				// Copies the stored state, such as generated identifiers, back into the caller's
				// object.
				new EntityToDeploymentConverter(false).convert(entity, deployment);				
			} catch (Exception e) {
				logError(e);
				throw getException(e);
			}finally {
				release(connection);
			}
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Saved new deployment: "+ deploymentId);
			}
			return;
		}
		
		// The existing id is used from here on, because the match may have come by cloud id while
		// the caller's id was null or different.
		deploymentId = existingDeployment.getId();
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Saving deployment draft ["+deploymentId+"]...");
		}
		DeploymentEntity entity = new DeploymentToEntityConverter().convert(deployment);
		try {	
			//Merge, i.e. update existing object
			if (deployment instanceof MultiDeployment){
		
				connection.getTransaction().begin();
				entity = connection.merge(entity);
		
				deleteVirtualServers(entity);
			
				connection.getTransaction().commit();
				new EntityToDeploymentConverter().convert(entity, deployment);
			
			}else{
			
				// A single deployment is updated field by field on the managed entity. Most null
				// incoming fields mean "leave the stored value unchanged".
				connection.getTransaction().begin();
				DeploymentEntity managedDeployment = connection.find(DeploymentEntity.class, deploymentId);
				if (entity.getDescription() != null)
				{
					managedDeployment.mergeDescription(entity);
				}
				if (entity.getName() != null)
				{
					managedDeployment.mergeName(entity);
				}
				// An UNKNOWN hypervisor, compared ignoring case, never overwrites the stored
				// value.
				if (entity.getHypervisor() != null && !(Deployable.Hypervisor.UNKNOWN.name().equalsIgnoreCase(entity.getHypervisor())))
				{
					managedDeployment.setHypervisor(entity.getHypervisor());
				}
				if (entity.getArchitecture() != null)
				{
					managedDeployment.setArchitecture(entity.getArchitecture());
				}
				if (entity.getDeploymentDefinition()!=null) {
					List<DeploymentPropertyEntity> deploymentProps = entity.getDeploymentDefinition().getDeploymentProperties();
					// reset and add back to attached object 
					if (managedDeployment.getDeploymentDefinition() == null){
						managedDeployment.setDeploymentDefinition(entity.getDeploymentDefinition());
					}
					mergeDeploymentProperties(deploymentProps,managedDeployment.getDeploymentDefinition(),connection);
					if (entity.isDry()!= managedDeployment.isDry()) {
						managedDeployment.setDry(entity.isDry());
					}
					
					// Update the instance count value of deployment definition
					// The default value of instance count in DeploymentEntity is 1
					int instances = entity.getDeploymentDefinition().getInstances();
					// The instance count is copied only when it is not 1. Example: stored 3 and
					// incoming 1 leave 3, and stored 3 and incoming 5 give 5.
					if(instances != 1){
						managedDeployment.getDeploymentDefinition().setInstances(instances);
					}
					DeploymentTargetEntity newTarget = entity.getDeploymentDefinition().getTarget();
					// The target is replaced when none is stored or when the ids differ, compared
					// ignoring case.
					if (newTarget != null 
							&& (managedDeployment.getDeploymentDefinition().getTarget() == null 
							  || !(managedDeployment.getDeploymentDefinition().getTarget().getId().equalsIgnoreCase(newTarget.getId())))) {
						managedDeployment.getDeploymentDefinition().setTarget(newTarget);
					}
				}
				if (entity.getCloudId() != null) {
					managedDeployment.setCloudId(entity.getCloudId());
				}
				// The original cloud id and visibility are copied even when null, unlike most
				// other fields.
				managedDeployment.setOriginalCloudId(entity.getOriginalCloudId());
				managedDeployment.setVisible(entity.getVisible());
				if (entity.getHidden() != null) {
					managedDeployment.setHidden(entity.getHidden());
				}
				if (entity.getDeploymentLogs() != null) {
					managedDeployment.setDeploymentLogs(entity.getDeploymentLogs());
				}
				if (entity.getProject() != null) {
					managedDeployment.setProject(entity.getProject());
				}
				if (entity.getAccount() != null) {
					AccountEntity accountEntity = connection.find(AccountEntity.class, entity.getAccount().getId());
					if (accountEntity == null) {
						throw new DatabaseException(Messages.getInstance(), "exception.database.deployment.account.not.exist",new Object[]{ entity.getAccount().getId()});
					}
					managedDeployment.setAccount(accountEntity);
				}
				if (entity.getTimestamps() != null) {
					managedDeployment.setTimestamps(entity.getTimestamps());
				}
				// The state is never set to NEW, and EXPIRED never overwrites UNKNOWN. Example:
				// stored UNKNOWN with incoming EXPIRED stays UNKNOWN, while stored EXECUTING with
				// incoming EXPIRED becomes EXPIRED.
				if (!entity.getState().equals(Deployment.State.NEW.name()) && 
						!(Deployment.State.EXPIRED.name().equals(entity.getState()) && Deployment.State.UNKNOWN.name().equals(managedDeployment.getState()))) {
					managedDeployment.setState(entity.getState());
				}
				// The pending-deletion list is replaced only when the incoming one is non-empty.
				// An empty list keeps the existing marks.
				if (!entity.getVirtualServersToDelete().isEmpty()) {
					managedDeployment.getVirtualServersToDelete().clear();
					managedDeployment.getVirtualServersToDelete().addAll(entity.getVirtualServersToDelete());
				}
				//MERGE VIRTUALSERVERS
				if (!entity.getVirtualServers().isEmpty()) {
					//iterate on the virtual servers and have them loaded from the persistence
					for (VirtualServerEntity vse : entity.getVirtualServers()) {
						// Swaps the server's backups and snapshots for managed instances carrying
						// the incoming changes before the server is merged.
						loadBackupEntity(connection, vse);
						
						loadSnapshotEntity(connection, vse);
						// In RESTORING state the stored server with the same id first takes the
						// incoming cloud id, and then the incoming server is merged under that id.
						if(entity.getState().equals(Deployment.State.RESTORING.name())){//when restore a snapshot ,the new id will be assigned with existing id
							VirtualServerEntity targetVS = connection.find(VirtualServerEntity.class, vse.getId());
							targetVS.setCloudId(vse.getCloudId());
							targetVS = connection.merge(targetVS);
							vse.setId(targetVS.getId());			
							vse = connection.merge(vse);
						}
						// The detached instance is kept so it can be merged again under another id
						// if a duplicate by cloud id turns up below.
						VirtualServerEntity tempVse = vse;
						vse = connection.merge(vse);
						// Membership uses the entity's equals. A server not found is appended to
						// the managed list.
						if (!managedDeployment.getVirtualServers().contains(vse)) {
							managedDeployment.getVirtualServers().add(vse);
						}else{
							// An equal server is already listed. The method looks for the entry
							// with the same cloud id; if its id differs, the merged copy is
							// removed and the detached one takes the listed id. Example: incoming
							// id X and listed id Y with the same cloud id lead to X being removed
							// and the merge under Y replacing that slot.
							int vsNum = managedDeployment.getVirtualServers().size();
							List<VirtualServerEntity> vsList = managedDeployment.getVirtualServers();
							for (int i=0; i<vsNum; i++){
								VirtualServerEntity local = vsList.get(i);
								if (vse.getCloudId() != null && vse.getCloudId().equals(local.getCloudId())){
									if (!vse.getId().equals(local.getId())){
										connection.remove(vse);
										tempVse.setId(local.getId());
									}
									vse = connection.merge(tempVse);					
									vsList.set(i, vse);
									break;
								}
							}
						}
					}
				}

				if (entity.getExpirationDate()!=null){
					managedDeployment.setExpirationDate(entity.getExpirationDate());
				}
				
				// The job URI is copied even when null.
				managedDeployment.setJobUri(entity.getJobUri());
				connection.getTransaction().commit();
				// Virtual servers marked for deletion are removed only after the main commit, on
				// their own connections.
				invalidateCached(managedDeployment);
				deleteVirtualServers(managedDeployment);
				// Refreshes the caller's object from the managed entity without the definition
				// flag.
				new EntityToDeploymentConverter(false).convert(managedDeployment, deployment);
			}
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Saved deployment draft: "+ deploymentId);
		}
	}

	/**
	 * Uses a bulk UPDATE to set the state to EXPIRED unless it is UNKNOWN. Returns true and sets
	 * EXPIRED on the given object only when a row changed. A null deployment or any failure gives
	 * false.
	 */
	@Override
	public boolean saveExpiredDeployment(Deployment deployment) {
		boolean doExpiredAction = false;
		if (deployment != null){
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Updating deployment: "+ deployment.getName());
			}
			EntityManager connection = null;
			try {
				connection = acquire();
				connection.getTransaction().begin();
				Query updatePolicy = connection.createQuery("UPDATE DeploymentEntity a SET a.state = :state WHERE a.id = :deploymentId AND a.state <> :unknown");
				updatePolicy.setParameter("state", Deployment.State.EXPIRED.name());
				updatePolicy.setParameter("deploymentId", deployment.getId());
				updatePolicy.setParameter("unknown", Deployment.State.UNKNOWN.name());
				// executeUpdate returns the number of rows changed: 0 when the id is unknown or
				// the state is UNKNOWN.
				int policyUpdated = updatePolicy.executeUpdate();
				log.finest("update "+policyUpdated+" expiration policy");
				connection.getTransaction().commit();
				if (policyUpdated > 0) {
					doExpiredAction = true;
					deployment.setState(Deployment.State.EXPIRED);
				}
			} catch (Exception e) {
				logError(e);
				return false;
			} finally {
				release(connection);
			}
		}
		return doExpiredAction;
	}
	

	/**
	 * Replaces each backup that has an id with its managed instance, copying only the non-null
	 * name, description and status onto it. Backups without an id, or not found, stay as given.
	 * The caller's open connection and transaction carry these changes.
	 */
	private void loadBackupEntity(EntityManager connection, VirtualServerEntity vse) {
		if(vse.getBackupEntities() == null || vse.getBackupEntities().isEmpty()){
			return;
		}
		BackupEntity backup, backupTemp;
		for (int i = 0; i < vse.getBackupEntities().size(); i ++) {
			backup = vse.getBackupEntities().get(i);
			if (backup.getId() != null) {
				backupTemp = connection.find(BackupEntity.class, backup.getId());
				if (backupTemp != null) {
					if (backup.getName() != null) {
						backupTemp.setName(backup.getName());
					}
					if (backup.getDescription() != null) {
						backupTemp.setDescription(backup.getDescription());
					}
					if (backup.getStatus() != null) {
						backupTemp.setStatus(backup.getStatus());
					}
					vse.getBackupEntities().set(i, backupTemp);
				}
			}
		}
	}
	
	
	/**
	 * Works like loadBackupEntity, but null list entries are skipped and the name, description and
	 * current-snapshot flag are copied even when null or false. Status is copied only when
	 * non-null.
	 */
	private void loadSnapshotEntity(EntityManager connection, VirtualServerEntity vse) {
		if(vse.getSnapshotEntities() == null || vse.getSnapshotEntities().isEmpty()){
			return;
		}
		SnapshotEntity snapshot, snapshotTemp;
		for (int i = 0; i < vse.getSnapshotEntities().size(); i ++) {
			snapshot = vse.getSnapshotEntities().get(i);
			if (snapshot!= null && snapshot.getId() != null) {
				snapshotTemp = connection.find(SnapshotEntity.class, snapshot.getId());
				if (snapshotTemp != null) {
					snapshotTemp.setName(snapshot.getName());
					snapshotTemp.setDescription(snapshot.getDescription());
					if (snapshot.getStatus() != null) {
						snapshotTemp.setStatus(snapshot.getStatus());
					}
					snapshotTemp.setCurrentSnapshot(snapshot.isCurrentSnapshot());
					vse.getSnapshotEntities().set(i, snapshotTemp);
				}
			}
		}
	}

	/**
	 * Replaces every property of the stored definition with the incoming ones and resets its
	 * target. A missing stored deployment or definition returns without change. Failures roll
	 * back, are logged and are not rethrown, and the connection is handled with setConnection and
	 * disconnect instead of release.
	 */
	@Override
	public void mergeDeploymentProperties(Deployment deployment) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Entering method: mergeDeploymentProperties(Deployment deployment)");		
		}
		EntityManager em = acquire();
		setConnection(em);	
		try{
			// This lookup may delete unexecuted duplicates that share the cloud id.
			Deployment existingDeployment = getDeployment(deployment);
			if (existingDeployment == null){
				 if (log.isLoggable(Level.FINEST)) {
			           log.finest("Can find the deployment object in database for: " + deployment);
		         }
				return;
			}
			DeploymentEntity po = em.find(DeploymentEntity.class,existingDeployment.getId());
			
			if (po.getDeploymentDefinition() == null){
				if (log.isLoggable(Level.FINEST)) {
					log.finest("The deployment object does not have deployment definition.");
				}
				return;
			}
			
			//Merge, i.e. update existing object
			em.getTransaction().begin();	
			// This is the managed collection: each old property entity is removed and then the
			// list is cleared, so the list and the removed rows agree.
			List<DeploymentPropertyEntity> existingProperties= po.getDeploymentDefinition().getDeploymentProperties();
			// Step 1, Clean up the old deployment properties and clear the list
			if (existingProperties.size() != 0 ){
				for (DeploymentPropertyEntity existingProperty : existingProperties){
					em.remove(existingProperty);
				}		
				existingProperties.clear();
			}else {
				if (log.isLoggable(Level.FINEST)) {
					log.finest("The deployment object`s defintion does not have deployment properties.");
				}
			}
			// Step 2, copy the modified deployment properties
			DeploymentEntity detachedObject = new DeploymentToEntityConverter().convert(deployment);
			if (detachedObject.getDeploymentDefinition() == null) {
				if (log.isLoggable(Level.FINEST)) {
					log.finest("The deployment object passed in does not have deployment definition");
				}
			}else {
				List<DeploymentPropertyEntity> modifiedProperties = detachedObject.getDeploymentDefinition().getDeploymentProperties();
				if (modifiedProperties != null) {				
					for (DeploymentPropertyEntity modifiedProperty : modifiedProperties ){
						// The incoming property entities are added to the same managed list that
						// was just emptied.
						existingProperties.add(modifiedProperty);
					}
				} else {
					if (log.isLoggable(Level.FINEST)) {
						log.finest("The deployment object passed in does not have deployment properties.");
					}
				}
			}
			// If the incoming deployment has no definition this line throws, and the catch rolls
			// back every step above.
			DeploymentTargetEntity newtarget = new DeploymentTargetToEntityConverter(null).convert(deployment.getDeploymentDefinition().getTarget());
			po.getDeploymentDefinition().setTarget(newtarget);
			em.getTransaction().commit();
		} catch (Exception e) {
			if (em.getTransaction().isActive()) {
				em.getTransaction().rollback();
			}
			logError(e);
		} finally {
			disconnect();
		}
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Leaving method: mergeDeploymentProperties(Deployment deployment)");
		}
	}	
	
	/*
	 * Prerequisite: the managedDefinition argument is a managed DeploymentDefinitionEntity.
	 */
	static void mergeDeploymentProperties(List<DeploymentPropertyEntity> incommingProperties,
			DeploymentDefinitionEntity managedDefinition, EntityManager connection)
	{
		// The arguments are checked up front, and the connection must be open because unmatched
		// properties are merged through it.
		if (incommingProperties == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.null.deployment.properties")); //$NON-NLS-1$
		if (managedDefinition == null)
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.null.deployment.definition")); //$NON-NLS-1$
		if (connection == null || !connection.isOpen())
			throw new IllegalArgumentException(MESSAGES.getString("em.connection.null.or.inactive",new Object[]{ProductInfo.getInstance().getShortname()})); //$NON-NLS-1$

		for(DeploymentPropertyEntity incomingProperty : incommingProperties){
			// extract incommingProperty's values into local variables, for comparison and possible assignment; vs. relying on getters each time
			List<String> values = incomingProperty.getValues();
			List<String> originvalues = incomingProperty.getOriginValues();
			Boolean hidden = incomingProperty.isHidden();
			Boolean modified = incomingProperty.isTouched();
			Boolean neededInCloud = incomingProperty.isNeededInCloud();			
			Boolean basic = incomingProperty.isBasic();
			
			int index = -1;
			if ((index = managedDefinition.getDeploymentProperties().indexOf(incomingProperty))>= 0){
				DeploymentPropertyEntity managedProperty = managedDefinition.getDeploymentProperties().get(index);
				if (basic != null){
					managedProperty.setBasic(basic);
				}
				// Non-empty values replace the stored ones. Empty or null values clear them only
				// when the property is marked touched: e.g. [] with touched true clears, and []
				// with touched false keeps the stored values.
				if (values != null && !values.isEmpty()){
					managedProperty.clearValues();
		            for(String value: values){
		                managedProperty.addValue(value);
		            }
				}
				
				if ((values == null || values.isEmpty()) && modified != null && modified){
					managedProperty.clearValues();
				}
				
				// Unlike values, origin values are always replaced, so an empty or null incoming
				// list clears them.
				if (originvalues != null && !originvalues.isEmpty()){
					managedProperty.clearOriginValues();
		            for(String value: originvalues){
		                managedProperty.addOriginValue(value);
		            }
				}else{
					managedProperty.clearOriginValues();
				}
				if (hidden != null){
					managedProperty.setHidden(hidden);
				}
				// A null touched flag leaves the stored flag unchanged. True touches and false
				// untouches.
				if (modified != null){
					if (modified) {
						managedProperty.touch();
					} else {
						managedProperty.untouch();
					}
				}
				
				if (neededInCloud != null){
					managedProperty.setNeededInCloud(neededInCloud);
				}
				
			}else{			
				// merge returns the managed copy, and that copy is the one added to the
				// definition.
				incomingProperty = connection.merge(incomingProperty);
		        managedDefinition.getDeploymentProperties().add(incomingProperty);			
			}
        }
	}
	
	/**
	 * An unknown id returns quietly. The deployment is detached from its billing account before
	 * removal, and failures are logged and swallowed.
	 */
	@Override
	public void deleteDeployment(String id) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Deleting deployment ["+id+"]...");
		}
		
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
				account.removeDeployment(deployment.getId());
			}
			connection.remove(deployment);
			connection.getTransaction().commit();
			invalidateCached(deployment);
		}
		catch (Exception e) {
			logError(e);
			return;
		}
		finally {
			release(connection);
		}
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Deleted deployment ["+id+"]");
		}
	}

	/**
	 * Hides the deployment by setting hidden to true. The entity is already managed, so the commit
	 * writes the change. Unknown ids and failures return without an error.
	 */
	@Override
	public void banDeployment(String id) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Banning deployment ["+id+"]...");
		}
		EntityManager connection = null;
		try {
			connection = acquire();
			DeploymentEntity deployment = connection.find(DeploymentEntity.class, id);
			if (deployment == null) {
				return;
			}
			connection.getTransaction().begin();
			deployment.setHidden(true);
			connection.persist(deployment);
			connection.getTransaction().commit();
			invalidateCached(deployment);
		}
		catch (Exception e) {
			logError(e);
			return;
		}
		finally {
			release(connection);
		}
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Banned deployment ["+id+"]");
		}
	}
	
	
	/**
	 * Reading the virtual server before conversion loads that lazy relation while the connection
	 * is still open.
	 */
	private Backup load(BackupEntity entity) {
		if (entity == null) {
			return null;
		}
		EntityToBackupConverter converter = new EntityToBackupConverter(null);
		// the following call forces the entity backup's virtual server to be loaded within the current open connection
		entity.getVirtualServer(); 
		return converter.convert(entity);
	}
	
	/**
	 * A null id returns null without touching the database. Conversion runs before the connection
	 * is released.
	 */
	@Override
	public Backup getBackupByID(String id) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving backup [" + id + "]...");
		}
		
		if(id == null){
			if (log.isLoggable(Level.FINEST)) {
				log.finest("backup id ["+id+"] is null.");
			}
			return null;
		}
		
		EntityManager connection = null;

		try {
			connection = acquire();
			BackupEntity entity = connection.find(BackupEntity.class,
					id);
			if (entity == null) {
				if (log.isLoggable(Level.FINEST)) {
					log.finest("Backup ["+id+"] does not exist.");
				}
				return null;
			}
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Found backup ["+id+"]");
			}
			
			return load(entity);
		}
		finally {
			release(connection);
		}
	}
	
	/**
	 * Like load(BackupEntity): the virtual server is read so it is loaded while the connection is
	 * open.
	 */
	private Snapshot load(SnapshotEntity entity) {
		if (entity == null) {
			return null;
		}
		EntityToSnapshotConverter converter = new EntityToSnapshotConverter(null);
		// the following call forces the entity snapshot's virtual server to be loaded within the current open connection
		entity.getVirtualServer(); 
		return converter.convert(entity);
	}
	
	/**
	 * A null id returns null, and a missing snapshot returns null after the lookup.
	 */
	@Override
	public Snapshot getSnapshotByID(String id) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving snapshot [" + id + "]...");
		}
		
		if(id == null){
			if (log.isLoggable(Level.FINEST)) {
				log.finest("snapshot id ["+id+"] is null.");
			}
			return null;
		}
		
		EntityManager connection = null;

		try {
			connection = acquire();
			SnapshotEntity entity = connection.find(SnapshotEntity.class,
					id);
			if (entity == null) {
				if (log.isLoggable(Level.FINEST)) {
					log.finest("Snapshot ["+id+"] does not exist.");
				}
				return null;
			}
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Found snapshot ["+id+"]");
			}
			
			return load(entity);
		}
		finally {
			release(connection);
		}
	}

	/**
	 * Describes the store by the database description.
	 */
	@Override
	public String toString() {
		return new StringBuilder("Deployment Store on ").append( //$NON-NLS-1$
				Database.getDescription()).toString();
	}
	
	/**
	 * A null user or a domain admin gets the blank fragment, and any other user gets the
	 * project-membership filter. Must be paired with populateUserFilter for the same user.
	 */
	private String getUserFilter(User user){
		  String userFilter = EMPTY_STRING;
		  if (user!=null && !user.isDomainAdmin()){
			  userFilter = USER_PROJECTS_FILTER;
		  }
		  return userFilter;
	}
	
	/**
	 * Binding runs under the same condition as getUserFilter. Setting these names on a query that
	 * lacks them would make JPA throw.
	 */
	private void populateUserFilter(User user,Query query){
		if (user!=null && !user.isDomainAdmin()){
			query.setParameter("USERNAME", user.getUsername());
			query.setParameter("PUBLIC", ProjectServices.PUBLIC_PROJECT_NAME);
		}
	}
	
	/**
	 * Invalidate all references to the original deployment entity.
	 */
	private void invalidateCached(DeploymentEntity deployment) {
		entityToDeploymentConverter.invalidate(deployment);
	}

	/**
	 * Returns null for a null id, for no match, or when getSingleResult fails, for example because
	 * several servers share the cloud id. That failure is logged and not rethrown.
	 */
	@Override
	public VirtualServer getVirtualServerByCloudID(String cloudId) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving virtual server with Cloud ID ["+cloudId+"]...");
		}
		if(cloudId == null){
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Virtual server with Cloud ID ["+cloudId+"] does not exist.");
			}
			return null;
		}
		EntityManager connection = null;

		try {
			connection = acquire();
			Query query = connection.createQuery("SELECT a FROM VirtualServerEntity a WHERE a.cloudId = :cloudId");
			query.setParameter("cloudId", cloudId); //$NON-NLS-1$
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Found virtual server with Cloud ID ["+cloudId+"]");
			}
			return convertToPojo((VirtualServerEntity) query.getSingleResult());
		} 
		catch (NoResultException e) {
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Virtual server with Cloud ID ["+cloudId+"] does not exist.");
			}
			return null;
		}
		catch (Exception e) {
			logError(e);
			return null;
		}
		finally {
			release(connection);
		}		
	}

	private VirtualServer convertToPojo(VirtualServerEntity vsEntity) {
		if (vsEntity == null){
			return null;
		}
		return entityToVirtualServerConverter.convert(vsEntity);
	}

	/**
	 * Returns false when the server is not stored. Otherwise its backups and snapshots are swapped
	 * for managed instances, the server is merged, and the merged state is copied back into vs.
	 */
	@Override
	public boolean updateVirtualServer(VirtualServer vs) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Updating virtual server [" + vs.getId() + "]...");
		}
		EntityManager connection = null;
		try {
			connection = acquire();
			VirtualServerEntity targetVS = connection.find(VirtualServerEntity.class, vs.getId());
			if (targetVS == null) {
				if (log.isLoggable(Level.FINEST)) {
					log.finest("Virtual server [" + vs.getId() + "] does not exist.");				
				}
				return false;
			}
			
			VirtualServerEntity vsEntity = new VirtualServerToEntityConverter().convert(vs);

			connection.getTransaction().begin();
			loadBackupEntity(connection, vsEntity);
			loadSnapshotEntity(connection, vsEntity);
			vsEntity = connection.merge(vsEntity);
			connection.getTransaction().commit();
			// Clears the virtual-server converter's reference after commit so the next conversion
			// reads the updated entity.
			invalidateCached(vsEntity);

			entityToVirtualServerConverter.convert(vsEntity, vs);
		}	catch (Exception e) {
			logError(e);
			throw getException(e);
		}	finally {
			release(connection);
		}
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Virtual server[" + vs.getId() + "] updated.");				
		}
		return true;
	}
	
	/**
	 * Invalidate all references to the original virtual server entity.
	 */
	private void invalidateCached(VirtualServerEntity vsEntity) {
		entityToVirtualServerConverter.invalidate(vsEntity);
	}

	/**
	 * Returns null for a null id, for no match, or for any failure in getSingleResult, which is
	 * only logged.
	 */
	@Override
	public Storage getStorageByCloudID(String cloudId) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving storage with Cloud ID ["+cloudId+"]...");
		}
		if(cloudId == null){
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Storage with Cloud ID ["+cloudId+"] does not exist.");
			}
			return null;
		}
		EntityManager connection = null;

		try {
			connection = acquire();
			Query query = connection.createQuery("SELECT a FROM StorageEntity a WHERE a.cloudId = :cloudId");
			query.setParameter("cloudId", cloudId); //$NON-NLS-1$
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Found storage with Cloud ID ["+cloudId+"]");
			}
			return convertToPojo((StorageEntity) query.getSingleResult());
		} 
		catch (NoResultException e) {
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Storage with Cloud ID ["+cloudId+"] does not exist.");
			}
			return null;
		}
		catch (Exception e) {
			logError(e);
			return null;
		}
		finally {
			release(connection);
		}		
	}
	
	private Storage convertToPojo(StorageEntity storageEntity) {
		if (storageEntity == null){
			return null;
		}
		return entityToStorageConverter.convert(storageEntity);
	}

	/**
	 * Returns false when the storage is not stored. The backups and snapshots of its virtual
	 * server are loaded as managed instances before the transaction begins, and the storage is
	 * then merged and copied back into the caller's object.
	 */
	@Override
	public boolean updateStorage(Storage storage) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Updating storage [" + storage.getId() + "]...");
		}
		EntityManager connection = null;
		try {
			connection = acquire();
			StorageEntity managedStorage = connection.find(StorageEntity.class, storage.getId());
			if (managedStorage == null) {
				if (log.isLoggable(Level.FINEST)) {
					log.finest("Storage [" + storage.getId() + "] does not exist.");				
				}
				return false;
			}
			
			StorageEntity storageEntity = new StorageToEntityConverter().convert(storage);
			
			VirtualServerEntity vse = storageEntity.getVirtualServer();
			loadBackupEntity(connection, vse);
			loadSnapshotEntity(connection, vse);
			connection.getTransaction().begin();
			storageEntity = connection.merge(storageEntity);
			connection.getTransaction().commit();
			invalidateCached(storageEntity);

			entityToStorageConverter.convert(storageEntity, storage);
		}	catch (Exception e) {
			logError(e);
			throw getException(e);
		}	finally {
			release(connection);
		}
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Storage [" + storage.getId() + "] updated.");				
		}
		return true;
	}
	
	/**
	 * Invalidate all references to the original storage entity.
	 */
	private void invalidateCached(StorageEntity storageEntity) {
		entityToStorageConverter.invalidate(storageEntity);
	}

	/**
	 * Invalidate all references to the original backup entity.
	 */
	private void invalidateCached(BackupEntity backupEntity) {
		entityToBackupConverter.invalidate(backupEntity);
	}
	
	/**
	 * Invalidate all references to the original snapshot entity.
	 */
	private void invalidateCached(SnapshotEntity snapshotEntity) {
		entityToSnapshotConverter.invalidate(snapshotEntity);
	}
	
	/**
	 * Returns false when the storage is missing or deletion fails. It is taken out of its virtual
	 * server's collection before removal, so the commit leaves no reference to it.
	 */
	@Override
	public boolean deleteStorage(Storage storage) {
		String name = storage.getName();
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Deleting storage ["+name+"]...");
		}
		EntityManager connection = null;
		try {
			connection = acquire();
			StorageEntity storageEntity = connection.find(StorageEntity.class, storage.getId());
			if (storageEntity == null) {
				return false;
			}
			connection.getTransaction().begin();
			VirtualServerEntity vse = storageEntity.getVirtualServer(); 
			if (vse != null) {
				vse.removeStorageEntity(storageEntity);
			}
			connection.remove(storageEntity);
			connection.getTransaction().commit();
			invalidateCached(storageEntity);
		}
		catch (Exception e) {
			logError(e);
			return false;
		}
		finally {
			release(connection);
		}
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Deleted storage ["+name+"]");
		}
		return true;
	}	
	
	/**
	 * Also deletes the backup's own deployment definition, clearing the backup's link to it first.
	 * Missing entities and failures give false.
	 */
	@Override
	public boolean deleteBackup(Backup backup) {
		String name = backup.getName();
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Deleting backup ["+name+"]...");
		}
		EntityManager connection = null;
		try {
			connection = acquire();
			BackupEntity backupEntity = connection.find(BackupEntity.class, backup.getId());
			if (backupEntity == null) {
				return false;
			}
			connection.getTransaction().begin();
			VirtualServerEntity vse = backupEntity.getVirtualServer(); 
			if (vse != null) {
				vse.removeBackupEntity(backupEntity);
			}
			DeploymentDefinitionEntity deploymentDefinitionEntity = backupEntity.getDeploymentDefinition();	
			if (deploymentDefinitionEntity != null) {
				backupEntity.setDeploymentDefinition(null);
				connection.remove(deploymentDefinitionEntity);
			}

			connection.remove(backupEntity);
			connection.getTransaction().commit();
			invalidateCached(backupEntity);
		}
		catch (Exception e) {
			logError(e);
			return false;
		}
		finally {
			release(connection);
		}
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Deleted backup ["+name+"]");
		}
		return true;
	}
	
	/**
	 * Removing the snapshot from its virtual server's list is only logged when it fails to find
	 * it. The entity is deleted either way.
	 */
	@Override
	public boolean deleteSnapshot(Snapshot snapshot) {
		String name = snapshot.getName();
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Deleting snapshot ["+name+"]...");
		}
		EntityManager connection = null;
		try {
			connection = acquire();
			SnapshotEntity snapshotEntity = connection.find(SnapshotEntity.class, snapshot.getId());
			if (snapshotEntity == null) {
				if (log.isLoggable(Level.FINEST)) {
					log.finest("SnapshotEntity for snapshot not found ["+name+"]");
				}
				return false;
			}
			connection.getTransaction().begin();
			VirtualServerEntity vse = snapshotEntity.getVirtualServer(); 
			if (vse != null) {
				if (vse.removeSnapshotEntity(snapshotEntity)) {
					if (log.isLoggable(Level.FINEST)) {
						log.finest("SnapshotEntity for snapshot was removed ["+name+"]");
					}
				} else {
					if (log.isLoggable(Level.FINEST)) {
						log.finest("SnapshotEntity for snapshot was not removed because it was not found ["+name+"]");
					}
				}
			}
			connection.remove(snapshotEntity);
			connection.getTransaction().commit();
			invalidateCached(snapshotEntity);
		}
		catch (Exception e) {
			logError(e);
			return false;
		}
		finally {
			release(connection);
		}
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Deleted snapshot ["+name+"]");
		}
		return true;
	}

	/**
	 * Converts every stored virtual server with the shared converter, with no filtering.
	 */
	@Override
	public List<VirtualServer> getVirtualServers() {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving all virtual servers ...");
		}
		EntityManager connection = null;

		try {
			connection = acquire();
			Query query = connection.createQuery("SELECT a FROM VirtualServerEntity a");
			List<?> results = query.getResultList();
			List<VirtualServer> virtualServers = new ArrayList<VirtualServer>();
			for (Object o : results) {
				VirtualServer virtualServer = entityToVirtualServerConverter.convert((VirtualServerEntity) o);
				virtualServers.add(virtualServer);
			}
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Found " + virtualServers.size() + " virtual server ]");
			}
			return virtualServers;
		} 
		finally {
			release(connection);
		}
	}

	/**
	 * A deployment is returned only when exactly one contains the server id. Zero matches, or more
	 * than one, leave null.
	 */
	@Override
	public Deployment getDeploymentByVirtualServerID(String vsId, boolean loadDefinition) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving deployment with Virtual Server ID ["+vsId+"]...");
		}
		Deployment deployment = null;
		EntityManager connection = null;
		try {
			connection = acquire();
			Query query = connection.createQuery("SELECT d FROM DeploymentEntity d where d.virtualServers.id = :id");
			query.setParameter("id", vsId);
			List<?> resultsList = query.getResultList();
			if (resultsList.size() == 1) {
				deployment = convertToPojo((DeploymentEntity) query.getSingleResult(), loadDefinition,true);
			}
		} 
		catch (NoResultException e) {
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Deployment with Virtual Server ID ["+vsId+"] does not exist.");
			}
			return null;
		}
		catch (Exception e) {
			logError(e);
			throw getException(e);
		}
		finally {
			release(connection);
		}
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Found deployment with Virtual Server ID ["+vsId+"]");
		}
		return deployment;
	}

	/**
	 * A null id returns null. Otherwise the server is found by primary key and converted before
	 * the connection is released.
	 */
	@Override
	public VirtualServer getVirtualServerByID(String id) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving Virtual Server ["+id+"]...");
		}
		
		if(id == null){
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Virtual Server ["+id+"] does not exist.");
			}
			return null;
		}
		
		EntityManager connection = null;

		try {
			connection = acquire();
			VirtualServerEntity virtualServer = connection.find(VirtualServerEntity.class, id);
			if (virtualServer == null) {
				if (log.isLoggable(Level.FINEST)) {
					log.finest("Virtual Server  ["+id+"] does not exist.");
				}
				return null;
			}
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Found Virtual Server  ["+id+"]");
			}
			return convertToPojo(virtualServer);
		}
		finally {
			release(connection);
		}
	}

	/**
	 * A deployment is returned, fully converted, only when exactly one has this original cloud id.
	 * Otherwise the result is null.
	 */
	@Override
	public Deployment getDeploymentByOriginalCloudID(String externalId) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving deployment with Original Cloud ID [" + externalId + "]...");
		}
		if(externalId == null){
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Deployment with Original Cloud ID ["+externalId+"] does not exist.");
			}
			return null;
		}
		Deployment deployment = null;

		EntityManager connection = null;
		try {
			connection = acquire();
			Query query = connection.createQuery(DEPLOYMENT_SELECT+" WHERE a.originalCloudId = :originalCloudId");
			query.setParameter("originalCloudId", externalId); //$NON-NLS-1$
			List<?> resultsList = query.getResultList();
			if (resultsList.size() == 1) {
				deployment = convertToPojo((DeploymentEntity) query.getSingleResult(), true, true);
			}
		} 
		catch (NoResultException e) {
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Deployment with Original Cloud ID ["+externalId+"] does not exist.");
			}
			return null;
		}
		catch (Exception e) {
			logError(e);
			throw getException(e);
		}
		finally {
			release(connection);
		}
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Found deployment with Original Cloud ID ["+externalId+"]");
		}
		return deployment;
	}

	/**
	 * Only the status is copied, as its enum name. A missing backup gives false before any commit.
	 */
	@Override
	public boolean updateBackup(Backup backup) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Updating backup ["+backup.getId()+"]...");
		}
		BackupEntity managedBackup;
		EntityManager connection = null;
		try {
			connection = acquire();
			connection.getTransaction().begin();
			managedBackup = connection.find(BackupEntity.class, backup.getId());
			if(managedBackup == null){
				return false;
			}
			if (backup.getStatus() != null) {
				managedBackup.setStatus(backup.getStatus().name());
			}

			connection.getTransaction().commit();
		}	catch (Exception e) {
			logError(e);
			throw getException(e);
		}	finally {
			release(connection);
		}	
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Updated default deployment definition for backup  ["+backup.getId()+"]");
		}
		return true;
	}

	/**
	 * Returns false when the snapshot is not stored. The converted snapshot is merged in full and
	 * copied back into the caller's object.
	 */
	@Override
	public boolean updateSnapshot(Snapshot snapshot) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Updating snapshot ["+snapshot.getId()+"]...");
		}
		EntityManager connection = null;
		try {
			connection = acquire();
			SnapshotEntity managedSnapshot = connection.find(SnapshotEntity.class, snapshot.getId());
			if (managedSnapshot == null) {
				if (log.isLoggable(Level.FINEST)) {
					log.finest("Snapshot [" + snapshot.getId() + "] does not exist.");				
				}
				return false;
			}
			SnapshotEntity snapshotEntity = new SnapshotToEntityConverter().convert(snapshot);
			
			connection.getTransaction().begin();
			snapshotEntity = connection.merge(snapshotEntity);
			connection.getTransaction().commit();
			invalidateCached(snapshotEntity);

			entityToSnapshotConverter.convert(snapshotEntity, snapshot);
		}	catch (Exception e) {
			logError(e);
			throw getException(e);
		}	finally {
			release(connection);
		}
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Snapshot [" + snapshot.getId() + "] updated.");				
		}
		return true;
	}

	@Override
	public void removeRelatedCloudArtifacts(String cloudId) {		
		EntityManager connection = null;
		try {
			connection = acquire();
			connection.getTransaction().begin();
			Query query = connection.createQuery("Delete FROM DeploymentEntity a WHERE a.cloudId LIKE :cloudId"); //$NON-NLS-1$
			query.setParameter("cloudId","%cloud://" + cloudId+"%"); //$NON-NLS-1$
			query.executeUpdate();
			connection.getTransaction().commit();
		}
		catch (Exception e) {
			logError(e);
			return;
		}
		finally {
			release(connection);
		}
	}

	/**
	 * Returns the single deployments of one cloud group with definitions loaded but without the
	 * virtual-server relation.
	 */
	@Override
	public List<Deployment> getAllDeploymentsByCloudId(String cloudid) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving all deployments ...");

		}
		EntityManager connection = null;

		try {
			connection = acquire();
			Query query = connection.createQuery(DEPLOYMENT_SELECT + " WHERE a.cloudGroup.id = :cloudId");
			query.setParameter("cloudId",cloudid );
			List<?> results = query.getResultList();
			List<Deployment> deployments = new ArrayList<Deployment>();
			for (Object deployment : results) {
				if (deployment instanceof MultiDeploymentEntity){
					continue;
				}
				Deployment loadedDeployment = convertToPojo((DeploymentEntity)deployment, true, false);
				deployments.add(loadedDeployment);
			}
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Found " + deployments.size() + " known deployments ]");
			}
			return deployments;
		} 
		finally {
			release(connection);
		}		
	}
	
	/**
	 * True when the user created at least one deployment in state EXECUTING. Failures give false.
	 */
	@Override
	public boolean hasDeployingDeployments(User user) {
		EntityManager connection = null;
		try {
			connection = acquire();
			Query query = connection.createQuery("select a FROM DeploymentEntity a WHERE a.creator.username = :username and a.state = :deploymentState");
			query.setParameter("username", user.getUsername());
			query.setParameter("deploymentState",Deployment.State.EXECUTING.name() );
			List<?> resultsList = query.getResultList();
			return (resultsList.size()> 0)? true : false;
		} catch (Exception e) {
			logError(e);
			return false;
		} finally{
			release(connection);
		}
	}

	/**
	 * Binds the values for the parameters written by buildFilteredByClause. Filters set to "*" or
	 * "" have no parameter and are skipped, and a leading "!" is dropped from the value. For the
	 * key "hidden", compared ignoring case, the value is bound as a boolean: "0" gives false and
	 * anything else true, so "!0" gives a <> false condition.
	 */
	private void fillParameter(Pagination pagination, Query query) {
		Map<Enum<? extends Enum<?>>, String> filters = pagination.getFilters();
		for (Map.Entry<Enum<? extends Enum<?>>, String> filter : filters.entrySet()) {
			if (filter.getValue().equals("*") || filter.getValue().equals("")){
				continue;
			}else{
				String str = filter.getKey().toString();
                str = str.replace(".", "");
				if (filter.getValue().startsWith("!")){
			        if (filter.getKey().toString().equalsIgnoreCase("hidden")){
	 					query.setParameter(str, !filter.getValue().substring(1).equals("0"));
				    }else
			          query.setParameter(str, filter.getValue().substring(1));
				}else{
					if (filter.getKey().toString().equalsIgnoreCase("hidden")){
						query.setParameter(str, !filter.getValue().equals("0"));
					}else
						query.setParameter(str, filter.getValue());
				}
			}
		}
	}
	
	/**
	 * Returns the ids of all cloud groups as a quoted, comma-separated list ready for an IN
	 * clause, e.g. g1 and g2 give "'g1','g2'". Returns null when there are none.
	 */
	private String getAllCloudId(){
		StringBuffer sb = new StringBuffer();
		String idStr = null;
		EntityManager connection = null;
		try {
			connection = acquire();
			Query query = connection.createQuery("SELECT cg.id FROM CloudGroupEntity cg");
			List<?> results = query.getResultList();
			if (results == null || results.size() == 0) return idStr;
			for (Object o : results) {
				sb.append("'"+(String)o+"',");
			}
			idStr = sb.toString();
			// Cuts off the trailing comma left by the loop.
			idStr = idStr.substring(0, idStr.lastIndexOf(","));
			return idStr;
		} 
		finally {
			release(connection);
		}		
	}

	/**
	 * Selects only the requested attributes, or the id when none are given, and returns one map
	 * per row keyed by attribute. Multi-deployments are not excluded here. Failures are logged,
	 * and the rows gathered so far are returned.
	 */
	@Override
	public List<Map<Deployment.Attribute, Object>> getDeploymentAttributes(Pagination pagination, Deployment.Attribute[] attributes) {
		if (attributes == null || attributes.length == 0)
			attributes = new Deployment.Attribute[] { Deployment.Attribute.ID };

		String queryString = "select ";
		for (int i = 0; i < attributes.length - 1; i++) {
			queryString += "a." + attributes[i] + ",";
		}
		// Example: [ID, NAME] gives "select a.ID,a.NAME from DeploymentEntity a", using each
		// attribute's string form.
		queryString += "a." + attributes[attributes.length - 1] + " from DeploymentEntity a";
		
		String filter = "";
		String orderBy = "";
		if (pagination != null) {
			orderBy = buildOrderByClause(pagination);
			String fb = buildFilteredByClause(pagination);
			if (fb == null) {
				return new ArrayList<Map<Deployment.Attribute,Object>>();
			}
			if (!"".equals(fb)) {
				filter = " where " + fb;
			}
		}
		List<Map<Deployment.Attribute, Object>> deployments = new ArrayList<Map<Deployment.Attribute, Object>>();
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving deployments for sort specify [" + orderBy + "]...");
		}
		EntityManager connection = null;

		try {
			connection = acquire();
			Query query = connection.createQuery(queryString + filter + orderBy);
			if (pagination != null) {
				fillParameter(pagination, query);
				setRange(query, pagination);
			}
			List<?> results = query.getResultList();
			for (Object o : results) {
				Map<Deployment.Attribute, Object> map = new HashMap<Deployment.Attribute, Object>();
				// A single selected column comes back as a bare value rather than an array, so it
				// is stored under the first attribute.
				if (o instanceof Object[]) {
					for (int i = 0; i < attributes.length; i++) {
						map.put(attributes[i], ((Object[]) o)[i]);
					}
				} else {
					map.put(attributes[0], o);
				}
				deployments.add(map);
			}
			if (pagination != null) {
				// The filter here already begins with " where ", which is what COUNT_SELECT needs,
				// and no user filter is bound.
				Long total = getTotalAvailable(null, filter, connection, pagination);
				pagination.setTotal(Integer.parseInt(total.toString()));
			}
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Found " + deployments.size() + " known deployments with specify sort.");
			}
		} catch (Exception e) {
			logError(e);
		} finally {
			release(connection);
		}
		return deployments;
	}
	

	@SuppressWarnings("unchecked")
	@Override
	public List<User> getOwnersOfDeployments(User user) {
		String userFilter = getUserFilter(user);
		String statusFilter = " a.state <> '" + Deployment.State.NEW.name() + "' ";
		StringBuffer filter = addFilter(statusFilter);
		filter = addFilter(filter, userFilter);
		
		List<User> users = new ArrayList<User>();
		EntityManager connection = null;
		try {
			connection = acquire();			
			Query query = connection.createQuery("select distinct a.creator from DeploymentEntity a " + filter.toString());
			populateUserFilter(user, query);
			List<?> results = query.getResultList();
			for (Object o : results) {
				if (o == null){
					continue;
				}
				UserEntity entity = (UserEntity) o;
				User u = new EntityToUserConverter().convert(entity);
				users.add(u);
			}			
			return users;		
		}catch (Exception e){
			logError(e);
		}
		finally {
			release(connection);
		}
		return users;
	}
	
	/**
	 * Returns the single deployments whose creator username matches, without the definition or the
	 * virtual-server relation.
	 */
	public List<Deployment> getDeploymentsByOwnerID(String ownerID) {
		if (log.isLoggable(Level.FINEST)) {
			log.finest("Retrieving all deployments for owner ..." + ownerID);
		}

		EntityManager connection = null;
		try {
			connection = acquire();
			// Matches the creator's username, as the other owner queries do.
			Query query = connection.createQuery("SELECT a FROM DeploymentEntity a  WHERE a.creator.username = :ownerID");
			query.setParameter("ownerID", ownerID);
			List<?> results = query.getResultList();
			List<Deployment> deployments = new ArrayList<Deployment>();
			for (Object deployment : results) {
				if (deployment instanceof MultiDeploymentEntity) {
					continue;
				}
				Deployment loadedDeployment = convertToPojo((DeploymentEntity) deployment, false, false);
				deployments.add(loadedDeployment);
			}
			if (log.isLoggable(Level.FINEST)) {
				log.finest("Found " + deployments.size() + " known deployments ]");
			}
			return deployments;
		} finally {
			release(connection);		
		}
	}
}
