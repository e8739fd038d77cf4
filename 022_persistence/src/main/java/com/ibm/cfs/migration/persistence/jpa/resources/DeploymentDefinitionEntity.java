/*
 * A JPA entity for the migration persistence layer: it pairs one image with one deployment target
 * and a list of deployment properties, along with a dry flag and an instance count. It also
 * implements OpenJPA's PersistenceCapable contract. Every public getter and setter goes through a
 * static pcGet/pcSet helper. When no state manager is attached, the helper reads or writes the
 * field directly; otherwise it reports the access or change to the state manager. The state
 * manager in turn moves values in and out through pcReplaceField and pcProvideField, using the
 * field indexes 0 to 4 fixed by pcFieldNames.
 */
package com.ibm.cfs.migration.persistence.jpa.resources;

import com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentTargetEntity;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;

@Entity
public class DeploymentDefinitionEntity implements PersistenceCapable
{
   /**
    * Persisting a definition also persists a new image, but merging it does not cascade to the
    * image.
    */
   @OneToOne(cascade = CascadeType.PERSIST)
   private ImageEntity image;

   /**
    * The target cascades on both persist and merge, so a detached target is merged along with the
    * definition.
    */
   @OneToOne(cascade = {CascadeType.PERSIST, CascadeType.MERGE})
   private DeploymentTargetEntity target;

   /**
    * All operations cascade to the properties, and they load eagerly with the definition. The
    * empty initial list lets getDeploymentProperty and toString run on a fresh, unmanaged instance
    * without a null check.
    */
   @OneToMany(cascade = {CascadeType.ALL}, fetch = FetchType.EAGER)
   private List<DeploymentPropertyEntity> deploymentProperties = new ArrayList<>();

   @Basic
   private boolean dry;

   /**
    * Objects built through either constructor start at 1. Instances reset by pcClearFields hold 0
    * until the state manager fills the field.
    */
   @Basic
   private int instances = 1;

   public DeploymentDefinitionEntity()
   {}

   /**
    * Goes through the setters rather than assigning fields, so a state manager attached later
    * still sees consistent values, and one already attached would be notified.
    */
   public DeploymentDefinitionEntity(final ImageEntity image, final DeploymentTargetEntity target)
   {
      this();
      this.setImage(image);
      this.setTarget(target);
   }

   /**
    * @return the image
    */
   public ImageEntity getImage()
   {
      // Reading through pcGetimage lets a managed instance tell its state manager about the access
      // first, so the field can be loaded before it is returned.
      return this.pcGetimage(this);
   }

   /**
    * @param image the image to set
    */
   public void setImage(final ImageEntity image)
   {
      this.pcSetimage(this, image);
   }

   /**
    * @return the target
    */
   public DeploymentTargetEntity getTarget()
   {
      return this.pcGettarget(this);
   }

   /**
    * @param target the target to set
    */
   public void setTarget(final DeploymentTargetEntity target)
   {
      this.pcSettarget(this, target);
   }

   /**
    * @return the deploymentProperties
    */
   public List<DeploymentPropertyEntity> getDeploymentProperties()
   {
      return this.pcGetdeploymentProperties(this);
   }

   /**
    * Scans the properties in list order and returns the values string of the first one whose name
    * equals the argument, or null if none matches. For example, with properties named "a" and "b",
    * asking for "b" returns b's values string and asking for "c" returns null.
    */
   public String getDeploymentProperty(final String name)
   {
      for (final DeploymentPropertyEntity p : (List<DeploymentPropertyEntity>) this.pcGetdeploymentProperties(this))
      {
         if (p.getName().equals(name))
         {
            return p.getValuesString();
         }
      }

      return null;
   }

   /**
    * @return true if dry is configured
    */
   public boolean isDry()
   {
      return this.pcGetdry(this);
   }

   /**
    * set dry true or false
    * @param dry
    */
   public void setDry(final boolean dry)
   {
      this.pcSetdry(this, dry);
   }

   /**
    * @return the instances
    */
   public int getInstances()
   {
      return this.pcGetinstances(this);
   }

