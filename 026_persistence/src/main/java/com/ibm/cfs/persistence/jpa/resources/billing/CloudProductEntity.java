/*
 * Persists a priced cloud product (id, name, description, cloud type, currency, price and billing
 * interval) as a JPA entity and shows its cost as an hourly rate through toString. The public
 * getters and setters never touch the fields directly: they go through static pcGet/pcSet helpers.
 * Those helpers read or write the field directly when no OpenJPA StateManager is attached, and
 * otherwise report the access or change to the attached manager. The manager moves values in and
 * out through the index-based pcReplaceField, pcProvideField and pcCopyField methods. Those
 * indexes follow the alphabetical order of pcFieldNames, which is registered with PCRegistry when
 * the class loads.
 */
package com.ibm.cfs.persistence.jpa.resources.billing;

import com.ibm.cfs.core.resources.Identifiable;
import com.ibm.cfs.core.resources.billing.MoneyRelated;

import java.math.BigDecimal;
import java.math.MathContext;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

//
// Represents the different types of Cloud products with their associated price.
//
@Entity
public class CloudProductEntity implements MoneyRelated, Identifiable, PersistenceCapable {
	
	public String getId() { return pcGetid(this); }

	public String getName() { return pcGetname(this); }

	public String getDescription() { return pcGetdescription(this); }
	
	public String getCloudType() { return pcGetcloudType(this); }
	
	/**
	 * The price is held as a String and parsed into a fresh BigDecimal on each call, so a stored
	 * "0.05" comes back as 0.05. Parsing happens twice because the helper is called once for the
	 * null test and once for the value.
	 */
	public BigDecimal getPrice() { return (null == pcGetprice(this)) ? null : new BigDecimal(pcGetprice(this)); } // instances of BigDecimal are immutable

	/**
	 * A null stored currency is reported as the currency of the JVM's default locale rather than
	 * as null.
	 */
	public Currency getCurrency() { return (null == pcGetcurrency(this)) ? Currency.getInstance(Locale.getDefault()) : pcGetcurrency(this); } // To prevent toString on null Currency
	
	public Integer getPriceInterval() { return pcGetinterval(this); }
	

	public void setId(String id) { pcSetid(this, id); }
	
	public void setName(String name) { pcSetname(this, name); }
	
	public void setDescription(String description) { pcSetdescription(this, description); }
	
	public void setCloudType(String cloudType) { pcSetcloudType(this, cloudType); }
	
	/**
	 * Null is replaced by the default locale's currency before storing, so the currency field is
	 * never set to null through this setter.
	 */
	public void setCurrency(Currency currency) { pcSetcurrency(this, (null == currency) ? Currency.getInstance(Locale.getDefault()) : currency); } // To prevent toString on null Currency
	
	/**
	 * The value is stored as its BigDecimal string form, such as "12.50", and null becomes "0".
	 * getPrice reads it back with new BigDecimal, so whatever toString writes must stay parseable.
	 */
	public void setPrice(BigDecimal price) { pcSetprice(this, (null == price) ? BigDecimal.ZERO + "" : price + ""); }
	
	/**
	 * A negative interval is clamped to zero: -5 is stored as 0. toString treats a zero interval
	 * as no hourly rate.
	 */
	public void setPriceInterval(Integer interval) { pcSetinterval(this, (interval.intValue() < 0) ? 0 : interval); } // Seconds
	
	
	/**
	 * Converts the price per interval into a price per hour. For example, a price of 0.05 with an
	 * interval of 60 seconds gives 3600 / 60 = 60, and 0.05 × 60 = 3.00 per hour.
	 */
	@Override
	public String toString() { 
		BigDecimal rate = BigDecimal.ZERO;
		if (null != getPriceInterval() && !getPriceInterval().equals(0)) {
			// DECIMAL64 bounds the quotient to 16 significant digits, so an interval that does not
			// divide 3600 evenly, such as 7, does not throw ArithmeticException for a
			// non-terminating expansion.
			rate = new BigDecimal(3600).divide(new BigDecimal(getPriceInterval().intValue()), MathContext.DECIMAL64);
		}
		
        // When the interval is null or zero, rate is still zero here, so the product is zero
        // whatever the price is.
        rate = (null == getPrice()) ? BigDecimal.ZERO : getPrice().multiply(rate);
		
		// NumberFormat is used to display monetary values to the user.
        NumberFormat numberFormatter = NumberFormat.getCurrencyInstance();
        // The symbol comes from the entity's currency, while grouping and decimal style come from
        // the default locale's currency format.
        numberFormatter.setCurrency(getCurrency());
        
        // Produces text such as "Small VM @ $3.00 per hour"; the exact symbol and separators
        // depend on the locale and currency.
        return getName() + " @ " + numberFormatter.format(rate) + " per hour";
	}
	
