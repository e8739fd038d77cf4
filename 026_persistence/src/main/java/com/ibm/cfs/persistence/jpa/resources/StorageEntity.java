/*
 * Maps one storage volume record (cloud id, name, size, thin-provisioning and external flags,
 * owning user and attached virtual server) to a JPA table, and implements OpenJPA's
 * PersistenceCapable contract by hand. Each persistent field has a fixed index shared by the
 * static name/type/flag arrays, the switch statements and the static pcGet/pcSet helpers, so the
 * four must stay in the same order. The public getters and setters go through those helpers. When
 * a StateManager is attached, reads and writes are reported to it. With no manager they touch the
 * fields directly. The static block registers this metadata with PCRegistry when the class is
 * loaded.
 */
package com.ibm.cfs.persistence.jpa.resources;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

@Entity
public class StorageEntity implements PersistenceCapable {

	/**
	 * Table-generated String key; equals and hashCode depend on it first, and StringId object ids
	 * wrap it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE)
	private String id;
	
	@Basic
	private String cloudId;

	@Basic
	private String name;
	
	@Basic
	private int size;
	
	@Basic	
	private boolean thinProvisioned;
	
	@Basic	
	private boolean external;

	/**
	 * Only MERGE, PERSIST and REFRESH cascade to the virtual server, so removing a storage row
	 * never removes the server it points to.
	 */
	@ManyToOne(cascade = {CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REFRESH})
	private VirtualServerEntity vs;

	@ManyToOne(cascade = {CascadeType.MERGE, CascadeType.PERSIST, CascadeType.REFRESH})
	private UserEntity owner;

    /**
     * Never assigned, so it stays 0 and every absolute field index equals its local switch index
     * (for example pcReplaceField(3) selects name).
     */
    private static int pcInheritedFieldCount;
    
    /**
     * Parallel with pcFieldTypes and pcFieldFlags: position k in all three describes the field
     * handled by case k of each switch.
     */
    private static String [] pcFieldNames;
    private static Class[] pcFieldTypes;

    private static byte[] pcFieldFlags;
    private static Class pcPCSuperclass;

    /**
     * Null while the entity is unmanaged; every pc* accessor checks it to choose between direct
     * field access and reporting to the manager.
     */
    protected transient StateManager pcStateManager;

    // lazily resolved class references
    static Class stringClass;
    /**
     * Class references cached on first use by the ternaries below, so class$ runs at most once per
     * name while each cache is still null.
     */
    static Class userEntityClass;
    static Class virtualServerEntityClass;
    static Class storageEntityClass;
    