   /**
    * @param copies the instances to set
    */
   public void setInstances(final int copies)
   {
      this.pcSetinstances(this, copies);
   }

   @Override
   public String toString()
   {
      final StringBuilder buffer = new StringBuilder();
      buffer.append("Deployment definition: \n");

      // A missing image or target prints as "?" instead of throwing on the id lookup.
      final String imageId = this.getImage() == null ? "?" : this.getImage().getId();
      final String targetId = this.getTarget() == null ? "?" : this.getTarget().getId();

      buffer.append("- Image: " + imageId + "\n");
      buffer.append("- Properties: " + this.getDeploymentProperties() + "\n");
      buffer.append("- Target: " + targetId + "\n");
      buffer.append("- Dry: " + this.isDry());

      return buffer.toString();
   }


   /* OpenJPA enhancement */
   public int pcGetEnhancementContractVersion() {
      // OpenJPA compares this returned value against the contract version it expects.
      return 1468245;
   }
   
   static Class cachedListClass;
   static Class cachedImageEntityClass;
   static Class cachedDeploymentTargetEntityClass;
   
   /**
    * Turns the checked ClassNotFoundException into an error, so the static initializers that call
    * this need no try block.
    */
   static Class classForName(String name) {
      try {
         return Class.forName(name);
      }
      catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }
   
   /**
    * Zero inherited fields means this class's own field indexes start at 0, and pcPCSuperclass
    * stays null.
    */
   private static int pcInheritedFieldCount = 0;
   /**
    * Position in this array is the field index used by every switch and accessor below: 0
    * deploymentProperties, 1 dry, 2 image, 3 instances, 4 target. pcFieldTypes and pcFieldFlags
    * follow the same order.
    */
   private static String[] pcFieldNames = {"deploymentProperties", "dry", "image", "instances", "target"};
   /**
    * Each Class is looked up once and cached in its static field, so the lookup is skipped when
    * the field is already set.
    */
   private static Class[] pcFieldTypes = {(cachedListClass != null) ? cachedListClass : (cachedListClass = classForName("java.util.List")), Boolean.TYPE, (cachedImageEntityClass != null) ? cachedImageEntityClass : (cachedImageEntityClass = classForName("com.ibm.cfs.migration.persistence.jpa.resources.ImageEntity")), Integer.TYPE, (cachedDeploymentTargetEntityClass != null) ? cachedDeploymentTargetEntityClass : (cachedDeploymentTargetEntityClass = classForName("com.ibm.cfs.persistence.jpa.resources.DeploymentTargetEntity"))};
   private static byte[] pcFieldFlags = {10, 26, 10, 26, 10};
   private static Class pcPCSuperclass;
   static Class cachedDeploymentDefinitionEntityClass;
   
   /**
    * Registers the field metadata with PCRegistry when the class loads, together with a template
    * instance on which pcNewInstance can later be called.
    */
   static
   {PCRegistry.register((cachedDeploymentDefinitionEntityClass !=null) ? cachedDeploymentDefinitionEntityClass : (cachedDeploymentDefinitionEntityClass = classForName("com.ibm.cfs.migration.persistence.jpa.resources.DeploymentDefinitionEntity")), pcFieldNames, pcFieldTypes, pcFieldFlags, pcPCSuperclass, "DeploymentDefinitionEntity", new DeploymentDefinitionEntity());
   }

   /**
    * Transient, so neither this link nor the detached state below is serialized. A null state
    * manager means the instance is unmanaged.
    */
   protected transient StateManager pcStateManager;
   private transient Object pcDetachedState;
   
   /**
    * Resets fields to Java defaults rather than the declared initializers, so the list becomes
    * null and instances becomes 0.
    */
   protected void pcClearFields() {
      this.deploymentProperties = null;
      this.dry = false;
      this.image = null;
      this.instances = 0;
      this.target = null;
   }
   