    //***********************************************************************
    //** OpenJPA Bytecode Enhanced Fields
    //***********************************************************************
    @Id
    private String id;

    @Basic
    private String name;
    
    @Basic
    @Column(length=1024)
    private String description;
    
    @Basic
    private String cloudType;
    
    @Basic
    private Currency currency;
    
    /**
     * The price is persisted as text rather than as a numeric column, and setPrice and getPrice
     * convert between text and BigDecimal.
     */
    @Basic
    private String price; 

    /**
     * The interval is the billing period in seconds that the price covers; toString divides an
     * hour, 3600 seconds, by it.
     */
    @Basic
    private Integer interval; // seconds
    
	
   /**
    * Resets every managed field to null without notifying any StateManager. pcNewInstance calls it
    * when asked to clear the new instance.
    */
   protected void pcClearFields()
   { this.cloudType = null;
     this.currency = null;
     this.description = null;
     this.id = null;
     this.interval = null;
     this.name = null;
     this.price = null;
   }
   
   @Override
   public int pcGetEnhancementContractVersion()
   { return 1468245;
   }

   /**
    * Loads a class by name and turns a ClassNotFoundException into NoClassDefFoundError, so the
    * static lookups below can run without a checked exception.
    */
   static Class class$(String className) 
   { try { return Class.forName(className);
     } catch (ClassNotFoundException ex) {
       throw new NoClassDefFoundError(ex.getMessage());
     }
   }

   /**
    * This count must equal the length of pcFieldNames, pcFieldTypes and pcFieldFlags and the
    * number of cases in the switch statements; all of them are seven here.
    */
   protected static int pcGetManagedFieldCount()
   { return 7;
   }

   /**
    * Builds a new instance bound to the given StateManager, optionally clears it, then fills the
    * id from the object id.
    */
   @Override
   public PersistenceCapable pcNewInstance
     (StateManager sm, Object oid, boolean clear)
   { CloudProductEntity result = new CloudProductEntity();
     if (clear)
       result.pcClearFields();
     result.pcStateManager = sm;
     // The oid must be a StringId, since pcCopyKeyFieldsFromObjectId casts to it; its string
     // becomes the id field.
     result.pcCopyKeyFieldsFromObjectId(oid);
     return result;
   }

   @Override
   public PersistenceCapable pcNewInstance(StateManager sm, boolean clear)
   { CloudProductEntity result = new CloudProductEntity();
     if (clear)
       result.pcClearFields();
     result.pcStateManager = sm;
     return result;
   }

   /**
    * Asks the StateManager for a new value of one field and stores it directly. The absolute index
    * minus pcInheritedFieldCount, which is 0 here, selects the case; for example, index 6 loads
    * price.
    */
   @Override
   public void pcReplaceField(int index)
   { int foffset = index - pcInheritedFieldCount;
     if (foffset < 0)
     { throw new IllegalArgumentException();
     }
     // Case numbers follow the alphabetical order of pcFieldNames: cloudType 0, currency 1,
     // description 2, id 3, interval 4, name 5, price 6. Any other offset throws
     // IllegalArgumentException.
     switch (foffset)
     { case 0:
         this.cloudType = pcStateManager.replaceStringField(this, index);
         break;
       case 1:
         this.currency = (Currency) pcStateManager.replaceObjectField(this, index);
         break;
       case 2:
         this.description = pcStateManager.replaceStringField(this, index);
         break;
       case 3:
         this.id = pcStateManager.replaceStringField(this, index);
         break;
       case 4:
         this.interval = (Integer) pcStateManager.replaceObjectField(this, index);
         break;
       case 5:
         this.name = pcStateManager.replaceStringField(this, index);
         break;
       case 6:
         this.price = pcStateManager.replaceStringField(this, index);
         break;
       default:
         throw new IllegalArgumentException();
     }
   }

