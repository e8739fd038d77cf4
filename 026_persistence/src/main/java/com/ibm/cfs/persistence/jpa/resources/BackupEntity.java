package com.ibm.cfs.persistence.jpa.resources;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * JPA entity for a backup. It implements the OpenJPA PersistenceCapable contract directly: every
 * persistent field is read and written through the pcGet/pcSet helpers so that an attached state
 * manager can track access and changes.
 */
@Entity
public class BackupEntity implements PersistenceCapable {

    @Id 
    @GeneratedValue(strategy = GenerationType.TABLE)
    private String id ;

    @Basic
    private String cloudId ;

    @Basic
    private String name ;

    @Basic
    private String description ;

    @Basic
    private Long creationTime ;

    @Basic
    private String status ;

    @Basic
    private Long expirationTime ;

    /**
     * Persist, merge and refresh cascade to the virtual server. Remove does not, so deleting a
     * backup leaves its server in place.
     */
    @ManyToOne(cascade={CascadeType.MERGE,CascadeType.PERSIST,CascadeType.REFRESH})
    private VirtualServerEntity virtualServer ;

    /**
     * Same cascade set as virtualServer: deleting a backup does not delete its deployment
     * definition.
     */
    @OneToOne(cascade={CascadeType.PERSIST,CascadeType.MERGE,CascadeType.REFRESH})
    private DeploymentDefinitionEntity deploymentDefinition ;

    // Lazily resolved class references used by the persistence metadata
    static Class stringClass;
    static Class longClass;
    static Class deploymentDefinitionEntityClass;
    static Class virtualServerEntityClass;
    static Class backupEntityClass;

    /**
     * Offset added to every local field index. There is no persistent superclass, so it stays 0
     * and the indexes run from 0 to 8.
     */
    private static int pcInheritedFieldCount;
    /**
     * The order here is alphabetical and defines each field's index: 0 is cloudId and 8 is
     * virtualServer. pcFieldTypes, pcFieldFlags, the switch statements and the fixed indexes in
     * the pcGet/pcSet helpers must all follow this order. Reordering one without the rest maps
     * values to the wrong field.
     */
    private static String[] pcFieldNames = { "cloudId", "creationTime", "deploymentDefinition", "description",
            "expirationTime", "id", "name", "status", "virtualServer" };
    /**
     * Each entry lines up with pcFieldNames by position. Each type is loaded on first use and then
     * reused from the static Class fields.
     */
    private static Class[] pcFieldTypes = {
            stringClass != null ? stringClass : (stringClass = class$( "java.lang.String" )),
            longClass != null ? longClass : (longClass = class$( "java.lang.Long" )),
            deploymentDefinitionEntityClass != null ? deploymentDefinitionEntityClass
                    : (deploymentDefinitionEntityClass = class$( "com.ibm.cfs.persistence.jpa.resources.DeploymentDefinitionEntity" )),
            stringClass != null ? stringClass : (stringClass = class$( "java.lang.String" )),
            longClass != null ? longClass : (longClass = class$( "java.lang.Long" )),
            stringClass != null ? stringClass : (stringClass = class$( "java.lang.String" )),
            stringClass != null ? stringClass : (stringClass = class$( "java.lang.String" )),
            stringClass != null ? stringClass : (stringClass = class$( "java.lang.String" )),
            virtualServerEntityClass != null ? virtualServerEntityClass
                    : (virtualServerEntityClass = class$( "com.ibm.cfs.persistence.jpa.resources.VirtualServerEntity" )) };
    private static byte[] pcFieldFlags = { 26, 26, 10, 26, 26, 26, 26, 26, 10 };
    private static Class pcPCSuperclass;
    /**
     * Both fields are transient, so neither the state manager nor the detached state is written by
     * Java serialization.
     */
    protected transient StateManager pcStateManager;
    private transient Object pcDetachedState;

    static {
        // This block must stay after the field arrays. Static initialisers run in textual order,
        // so moving it up would register null arrays. The registered instance lets the runtime
        // create further instances through pcNewInstance.
        PCRegistry.register( backupEntityClass != null ? backupEntityClass
                : (backupEntityClass = class$( "com.ibm.cfs.persistence.jpa.resources.BackupEntity" )),
                pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "BackupEntity", new BackupEntity() );
    }