   /**
    * Creates a blank instance, clears it when a new object id is requested, and attaches the given
    * state manager. The key-field copy that follows is a no-op in this class.
    */
   public PersistenceCapable pcNewInstance(StateManager pcStateManager, Object pcOid, boolean pcUseNewOid) {
      DeploymentDefinitionEntity pcInst = new DeploymentDefinitionEntity();
      if (pcUseNewOid)
         pcInst.pcClearFields();
      pcInst.pcStateManager = pcStateManager;
      pcInst.pcCopyKeyFieldsFromObjectId(pcOid);
      return pcInst;
   }
   
   public PersistenceCapable pcNewInstance(StateManager pcStateManager, boolean pcUseNewOid) {
      DeploymentDefinitionEntity pcInst = new DeploymentDefinitionEntity();
      if (pcUseNewOid)
         pcInst.pcClearFields();
      pcInst.pcStateManager = pcStateManager;
      return pcInst;
   }
   
   protected static int pcGetManagedFieldCount() {
      return 5;
   }

   
   /**
    * The state manager supplies the value for the field at the given index, and this method stores
    * it in the matching field. An index outside 0 to 4 throws IllegalArgumentException.
    */
   public void pcReplaceField(int pcFieldIndex) {
      switch (pcFieldIndex - pcInheritedFieldCount) {
         case 0:
            this.deploymentProperties = (List)this.pcStateManager.replaceObjectField(this, pcFieldIndex);
            return;
         case 1:
            this.dry = this.pcStateManager.replaceBooleanField(this, pcFieldIndex);
            return;
         case 2:
            this.image = (ImageEntity)this.pcStateManager.replaceObjectField(this, pcFieldIndex);
            return;
         case 3:
            this.instances = this.pcStateManager.replaceIntField(this, pcFieldIndex);
            return;
         case 4:
            this.target = (DeploymentTargetEntity)this.pcStateManager.replaceObjectField(this, pcFieldIndex);
            return;
      }
      throw new IllegalArgumentException();
   }
   
   public void pcReplaceFields(int[] pcFieldsToReplace) {
      for (int i=0; i<pcFieldsToReplace.length; i++)
         pcReplaceField(pcFieldsToReplace[i]);
   }


   
   /**
    * The reverse of pcReplaceField: hands the current field value to the state manager without
    * triggering the access callbacks.
    */
   public void pcProvideField(int pcFieldIndex) {
      switch (pcFieldIndex - pcInheritedFieldCount) {
         case 0:
            this.pcStateManager.providedObjectField(this, pcFieldIndex, this.deploymentProperties);
            return;
         case 1:
            this.pcStateManager.providedBooleanField(this, pcFieldIndex, this.dry);
            return;
         case 2:
            this.pcStateManager.providedObjectField(this, pcFieldIndex, this.image);
            return;
         case 3:
            this.pcStateManager.providedIntField(this, pcFieldIndex, this.instances);
            return;
         case 4:
            this.pcStateManager.providedObjectField(this, pcFieldIndex, this.target);
            return;
      }
      throw new IllegalArgumentException();
   }
   
   public void pcProvideFields(int[] pcFieldsToProvide) {
      for (int i=0; i<pcFieldsToProvide.length; i++)
         pcProvideField(pcFieldsToProvide[i]);
   }


   
   /**
    * Copies references, so after copying slot 0 both instances share the same list object.
    */
   protected void pcCopyField(DeploymentDefinitionEntity pcOther, int pcFieldIndex) {
      switch (pcFieldIndex - pcInheritedFieldCount) {
         case 0:
            this.deploymentProperties = pcOther.deploymentProperties;
            return;
         case 1:
            this.dry = pcOther.dry;
            return;
         case 2:
            this.image = pcOther.image;
            return;
         case 3:
            this.instances = pcOther.instances;
            return;
         case 4:
            this.target = pcOther.target;
            return;
      }
      throw new IllegalArgumentException();
   }
   