   /**
    * Applies pcReplaceField to each index in order, so one invalid index throws after the earlier
    * ones have already been replaced.
    */
   @Override
   public void pcReplaceFields(int[] indexes)
   { int i = 0;
     while (i < indexes.length)
     { pcReplaceField(indexes[i]);
       i++;
     }
   }

   /**
    * The reverse of pcReplaceField: it hands the current raw value of the field at this index to
    * the StateManager, using the same index-to-field mapping.
    */
   @Override
   public void pcProvideField(int index)
   { int foffset = index - pcInheritedFieldCount;
     if (foffset < 0)
     { throw new IllegalArgumentException();
     }
     switch (foffset)
     { case 0:
         pcStateManager.providedStringField(this, index, this.cloudType);
         return;
       case 1:
         pcStateManager.providedObjectField(this, index, this.currency);
         return;
       case 2:
         pcStateManager.providedStringField(this, index, this.description);
         return;
       case 3:
         pcStateManager.providedStringField(this, index, this.id);
         return;
       case 4:
         pcStateManager.providedObjectField(this, index, this.interval);
         return;
       case 5:
         pcStateManager.providedStringField(this, index, this.name);
         return;
       case 6:
         pcStateManager.providedStringField(this, index, this.price);
         return;
       default:
         throw new IllegalArgumentException();
     }
   }

   @Override
   public void pcProvideFields(int[] indexes)
   { int i = 0;
     while (i < indexes.length)
     { pcProvideField(indexes[i]);
       i++;
     }
   }

   /**
    * Copies one field's raw value from another instance without notifying any StateManager. It
    * uses the same index mapping as the replace and provide methods.
    */
   protected void pcCopyField(CloudProductEntity obj, int index)
   { int foffset = index - pcInheritedFieldCount;
     if (foffset < 0)
     { throw new IllegalArgumentException();
     }
     switch (foffset)
     { case 0:
         this.cloudType = obj.cloudType;
         return;
       case 1:
         this.currency = obj.currency;
         return;
       case 2:
         this.description = obj.description;
         return;
       case 3:
         this.id = obj.id;
         return;
       case 4:
         this.interval = obj.interval;
         return;
       case 5:
         this.name = obj.name;
         return;
       case 6:
         this.price = obj.price;
         return;
       default:
         throw new IllegalArgumentException();
     }
   }

   /**
    * Copies the listed fields from another entity of this class. The ClassCastException from the
    * cast is the failure for any other type.
    */
   @Override
   public void pcCopyFields(Object fromObject, int[] indexes)
   { CloudProductEntity obj = (CloudProductEntity) fromObject;
     // Both instances must share the same StateManager, compared by reference.
     if (obj.pcStateManager != pcStateManager)
       throw new IllegalArgumentException();
     // Copying is refused on an unmanaged instance, even though two unmanaged instances pass the
     // check above.
     if (pcStateManager == null)
       throw new IllegalStateException();
     int i = 0;
     while (i < indexes.length)
     { pcCopyField(obj, indexes[i]);
       i++;
     }
   }

   /**
    * The status queries from here on return null or false when no StateManager is attached, and
    * otherwise ask the manager.
    */
   @Override
   public Object pcGetGenericContext()
   { if (this.pcStateManager == null)
     { return null;
     }
     return pcStateManager.getGenericContext();
   }

   @Override
   public Object pcFetchObjectId()
   { if (pcStateManager == null)
     { return null;
     }
     return pcStateManager.fetchObjectId();
   }

