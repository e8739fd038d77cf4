/*
 * Stores one string value, with an optional key, as a JPA entity whose id comes from a table
 * generator, and implements OpenJPA's PersistenceCapable contract in its own source. Every public
 * accessor goes through a static pcGet/pcSet helper. With no StateManager attached, the helper
 * reads or writes the field directly; otherwise it reports the access to the StateManager. Managed
 * fields are addressed by absolute index, the local position in pcFieldNames plus
 * pcInheritedFieldCount, and the replace, provide and copy methods all switch on that index. The
 * static block registers the field metadata and a template instance with PCRegistry when the class
 * loads.
 */
package com.ibm.cfs.persistence.jpa.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * Equality, hashing, ordering and toString depend only on the string value, so entities with
 * different ids or keys but the same value are equal.
 */
@Deprecated
@Entity  
@Inheritance(strategy= InheritanceType.TABLE_PER_CLASS)
public class StringEntity implements Comparable<StringEntity>, PersistenceCapable {
	/** Generated ID assigned by JPA. */
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE)
	private String id;
    @Basic
	private String stringKey;
    @Basic
	@Column(length=128*4,columnDefinition="VARCHAR(512)")
    private String string;
	
	/**
	 * Leaves every field null; pcNewInstance and the PCRegistry template also use this
	 * constructor.
	 */
	public StringEntity() {};
	
	/**
	 * Key and id stay null until they are set or the id is generated.
	 */
	public StringEntity(String stringValue) {
	     pcSetstring(this,stringValue);
	}

	public StringEntity(String key,String stringValue) {
	        pcSetstringKey(this,key);
		    pcSetstring(this,stringValue);
	}
	
	public String getId() {
		return pcGetid(this);
	}
	public void setId(String id) {
		pcSetid(this,id);
	}
	/**
	 * Paired with setString rather than a setValue method.
	 */
	public String getValue() {
		return pcGetstring(this);
	}
	public void setString(String stringValue) {
		pcSetstring(this,stringValue);
	}
	

    public String getStringKey() {
		return pcGetstringKey(this);
	}

	public void setStringKey(String key) {
		pcSetstringKey(this,key);
	}

	@Override
	public String toString() {
		return pcGetstring(this);
	}

	@Override
	public int hashCode() {
		// Hashes only the value, and gives 0 for a null value, which keeps it consistent with
		// equals.
		return pcGetstring(this) == null ? 0 : pcGetstring(this).hashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == this) return true;
		if (obj instanceof StringEntity) {
			StringEntity entityString = (StringEntity)obj;
			// Two entities whose values are both null count as equal.
			if (pcGetstring(this) == null) return entityString.getValue() == null;
			return pcGetstring(this).equals(entityString.getValue());
		}
		return false;
	}
	
	/**
	 * Keeps source order, one entry per element; an element whose value is null adds a null entry,
	 * while a null element throws NullPointerException.
	 */
	public static List<String> toStringList(List<StringEntity> source){
		  List<String> result = new ArrayList<String>(source.size());
		  for (StringEntity entityString: source)
		    result.add(entityString.toString());
		  return result;
	}
	
	public static Map<String,String> toStringMap(Map<String,StringEntity> source){
		  // The TreeMap orders the result by key regardless of source order, so a null key or a
		  // null entity value throws NullPointerException.
		  Map<String,String> result = new TreeMap<String,String>();
		  for (Map.Entry<String,StringEntity> entityStringEntry: source.entrySet())
		    result.put(entityStringEntry.getKey(),entityStringEntry.getValue().toString());
		  return result;
	}
	
	public static StringEntity newBigEntityString()
	{
		// Returns the BigStringEntity typed as a plain StringEntity.
		return new BigStringEntity();
	}

	@Override
	public int compareTo(StringEntity o) {
		// A null argument sorts before this, and a null value sorts before any non-null one: null
		// vs "a" gives -1, "a" vs null gives 1, and "a" vs "b" gives a negative number.
		if (o == null) return 1;
		if (getValue() == null && o.getValue() == null) return 0;
		if (getValue() != null && o.getValue() == null) return 1;
		if (getValue() != null) return getValue().compareTo(o.getValue());
		return -1;
	}
	/* (non-Javadoc)
	 * @see org.apache.openjpa.enhance.PersistenceCapable#pcGetEnhancementContractVersion()
	 */
	public int pcGetEnhancementContractVersion() {
		return 1468245;
	}
	
	/**
	 * Turns the checked ClassNotFoundException into an error so the lookup can be used inside
	 * static initializers and ternary expressions.
	 */
	static java.lang.Class classForName(java.lang.String className) {
		try {
			return java.lang.Class.forName(className);
		} catch (java.lang.ClassNotFoundException e) {
			throw new java.lang.NoClassDefFoundError(e.getMessage());
		}
	}

	protected void pcClearFields() {
		this.id = null;
		this.string = null;
		this.stringKey = null;
    }
	 
	/**
	 * Attaches sm by plain assignment instead of pcReplaceStateManager, then copies the id out of
	 * oid, which must be a StringId or the cast fails.
	 */
	public PersistenceCapable pcNewInstance(StateManager sm, Object oid,boolean clear){
		StringEntity result = new StringEntity();

		if(clear)
			result.pcClearFields();

		result.pcStateManager = sm;
		result.pcCopyKeyFieldsFromObjectId(oid);
		return result;
    }

    public PersistenceCapable pcNewInstance(StateManager sm, boolean clear){
      StringEntity result = new StringEntity();

      if(clear)
              result.pcClearFields();

      result.pcStateManager = sm;
      return result;
   } 

    /**
     * Null means the instance is unmanaged, and every pc method checks for that before delegating.
     */
    protected transient StateManager pcStateManager;
	
    static Class stringClass;
    static Class stringEntityClass;
    /**
     * Only this class can assign this field and no shown code does, so it stays zero and absolute
     * indexes equal local ones.
     */
    private static int pcInheritedFieldCount;
    /**
     * The order 0 id, 1 string, 2 stringKey must match pcFieldTypes, pcFieldFlags, every switch
     * case and the offsets in the accessor helpers.
     */
    private static String[] pcFieldNames = new String[] { "id", "string", "stringKey" };

    /**
     * Each entry reuses the cached stringClass, resolving it on first use.
     */
    private static Class[] pcFieldTypes = new Class[] {(StringEntity.stringClass != null ?  StringEntity.stringClass : (StringEntity.stringClass = classForName("java.lang.String"))), 
        (StringEntity.stringClass != null ?  StringEntity.stringClass : (StringEntity.stringClass = classForName("java.lang.String"))),
	    (StringEntity.stringClass != null ?  StringEntity.stringClass : (StringEntity.stringClass = classForName("java.lang.String"))) };
    
    private static byte[] pcFieldFlags = new byte[] { (byte) 26, (byte) 26,(byte) 26 };
    private static Class pcPCSuperclass = null;

    static {
    	
        // Static initializers run in textual order, so the arrays above are already filled when
        // this registration runs.
        PCRegistry.register(
        		(StringEntity.stringEntityClass != null ?  StringEntity.stringEntityClass : (StringEntity.stringEntityClass = classForName("com.ibm.cfs.persistence.jpa.resources.StringEntity"))),
        		pcFieldNames,
        		pcFieldTypes,
        		pcFieldFlags,
        		pcPCSuperclass,
        		"StringEntity", 
        		new StringEntity());

    }
    
    protected static int pcGetManagedFieldCount(){
    	// Must equal the length of pcFieldNames.
    	return 3;
    }

    public void pcReplaceField(int index){
	// Example: index 1 with offset 0 gives i = 1, so the string field is replaced; indexes below
	// the offset or past 2 throw IllegalArgumentException.
	int i = index - pcInheritedFieldCount;
	if(i < 0)
		throw new IllegalArgumentException();

	switch(i){
	case 0:
		// Takes the new value from the StateManager rather than from a caller.
		this.id = pcStateManager.replaceStringField(this, index);
		break;
	case 1:
		this.string = pcStateManager.replaceStringField(this, index);
		break;
	case 2:
		this.stringKey = pcStateManager.replaceStringField(this, index);
		break;
	default:
		throw new IllegalArgumentException();
	}

	return;
    }

    public void pcReplaceFields(int fields[]){
	int count = fields.length;

	for(int i = 0; i < count; i++)
		pcReplaceField(fields[i]);
    }

    /**
     * Hands the raw field value to the StateManager, skipping the accessingField callback the
     * getters make.
     */
    public void pcProvideField(int index){
	int i = index - pcInheritedFieldCount;
	if(i < 0)
		throw new IllegalArgumentException();

	switch(i){
	case 0:
		pcStateManager.providedStringField(this, index, this.id);
		break;
	case 1:
		pcStateManager.providedStringField(this, index, this.string);
		break;
	case 2:
		pcStateManager.providedStringField(this, index, this.stringKey);
		break;
	default:
		throw new IllegalArgumentException();
	}

	return;
    }

    public void pcProvideFields(int fields[]){
	int count = fields.length;

	for(int i = 0; i < count; i++)
		pcProvideField(fields[i]);
    }
    
    
    /**
     * Copies the raw field straight from obj without notifying any StateManager.
     */
    protected void pcCopyField(StringEntity obj, int index){
	int i = index - pcInheritedFieldCount;
	if(i < 0)
		throw new IllegalArgumentException();

	switch(i){
	case 0:
		this.id = obj.id;
		break;
	case 1:
		this.string = obj.string;
		break;
	case 2:
		this.stringKey = obj.stringKey;
		break;
	default:
		throw new IllegalArgumentException();
	}

	return;
    }

	public void pcCopyFields(Object other, int fields[]) {
		// A non-StringEntity argument fails this cast with ClassCastException.
		StringEntity copyObj = (StringEntity)other;

		// Both instances must share one StateManager, and it must be non-null, before any field is
		// copied.
		if(copyObj.pcStateManager != this.pcStateManager)
			throw new IllegalArgumentException();

		if(this.pcStateManager == null)
			throw new IllegalStateException();

		int count = fields.length;
		for(int i = 0; i < count; i++)
			pcCopyField(copyObj, fields[i]);
    }
	
	public Object pcGetGenericContext() {
			if(pcStateManager == null)
				return null;
			else
				return pcStateManager.getGenericContext();
    }

	public Object pcFetchObjectId() {
			if(pcStateManager == null)
				return null;
			else
				return pcStateManager.fetchObjectId();
    }
    
	public boolean pcIsDeleted() {
			if(pcStateManager == null)
				return false;
			else
				return pcStateManager.isDeleted();
    }

	public boolean pcIsDirty() {
			if(pcStateManager == null) {
				return false;
			} else {
				StateManager result = pcStateManager;

				// Runs the helper's dirty check before asking whether the instance is dirty.
				RedefinitionHelper.dirtyCheck(result);
				return result.isDirty();
			}
    }

	public boolean pcIsNew() {
			if(pcStateManager == null)
				return false;
			else
				return pcStateManager.isNew();
    }

	public boolean pcIsPersistent() {
			if(pcStateManager == null)
				return false;
			else
				return pcStateManager.isPersistent();
    }

	public boolean pcIsTransactional() {
			if(pcStateManager == null)
				return false;
			else
				return pcStateManager.isTransactional();
    }

	public boolean pcSerializing() {
			if(pcStateManager == null)
				return false;
			else
				return pcStateManager.serializing();
    }

	public void pcDirty(String fieldName) {
			if(pcStateManager == null)
				return;
			else
				pcStateManager.dirty(fieldName);
    }
	
	
	public StateManager pcGetStateManager() {
			return pcStateManager;
    }

    public Object pcGetVersion() {
			if(pcStateManager == null)
				return null;
			else
				return pcStateManager.getVersion();
    }
	
	public void pcReplaceStateManager(StateManager sm) throws SecurityException {
			// When a manager is already attached, its replaceStateManager result becomes the new
			// manager; only an unmanaged instance takes sm directly.
			if(pcStateManager != null) {
				pcStateManager = pcStateManager.replaceStateManager(sm);
			} else
				pcStateManager = sm;
    }

	/**
	 * Both overloads always throw InternalException; the id object is instead built from the id
	 * field in pcNewObjectIdInstance.
	 */
	public void pcCopyKeyFieldsToObjectId(FieldSupplier supplier,Object oid){
		    throw new InternalException();
    }

	public void pcCopyKeyFieldsToObjectId(Object oid){
		    throw new InternalException();
    }

	public void pcCopyKeyFieldsFromObjectId(FieldConsumer consumer,Object oid){
		StringId o = (StringId)oid;
		// Hands the id to the consumer at absolute index 0 plus the offset, the same slot as the
		// id field.
		consumer.storeStringField(0 + pcInheritedFieldCount,o.getId());
    }
	
	public void pcCopyKeyFieldsFromObjectId(Object oid){
		StringId o = (StringId)oid;
		this.id = o.getId();
    }	
	
	/**
	 * Wraps the given string, which must be a String or the cast fails, in a StringId for this
	 * class.
	 */
	public Object pcNewObjectIdInstance(Object obj){
		return new StringId(
	    		(StringEntity.stringEntityClass != null ?  StringEntity.stringEntityClass : (StringEntity.stringEntityClass = classForName("com.ibm.cfs.persistence.jpa.resources.StringEntity"))),
				(String)obj);
    }	
	
	public Object pcNewObjectIdInstance(){
		return new StringId(
	    		(StringEntity.stringEntityClass != null ?  StringEntity.stringEntityClass : (StringEntity.stringEntityClass = classForName("com.ibm.cfs.persistence.jpa.resources.StringEntity"))),
				this.id);
    }	

	/**
	 * Compared against DESERIALIZED in pcIsDetached.
	 */
	private transient Object pcDetachedState;

	  @SuppressWarnings("unused")
	  private static final String pcGetid(StringEntity objTarget){
			if(objTarget.pcStateManager == null) {
			  return objTarget.id;
		    }
		    else {
		      int variable = pcInheritedFieldCount + 0;
		      objTarget.pcStateManager.accessingField(variable);
		      return objTarget.id;
		    }
	  }

	  @SuppressWarnings("unused")
	  private static final void pcSetid(StringEntity objTarget,String arg){
		if(objTarget.pcStateManager == null) {
	  	  objTarget.id = arg; 
	  	  return;
		  }

	 	  objTarget.pcStateManager.settingStringField(objTarget,
				pcInheritedFieldCount + 0,
				objTarget.id,
				arg,
				0);
	  }
	  
	  @SuppressWarnings("unused")
	  private static final String pcGetstring(StringEntity objTarget){
			if(objTarget.pcStateManager == null) {
			  return objTarget.string;
		    }
		    else {
		      int variable = pcInheritedFieldCount + 1;
		      objTarget.pcStateManager.accessingField(variable);
		      return objTarget.string;
		    }
	  }

	  @SuppressWarnings("unused")
	  private static final void pcSetstring(StringEntity objTarget,String arg){
		if(objTarget.pcStateManager == null) {
	  	  objTarget.string = arg; 
	  	  return;
		  }

	 	  objTarget.pcStateManager.settingStringField(objTarget,
				pcInheritedFieldCount + 1,
				objTarget.string,
				arg,
				0);
	  }

	  @SuppressWarnings("unused")
	  private static final String pcGetstringKey(StringEntity objTarget){
			if(objTarget.pcStateManager == null) {
			  return objTarget.stringKey;
		    }
		    else {
		      int variable = pcInheritedFieldCount + 2;
		      objTarget.pcStateManager.accessingField(variable);
		      return objTarget.stringKey;
		    }
	  }
	  
	  @SuppressWarnings("unused")
	  private static final void pcSetstringKey(StringEntity objTarget,String arg){
		if(objTarget.pcStateManager == null) {
	  	  objTarget.stringKey = arg; 
	  	  return;
		  }

	 	  objTarget.pcStateManager.settingStringField(objTarget,
				pcInheritedFieldCount + 2,
				objTarget.stringKey,
				arg,
				0);
	  }
	  
	  /**
	   * Checks three sources in order: an attached manager's answer, then a detached state other
	   * than DESERIALIZED, then a non-empty id. For example, an unmanaged new StringEntity("x")
	   * with no id returns null, which means not known.
	   */
	  public Boolean pcIsDetached() {
	    	if(pcStateManager != null) {
	    		if(pcStateManager.isDetached())
	    		  return Boolean.TRUE;
	    		else
	      	      return Boolean.FALSE;
	    	}
	    		
	    	if(pcGetDetachedState() != null && pcGetDetachedState() != DESERIALIZED) return Boolean.TRUE;
	    	
	    	if(id != null && !"".equals(id)) {
	    		return Boolean.TRUE;
		    }

	    	return pcisDetachedStateDefinitive() ? Boolean.FALSE : null;
	  }
	  
	  /**
	   * Returning false makes the last line of pcIsDetached yield null rather than FALSE.
	   */
	  private boolean pcisDetachedStateDefinitive() {return false;}
	   
	  public Object pcGetDetachedState() {
	  	return pcDetachedState;
	  }
	  
	  public void pcSetDetachedState(Object state) {
	      pcDetachedState = state;
	  }
}