   /**
    * Both objects must share the same state manager, and it must be non-null. Because the sharing
    * check runs first, two unmanaged instances pass it and then fail with IllegalStateException.
    */
   public void pcCopyFields(Object pcObject, int[] pcFieldsToCopy) {
      DeploymentDefinitionEntity pcTemp = (DeploymentDefinitionEntity)pcObject;
      if (pcTemp.pcStateManager != this.pcStateManager)
         throw new IllegalArgumentException();
      if (this.pcStateManager == null)
         throw new IllegalStateException();
      for (int i=0; i<pcFieldsToCopy.length; i++)
         pcCopyField(pcTemp, pcFieldsToCopy[i]);
   }


   
   /**
    * This and the state queries below return null or false for an unmanaged instance instead of
    * failing.
    */
   public Object pcGetGenericContext() {
      return (this.pcStateManager == null) ? null : this.pcStateManager.getGenericContext();
   }
   
   public Object pcFetchObjectId() {
      return (this.pcStateManager == null) ? null : this.pcStateManager.fetchObjectId();
   }
   
   public boolean pcIsDeleted() {
      return (this.pcStateManager == null) ? false : this.pcStateManager.isDeleted();
   }
   
   /**
    * Runs the redefinition dirty check on the current state manager before asking it whether the
    * object is dirty.
    */
   public boolean pcIsDirty() {
      if (this.pcStateManager == null)
         return false;
      StateManager pcStateManagerRef = this.pcStateManager;
      RedefinitionHelper.dirtyCheck(pcStateManagerRef);
      return pcStateManagerRef.isDirty();
   }
   
   public boolean pcIsNew() {
      return (this.pcStateManager == null) ? false : this.pcStateManager.isNew();
   }
   
   public boolean pcIsPersistent() {
      return (this.pcStateManager == null) ? false : this.pcStateManager.isPersistent();
   }
   
   public boolean pcIsTransactional() {
      return (this.pcStateManager == null) ? false : this.pcStateManager.isTransactional();
   }
   
   public boolean pcSerializing() {
      return (this.pcStateManager == null) ? false : this.pcStateManager.serializing();
   }
   
   public void pcDirty(String pcField) {
      if (this.pcStateManager == null)
         return;
      this.pcStateManager.dirty(pcField);
   }
   
   public StateManager pcGetStateManager() {
      return this.pcStateManager;
   }
   
   public Object pcGetVersion() {
      return (this.pcStateManager == null) ? null : this.pcStateManager.getVersion();
   }


   
   /**
    * An attached state manager decides what replaces it. Only an unmanaged instance takes the
    * argument directly.
    */
   public void pcReplaceStateManager(StateManager pcStateManager) throws SecurityException {
      if (this.pcStateManager != null) {
         this.pcStateManager = this.pcStateManager.replaceStateManager(pcStateManager);
         return;
      }
      this.pcStateManager = pcStateManager;
   }
   
   /**
    * These key-field methods do nothing and both pcNewObjectIdInstance methods return null, so no
    * identity value is read from or written to this object's fields.
    */
   public void pcCopyKeyFieldsToObjectId(FieldSupplier pcFieldSupplier, Object pcOid) {}
   
   public void pcCopyKeyFieldsToObjectId(Object pcOid) {}
   
   public void pcCopyKeyFieldsFromObjectId(FieldConsumer pcFieldConsumer, Object pcOid) {}
   
   public void pcCopyKeyFieldsFromObjectId(Object pcOid) {}
   
   public Object pcNewObjectIdInstance() {
      return null;
   }
   
   public Object pcNewObjectIdInstance(Object pcOid) {
      return null;
   }
   
   /**
    * Unmanaged instances return the field at once. Managed ones first report access to index 0 so
    * the state manager can load the list.
    */
   private static final List pcGetdeploymentProperties(DeploymentDefinitionEntity pcInst) {
      if (pcInst.pcStateManager == null)
         return pcInst.deploymentProperties;
      int pcFieldIndex = pcInheritedFieldCount + 0;
      pcInst.pcStateManager.accessingField(pcFieldIndex);
      return pcInst.deploymentProperties;
   }
   
   /**
    * When managed, the field is not assigned here. The old and new values go to the state manager,
    * which records the change and stores the value through pcReplaceField.
    */
   private static final void pcSetdeploymentProperties(DeploymentDefinitionEntity pcInst, List pcValue) {
      if (pcInst.pcStateManager == null) {
         pcInst.deploymentProperties = pcValue;
         return;
      }
      pcInst.pcStateManager.settingObjectField(pcInst, pcInheritedFieldCount + 0, pcInst.deploymentProperties, pcValue, 0);
   }
   
