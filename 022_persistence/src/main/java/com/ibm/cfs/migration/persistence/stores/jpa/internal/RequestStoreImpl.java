/*
 * Reads and deletes stored requests and answers handler-enablement lookups through JPA, each
 * method acquiring an EntityManager from the base store and releasing it in a finally block.
 * Request rows come back as DefaultRequestEntity objects, which load turns into DefaultRequest
 * values while the manager is still held. Handler lookups go through getRequestHandlerEntities,
 * which builds a JPQL filter only from the non-blank owner type, owner id and action id, binds
 * those values as parameters, and returns the matching RequestHandlerEntity rows that the two
 * isHandlerEnabled methods fold into maps.
 */
package com.ibm.cfs.migration.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.requests.DefaultRequest;
import com.ibm.cfs.core.resources.requests.State;
import com.ibm.cfs.migration.persistence.jpa.converters.outbound.requests.internal.EntityToRequestConverter;
import com.ibm.cfs.migration.persistence.jpa.derby.Database;
import com.ibm.cfs.migration.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.jpa.resources.RequestHandlerEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.requests.DefaultRequestEntity;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.stores.RequestStore;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class RequestStoreImpl extends AbstractStoreImpl implements RequestStore {

    /**
     * Shared localized message bundle; toString uses it to describe the store.
     */
    private final static LocalizedMessages MESSAGES = Messages.getInstance();

    public RequestStoreImpl() {
    }

    /**
     * The path is handed to AbstractStoreImpl, which owns how acquire() reaches the database.
     */
    public RequestStoreImpl(String databasePath) {
        super(databasePath);
    }
    
    /**
     * Reads a Request from a request entity.
     * 
     * @param entity
     * @return
     */
    private DefaultRequest load(DefaultRequestEntity entity) {

        // make sure lists are loaded
        entity.getComments();
        entity.getRequestContext();
        entity.getRequestParameters();
        entity.getResolver();

        // Both callers run load inside their try block, before release(conn), so the getter calls
        // above and this conversion happen while the EntityManager is still held.
        return new EntityToRequestConverter().convert(entity);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.cfs.persistence.stores.RequestStore#createRequest(com.ibm.cfs.core.resources.requests.DefaultRequest)
     */
    @Override
    public void createRequest(DefaultRequest request) throws DatabaseException {
    }

    /**
     * {@inheritDoc}
     * @see com.ibm.cfs.persistence.stores.RequestStore.deleteRequest(String)
     */
    @Override
    public void deleteRequest(String requestId) throws DatabaseException {

        log.finest("Deleting request ["+requestId+"]...");
        EntityManager conn = null;
        try {

            // An id with no matching row is a silent no-op; the early return still passes through
            // finally, so the manager is released.
            conn = acquire();
            DefaultRequestEntity requestEntity =
                conn.find(DefaultRequestEntity.class, requestId);
            if (requestEntity == null) {
                log.finest("Request["+requestId+"] does not exist.");
                return;
            }
            // The transaction is opened only after find confirms the row exists, so a missing id
            // never starts one.
            conn.getTransaction().begin();
            conn.remove(requestEntity);
            conn.getTransaction().commit();
            
        } catch (Exception e) {
            // Failures from find, remove or commit are logged and rethrown in the form
            // getException produces.
            logError(e);     
            throw getException(e);
        } finally {
            release(conn);
        }
        // Reached only after a successful commit; the missing-id path returns before this line.
        log.finest("Deleted request ["+requestId+"]");
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.cfs.persistence.stores.RequestStore#getRequestById(java.lang.String)
     */
    @Override
    public DefaultRequest getRequestById(String requestId) {
        
        log.finest("Retrieving request ["+requestId+"]...");
        // A null id returns before any manager is acquired; JPA's find rejects a null primary key
        // with IllegalArgumentException.
        if (requestId == null) {
            log.finest("Request ["+requestId+"] does not exist.");
            return null;
        }

        EntityManager conn = null;
        // Unlike deleteRequest there is no catch here, so exceptions from find or conversion
        // propagate unchanged after finally releases the manager.
        try {

            conn = acquire();
            DefaultRequestEntity entity =
                conn.find(DefaultRequestEntity.class, requestId);
            if (entity == null) {
                log.finest("Request ["+requestId+"] does not exist.");
                return null;
            }
            log.finest("Found request ["+requestId+"]");
            return load(entity);
            
        } finally {
            release(conn);
        }
    }

    @Override
    public List<DefaultRequest> getRequests(User user, Boolean resolved,
                                                       String parameters,
                                                       Pagination pagination) {
        return null;
    }
    
    /**
     * A null or empty destination makes the one-argument addFilter start the filter from the
     * source clause alone; otherwise the two-argument form appends the clause to the existing
     * text.
     */
    private String mergeFilterSql(String destFilter, String sourceFilter){
        if(destFilter== null || "".equals(destFilter))
            return addFilter(sourceFilter).toString();
        return addFilter(new StringBuffer(destFilter), sourceFilter).toString();
    }

    @Override
    public List<DefaultRequest> getRequests() {
        log.finest("Retrieving all requests...");
        List<DefaultRequest> requests = new ArrayList<DefaultRequest>();
        EntityManager conn = null;
        try {
            conn = acquire();
            // JPQL over every request entity with no ordering, so the list order is whatever the
            // provider returns.
            String SQL =
                "SELECT p FROM DefaultRequestEntity p";
            Query q = conn.createQuery(SQL);
            List<?> entities = q.getResultList();
            
            for (Object object: entities) {
                DefaultRequestEntity entity = (DefaultRequestEntity)object;
                // Each entity is converted while the manager is still held, for the same reason as
                // in getRequestById.
                DefaultRequest request = load(entity);
                requests.add(request);
            }
        } finally {
            release(conn);
        }
        // Pluralizes on size: 1 gives "request.", while 0 or 2 gives "requests.".
        log.finest("Found "+requests.size()+" known request"+
                           ((requests.size()==1)?".":"s."));
        return requests;
    }

    /**
     * Updates a request.
     * 
     * @param request
     *            The request to update.
     * @return always true.
     */
    public boolean updateRequest(DefaultRequest request) throws DatabaseException {
        return true;
    }

    @Override
    public void removeHandler(String ownerType, String ownerId, String actionId) {
    }

    @Override
    public void saveHanlderState(String ownerType, String ownerId,
                                 String actionId, boolean isEnabled) {
    }

    @Override
    public List<String> getAllActionIds(String ownerType, String ownerId) {
        return null;
    }

    /**
     * Owner type is fixed to "CLOUDGROUP"; the map is keyed by each entity's own owner id, so a
     * blank ownerId drops that filter and returns every cloud group handler for the action, and
     * duplicate owner ids keep the last value seen.
     */
    @Override
    public Map<String, Boolean> isHandlerEnabledForCloud(String ownerId, String actionId) {
        Map<String, Boolean> cloudId2EnabledMap = new HashMap<String, Boolean>(); 
        EntityManager conn = null;
        try{
            conn = acquire();
            // Passes the manager in so the query runs on the connection this method releases in
            // finally.
            List<?> handlerEntities = getRequestHandlerEntities(conn, "CLOUDGROUP", ownerId,actionId);
            for(Object o : handlerEntities){
                RequestHandlerEntity entity = (RequestHandlerEntity)o;
                cloudId2EnabledMap.put(entity.getOwnerId(), entity.isEnabled());
            }

        }catch (Exception e) {
            logError(e);     
            throw getException(e);
        }
        finally {
            release(conn);
        }
        
        return cloudId2EnabledMap;
    }

    /**
     * Same as isHandlerEnabledForCloud but with owner type "PROJECT"; for example ownerId "p1" and
     * actionId "a" yield at most one key per distinct owner id, "p1".
     */
    @Override
    public Map<String, Boolean> isHandlerEnabledForProject(String ownerId, String actionId) {
        Map<String, Boolean> projectId2EnabledMap = new HashMap<String, Boolean>(); 
        EntityManager conn = null;
        try{
            conn = acquire();
            List<?> handlerEntities = getRequestHandlerEntities(conn, "PROJECT", ownerId,actionId);
            for(Object o : handlerEntities){
                RequestHandlerEntity entity = (RequestHandlerEntity)o;
                projectId2EnabledMap.put(entity.getOwnerId(), entity.isEnabled());
            }
        }catch (Exception e) {
            logError(e);     
            throw getException(e);
        }
        finally {
            release(conn);
        }
        return projectId2EnabledMap;
    }
    
    /**
     * Clauses are added in the fixed order action id, owner type, owner id, each only when its
     * value is non-null and not just whitespace; with all three absent no filter is added and
     * every handler entity is returned.
     */
    private List<?> getRequestHandlerEntities(EntityManager conn, String ownerType, String ownerId, String actionId){
        String SQL =
                        "SELECT rh FROM RequestHandlerEntity rh ";
        String mergedFilter = "";
        boolean hasActionId = actionId != null && !actionId.trim().isEmpty();
        boolean hasOwnerType = ownerType != null && !ownerType.trim().isEmpty();
        // trim().equals("") is the same test as trim().isEmpty() used for the other two values.
        boolean hasOwnerId = ownerId != null && !ownerId.trim().equals("");
        if (hasActionId) {
            mergedFilter =
                            mergeFilterSql(mergedFilter,
                                           " rh.systemActionId = :actionId ");
        }
        if (hasOwnerType) {
            mergedFilter =
                            mergeFilterSql(mergedFilter,
                                           " rh.ownerType = :ownerType ");
        }
        if(hasOwnerId){
            mergedFilter =
                            mergeFilterSql(mergedFilter,
                                           " rh.ownerId = :ownerId ");
                                           
        }
        // The base query ends with a space, so the merged filter can be appended directly.
        SQL = SQL + mergedFilter;
        Query q = conn.createQuery(SQL);
        // values are bound as parameters rather than concatenated into the query
        if (hasActionId) {
            // Binding is guarded by the same flags that added the clauses, because setting a
            // parameter name the query does not contain makes JPA throw IllegalArgumentException.
            q.setParameter("actionId", actionId);
        }
        if (hasOwnerType) {
            q.setParameter("ownerType", ownerType);
        }
        if (hasOwnerId) {
            q.setParameter("ownerId", ownerId);
        }
        return q.getResultList();
    }

    @Override
    public List<DefaultRequest> exportRequests(List<User> userList,
                                               List<State> stateList,
                                               Date fromDate, Date toDate) {
        return null;
    }

    @Override
    public int clearRequest(Date beforeDate, Date afterDate,
                            List<State> stateList,
                            List<User> requestorList) throws DatabaseException {
        return 0;
    }

    @Override
    public String toString() {
        // The store description is the localized "request.store.to.string" message with
        // Database.getDescription() as its single argument.
        return MESSAGES.getString("request.store.to.string",
                                  new Object[] { Database.getDescription() });
    }
}
