/*
 * Stores and queries MetricInfo records through JPA, converting entities to core resources on
 * every read and converting resources to entities for writes. Each public method acquires its own
 * EntityManager and releases it in a finally block. addMetricInfo and updateMetricInfo first call
 * getMetricInfoByID, which uses a separate connection, before opening the one they write with. The
 * main search, getMetricsByMetricInfo, assembles a JPQL WHERE clause from the non-null,
 * non-wildcard fields of a sample MetricInfo. It then runs that clause twice, once for the page of
 * rows and once for the total count.
 */
package com.ibm.cfs.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.MetricInfo;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.MetricInfoToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToMetricInfoConverter;
import com.ibm.cfs.persistence.jpa.resources.MetricInfoEntity;
import com.ibm.cfs.persistence.jpa.resources.MetricValueEntity;
import com.ibm.cfs.persistence.stores.MetricStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class MetricStoreImpl extends AbstractStoreImpl implements MetricStore {
	private EntityToMetricInfoConverter entityToMetricInfoConverter = new EntityToMetricInfoConverter();
	private static final String metricSelect = "SELECT p FROM MetricInfoEntity p";

	public MetricStoreImpl() {
	}

	public MetricStoreImpl(String databasePath) {
		super(databasePath);
	}

	public MetricInfo getMetricInfoByID(String id) {
		log.finest("Retrieving metric info [" + id + "]...");
		// A null id returns null before any connection is acquired. Callers such as addMetricInfo
		// rely on this to treat a null id as "not yet stored".
		if (id == null) {
			log.finest("Metric info [" + id + "] does not exist.");
			return null;
		}
		
		EntityManager connection = null;
		try {
			// open the database
			connection = acquire();
			// Find the metric info
			MetricInfoEntity entity = connection.find(MetricInfoEntity.class,
					id);
			if (entity == null) {
				log.finest("Metric info [" + id + "] does not exist.");
				return null;
			}
			log.finest("Found Metric info [" + id + "]");
			return entityToMetricInfoConverter.convert(entity);
		} finally {
			release(connection);
		}
	}

	/**
	 * Returns records whose time span overlaps the open window (start, end). Open-ended records
	 * qualify if they began before the end. Closed records qualify if they ended after the start
	 * and began before the end. For a window of 10:00 to 11:00, a record from 09:00 to 10:00 is
	 * excluded because both comparisons are strict.
	 */
	@Override
	public List<MetricInfo> getMetricsByDateTime(Date startDateTime,
			Date endDateTime) {
		log.finest("Retrieving all metric infos by date time...");
		List<MetricInfo> metricInfos = new ArrayList<MetricInfo>();
		EntityManager connection = null;

		try {
			connection = acquire();
			Query query = connection
					.createQuery("SELECT p FROM MetricInfoEntity p WHERE (p.startDateTime < :endDateTime AND p.endDateTime IS NULL) OR (p.endDateTime > :startDateTime AND p.startDateTime < :endDateTime)");
			query.setParameter("startDateTime", startDateTime);
			query.setParameter("endDateTime", endDateTime);
			List<?> results = query.getResultList();
			for (Object object : results) {
				metricInfos.add(entityToMetricInfoConverter
						.convert((MetricInfoEntity) object));
			}
		} finally {
			release(connection);
		}
		log.finest("Found " + metricInfos.size() + " known metric info"
				+ (metricInfos.size() == 1 ? "." : "s."));
		return metricInfos;
	}

	public List<MetricInfo> getMetrics() {
		log.finest("Retrieving all metric infos...");
		List<MetricInfo> metricInfos = new ArrayList<MetricInfo>();
		EntityManager connection = null;

		try {
			connection = acquire();
			Query query = connection.createQuery("SELECT p FROM MetricInfoEntity p");
			List<?> results = query.getResultList();
			for (Object object : results) {
				metricInfos.add(entityToMetricInfoConverter.convert((MetricInfoEntity) object));
			}
		} finally {
			release(connection);
		}
		log.finest("Found " + metricInfos.size() + " known metric infos" + (metricInfos.size() == 1 ? "." : "s."));
		return metricInfos;
	}

	/**
	 * Adding is skipped, with only a log line, when a record with the same id already exists. The
	 * caller's object is then left unchanged and no error is raised.
	 */
	public void addMetricInfo(MetricInfo metricInfo) {
		if(metricInfo==null){
			throw new IllegalArgumentException("Metric info to save is null.");
		}
		log.fine("Adding new metric info...");
		MetricInfo dbMetricInfo = getMetricInfoByID(metricInfo.getId());
		if (dbMetricInfo != null) {
			log.fine("The metric info [" + metricInfo.getId()
					+ "] to save is exist!");
			return;
		}

		EntityManager connection = null;
		try {
			MetricInfoEntity entity = new MetricInfoToEntityConverter()
					.convert(metricInfo);
			//Trim metricValues string
			trimMetricInfoEntity(entity);
			log.fine("Adding metric info start to acquire database connection.");
			connection = acquire();
			log.fine("Adding metric info acquire database connection successfully.");
			connection.getTransaction().begin();
			log.fine("Adding metric info start to execute query.");
			connection.persist(entity);
			log.fine("Adding metric info finish executing query.");
			connection.getTransaction().commit();
			// Copies the persisted entity back into the caller's MetricInfo, so values assigned
			// during persist can reach the caller.
			entityToMetricInfoConverter.convert(entity, metricInfo);
		} catch (Exception e) {
			logError(e);
			// Any failure, including a failed commit, is logged and then replaced by whatever
			// exception getException builds from it.
			throw getException(e);
		} finally {
			log.fine("Adding metric info start to acquire database connection.");
			release(connection);
			log.fine("Adding metric info start to acquire database connection.");
		}
		log.fine("Added new metric info [" + metricInfo.getId() + "]");
	}

	/**
	 * Only values longer than 256 characters are cut, and they are cut to their first 255
	 * characters. A 300-character value becomes 255 characters, while a 256-character value is
	 * kept whole. The entity is changed in place.
	 */
	private void trimMetricInfoEntity(MetricInfoEntity entity) {
		List<MetricValueEntity> metricValues = entity.getMetricValues();
		if(metricValues != null){
			for(MetricValueEntity val : metricValues){
				String value = val.getIdentifierValue();
				if(value != null && value.length() > 256){
					val.setIdentifierValue(value.substring(0, 255));
					log.fine("Succeed in trimming long string. ");
				}
			}
		}
	}

	public void deleteMetricInfo(String id) {
		log.fine("Deleting metric info [" + id + "]...");

		EntityManager connection = null;
		try {
			log.fine("Deleting metric info start to acquire database connection.");
			connection = acquire();
			log.fine("Deleting metric info acquire database connection successfully.");
			MetricInfoEntity entity = connection.find(MetricInfoEntity.class,
					id);
			// A missing id returns quietly. The finally block still releases the connection, but
			// the final "Deleted" log line is skipped.
			if (entity == null) {
				log.fine("Metric info[" + id + "] does not exist.");
				return;
			}
			connection.getTransaction().begin();
			log.fine("Deleting metric info start to execute query.");
			connection.remove(entity);
			log.fine("Deleting metric info finish executing query.");
			connection.getTransaction().commit();
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			log.fine("Deleting metric info start to release database connection.");
			release(connection);
			log.fine("Deleting metric info release acquire database connection.");
		}
		log.fine("Deleted metric info [" + id + "]");
	}

	/**
	 * Returns false without writing when no record with this id exists. metricInfo must not be
	 * null, because its id is read before any check.
	 */
	public boolean updateMetricInfo(MetricInfo metricInfo) {
		log.fine("Updating metric info [" + metricInfo.getId() + "]...");
		if (getMetricInfoByID(metricInfo.getId()) == null) {
			log.fine("Metric info [" + metricInfo.getId()
					+ "] does not exist.");
			return false;
		}
		EntityManager connection = null;
		try {
			log.fine("Updating metric info start to acquire database connection.");
			connection = acquire();
			log.fine("Updating metric info acquire database connection successfully.");
			MetricInfoEntity entity = new MetricInfoToEntityConverter()
					.convert(metricInfo);
			trimMetricInfoEntity(entity);
			connection.getTransaction().begin();
			log.fine("Updating metric info start to execute query.");
			// merge returns the managed copy. Reassigning it here means the caller's object is
			// refreshed from what was actually stored.
			entity = connection.merge(entity);
			log.fine("Updating metric info finish executing query.");
			connection.getTransaction().commit();
			entityToMetricInfoConverter.convert(entity, metricInfo);
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			log.fine("Updating metric info start to release database connection.");
			release(connection);
			log.fine("Updating metric info release database connection successfully.");
		}
		log.fine("Metric info[" + metricInfo.getId() + "] updated.");
		return true;
	}

	@Override
	public List<MetricInfo> getNullEndTimeMetrics() {
		log.finest("Retrieving metric infos which end time is null...");
		List<MetricInfo> metricInfos = new ArrayList<MetricInfo>();
		EntityManager connection = null;

		try {
			connection = acquire();
			Query query = connection
					.createQuery("SELECT p FROM MetricInfoEntity p WHERE p.endDateTime IS NULL");
			List<?> results = query.getResultList();
			for (Object object : results) {
				metricInfos.add(entityToMetricInfoConverter
						.convert((MetricInfoEntity) object));
			}
		} finally {
			release(connection);
		}
		log.finest("Found " + metricInfos.size() + " known metric info"
				+ (metricInfos.size() == 1 ? "." : "s."));
		return metricInfos;
	}

	/**
	 * "Expired" is decided by start time alone: any record that started before expiredDate is
	 * returned, whether or not it has ended.
	 */
	@Override
	public List<MetricInfo> getExpiredMetrics(Date expiredDate) {
		log.fine("Retrieving expired metric infos which its startDateTime before +["+expiredDate+"]...");
		List<MetricInfo> metricInfos = new ArrayList<MetricInfo>();
		EntityManager connection = null;

		try {
			log.fine("Retrieving expired metric infos start to acquire database connection.");
			connection = acquire();
			log.fine("Retrieving expired metric infos acquire database connection successfully.");
			Query query = connection.createQuery("SELECT p FROM MetricInfoEntity p WHERE p.startDateTime < :startDate");
			query.setParameter("startDate", expiredDate);
			log.fine("Retrieving expired metric infos start to execute query.");
			List<?> results = query.getResultList();
			log.fine("Retrieving expired metric infos finish executing query.");
			for (Object object : results) {
				metricInfos.add(entityToMetricInfoConverter
						.convert((MetricInfoEntity) object));
			}
		} finally {
			log.fine("Retrieving expired metric infos start to release database connection.");
			release(connection);
			log.fine("Retrieving expired metric infos release database connection successfully.");
		}
		log.fine("Found " + metricInfos.size() + " known expired metric infos"+ (metricInfos.size() == 1 ? "." : "s."));
		return metricInfos;
	}
	
	/**
	 * Builds one WHERE clause shared by the row query and the count query. The fixed parameters
	 * are the two window bounds, and each optional filter adds its own named parameter to
	 * parameterList. Unlike getMetricsByDateTime, the overlap test here is inclusive (<= and >=).
	 */
	@Override
	public List<MetricInfo> getMetricsByMetricInfo(MetricInfo metricInfo, Pagination page){
		log.finest("Retrieving metric infos based on the given metricInfo...");
		List<MetricInfo> metricInfos = new ArrayList<MetricInfo>();
		EntityManager connection = null;
		try {
			Date startDateTime = metricInfo.getStartDateTime();
			Date endDateTime = metricInfo.getEndDateTime();
			// Missing bounds become now minus 100 years and now plus 100 years, so a sample with
			// neither date matches every record's time span.
			if(startDateTime == null){
				Calendar now = Calendar.getInstance();
				now.add(Calendar.YEAR, -100);
				startDateTime = now.getTime();
			}
			if(endDateTime == null){
				Calendar now = Calendar.getInstance();
				now.add(Calendar.YEAR, 100);
				endDateTime = now.getTime();
			}
			// An inverted window returns an empty list and sets the page total to 0 without
			// touching the database.
			if(endDateTime.before(startDateTime)){
				if(page != null){
					page.setTotal(0);
				}
				return metricInfos;
			}
			connection = acquire();
			
			String metricSelect = "SELECT DISTINCT p FROM MetricInfoEntity p";
			String unionSelect = "SELECT DISTINCT p FROM MetricInfoEntity p LEFT JOIN p.metricValues mv";
			String countSelect = "SELECT COUNT(p) FROM MetricInfoEntity p";
			StringBuilder sqlWhere = new StringBuilder(" WHERE ((p.startDateTime <= :endDateTime AND p.endDateTime IS NULL)"
					+ " OR (p.endDateTime >= :startDateTime AND p.startDateTime <= :endDateTime))");
			Map<String, Object> parameterList = new HashMap<String, Object>();

			// A field set to "*" is treated like null: it adds no condition and matches any value.
			if(metricInfo.getCloudId() != null && !isWildCard(metricInfo.getCloudId())){
				sqlWhere.append(" AND p.cloudId = :cloudId");
				parameterList.put("cloudId", metricInfo.getCloudId());
			}
			if(metricInfo.getCloudName() != null && !isWildCard(metricInfo.getCloudName())){
				sqlWhere.append(" AND p.cloudName = :cloudName");
				parameterList.put("cloudName", metricInfo.getCloudName());
			}
			if(metricInfo.getGlobalObjectId()!=null && !isWildCard(metricInfo.getGlobalObjectId())){
				sqlWhere.append(" AND p.globalObjectId = :globalObjectId");
				parameterList.put("globalObjectId", metricInfo.getGlobalObjectId());
			}
			// The text "null" (any case) or an empty string selects records with no user id. Any
			// other value is a substring match, so "bob" becomes the pattern %bob% and also
			// matches "bobby".
			if(metricInfo.getUserId() != null  && !isWildCard(metricInfo.getUserId())){
				if(!metricInfo.getUserId().equalsIgnoreCase("null")
						&& !metricInfo.getUserId().equals("")) {
					sqlWhere.append(" AND p.userId LIKE :userId");
					parameterList.put("userId", "%" + metricInfo.getUserId() + "%");
				} else {
					sqlWhere.append(" AND p.userId IS NULL");
				}
			}
			// objectType is matched by its enum constant name, and it has no wildcard check.
			if (metricInfo.getObjectType() != null) {
				sqlWhere.append(" AND p.objectType = :objectType");
				parameterList.put("objectType", metricInfo.getObjectType().name());
			}
			if (metricInfo.getObjectId() != null && !isWildCard(metricInfo.getObjectId())) {
				sqlWhere.append(" AND p.objectId = :objectId");
				parameterList.put("objectId", metricInfo.getObjectId());
			}
			if(metricInfo.getCloudType() != null && !isWildCard(metricInfo.getCloudType())){
				sqlWhere.append(" AND p.cloudType = :cloudType");
				parameterList.put("cloudType", metricInfo.getCloudType());
			}
			if(metricInfo.getId()!=null){
				sqlWhere.append(" AND p.id = :id");
				parameterList.put("id", metricInfo.getId());
			}
			if(!metricInfo.getMetricValues().isEmpty()){
				int paraNum = 0;
				// Each qualifying metric value adds its own EXISTS subquery. Parameters are
				// suffixed with a counter that only advances for qualifying values, so two
				// qualifying values produce metricName0 and metricName1 even if a skipped value
				// lies between them. A value is skipped when its name is null, when both
				// identifier and resource values are null, or when its identifier is "*".
				for(MetricValue metricValue: metricInfo.getMetricValues()){
					if(metricValue.getMetricName() != null && (metricValue.getIdentifierValue() != null 
							|| metricValue.getResourceValue() != null) && !isWildCard(metricValue.getIdentifierValue())){
						sqlWhere.append(" AND EXISTS ( SELECT pc FROM MetricInfoEntity pc LEFT JOIN pc.metricValues v WHERE v.metricName = :metricName" 
								+ paraNum);
						parameterList.put("metricName" + paraNum, metricValue.getMetricName());
						if(metricValue.getIdentifierValue() != null){
							sqlWhere.append(" AND v.identifierValue = :identifierValue" + paraNum);
							parameterList.put("identifierValue" + paraNum, metricValue.getIdentifierValue());
						}
						if(metricValue.getResourceValue() != null){
							sqlWhere.append(" AND v.resourceValue = :resourceValue" + paraNum);
							parameterList.put("resourceValue" + paraNum, metricValue.getResourceValue());
						}
						sqlWhere.append(" AND pc.id = p.id )");
						paraNum++;
					}
				}
			}
			
			
			parameterList.put("startDateTime", startDateTime);
			parameterList.put("endDateTime", endDateTime);
			Query query = null;
			// Sorting by OBJECT_NAME or PROJECT_NAME joins the metric values and keeps only the
			// value whose metricName equals the sort attribute's name, because buildOrderByClause
			// orders those cases by mv.identifierValue. Every other sort key uses the plain
			// select.
			if(page != null && page.getSortBy() != null){
				if (MetricInfo.Attribute.OBJECT_NAME.equals(page.getSortBy()) || MetricInfo.Attribute.PROJECT_NAME.equals(page.getSortBy())) {
					String forOrderSql = " AND mv.metricName = :metricNameForOrder";
					query = connection.createQuery(unionSelect + sqlWhere.toString() + forOrderSql + buildOrderByClause(page));
					query.setParameter("metricNameForOrder", page.getSortBy().name());
				} else {
					query = connection.createQuery(metricSelect + sqlWhere.toString() + buildOrderByClause(page));
				}
			}else{
				query = connection.createQuery(metricSelect + sqlWhere.toString());
			}

			addParameter(query, parameterList);
			
			// With paging enabled, rows start at page.getStart(), and a count of zero or less
			// leaves the size unlimited. Without paging, at most the first 1000 rows are returned.
			if(page!=null && page.isEnabled()){
				query.setFirstResult(page.getStart());
				if(page.getCount()>0){
					query.setMaxResults(page.getCount());
				}
			}else{
				query.setFirstResult(0);
				query.setMaxResults(1000);
			}
			
			List<?> results = query.getResultList();
			
			for (Object object : results) {
				metricInfos.add(entityToMetricInfoConverter
						.convert((MetricInfoEntity) object));
			}
			
			// The count reuses the WHERE clause but not the sort-only join condition or ORDER BY.
			// The total therefore counts all records matching the filters, not just those in the
			// returned page.
			Query queryCount = connection.createQuery(countSelect + sqlWhere.toString());
			addParameter(queryCount, parameterList);
			Long total = (Long) queryCount.getSingleResult();
			if (page != null){
				page.setTotal(total.intValue());
			}
		} finally {
			release(connection);
		}
		log.finest("Found " + metricInfos.size() + " known expired metric infos"
				+ (metricInfos.size() == 1 ? "." : "s."));
		return metricInfos;
	}

	/**
	 * Binds every collected name/value pair. It is called separately for the row and count queries
	 * because each Query holds its own bindings.
	 */
	private void addParameter(Query query, Map<String, Object> para) {
		for(Map.Entry<String, Object> entry: para.entrySet()){
			query.setParameter(entry.getKey(), entry.getValue());
		}
	}
	
	/**
	 * Only the exact string "*" counts as a wildcard. Patterns such as "a*" are matched literally.
	 */
	private boolean isWildCard(String param){
		if("*".equals(param)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * The sort direction is appended exactly as page.getOrder() renders it. OBJECT_NAME and
	 * PROJECT_NAME both sort on mv.identifierValue, which assumes the caller built the join on mv.
	 * Unlisted attributes fall back to start time.
	 */
	private String buildOrderByClause(Pagination pagination) {
		StringBuilder orderBySql = new StringBuilder();
		
		MetricInfo.Attribute sortColumn = (MetricInfo.Attribute) pagination.getSortBy();
		switch (sortColumn) {
		case OBJECT_NAME:
			orderBySql.append(" ORDER BY mv.identifierValue ")
				.append(pagination.getOrder());
			break;
		case USER_ID:
			orderBySql.append(" ORDER BY p.userId ")
				.append(pagination.getOrder());
			break;
		case START_TIME:
			orderBySql.append(" ORDER BY p.startDateTime ")
				.append(pagination.getOrder());
			break;
		case PROJECT_NAME:
			orderBySql.append(" ORDER BY mv.identifierValue ")
				.append(pagination.getOrder());
			break;
		case CLOUD_NAME:
			orderBySql.append(" ORDER BY p.cloudName ")
				.append(pagination.getOrder());
			break;
		default:
			orderBySql.append(" ORDER BY p.startDateTime ")
				.append(pagination.getOrder());
		}
		return orderBySql.toString();
	}

}