   /**
    * Same access pattern as the list, for index 1.
    */
   private static final boolean pcGetdry(DeploymentDefinitionEntity pcInst) {
      if (pcInst.pcStateManager == null)
         return pcInst.dry;
      int pcFieldIndex = pcInheritedFieldCount + 1;
      pcInst.pcStateManager.accessingField(pcFieldIndex);
      return pcInst.dry;
   }
   
   private static final void pcSetdry(DeploymentDefinitionEntity pcInst, boolean pcValue) {
      if (pcInst.pcStateManager == null) {
         pcInst.dry = pcValue;
         return;
      }
      pcInst.pcStateManager.settingBooleanField(pcInst, pcInheritedFieldCount + 1, pcInst.dry, pcValue, 0);
   }
   
   /**
    * Same access pattern, for index 2.
    */
   private static final ImageEntity pcGetimage(DeploymentDefinitionEntity pcInst) {
      if (pcInst.pcStateManager == null)
         return pcInst.image;
      int pcFieldIndex = pcInheritedFieldCount + 2;
      pcInst.pcStateManager.accessingField(pcFieldIndex);
      return pcInst.image;
   }
   
   private static final void pcSetimage(DeploymentDefinitionEntity pcInst, ImageEntity pcValue) {
      if (pcInst.pcStateManager == null) {
         pcInst.image = pcValue;
         return;
      }
      pcInst.pcStateManager.settingObjectField(pcInst, pcInheritedFieldCount + 2, pcInst.image, pcValue, 0);
   }
   
   /**
    * Same access pattern, for index 3.
    */
   private static final int pcGetinstances(DeploymentDefinitionEntity pcInst) {
      if (pcInst.pcStateManager == null)
         return pcInst.instances;
      int pcFieldIndex = pcInheritedFieldCount + 3;
      pcInst.pcStateManager.accessingField(pcFieldIndex);
      return pcInst.instances;
   }
   
   private static final void pcSetinstances(DeploymentDefinitionEntity pcInst, int pcValue) {
      if (pcInst.pcStateManager == null) {
         pcInst.instances = pcValue;
         return;
      }
      pcInst.pcStateManager.settingIntField(pcInst, pcInheritedFieldCount + 3, pcInst.instances, pcValue, 0);
   }
   
   /**
    * Same access pattern, for index 4.
    */
   private static final DeploymentTargetEntity pcGettarget(DeploymentDefinitionEntity pcInst) {
      if (pcInst.pcStateManager == null)
         return pcInst.target;
      int pcFieldIndex = pcInheritedFieldCount + 4;
      pcInst.pcStateManager.accessingField(pcFieldIndex);
      return pcInst.target;
   }
   
   private static final void pcSettarget(DeploymentDefinitionEntity pcInst, DeploymentTargetEntity pcValue) {
      if (pcInst.pcStateManager == null) {
         pcInst.target = pcValue;
         return;
      }
      pcInst.pcStateManager.settingObjectField(pcInst, pcInheritedFieldCount + 4, pcInst.target, pcValue, 0);
   }
   
   /**
    * A managed instance takes the state manager's answer. An unmanaged one counts as detached only
    * when it holds detached state that is neither null nor the DESERIALIZED marker.
    */
   public Boolean pcIsDetached() {
      if (this.pcStateManager != null) {
         if (this.pcStateManager.isDetached())
            return Boolean.TRUE; 
         return Boolean.FALSE;
      } 
      return (pcGetDetachedState() == null || pcGetDetachedState() == PersistenceCapable.DESERIALIZED) ? 
        Boolean.FALSE : Boolean.TRUE;
   }


   
   /**
    * Holds whatever detached state OpenJPA stores on this instance. pcIsDetached reads it through
    * this method.
    */
   public Object pcGetDetachedState() {
      return this.pcDetachedState;
   }
   
   public void pcSetDetachedState(Object pcDetachedState) {
      this.pcDetachedState = pcDetachedState;
   }
}