   @Override
   public boolean pcIsDeleted()
   { if (pcStateManager == null)
     { return false;
     }
     return pcStateManager.isDeleted();
   }

   @Override
   public boolean pcIsDirty()
   { if (pcStateManager == null)
     { return false;
     }
     StateManager sm = pcStateManager;
     // The RedefinitionHelper dirty check runs on the manager before it is asked isDirty, so the
     // answer reflects that check.
     RedefinitionHelper.dirtyCheck(sm);
     return sm.isDirty();
   }

   @Override
   public boolean pcIsNew()
   { if (pcStateManager == null)
     { return false;
     }
     return pcStateManager.isNew();
   }

   @Override
   public boolean pcIsPersistent()
   { if (pcStateManager == null)
     { return false;
     }
     return pcStateManager.isPersistent();
   }

   @Override
   public boolean pcIsTransactional()
   { if (pcStateManager == null)
     { return false;
     }
     return pcStateManager.isTransactional();
   }

   public boolean pcSerializing()
   { if (pcStateManager == null)
     { return false;
     }
     return pcStateManager.serializing();
   }

   @Override
   public void pcDirty(String fieldName)
   { if (pcStateManager == null)
     { return;
     }
     pcStateManager.dirty(fieldName);
   }

   @Override
   public StateManager pcGetStateManager()
   { return pcStateManager;
   }

   @Override
   public Object pcGetVersion()
   { if (pcStateManager == null)
     { return null;
     }
     return pcStateManager.getVersion();
   }

   /**
    * When a manager is already attached, that manager's replaceStateManager decides what is
    * installed, so the new sm is not always stored as given.
    */
   @Override
   public void pcReplaceStateManager(StateManager sm)
     throws SecurityException
   { if (this.pcStateManager != null)
     { this.pcStateManager = this.pcStateManager.replaceStateManager(sm);
     } else
     { this.pcStateManager = sm;
     }
   }

   /**
    * Both overloads that copy key fields into an object id always throw InternalException, so
    * callers must build ids through pcNewObjectIdInstance instead.
    */
   @Override
   public void pcCopyKeyFieldsToObjectId
     (FieldSupplier fs, Object oid)
   { throw new InternalException();
   }

   @Override
   public void pcCopyKeyFieldsToObjectId(Object oid)
   { throw new InternalException();
   }

   /**
    * Passes the id string from a StringId to the consumer at the id field's index, 3 plus the
    * inherited count.
    */
   @Override
   public void pcCopyKeyFieldsFromObjectId
     (FieldConsumer fc, Object oid)
   { StringId o = (StringId) oid;
     fc.storeStringField(3 + pcInheritedFieldCount, o.getId());
   }

   /**
    * Writes the id field directly, without any StateManager call; pcNewInstance relies on this
    * right after attaching the manager.
    */
   public void pcCopyKeyFieldsFromObjectId(Object oid)
   { StringId o = (StringId) oid;
     id = o.getId();
   }

   /**
    * Builds a StringId for this class from the given string. The Class object is looked up once
    * and cached in cloudProductEntityClass.
    */
   @Override
   public Object pcNewObjectIdInstance(Object obj)
   { return new StringId(CloudProductEntity.cloudProductEntityClass == null 
       ? (CloudProductEntity.cloudProductEntityClass = CloudProductEntity.class$("com.ibm.cfs.persistence.jpa.resources.billing.CloudProductEntity"))
       : CloudProductEntity.cloudProductEntityClass, (String) obj);
   }

   @Override
   public Object pcNewObjectIdInstance()
   { return new StringId(CloudProductEntity.cloudProductEntityClass == null 
       ? (CloudProductEntity.cloudProductEntityClass = CloudProductEntity.class$("com.ibm.cfs.persistence.jpa.resources.billing.CloudProductEntity"))
       : CloudProductEntity.cloudProductEntityClass, this.id);
   }

   /**
    * Each pcGet helper below first calls accessingField with its field's index when managed, so
    * the manager can load the value before the raw field is returned.
    */
   private static final String pcGetcloudType(CloudProductEntity entity)
   { if (entity.pcStateManager == null)
     { return entity.cloudType;
     }
     entity.pcStateManager.accessingField
       (pcInheritedFieldCount + 0);
     return entity.cloudType;
   }