    static {
        // Names are in alphabetical order, which fixes the indices: cloudId 0, external 1, id 2,
        // name 3, owner 4, size 5, thinProvisioned 6, vs 7.
        java.lang.String fieldNames[] = {
			"cloudId", "external",
            "id", 
            "name",             
			"owner",
            "size",     
            "thinProvisioned",
            "vs"
        };
        // Types follow the name order exactly, so the String entries land at positions 0, 2 and 3,
        // the user entity at 4 and the virtual server at 7.
        java.lang.Class fieldTypes[] = {
			(stringClass == null) ? (stringClass = StorageEntity.class$("java.lang.String")) : stringClass, 
            Boolean.TYPE, // external
            (stringClass == null) ? (stringClass = StorageEntity.class$("java.lang.String")) : stringClass,  
            (stringClass == null) ? (stringClass = StorageEntity.class$("java.lang.String")) : stringClass, 
			(userEntityClass == null) ? (userEntityClass = StorageEntity.class$("com.ibm.cfs.persistence.jpa.resources.UserEntity")) : userEntityClass,
            Integer.TYPE,         
			Boolean.TYPE, // thinProvisioned
            (virtualServerEntityClass == null) ? (virtualServerEntityClass = StorageEntity.class$("com.ibm.cfs.persistence.jpa.resources.VirtualServerEntity")) : virtualServerEntityClass
        };
        // One flag byte per field in the same order; the values are passed to PCRegistry
        // unchanged.
        byte flags[] = {
			26, 26, 
            26, 26, 
            10, 26, 26, 10,
        };
        pcFieldNames = fieldNames;
        pcFieldTypes = fieldTypes;
        pcFieldFlags = flags;
        pcPCSuperclass = null;
        // Registration has to come after the three arrays are assigned, because it reads the
        // static fields; a throwaway instance is handed over alongside the metadata.
        PCRegistry.register((storageEntityClass == null) ? (storageEntityClass = StorageEntity.class$("com.ibm.cfs.persistence.jpa.resources.StorageEntity")) : storageEntityClass, pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "StorageEntity", new StorageEntity());
    }
      
	
	/**
	 * When this id is null, equality falls back to comparing hashCode values. For example, two
	 * unsaved volumes with the same cloudId and null ids compare equal.
	 */
	public boolean equals(Object obj) {
		if(obj == this) {
			return true;
		} else if(obj instanceof StorageEntity) {
			StorageEntity storage = (StorageEntity) obj;
			// Reads this id through pcGetid and the other side's id through getId, so a managed
			// instance reports both accesses to its state manager.
			if(this.pcGetid(this) != null) {
				return this.pcGetid(this).equals(storage.getId());
			} else {
				if(hashCode() == storage.hashCode()) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}
	
	public String getId() {
		return pcGetid(this);
	}

	public void setId(String id) {
		pcSetid(this, id);
	}

	public UserEntity getOwner() {
		return pcGetowner(this);
	}

	public void setOwner(UserEntity owner) {
		pcSetowner(this, owner);
	}
	
	public VirtualServerEntity getVirtualServer() {
		return pcGetvs(this);
	}

	public void setVirtualServer(VirtualServerEntity vs) {
		pcSetvs(this, vs);
	}

	public String getCloudId() {
		return pcGetcloudId(this);
	}

	public void setCloudId(String cloudId) {
		pcSetcloudId(this, cloudId);
	}

	public String getName() {
		return pcGetname(this);
	}

	public void setName(String name) {
		pcSetname(this, name);
	}
	
	public int getSize() {
		return pcGetsize(this);
	}

	public void setSize(int size) {
		pcSetsize(this, size);
	}	
	
	public boolean isThinProvisioned() {
		return pcGetthinProvisioned(this);
	}

	public void setThinProvisioned(boolean thinProvision) {
		pcSetthinProvisioned(this, thinProvision);
	}	
     
	public boolean isExternal() {
		return pcGetexternal(this);
	}

	public void setExternal(boolean external) {
		pcSetexternal(this, external);
	}	
	
	 /**
	  * Builds the hash from the first non-null of id, cloudId and name, and the earlier return
	  * points stop it from mixing in later fields.
	  */
	 public int hashCode() {

			int hashCode = 17;

			// A null id contributes 1, giving 17*31+1 = 528. A set id gives 527 plus its hash,
			// with int overflow wrapping.
			hashCode = hashCode * 31 + (getId() == null ? 1 : getId()
					.hashCode());
			if (getId() != null) {
				return hashCode;
			}
			// Reached only with a null id: 528*31 + cloudId.hashCode(), or 16369 when cloudId is
			// null too.
			hashCode = hashCode * 31 + (getCloudId() == null ? 1 : getCloudId().hashCode());
			if(getCloudId() != null) {
				return hashCode;
			}
			// With id and cloudId both null the result is 16369*31 + name.hashCode(), or 507440
			// when name is also null.
			hashCode = hashCode * 31 + (getName() == null ? 1 : getName().hashCode());

			return hashCode;
	 }
	 
	 /**
	  * Public no-argument constructor, used by the static block and both pcNewInstance overloads.
	  */
	 public StorageEntity() {}

    /**
     * Returned as-is to the OpenJPA runtime to identify which version of the PersistenceCapable
     * contract this class implements.
     */
    public int pcGetEnhancementContractVersion() {
        return 1468245;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, so a failure inside the static block aborts
     * class initialization.
     */
    static Class class$(String s) {
        try {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * Resets all eight fields to Java defaults and must be kept in step with any field added to
     * the arrays.
     */
    protected void pcClearFields() {
    	cloudId = null;
    	external = false;
    	id = null;
    	name = null;
    	owner = null;
    	size = 0;
    	thinProvisioned = false;
    	vs = null;
    }

    

	/**
	 * Creates a fresh instance bound to the given manager; obj must be a StringId, otherwise the
	 * key copy throws ClassCastException.
	 */
	public PersistenceCapable pcNewInstance(StateManager statemanager, Object obj, boolean flag) {
        StorageEntity instance = new StorageEntity();
        if(flag) {
            instance.pcClearFields();
        }
        instance.pcStateManager = statemanager;
        // Done after the manager is set, so the new instance already carries the id taken from the
        // object id.
        instance.pcCopyKeyFieldsFromObjectId(obj);
        return instance;
    }
    

	public PersistenceCapable pcNewInstance(StateManager statemanager, boolean flag) {
        StorageEntity instance = new StorageEntity();
        if(flag) {
            instance.pcClearFields();
        }
        instance.pcStateManager = statemanager;
        return instance;
    }
      

	/**
	 * Must equal the length of pcFieldNames, because indices 0 to 7 are the only ones the switches
	 * accept.
	 */
	protected static int pcGetManagedFieldCount() {
        return 8;
    }
    
    /**
     * Pulls one field's value from the state manager. Negative or out-of-range indices throw
     * IllegalArgumentException instead of being ignored.
     */
    public void pcReplaceField(int i) {
    	
        int j = i - pcInheritedFieldCount;
        if(j < 0) {
            throw new IllegalArgumentException();
        }
        
        switch(j) {
	    	case 0: 
	    		cloudId = pcStateManager.replaceStringField(this, i);
	            return;
	    	case 1: 
	    		external = pcStateManager.replaceBooleanField(this, i);
	            return;
	        case 2: 
	    		id = pcStateManager.replaceStringField(this, i);
	            return;
    		case 3: 
				name = pcStateManager.replaceStringField(this, i);
	            return;
	    	case 4: 
	    		owner = (UserEntity) pcStateManager.replaceObjectField(this, i);
	            return;
	    	case 5: 
				size = pcStateManager.replaceIntField(this, i);
	            return;
    		case 6: 
				thinProvisioned = pcStateManager.replaceBooleanField(this, i);
    			return;
    		case 7: 
	    		vs = (VirtualServerEntity) pcStateManager.replaceObjectField(this, i);
	            return;
    		default:
                throw new IllegalArgumentException();
        }
    }
    
    /**
     * Replaces fields in array order. An invalid index throws partway through, leaving the earlier
     * fields already replaced.
     */
    public void pcReplaceFields(int ai[]) {
    	
        for(int i = 0; i < ai.length; i++) {
        	pcReplaceField(ai[i]);
        }
        
    }    
    
    /**
     * Hands the current value of one field to the state manager, the reverse direction of
     * pcReplaceField.
     */
    public void pcProvideField(int i) {
        int j = (i - pcInheritedFieldCount);
        if(j < 0) {
            throw new IllegalArgumentException();
        }
        
        switch(j) {
	    	case 0: 
	    		pcStateManager.providedStringField(this, i, cloudId);
	            return;
	    	case 1: 
	    			pcStateManager.providedBooleanField(this, i, external);
	            return;
	        case 2: 
				pcStateManager.providedStringField(this, i, id);
	            return;
    		case 3: 
				pcStateManager.providedStringField(this, i, name);
	            return;
	        case 4: 
				pcStateManager.providedObjectField(this, i, owner);
	            return;
	    	case 5: 
				pcStateManager.providedIntField(this, i, size);
	            return;
    		case 6: 
				pcStateManager.providedBooleanField(this, i, thinProvisioned);
    			return;
    		case 7: 
				pcStateManager.providedObjectField(this, i, vs);
	            return;
    		default:
                throw new IllegalArgumentException();
        }
    }
    
    public void pcProvideFields(int ai[]) {
        for(int i = 0; i < ai.length; i++) {
        	pcProvideField(ai[i]);
        }
    }
    
    /**
     * Copies raw field values without notifying any manager; the owner and vs references are
     * shared with the source, not cloned.
     */
    protected void pcCopyField(StorageEntity storage, int i) {
        int j = i - pcInheritedFieldCount;
        if(j < 0) {
            throw new IllegalArgumentException();
        }
        
        switch(j) {
	    	case 0: 
	    		cloudId = storage.cloudId;
	            return;
	    	case 1: 
	    		external = storage.external;
	            return;
	        case 2: 
	    		id = storage.id;
	            return;
    		case 3: 
				name = storage.name;
	            return;
	        case 4: 
				owner = storage.owner;
	            return;
	    	case 5: 
				size = storage.size;
	            return;
    		case 6: 
				thinProvisioned = storage.thinProvisioned;
    			return;
    		case 7: 
	    		vs = storage.vs;
	            return;
    		default:
                throw new IllegalArgumentException();
        }
    }
    
    /**
     * The source must belong to the same non-null state manager: a different manager gives
     * IllegalArgumentException, and both being unmanaged gives IllegalStateException.
     */
    public void pcCopyFields(Object obj, int ai[]) {
        StorageEntity storage = (StorageEntity)obj;
        if(storage.pcStateManager != pcStateManager) {
            throw new IllegalArgumentException();
        }
        if(pcStateManager == null) {
            throw new IllegalStateException();
        }
        for(int i = 0; i < ai.length; i++) {
            pcCopyField(storage, ai[i]);
        }
        
    }

    /**
     * This and the pc* queries below return null or false for an unmanaged instance and otherwise
     * defer to the state manager.
     */
    public Object pcGetGenericContext() {
        if(pcStateManager == null) {
            return null;
        } else {
            return pcStateManager.getGenericContext();
        }
    }

    public Object pcFetchObjectId() {
        if(pcStateManager == null) {
            return null;
        } else {
            return pcStateManager.fetchObjectId();
        }
    }

    public boolean pcIsDeleted() {
        if(pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isDeleted();
        }
    }

    /**
     * Asks RedefinitionHelper to run its dirty check on the manager before reading isDirty, so the
     * answer reflects that check.
     */
    public boolean pcIsDirty() {
        if(pcStateManager == null) {
            return false;
        } else {
        	StateManager statemanager = pcStateManager;
            RedefinitionHelper.dirtyCheck(statemanager);
            return statemanager.isDirty();
        }
    }

    public boolean pcIsNew() {
        if(pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isNew();
        }
    }

    public boolean pcIsPersistent() {
        if(pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isPersistent();
        }
    }

    public boolean pcIsTransactional() {
        if(pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.isTransactional();
        }
    }

    public boolean pcSerializing() {
        if(pcStateManager == null) {
            return false;
        } else {
            return pcStateManager.serializing();
        }
    }

    /**
     * Marking an unmanaged instance dirty is silently ignored.
     */
    public void pcDirty(String s) {
        if(pcStateManager == null) {
            return;
        } else {
            pcStateManager.dirty(s);
            return;
        }
    }


    public StateManager pcGetStateManager() {
        return pcStateManager;
    }

    public Object pcGetVersion() {
        if(pcStateManager == null) {
            return null;
        } else {
            return pcStateManager.getVersion();
        }
    }

    /**
     * An existing manager decides its own replacement through replaceStateManager; only an
     * unmanaged instance takes the new manager directly.
     */
    public void pcReplaceStateManager(StateManager statemanager)
        throws SecurityException
    {
        if(pcStateManager != null) {
            pcStateManager = pcStateManager.replaceStateManager(statemanager);
        } else {
            pcStateManager = statemanager;
        }
    }

    /**
     * Both overloads of copying the key into an object id throw InternalException; ids are built
     * by pcNewObjectIdInstance instead.
     */
    public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldsupplier, Object obj) {
        throw new InternalException();
    }

    public void pcCopyKeyFieldsToObjectId(Object obj) {
        throw new InternalException();
    }

    /**
     * Writes the StringId's value into absolute index 2, the id slot, through the consumer instead
     * of touching the field.
     */
    public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldconsumer, Object obj) {
        StringId stringid = (StringId)obj;
        fieldconsumer.storeStringField(2 + pcInheritedFieldCount, stringid.getId());
    }

    /**
     * Assigns id directly without notifying any manager. pcNewInstance depends on this before the
     * instance is used.
     */
    public void pcCopyKeyFieldsFromObjectId(Object obj) {
        StringId stringid = (StringId)obj;
        id = stringid.getId();
    }

    /**
     * obj must be a String and becomes the id inside a StringId tied to this class.
     */
    public Object pcNewObjectIdInstance(Object obj) {
        return new StringId((storageEntityClass == null) ? (storageEntityClass = StorageEntity.class$("com.ibm.cfs.persistence.jpa.resources.StorageEntity")) : storageEntityClass, (String)obj);
    }

    /**
     * Wraps the current id field as read, so an unsaved entity yields a StringId holding null.
     */
    public Object pcNewObjectIdInstance() {
        return new StringId((storageEntityClass == null) ? (storageEntityClass = StorageEntity.class$("com.ibm.cfs.persistence.jpa.resources.StorageEntity")) : storageEntityClass, id);
    }

    
	/**
	 * Index 0 is reported through accessingField before the read, giving the manager a chance to
	 * act on the access first. The other getters follow the same pattern with their own index.
	 */
	private static final String pcGetcloudId(StorageEntity storage) {
		if (storage.pcStateManager == null) {
			return storage.cloudId;
		} else {
			int i = pcInheritedFieldCount + 0;
			storage.pcStateManager.accessingField(i);
			return storage.cloudId;
		}
	}
	
	private static final void pcSetcloudId(StorageEntity storage, String cloudId) {
		if (storage.pcStateManager == null) {
			storage.cloudId = cloudId;
		} else {
			// The field is not assigned here: old and new values go to the manager, which handles
			// the write. The other setters follow the same pattern.
			storage.pcStateManager.settingStringField(storage, pcInheritedFieldCount + 0, storage.cloudId, cloudId, 0);
		}
	}	
	
	private static final boolean pcGetexternal(StorageEntity storage) {
		if (storage.pcStateManager == null) {
			return storage.external;
		} else {
			int i = pcInheritedFieldCount + 1;
			storage.pcStateManager.accessingField(i);
			return storage.external;
		}
	}
	
	private static final void pcSetexternal(StorageEntity storage, boolean external) {
		if (storage.pcStateManager == null) {
			storage.external = external;
		} else {
			storage.pcStateManager.settingBooleanField(storage, pcInheritedFieldCount + 1, storage.external, external, 0);
		}
	}	

	private static final String pcGetid(StorageEntity storage) {
		if (storage.pcStateManager == null) {
			return storage.id;
		} else {
			int i = pcInheritedFieldCount + 2;
			storage.pcStateManager.accessingField(i);
			return storage.id;
		}
	}
	
	private static final void pcSetid(StorageEntity storage, String id) {
		if (storage.pcStateManager == null) {
			storage.id = id;
		} else {
			storage.pcStateManager.settingStringField(storage, pcInheritedFieldCount + 2, storage.id, id, 0);
		}
	}	
	
	
	private static final String pcGetname(StorageEntity storage) {
		if (storage.pcStateManager == null) {
			return storage.name;

		} else {
			int i = pcInheritedFieldCount + 3;
			storage.pcStateManager.accessingField(i);
			return storage.name;
		}
	}
	
	private static final void pcSetname(StorageEntity storage, String name) {
		if (storage.pcStateManager == null) {
			storage.name = name;
		} else {
			storage.pcStateManager.settingStringField(storage, pcInheritedFieldCount + 3, storage.name, name, 0);
		}
	}
		
    private static final UserEntity pcGetowner(StorageEntity storage) {
		if (storage.pcStateManager == null) {
			return storage.owner;
		} else {
			int i = pcInheritedFieldCount + 4;
			storage.pcStateManager.accessingField(i);
			return storage.owner;
		}
	}

	private static final void pcSetowner(StorageEntity storage, UserEntity user) {
		if (storage.pcStateManager == null) {
			storage.owner = user;
		} else {
			storage.pcStateManager.settingObjectField(storage,
					pcInheritedFieldCount + 4, storage.owner, user, 0);
		}
	}
	
	
	private static final int pcGetsize(StorageEntity storage) {
		if (storage.pcStateManager == null) {
			return storage.size;
		} else {
			int i = pcInheritedFieldCount + 5;
			storage.pcStateManager.accessingField(i);
			return storage.size;
		}
	}
	
	private static final void pcSetsize(StorageEntity storage, int size) {
		if (storage.pcStateManager == null) {
			storage.size = size;
		} else {
			storage.pcStateManager.settingIntField(storage, pcInheritedFieldCount + 5, storage.size, size, 0);
		}
	}	
	private static final boolean pcGetthinProvisioned(StorageEntity storage) {
		if (storage.pcStateManager == null) {
			return storage.thinProvisioned;
		} else {
			int i = pcInheritedFieldCount + 6;
			storage.pcStateManager.accessingField(i);
			return storage.thinProvisioned;
		}
	}
	
	private static final void pcSetthinProvisioned(StorageEntity storage, boolean thinProvisioned) {
		if (storage.pcStateManager == null) {
			storage.thinProvisioned = thinProvisioned;
		} else {
			storage.pcStateManager.settingBooleanField(storage, pcInheritedFieldCount + 6, storage.thinProvisioned, thinProvisioned, 0);
		}
	}
	
    private static final VirtualServerEntity pcGetvs(StorageEntity storage) {
		if (storage.pcStateManager == null) {
			return storage.vs;
		} else {
			int i = pcInheritedFieldCount + 7;
			storage.pcStateManager.accessingField(i);
			return storage.vs;
		}
	}

	private static final void pcSetvs(StorageEntity storage, VirtualServerEntity vs) {
		if (storage.pcStateManager == null) {
			storage.vs = vs;
		} else {
			storage.pcStateManager.settingObjectField(storage,
					pcInheritedFieldCount + 7, storage.vs, vs, 0);
		}
	}
	
	/**
	 * Transient, so it is never stored; pcIsDetached reads it when no state manager is attached.
	 */
	private transient Object pcDetachedState;

	/**
	 * Answers TRUE, FALSE or null (undetermined).
	 */
	public Boolean pcIsDetached()
    {
        // An attached manager's answer always takes precedence over the local detached state and
        // id checks.
        if(pcStateManager != null) {
            if(pcStateManager.isDetached()) {
                return Boolean.TRUE;
            } else {
                return Boolean.FALSE;
            }
        }
        // A null or DESERIALIZED detached state means the id alone decides. A non-empty id gives
        // TRUE, and a null or empty id gives null because pcisDetachedStateDefinitive returns
        // false.
        if(pcGetDetachedState() == null || pcGetDetachedState() == PersistenceCapable.DESERIALIZED)
            {if(id == null || "".equals(id)) {
                if(pcisDetachedStateDefinitive()) {
                    return Boolean.FALSE;
                } else {
                    return null;
                }
            } else {
                return Boolean.TRUE;
            }} else {
            // Any other detached-state object means the instance is treated as detached.
            return Boolean.TRUE;
        }
    }

    private boolean pcisDetachedStateDefinitive()
    {
        return false;
    }

    public Object pcGetDetachedState()
    {
        return pcDetachedState;
    }

    /**
     * Stores the object as given; pcIsDetached compares it with null and
     * PersistenceCapable.DESERIALIZED.
     */
    public void pcSetDetachedState(Object obj)
    {
        pcDetachedState = obj;
    }
    

}