    /**
     * Two entities are equal when their first non-null key matches. Equality follows the same
     * precedence as hashCode: id first, then cloudId, then name.
     */
    public boolean equals(Object obj) {
        if ( obj == this ) {
            return true ;
        }
        if ( obj instanceof BackupEntity ) {
            BackupEntity other = (BackupEntity) obj ;
            if ( getId() != null || other.getId() != null ) {
                return getId() != null && getId().equals( other.getId() ) ;
            }
            if ( getCloudId() != null || other.getCloudId() != null ) {
                return getCloudId() != null && getCloudId().equals( other.getCloudId() ) ;
            }
            return getName() == null ? other.getName() == null : getName().equals( other.getName() ) ;
        }
        return false ;
    }
    
    /**
     * Hashes only the first non-null key in the order id, cloudId, name, and ignores the later
     * keys once one is present. With all three null the steps are 17 -> 31*17+1 = 528 -> 31*528+1
     * = 16369 -> 31*16369+1 = 507440.
     */
    public int hashCode() {
        int hash = 17 ;
        hash = (31) * hash  + ( getId() == null ? 1 : getId().hashCode() ) ;
        if ( getId() != null ) {
            return hash ;
        }
        hash = (31) * hash  + ( getCloudId() == null ? 1 : getCloudId().hashCode() ) ;
        if ( getCloudId() != null ) {
            return hash ;
        }
        hash = (31) * hash  + ( getName() == null ? 1 : getName().hashCode() ) ;
        return hash ;
    }

    /**
     * @param id the id to set
     */
    public void setId( String id) {
        // All accessors go through the pcGet/pcSet helpers instead of the fields. When a state
        // manager is attached, this lets it load fields before reads and record writes.
        pcSetid(this, id);
    }

    /**
     * @return the id
     */
    public String getId() {
        return pcGetid(this);
    }

    /**
     * @param cloudId the cloudId to set
     */
    public void setCloudId( String cloudId) {
        pcSetcloudId(this, cloudId);
    }

    /**
     * @return the cloudId
     */
    public String getCloudId() {
        return pcGetcloudId(this);
    }

    /**
     * @param name the name to set
     */
    public void setName( String name) {
        pcSetname(this, name);
    }

    /**
     * @return the name
     */
    public String getName() {
        return pcGetname(this);
    }

    /**
     * @param description the description to set
     */
    public void setDescription( String description) {
        pcSetdescription(this, description);
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return pcGetdescription(this);
    }

    /**
     * @param creationTime the creationTime to set
     */
    public void setCreationTime( Long creationTime) {
        pcSetcreationTime(this, creationTime);
    }

    /**
     * @return the creationTime
     */
    public Long getCreationTime() {
        return pcGetcreationTime(this);
    }

    /**
     * @param expirationTime the expirationTime to set
     */
    public void setExpirationTime( Long expirationTime) {
        pcSetexpirationTime(this, expirationTime);
    }

    /**
     * @return the expirationTime
     */
    public Long getExpirationTime() {
        return pcGetexpirationTime(this);
    }

    /**
     * @return the status
     */
    public String getStatus() {
        return pcGetstatus( this );
    }

    /**
     * @param status the status to set
     */
    public void setStatus( String status) {
        pcSetstatus(this, status);
    }

    /**
     * @param virtualServer the virtualServer to set
     */
    public void setVirtualServer( VirtualServerEntity virtualServer) {
        pcSetvirtualServer(this, virtualServer);
    }

    /**
     * @return the virtualServer
     */
    public VirtualServerEntity getVirtualServer() {
        return pcGetvirtualServer( this );
    }

    /**
     * @return the deploymentDefinition
     */
    public DeploymentDefinitionEntity getDeploymentDefinition() {
        return pcGetdeploymentDefinition(this);
    }

    /**
     * @param deploymentDefinition the deploymentDefinition to set
     */
    public void setDeploymentDefinition(
        DeploymentDefinitionEntity deploymentDefinition) {
        pcSetdeploymentDefinition(this, deploymentDefinition);
    }



    // Persistence capable support ...
    