   private static final void pcSetcloudType
     (CloudProductEntity entity, String cloudType)
   { if (entity.pcStateManager == null)
     { entity.cloudType = cloudType;
       return;
     }
     // When managed, the new value is not assigned here; the manager receives the old and new
     // values and writes the field back through pcReplaceField.
     entity.pcStateManager.settingStringField(entity,
         pcInheritedFieldCount + 0, entity.cloudType, cloudType,0);
   }

   private static final Currency pcGetcurrency(CloudProductEntity entity)
   { if (entity.pcStateManager == null)
     { return entity.currency;
     }
     entity.pcStateManager.accessingField
       (pcInheritedFieldCount + 1);
     return entity.currency;
   }

   private static final void pcSetcurrency
     (CloudProductEntity entity, Currency currency)
   { if (entity.pcStateManager == null)
     { entity.currency = currency;
       return;
     }
     entity.pcStateManager.settingObjectField(entity,
         pcInheritedFieldCount + 1, entity.currency, currency,0);
   }

   private static final String pcGetdescription(CloudProductEntity entity)
   { if (entity.pcStateManager == null)
     { return entity.description;
     }
     entity.pcStateManager.accessingField
       (pcInheritedFieldCount + 2);
     return entity.description;
   }

   private static final void pcSetdescription
     (CloudProductEntity entity, String description)
   { if (entity.pcStateManager == null)
     { entity.description = description;
       return;
     }
     entity.pcStateManager.settingStringField(entity,
         pcInheritedFieldCount + 2, entity.description, description,0);
   }

   private static final String pcGetid(CloudProductEntity entity)
   { if (entity.pcStateManager == null)
     { return entity.id;
     }
     entity.pcStateManager.accessingField
       (pcInheritedFieldCount + 3);
     return entity.id;
   }

   private static final void pcSetid
     (CloudProductEntity entity, String id)
   { if (entity.pcStateManager == null)
     { entity.id = id;
       return;
     }
     entity.pcStateManager.settingStringField(entity,
         pcInheritedFieldCount + 3, entity.id, id,0);
   }

   private static final Integer pcGetinterval(CloudProductEntity entity)
   { if (entity.pcStateManager == null)
     { return entity.interval;
     }
     entity.pcStateManager.accessingField
       (pcInheritedFieldCount + 4);
     return entity.interval;
   }

   private static final void pcSetinterval
     (CloudProductEntity entity, Integer interval)
   { if (entity.pcStateManager == null)
     { entity.interval = interval;
       return;
     }
     entity.pcStateManager.settingObjectField(entity,
         pcInheritedFieldCount + 4, entity.interval, interval,0);
   }

   private static final String pcGetname(CloudProductEntity entity)
   { if (entity.pcStateManager == null)
     { return entity.name;
     }
     entity.pcStateManager.accessingField
       (pcInheritedFieldCount + 5);
     return entity.name;
   }

   private static final void pcSetname
     (CloudProductEntity entity, String name)
   { if (entity.pcStateManager == null)
     { entity.name = name;
       return;
     }
     entity.pcStateManager.settingStringField(entity,
         pcInheritedFieldCount + 5, entity.name, name,0);
   }

   private static final String pcGetprice(CloudProductEntity entity)
   { if (entity.pcStateManager == null)
     { return entity.price;
     }
     entity.pcStateManager.accessingField
       (pcInheritedFieldCount + 6);
     return entity.price;
   }

   private static final void pcSetprice
     (CloudProductEntity entity, String price)
   { if (entity.pcStateManager == null)
     { entity.price = price;
       return;
     }
     entity.pcStateManager.settingStringField(entity,
         pcInheritedFieldCount + 6, entity.price, price,0);
   }
   /**
    * It is zero because pcPCSuperclass is never assigned, so no field indexes are taken by a
    * parent class.
    */
   private static int pcInheritedFieldCount = 0;
   private static Class pcPCSuperclass;
   /**
    * This is transient, so the attached manager is not serialized with the entity, and null here
    * means the instance is unmanaged.
    */
   protected transient StateManager pcStateManager;
   /**
    * The position of each name is its field index; the order must match pcFieldTypes and every
    * switch statement.
    */
   private static String pcFieldNames[] = {"cloudType", "currency", "description", "id", "interval", "name", "price"};
   private static Class pcFieldTypes[];
   private static byte pcFieldFlags[] = {26, 26, 26, 26, 26, 26, 26};
   
   /**
    * These are lazily filled caches of Class objects used by the static registration and by
    * pcNewObjectIdInstance.
    */
   static Class stringClass;
   static Class currencyClass;
   static Class integerClass;
   static Class cloudProductEntityClass;
   
   static {
     // Registers this class's field names, types, flags, null superclass, alias and a template
     // instance with PCRegistry when the class is loaded. The type array repeats String for
     // cloudType, description, id, name and price, in name order.
     PCRegistry.register
       (CloudProductEntity.cloudProductEntityClass == null 
          ? (CloudProductEntity.cloudProductEntityClass = CloudProductEntity.class$("com.ibm.cfs.persistence.jpa.resources.billing.CloudProductEntity"))
          : CloudProductEntity.cloudProductEntityClass,
        pcFieldNames,
        pcFieldTypes = new Class[]
          { CloudProductEntity.stringClass == null 
              ? (CloudProductEntity.stringClass = CloudProductEntity.class$("java.lang.String"))
              : CloudProductEntity.stringClass,
            CloudProductEntity.currencyClass == null 
              ? (CloudProductEntity.currencyClass = CloudProductEntity.class$("java.util.Currency"))
              : CloudProductEntity.currencyClass,
            CloudProductEntity.stringClass == null 
              ? (CloudProductEntity.stringClass = CloudProductEntity.class$("java.lang.String"))
              : CloudProductEntity.stringClass,
            CloudProductEntity.stringClass == null 
              ? (CloudProductEntity.stringClass = CloudProductEntity.class$("java.lang.String"))
              : CloudProductEntity.stringClass,
            CloudProductEntity.integerClass == null 
              ? (CloudProductEntity.integerClass = CloudProductEntity.class$("java.lang.Integer"))
              : CloudProductEntity.integerClass,
            CloudProductEntity.stringClass == null 
              ? (CloudProductEntity.stringClass = CloudProductEntity.class$("java.lang.String"))
              : CloudProductEntity.stringClass,
            CloudProductEntity.stringClass == null 
              ? (CloudProductEntity.stringClass = CloudProductEntity.class$("java.lang.String"))
              : CloudProductEntity.stringClass
          },
        pcFieldFlags,
        pcPCSuperclass,
       "CloudProductEntity",
       new CloudProductEntity());
   }
   /**
    * Returns a three-way answer. When managed, the manager decides. When unmanaged, any stored
    * detached state other than null or DESERIALIZED means TRUE, and otherwise the result is null,
    * meaning unknown.
    */
   @Override
   public Boolean pcIsDetached()
   { if (pcStateManager != null)
     { if (pcStateManager.isDetached())
       { return Boolean.TRUE;
       }
       return Boolean.FALSE;
     }
     // Since pcisDetachedStateDefinitive always returns false, this branch always yields null and
     // never FALSE.
     if (pcGetDetachedState() == null || pcGetDetachedState() == PersistenceCapable.DESERIALIZED)
       if (!this.pcisDetachedStateDefinitive())
       { return null;
       }
       else
       { return Boolean.FALSE;
       }
     return Boolean.TRUE;
   }
   private boolean pcisDetachedStateDefinitive()
   { return false;
   }
   /**
    * This is transient, holds whatever the persistence layer stores through pcSetDetachedState,
    * and is read by pcIsDetached.
    */
   private transient Object pcDetachedState;
   @Override
   public Object pcGetDetachedState()
   { return this.pcDetachedState;
   }
   @Override
   public void pcSetDetachedState(Object obj)
   { this.pcDetachedState = obj;
   }
	
}