    /* (non-Javadoc)
     * @see org.apache.openjpa.enhance.PersistenceCapable#pcGetEnhancementContractVersion()
     */
    @Override
    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    /**
     * Loads a class by name. A missing class surfaces as NoClassDefFoundError, which is unchecked,
     * so it can be thrown from static initialisers and field expressions.
     */
    static Class class$( String className ) {
        try {
            return Class.forName( className );
        } catch( ClassNotFoundException e ) {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }

    /**
     * Nulls all nine persistent fields. pcNewInstance calls this when clearFields is true.
     */
    protected void pcClearFields() {
        cloudId = null;
        creationTime = null;
        deploymentDefinition = null;
        description = null;
        expirationTime = null;
        id = null;
        name = null;
        status = null;
        virtualServer = null;
    }

    /**
     * Creates an instance bound to the given state manager and copies the id out of objectId.
     * objectId must be a StringId or the cast fails.
     */
    @Override
    public PersistenceCapable pcNewInstance( StateManager stateManager, Object objectId, boolean clearFields ) {
        BackupEntity entity;
        entity = new BackupEntity();
        if( clearFields ) {
            entity.pcClearFields();
        }
        entity.pcStateManager = stateManager;
        entity.pcCopyKeyFieldsFromObjectId( objectId );
        return entity;
    }

    @Override
    public PersistenceCapable pcNewInstance( StateManager stateManager, boolean clearFields ) {
        BackupEntity entity;
        entity = new BackupEntity();
        if( clearFields ) {
            entity.pcClearFields();
        }
        entity.pcStateManager = stateManager;
        return entity;
    }

    /**
     * Must equal the length of pcFieldNames and the number of switch cases, which is 9.
     */
    protected static int pcGetManagedFieldCount() {
        return 9;
    }

    /**
     * Receives an absolute index, converts it to a local one, and passes the absolute index back
     * to the state manager. A negative local index or anything above 8 throws
     * IllegalArgumentException.
     */
    @Override
    public void pcReplaceField( int i ) {
        i -= pcInheritedFieldCount;
        if( i < 0 ) {
            throw new IllegalArgumentException();
        }
        switch( i ) {
            case 0: // cloudId
                cloudId = pcStateManager.replaceStringField( this, i + pcInheritedFieldCount );
                return;
            case 1: // creationTime
                creationTime = (Long) pcStateManager.replaceObjectField( this, i + pcInheritedFieldCount );
                return;
            case 2: // deploymentDefinition
                deploymentDefinition = (DeploymentDefinitionEntity)
                    pcStateManager.replaceObjectField( this, i + pcInheritedFieldCount );
                return;
            case 3: // description
                description = pcStateManager.replaceStringField( this, i + pcInheritedFieldCount );
                return;
            case 4: // expirationTime
                expirationTime = (Long) pcStateManager.replaceObjectField( this, i + pcInheritedFieldCount );
                return;
            case 5: // id
                id = pcStateManager.replaceStringField( this, i + pcInheritedFieldCount );
                return;
            case 6: // name
                name = pcStateManager.replaceStringField( this, i + pcInheritedFieldCount );
                return;
            case 7: // status
                status = pcStateManager.replaceStringField( this, i + pcInheritedFieldCount );
                return;
            case 8: // virtualServer
                virtualServer = (VirtualServerEntity) pcStateManager.replaceObjectField( this, i + pcInheritedFieldCount );
                return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcReplaceFields( int fields[] ) {
        for( int i = 0; i < fields.length; i++ ) {
            pcReplaceField( fields[i] );
        }
    }

    /**
     * Hands the current value of one field to the state manager. Index rules are the same as in
     * pcReplaceField.
     */
    @Override
    public void pcProvideField( int i ) {
        i -= pcInheritedFieldCount;
        if( i < 0 ) {
            throw new IllegalArgumentException();
        }
        switch( i ) {
            case 0: // cloudId
                pcStateManager.providedStringField( this, i + pcInheritedFieldCount, cloudId );
                return;
            case 1: // creationTime
                pcStateManager.providedObjectField( this, i + pcInheritedFieldCount, creationTime );
                return;
            case 2: // deploymentDefinition
                pcStateManager.providedObjectField( this, i + pcInheritedFieldCount, deploymentDefinition );
                return;
            case 3: // description
                pcStateManager.providedStringField( this, i + pcInheritedFieldCount, description );
                return;
            case 4: // expirationTime
                pcStateManager.providedObjectField( this, i + pcInheritedFieldCount, expirationTime );
                return;
            case 5: // id
                pcStateManager.providedStringField( this, i + pcInheritedFieldCount, id );
                return;
            case 6: // name
                pcStateManager.providedStringField( this, i + pcInheritedFieldCount, name );
                return;
            case 7: // status
                pcStateManager.providedStringField( this, i + pcInheritedFieldCount, status );
                return;
            case 8: // virtualServer
                pcStateManager.providedObjectField( this, i + pcInheritedFieldCount, virtualServer );
                return;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public void pcProvideFields( int fields[] ) {
        for( int i = 0; i < fields.length; i++ ) {
            pcProvideField( fields[i] );
        }
    }

    /**
     * Copies one field directly from another instance without going through the state manager.
     * Index rules are the same as in pcReplaceField.
     */
    protected void pcCopyField( BackupEntity entity, int i ) {
        i -= pcInheritedFieldCount;
        if( i < 0 ) {
            throw new IllegalArgumentException();
        }
        switch( i ) {
            case 0:
                cloudId = entity.cloudId;
                return;

            case 1:
                creationTime = entity.creationTime;
                return;

            case 2:
                deploymentDefinition = entity.deploymentDefinition;
                return;

            case 3:
                description = entity.description;
                return;

            case 4:
                expirationTime = entity.expirationTime;
                return;

            case 5:
                id = entity.id;
                return;

            case 6:
                name = entity.name;
                return;

            case 7:
                status = entity.status;
                return;

            case 8:
                virtualServer = entity.virtualServer;
                return;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Both instances must share the same state manager, which is checked first, and that manager
     * must not be null. If both are unattached the first check passes and IllegalStateException is
     * thrown. A non-BackupEntity argument fails the cast.
     */
    @Override
    public void pcCopyFields( Object obj, int fields[] ) {
        BackupEntity entity = (BackupEntity) obj;
        if( entity.pcStateManager != pcStateManager ) {
            throw new IllegalArgumentException();
        }
        if( pcStateManager == null ) {
            throw new IllegalStateException();
        }
        for( int i = 0; i < fields.length; i++ ) {
            pcCopyField( entity, fields[i] );
        }
    }

    /**
     * This and the state queries below return null or false when no state manager is attached;
     * otherwise they delegate to it.
     */
    @Override
    public Object pcGetGenericContext() {
        if( pcStateManager == null ) {
            return null;
        } else {
            return pcStateManager.getGenericContext();
        }
    }

    @Override
    public Object pcFetchObjectId() {
        if( pcStateManager == null ) {
            return null;
        } else {
            return pcStateManager.fetchObjectId();
        }
    }

    @Override
    public boolean pcIsDeleted() {
        if( pcStateManager == null ) {
            return false;
        } else {
            return pcStateManager.isDeleted();
        }
    }

    @Override
    public boolean pcIsDirty() {
        if( pcStateManager == null ) {
            return false;
        }
        StateManager stateManager = pcStateManager;
        RedefinitionHelper.dirtyCheck( stateManager );
        return stateManager.isDirty();
    }

    @Override
    public boolean pcIsNew() {
        if( pcStateManager == null ) {
            return false;
        } else {
            return pcStateManager.isNew();
        }
    }

    @Override
    public boolean pcIsPersistent() {
        if( pcStateManager == null ) {
            return false;
        } else {
            return pcStateManager.isPersistent();
        }
    }

    @Override
    public boolean pcIsTransactional() {
        if( pcStateManager == null ) {
            return false;
        } else {
            return pcStateManager.isTransactional();
        }
    }

    public boolean pcSerializing() {
        if( pcStateManager == null ) {
            return false;
        } else {
            return pcStateManager.serializing();
        }
    }

    @Override
    public void pcDirty( String fieldName ) {
        if( pcStateManager == null ) {
            return;
        } else {
            pcStateManager.dirty( fieldName );
            return;
        }
    }

    @Override
    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    @Override
    public Object pcGetVersion() {
        if( pcStateManager == null ) {
            return null;
        } else {
            return pcStateManager.getVersion();
        }
    }

    /**
     * An attached manager decides what replaces it. Only an unattached instance takes the argument
     * directly.
     */
    @Override
    public void pcReplaceStateManager( StateManager stateManager ) throws SecurityException {
        if( pcStateManager != null ) {
            pcStateManager = pcStateManager.replaceStateManager( stateManager );
            return;
        } else {
            pcStateManager = stateManager;
            return;
        }
    }

    /**
     * This class does not support copying key fields into an object id; both overloads always
     * throw InternalException.
     */
    @Override
    public void pcCopyKeyFieldsToObjectId( FieldSupplier fieldSupplier, Object obj ) {
        throw new InternalException();
    }

    @Override
    public void pcCopyKeyFieldsToObjectId( Object obj ) {
        throw new InternalException();
    }

    /**
     * Writes the StringId's value into absolute index 5, the id field. Any other id type fails the
     * cast.
     */
    @Override
    public void pcCopyKeyFieldsFromObjectId( FieldConsumer fieldConsumer, Object obj ) {
        StringId objectId = (StringId) obj;
        fieldConsumer.storeStringField( 5 + pcInheritedFieldCount, objectId.getId() );
    }

    public void pcCopyKeyFieldsFromObjectId( Object obj ) {
        StringId objectId = (StringId) obj;
        id = objectId.getId();
    }

    /**
     * Wraps the given value, which must be a String, as a StringId for this class.
     */
    @Override
    public Object pcNewObjectIdInstance( Object obj ) {
        return new StringId( backupEntityClass != null ? backupEntityClass : (backupEntityClass = class$( "com.ibm.cfs.persistence.jpa.resources.BackupEntity" )), (String) obj );
    }

    /**
     * Builds the StringId from the current id field, which may still be null.
     */
    @Override
    public Object pcNewObjectIdInstance() {
        return new StringId( backupEntityClass != null ? backupEntityClass : (backupEntityClass = class$( "com.ibm.cfs.persistence.jpa.resources.BackupEntity" )), id );
    }

    /**
     * When a state manager is attached, accessingField is called before the read so the manager
     * can load the field first. When unattached, the field is returned as it is. Every pcGet
     * helper follows this pattern, and the constant added to pcInheritedFieldCount is the field's
     * index in pcFieldNames.
     */
    private static final String pcGetcloudId( BackupEntity entity ) {
        if( entity.pcStateManager == null ) {
            return entity.cloudId;
        } else {
            int i = pcInheritedFieldCount + 0;
            entity.pcStateManager.accessingField( i );
            return entity.cloudId;
        }
    }

    /**
     * When unattached, the value is stored directly. When attached, the field is not written here:
     * the manager receives the index and the old and new values, and it applies and records the
     * change. Every pcSet helper behaves the same way.
     */
    private static final void pcSetcloudId( BackupEntity entity, String value ) {
        if( entity.pcStateManager == null ) {
            entity.cloudId = value;
            return;
        } else {
            entity.pcStateManager.settingStringField( entity, pcInheritedFieldCount + 0, entity.cloudId, value, 0 );
            return;
        }
    }

    private static final Long pcGetcreationTime( BackupEntity entity ) {
        if( entity.pcStateManager == null ) {
            return entity.creationTime;
        } else {
            int i = pcInheritedFieldCount + 1;
            entity.pcStateManager.accessingField( i );
            return entity.creationTime;
        }
    }

    private static final void pcSetcreationTime( BackupEntity entity, Long creationTime ) {
        if( entity.pcStateManager == null ) {
            entity.creationTime = creationTime;
            return;
        } else {
            entity.pcStateManager.settingObjectField( entity, pcInheritedFieldCount + 1, entity.creationTime, creationTime, 0 );
            return;
        }
    }

    private static final DeploymentDefinitionEntity pcGetdeploymentDefinition( BackupEntity entity ) {
        if( entity.pcStateManager == null ) {
            return entity.deploymentDefinition;
        } else {
            int i = pcInheritedFieldCount + 2;
            entity.pcStateManager.accessingField( i );
            return entity.deploymentDefinition;
        }
    }

    private static final void pcSetdeploymentDefinition( BackupEntity entity, DeploymentDefinitionEntity deploymentDefinition ) {
        if( entity.pcStateManager == null ) {
            entity.deploymentDefinition = deploymentDefinition;
            return;
        } else {
            entity.pcStateManager.settingObjectField( entity, pcInheritedFieldCount + 2, entity.deploymentDefinition, deploymentDefinition, 0 );
            return;
        }
    }

    private static final String pcGetdescription( BackupEntity entity ) {
        if( entity.pcStateManager == null ) {
            return entity.description;
        } else {
            int i = pcInheritedFieldCount + 3;
            entity.pcStateManager.accessingField( i );
            return entity.description;
        }
    }

    private static final void pcSetdescription( BackupEntity entity, String value ) {
        if( entity.pcStateManager == null ) {
            entity.description = value;
            return;
        } else {
            entity.pcStateManager.settingStringField( entity, pcInheritedFieldCount + 3, entity.description, value, 0 );
            return;
        }
    }

    private static final Long pcGetexpirationTime( BackupEntity entity ) {
        if( entity.pcStateManager == null ) {
            return entity.expirationTime;
        } else {
            int i = pcInheritedFieldCount + 4;
            entity.pcStateManager.accessingField( i );
            return entity.expirationTime;
        }
    }

    private static final void pcSetexpirationTime( BackupEntity entity, Long expirationTime ) {
        if( entity.pcStateManager == null ) {
            entity.expirationTime = expirationTime;
            return;
        } else {
            entity.pcStateManager.settingObjectField( entity, pcInheritedFieldCount + 4, entity.expirationTime, expirationTime, 0 );
            return;
        }
    }

    private static final String pcGetid( BackupEntity entity ) {
        if( entity.pcStateManager == null ) {
            return entity.id;
        } else {
            int i = pcInheritedFieldCount + 5;
            entity.pcStateManager.accessingField( i );
            return entity.id;
        }
    }

    private static final void pcSetid( BackupEntity entity, String value ) {
        if( entity.pcStateManager == null ) {
            entity.id = value;
            return;
        } else {
            entity.pcStateManager.settingStringField( entity, pcInheritedFieldCount + 5, entity.id, value, 0 );
            return;
        }
    }

    private static final String pcGetname( BackupEntity entity ) {
        if( entity.pcStateManager == null ) {
            return entity.name;
        } else {
            int i = pcInheritedFieldCount + 6;
            entity.pcStateManager.accessingField( i );
            return entity.name;
        }
    }

    private static final void pcSetname( BackupEntity entity, String value ) {
        if( entity.pcStateManager == null ) {
            entity.name = value;
            return;
        } else {
            entity.pcStateManager.settingStringField( entity, pcInheritedFieldCount + 6, entity.name, value, 0 );
            return;
        }
    }

    private static final String pcGetstatus( BackupEntity entity ) {
        if( entity.pcStateManager == null ) {
            return entity.status;
        } else {
            int i = pcInheritedFieldCount + 7;
            entity.pcStateManager.accessingField( i );
            return entity.status;
        }
    }

    private static final void pcSetstatus( BackupEntity entity, String value ) {
        if( entity.pcStateManager == null ) {
            entity.status = value;
            return;
        } else {
            entity.pcStateManager.settingStringField( entity, pcInheritedFieldCount + 7, entity.status, value, 0 );
            return;
        }
    }

    private static final VirtualServerEntity pcGetvirtualServer( BackupEntity entity ) {
        if( entity.pcStateManager == null ) {
            return entity.virtualServer;
        } else {
            int i = pcInheritedFieldCount + 8;
            entity.pcStateManager.accessingField( i );
            return entity.virtualServer;
        }
    }

    private static final void pcSetvirtualServer( BackupEntity entity, VirtualServerEntity virtualServer ) {
        if( entity.pcStateManager == null ) {
            entity.virtualServer = virtualServer;
            return;
        } else {
            entity.pcStateManager.settingObjectField( entity, pcInheritedFieldCount + 8, entity.virtualServer, virtualServer, 0 );
            return;
        }
    }

    /**
     * Checks in order. An attached manager decides. Otherwise, any detached state other than
     * DESERIALIZED means detached. Otherwise, a non-empty id means detached. If none of these
     * holds, it returns null, meaning unknown, because pcisDetachedStateDefinitive always returns
     * false.
     */
    @Override
    public Boolean pcIsDetached() {
        if( pcStateManager != null ) {
            return pcStateManager.isDetached() ? Boolean.TRUE : Boolean.FALSE;
        } else if( pcGetDetachedState() != null && pcGetDetachedState() != PersistenceCapable.DESERIALIZED ) {
            return Boolean.TRUE;
        } else if( id != null && !"".equals( id ) ) {
            return Boolean.TRUE;
        } else {
            return pcisDetachedStateDefinitive() ? Boolean.FALSE : null;
        }
    }

    private boolean pcisDetachedStateDefinitive() {
        return false;
    }

    public Object pcGetDetachedState() {
        return pcDetachedState;
    }

    public void pcSetDetachedState( Object detachedState ) {
        pcDetachedState = detachedState;
    }
}
