/*
 * Stores one deployment property as a JPA entity: a name, an ordered list of values, a separate
 * list of value origins, a map of options, an embedded rule, a type and several string and Boolean
 * flags. The getters and setters read and write fields through static pcGet/pcSet helpers. When a
 * StateManager is attached, those helpers report each read or change to it by field index; when
 * none is attached, they work on the plain fields. OpenJPA drives the rest through the
 * PersistenceCapable methods: pcNewInstance builds instances, pcReplaceField and pcProvideField
 * move field values in and out by index, and the static block registers the field tables with
 * PCRegistry when the class loads. All of these share one fixed 0 to 17 field numbering, so
 * adding, removing or renaming a persistent field means updating the names, types and flags
 * arrays, the managed count and every switch together.
 */
package com.ibm.cfs.persistence.jpa.resources;

import com.ibm.cfs.core.resources.Identifiable;
import com.ibm.cfs.util.Formatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MapKeyColumn;

import org.apache.openjpa.enhance.FieldConsumer;
import org.apache.openjpa.enhance.FieldSupplier;
import org.apache.openjpa.enhance.PCRegistry;
import org.apache.openjpa.enhance.PersistenceCapable;
import org.apache.openjpa.enhance.RedefinitionHelper;
import org.apache.openjpa.enhance.StateManager;
import org.apache.openjpa.util.InternalException;
import org.apache.openjpa.util.StringId;

/**
 * This class defines the CFS deployment properties.
 */
@Entity
public class DeploymentPropertyEntity implements Identifiable, PersistenceCapable {
	/**
	 * Column length for each element of values and valueOrigin and for the option map key. The map
	 * key's columnDefinition spells out its own size, so changing this constant alone does not
	 * change that definition.
	 */
	public static final int MAX_PROPERTYVALUE_LENGTH = 512;
	public static final String COMPOSITE_ORIGIN_VALUE = "composite.values";
	public static final int SEQUENCE_NUMBER_LENGTH = 6;

	/**
	 * Field index 6. The provider fills it through a table-based generator; the copy constructor
	 * and pcCopyKeyFieldsFromObjectId assign it directly instead.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.TABLE)
	private String id;

	@Basic
	private String name;

	/**
	 * Field index 17. Each element is stored as its own row in an element collection, limited to
	 * MAX_PROPERTYVALUE_LENGTH characters; nothing in this class checks the length before adding.
	 */
	@ElementCollection
	@Column(length = MAX_PROPERTYVALUE_LENGTH)
	private List<String> values;

	/**
	 * Field index 16, held in a collection of its own; nothing in this class keeps its size in
	 * step with values.
	 */
	@ElementCollection
	@Column(length = MAX_PROPERTYVALUE_LENGTH)
	private List<String> valueOrigin;

	@Basic
	@Column(length = 1024)
	private String description;

	/**
	 * Field index 12. setRules stores a new object built from its argument, while getRules hands
	 * out the stored object itself.
	 */
	@Embedded
	private DeploymentPropertyRuleEntity rule;

	/**
	 * Field index 10. The constructor starts it as a TreeMap, so options iterate in key order
	 * until the provider puts a map of its own in its place.
	 */
	@ElementCollection
	@MapKeyColumn(length = MAX_PROPERTYVALUE_LENGTH, columnDefinition = "VARCHAR(512)")
	@Column(length = 1024, columnDefinition = "VARCHAR(1024)")
	private Map<String, String> options;

	@Basic
	private PropertyType type;

	@Basic
	private String category;

	@Basic
	private String classification;

	@Basic
	private String group;

	@Basic
	private String subtype;

	/**
	 * Field index 0, defaulting to FALSE; setBasic maps a null argument to FALSE, so the flag
	 * stays non-null apart from pcClearFields.
	 */
	@Basic
	private Boolean basic = Boolean.FALSE;

	@Basic
	private Boolean required;

	/**
	 * Field index 7, the backing field for isTouched, touch and untouch.
	 */
	@Basic
	private Boolean modified;

	/**
	 * Field index 9, defaulting to TRUE; unlike the other flags, its setter maps null to true
	 * rather than false.
	 */
	@Basic
	private Boolean neededInCloud = Boolean.TRUE;

	@Basic
	private Boolean hidden;

	@Basic
	private String valueFrom;

	public enum PropertyType {
		LONG, FLOAT, BOOLEAN, SINGLE_SELECTION, MULTIPLE_SELECTION, STRING
	}

	/**
	 * Needed by JPA, by both pcNewInstance variants and by the static registration. It creates the
	 * three collections so that addValue, addOriginValue and addOption never start from null, and
	 * it sets non-null defaults for the flags and the type. The field initializers for basic and
	 * neededInCloud have already run when this body starts.
	 */
	public DeploymentPropertyEntity() {
		options = new TreeMap<String, String>();
		values = new ArrayList<String>();
		valueOrigin = new ArrayList<String>();
		required = Boolean.FALSE;
		hidden = Boolean.FALSE;
		modified = Boolean.FALSE;
		type = PropertyType.STRING;
	}

	/**
	 * This constructor copies all values from the base property, including its
	 * object id, into the new property.
	 */
	public DeploymentPropertyEntity(DeploymentPropertyEntity baseProperty) {
		// Must come first: the loops below append into the lists and map that this() creates.
		this();
		// The id is copied as well, so the copy carries the same identity as the source.
		this.id = baseProperty.getId();
		// The base is read through its getters, which go through its own state manager if it has
		// one, but the assignments go straight to this instance's fields, because a fresh copy has
		// no state manager yet.
		this.basic = baseProperty.isBasic();
		this.description = baseProperty.getDescription();
		// Read through isTouched, so a base whose modified flag is null gives false here.
		this.modified = baseProperty.isTouched();
		this.name = baseProperty.getName();
		this.type = baseProperty.getType();
		this.required = baseProperty.isRequired();
		this.neededInCloud = baseProperty.isNeededInCloud();
		this.category = baseProperty.getCategory();
		this.classification = baseProperty.getClassification();
		this.group = baseProperty.getGroup();
		this.subtype = baseProperty.getSubtype();
		this.hidden = baseProperty.isHidden();
		this.valueFrom = baseProperty.getValueFrom();

		// Values and origins are appended one by one into this instance's own new lists, so the
		// copy does not share list objects with the base; element order is kept.
		for (String value : baseProperty.getValues()) {
			addValue(value);
		}
		for (String origin : baseProperty.getOriginValues()) {
			addOriginValue(origin);
		}
		// Entries go into the copy's fresh TreeMap through addOption, so the copy's map is a
		// separate object and iterates in key order.
		Set<Map.Entry<String, String>> oSet = baseProperty.getOptions().entrySet();
		for (Map.Entry<String, String> entry : oSet) {
			addOption(entry.getKey(), entry.getValue());
		}
		// A null rule is skipped, leaving the copy's rule null; otherwise setRules stores a new
		// object built from the base's rule rather than the base's object itself.
		DeploymentPropertyRuleEntity pr = baseProperty.getRules();
		if (pr != null) {
			this.setRules(pr);
		}
	}

	/**
	 * Gets the unique object ID for the deployment property.
	 * 
	 * @return The unique object ID for the deployment property.
	 */
	public String getId() {
		return pcGetid(this);
	}

	/**
	 * Sets the unique property ID of the deployment property.
	 * 
	 * @param id The unique object ID for the deployment property.
	 */
	public void setId(String id) {
		pcSetid(this, id);
	}

	/**
	 * Gets the name for the deployment property.
	 * 
	 * @return The name for the deployment property.
	 */
	public String getName() {
		return pcGetname(this);
	}

	/**
	 * Sets the name for the deployment property.
	 * 
	 * @param name The name for the deployment property.
	 */
	public void setName(String name) {
		pcSetname(this, name);
	}

	/**
	 * Gets the description for the deployment property.
	 * 
	 * @return The description for the deployment property.
	 */
	public String getDescription() {
		return pcGetdescription(this);
	}

	/**
	 * Sets the description for the deployment property.
	 * 
	 * @param description The description for the deployment property.
	 */
	public void setDescription(String description) {
		pcSetdescription(this, description);
	}

	/**
	 * Gets the values for the deployment property.
	 * 
	 * @return The values for the deployment property.
	 */
	public List<String> getValues() {
		// Returns a read-only view over the live list, so later calls to addValue, clearValues or
		// setValue show through it. A null list yields null rather than an empty view.
		if (null == pcGetvalues(this))
			return null;
		return Collections.unmodifiableList(pcGetvalues(this));
	}

	/**
	 * Read-only view over the live origin list; unlike getValues, there is no null check before
	 * wrapping.
	 */
	public List<String> getOriginValues() {
		return Collections.unmodifiableList(pcGetvalueOrigin(this));
	}

	/**
	 * Clears the values for the deployment property.
	 * 
	 */
	public void clearValues() {
		// Empties the list in place rather than replacing it, so no pcSetvalues call is made.
		pcGetvalues(this).clear();
	}

	public void clearOriginValues() {
		pcGetvalueOrigin(this).clear();
	}

	/**
	 * Gets the values for the deployment property returned as a string. If there is
	 * more than one value, they will be delimited by comma
	 * 
	 * @return The String representation of the values for the deployment property,
	 * 
	 */
	public String getValuesString() {
		// Same as getValuesString(','), including the null result for an empty list.
		return getValuesString(',');
	}

	/**
	 * Gets the origin for the deployment property returned as a string. If there is
	 * more than one value, they will be delimited by comma
	 * 
	 * @return The string of the value origin for the deployment property.
	 */

	public String getOriginValueString() {
		// An empty list gives null, not an empty string; otherwise the list and ',' are handed to
		// Formatter.toString.
		if (pcGetvalueOrigin(this).isEmpty()) {
			return null;
		}
		return Formatter.toString(pcGetvalueOrigin(this), ',');
	}

	/**
	 * Gets the values for the deployment property returned as a string. If there is
	 * more than one value, they will be delimited by the specified delimiter
	 * 
	 * @param delimiter The delimiter used for appending values
	 *
	 * @return The String representation of the value(s) for the deployment property
	 */
	public String getValuesString(char delimiter) {
		// An empty list gives null rather than an empty string; otherwise the live list and the
		// delimiter are passed to Formatter.toString.
		if (pcGetvalues(this).isEmpty()) {
			return null;
		}
		return Formatter.toString(pcGetvalues(this), delimiter);
	}

	/**
	 * Adds the value for the deployment property.
	 * 
	 * @param value The value for the deployment property. It will be posible to
	 * have more than one value in the value list for the properties.
	 * 
	 */
	public void addValue(String value) {
		// Appends at the end through the plain List add, so duplicates and null elements are kept.
		pcGetvalues(this).add(value);
	}

	/**
	 * Adds the origin value for the deployment property.
	 * 
	 * @param value The origin value for the deployment property.
	 * 
	 */
	public void addOriginValue(String value) {
		pcGetvalueOrigin(this).add(value);
	}

	/**
	 * Sets the value for the deployment property.
	 * 
	 * @param value The value for the deployment property.
	 */

	public void setValue(String value) {
		// Clears and then adds, so the list ends with exactly one element: [a, b] followed by
		// setValue("c") gives [c], and setValue(null) gives [null].
		clearValues();
		addValue(value);
	}

	/**
	 * Replaces all origins with exactly one element. A null argument is stored as a null element,
	 * so the list has size one, not zero; getOriginValueString then does not return null but
	 * passes [null] to Formatter.toString.
	 */
	public void setOriginValue(String originValue) {
		pcGetvalueOrigin(this).clear();
		if (originValue == null) {
			pcGetvalueOrigin(this).add(null);
		} else {
			// Stores a distinct String object with the same characters as the argument.
			pcGetvalueOrigin(this).add(new String(originValue));
		}
	}

	/**
	 * Gets the type for the deployment property.
	 * 
	 * @return The type for the deployment property.
	 */
	public PropertyType getType() {
		return pcGettype(this);
	}

	/**
	 * Sets the type for the deployment property.
	 * 
	 * @param type The type for the deployment property.
	 */
	public void setType(PropertyType type) {
		pcSettype(this, type);
	}

	/**
	 * Gets the option for the deployment property.
	 * 
	 * @return The option for the deployment property.
	 */
	public Map<String, String> getOptions() {
		// Returns the live map itself, not a view, so callers can change the options directly.
		return pcGetoptions(this);
	}

	/**
	 * Adds the option for the deployment property.
	 * 
	 * @param id     The option ID.
	 * @param option The option for the deployment property. It will be posible to
	 *               have more than one option in the option list for the
	 *               properties.
	 */
	public void addOption(String id, String option) {
		// A key that is already present gets its option replaced, not added twice. While the map
		// is still the constructor's TreeMap, a null id throws NullPointerException, since a
		// TreeMap with natural ordering rejects null keys.
		pcGetoptions(this).put(id, option);
	}

	/**
	 * Indicates if the deployment property is a basic property.
	 * 
	 * @return <code>true</code>, if it is a basic property, otherwise
	 * <code>false</code>.
	 */
	public Boolean isBasic() {
		return pcGetbasic(this);
	}

	/**
	 * Negates by unboxing isBasic, so it throws NullPointerException if basic is null; setBasic
	 * and the initializer keep basic non-null outside of pcClearFields.
	 */
	public Boolean isAdvanced() {
		return !isBasic();
	}

	/**
	 * Sets a deployment property as a basic property or an advanced property.
	 * 
	 * @param basic <code>true</code>, if it is a basic property, otherwise
	 *              <code>false</code>.
	 */
	public void setBasic(Boolean basic) {
		// Null is stored as FALSE, which keeps isAdvanced's unboxing from failing.
		if (basic == null) {
			pcSetbasic(this, Boolean.FALSE);
		} else {
			pcSetbasic(this, basic);
		}
	}

	/**
	 * Indicates if the deployment property is a required property.
	 * 
	 * @return <code>true</code>, if it is a required property, otherwise
	 *         <code>false</code>.
	 */
	public Boolean isRequired() {
		return pcGetrequired(this);
	}

	/**
	 * Sets a deployment property as a required property.
	 * 
	 * @param required <code>true</code>, if it is a required property, otherwise
	 *                 <code>false</code>.
	 */
	public void setRequired(Boolean required) {
		// Null is stored as false, so isRequired returns a non-null value after any call to this
		// setter.
		if (required == null) {
			pcSetrequired(this, false);
		} else {
			pcSetrequired(this, required);
		}
	}

	/**
	 * Indicates if the deployment property is a touched property. A touched
	 * property is a modified property.
	 * 
	 * @return <code>true</code>, if it is a touched property, otherwise
	 *         <code>false</code>.
	 */
	public Boolean isTouched() {
		// Reads modified twice through pcGetmodified, and each read is reported to a state manager
		// if one is attached. A null flag, as after pcClearFields, is read as false.
		if (pcGetmodified(this) == null)
			return false;
		return pcGetmodified(this);
	}

	/**
	 * Sets a deployment property as a touched property.
	 * 
	 */
	public void touch() {
		// Marks the property as changed by storing true through pcSetmodified, so a managed
		// instance sees it as a normal field change.
		pcSetmodified(this, true);
	}

	/**
	 * Sets a deployment property as a untouched property.
	 * 
	 */
	public void untouch() {
		// Clears the changed mark by storing false; it does not touch values or any other field.
		pcSetmodified(this, false);
	}

	/**
	 * Indicates if the deployment property is need in a cloud.
	 * 
	 * @return <code>true</code>, if it is needed in a cloud, otherwise
	 *         <code>false</code>.
	 */
	public Boolean isNeededInCloud() {
		return pcGetneededInCloud(this);
	}

	/**
	 * Sets a deployment property as a property needed in the cloud.
	 * 
	 * @param neededInCloud <code>true</code>, if it is needed in the cloud,
	 *                      otherwise <code>false</code>.
	 */
	public void setNeededInCloud(Boolean neededInCloud) {
		// Null falls back to true, the same default as the field initializer.
		if (neededInCloud == null)
			pcSetneededInCloud(this, true);
		else
			pcSetneededInCloud(this, neededInCloud);
	}

	/**
	 * Gets the category for the deployment property.
	 * 
	 * @return The category for the deployment property.
	 */
	public String getCategory() {
		return pcGetcategory(this);
	}

	/**
	 * Sets the category for the deployment property.
	 * 
	 * @param category The category for the deployment property.
	 */
	public void setCategory(String category) {
		pcSetcategory(this, category);
	}

	public Boolean isHidden() {
		return pcGethidden(this);
	}

	public void setHidden(Boolean hidden) {
		// Null is stored as false, matching the constructor's default.
		if (hidden == null) {
			pcSethidden(this, false);
		} else {
			pcSethidden(this, hidden);
		}
	}

	/**
	 * Two instances are equal when both names are null, or when this name is non-null and equals
	 * the other name; id plays no part in either case. When only this name is null, the result
	 * falls back to comparing hash codes, which come from the names.
	 */
	@Override
	public boolean equals(Object object) {
		if (object == this) {
			return true;
		}
		if (object instanceof DeploymentPropertyEntity) {
			DeploymentPropertyEntity d = (DeploymentPropertyEntity) object;
			if (getName() == null && d.getName() == null) {
				return true;
			} else if (getName() != null) {
				return getName().equals(d.getName());
			} else {
				if (this.hashCode() == d.hashCode()) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			return false;
		}
	}

	public void setRules(DeploymentPropertyRuleEntity rule) {
		// Wraps the argument in a new DeploymentPropertyRuleEntity, so the caller's object itself
		// is never stored.
		pcSetrule(this, new DeploymentPropertyRuleEntity(rule));
	}

	public DeploymentPropertyRuleEntity getRules() {
		// Hands back the stored rule object itself, so changes made through it change this
		// property's rule.
		return pcGetrule(this);
	}

	/**
	 * Builds a multi-line summary with one tab-indented line per field, all read through the
	 * getters. On a managed instance each read is reported to the state manager. Category, hidden,
	 * neededInCloud and id are not printed.
	 */
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		// A null name or null values list is printed as the text null by StringBuilder.append.
		buffer.append(new StringBuilder("Deployment property \"").append(getName()).append("\":\n").toString());
		buffer.append(new StringBuilder("\tValues: ").append(getValues()).append("\n").toString());
		buffer.append(new StringBuilder("\tValueOrigin: ").append(getOriginValues()).append("\n").toString());
		buffer.append(new StringBuilder("\tType: ").append(getType()).append("\n").toString());
		buffer.append(new StringBuilder("\tSubtype: ").append(getSubtype()).append("\n").toString());
		buffer.append(new StringBuilder("\tGroup: ").append(getGroup()).append("\n").toString());
		buffer.append(new StringBuilder("\tClassification: ").append(getClassification()).append("\n").toString());
		buffer.append(new StringBuilder("\tValueFrom: ").append(getValueFrom()).append("\n").toString());
		buffer.append(new StringBuilder("\tDescription: ").append(getDescription()).append("\n").toString());
		buffer.append(new StringBuilder("\tOptions: ").append(getOptions()).append("\n").toString());
		buffer.append(new StringBuilder("\tRules : ").append(getRules()).append("\n").toString());
		buffer.append(new StringBuilder("\tBasic: ").append(isBasic()).append("\n").toString());
		buffer.append(new StringBuilder("\tRequired: ").append(isRequired()).append("\n").toString());
		buffer.append(new StringBuilder("\tTouched: ").append(isTouched()).append("\n").toString());
		return buffer.toString();
	}

	/**
	 * Built from the name alone, as equals compares names, and a null name contributes 1: 31*17+1
	 * = 528. The result changes when the name is set, not when the provider assigns the id.
	 */
	public int hashCode() {
		int result = 17;
		result = 31 * result + ((getName() == null) ? 1 : getName().hashCode());
		return result;
	}

	/**
	 * Gets the group for the deployment property.
	 * 
	 * @return The group for the deployment property.
	 */
	public String getGroup() {
		return pcGetgroup(this);
	}

	/**
	 * Sets the group for the deployment property.
	 * 
	 * @param group The group for the deployment property.
	 */
	public void setGroup(String group) {
		pcSetgroup(this, group);
	}

	/**
	 * Gets the classification for the deployment property.
	 * 
	 * @return The classification for the deployment property.
	 */
	public String getClassification() {
		return pcGetclassification(this);
	}

	/**
	 * Sets the classification for the deployment property.
	 * 
	 * @param classification The classification for the deployment property.
	 */
	public void setClassification(String classification) {
		pcSetclassification(this, classification);
	}

	/**
	 * Gets the subtype for the deployment property.
	 * 
	 * @return The subtype for the deployment property.
	 */
	public String getSubtype() {
		return pcGetsubtype(this);
	}

	/**
	 * Sets the subtype for the deployment property.
	 * 
	 * @param subtype The subtype for the deployment property.
	 */
	public void setSubtype(String subtype) {
		pcSetsubtype(this, subtype);
	}

	/**
	 * Gets the valueFrom for the deployment property.
	 * 
	 * @return The valueFrom for the deployment property.
	 */
	public String getValueFrom() {
		return pcGetvalueFrom(this);
	}

	/**
	 * Sets the valueFrom for the deployment property.
	 * 
	 * @param valueFrom The valueFrom for the deployment property.
	 */
	public void setValueFrom(String valueFrom) {
		pcSetvalueFrom(this, valueFrom);
	}

	/**
	 * Reported to OpenJPA as part of the PersistenceCapable contract; the body returns a fixed
	 * number.
	 */
	public int pcGetEnhancementContractVersion() {
		return 1468245;
	}

	/**
	 * Zero because pcPCSuperclass is null, so relative and absolute field indices are equal. The
	 * helpers and switches still add or subtract it.
	 */
	private static int pcInheritedFieldCount = 0;
	/**
	 * Class caches, filled the first time the ternaries in pcFieldTypes, pcNewObjectIdInstance or
	 * the static block need them, so each class is looked up at most once while its cache is set.
	 */
	static Class booleanClass;
	static Class stringClass;
	static Class mapClass;
	static Class ruleEntityClass;
	static Class propertyTypeClass;
	static Class listClass;
	static Class entityClass;

	/**
	 * Turns the checked ClassNotFoundException into a NoClassDefFoundError, which is an Error, so
	 * the method can be called inside static field initializers and expressions that cannot
	 * declare checked exceptions.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException classNotFoundException) {
			throw new NoClassDefFoundError(classNotFoundException.getMessage());
		}
	}

	/**
	 * Nulls all 18 persistent fields, including the collections and the defaults set by the
	 * constructor and initializers. pcNewInstance calls it when asked, so the provider can fill
	 * the fields itself.
	 */
	protected void pcClearFields() {
		this.basic = null;
		this.category = null;
		this.classification = null;
		this.description = null;
		this.group = null;
		this.hidden = null;
		this.id = null;
		this.modified = null;
		this.name = null;
		this.neededInCloud = null;
		this.options = null;
		this.required = null;
		this.rule = null;
		this.subtype = null;
		this.type = null;
		this.valueFrom = null;
		this.valueOrigin = null;
		this.values = null;
	}

	/**
	 * Runs the no-arg constructor, which sets defaults and creates the collections, optionally
	 * clears every field, then attaches the given state manager. The id is taken from objectId
	 * last, and objectId must be a StringId or the cast fails.
	 */
	public PersistenceCapable pcNewInstance(StateManager stateManager, Object objectId, boolean clearFields) {
		DeploymentPropertyEntity deploymentPropertyEntity = new DeploymentPropertyEntity();
		if (clearFields) {
			deploymentPropertyEntity.pcClearFields();
		}
		// Assigned directly rather than through pcReplaceStateManager, because the new instance
		// has no previous manager to consult.
		deploymentPropertyEntity.pcStateManager = stateManager;
		deploymentPropertyEntity.pcCopyKeyFieldsFromObjectId(objectId);
		return deploymentPropertyEntity;
	}

	/**
	 * Same as the other variant but leaves id as the constructor or pcClearFields left it, which
	 * is null in both cases.
	 */
	public PersistenceCapable pcNewInstance(StateManager stateManager, boolean clearFields) {
		DeploymentPropertyEntity deploymentPropertyEntity = new DeploymentPropertyEntity();
		if (clearFields) {
			deploymentPropertyEntity.pcClearFields();
		}
		deploymentPropertyEntity.pcStateManager = stateManager;
		return deploymentPropertyEntity;
	}

	/**
	 * Must equal the length of pcFieldNames, pcFieldTypes and pcFieldFlags and the number of cases
	 * in each switch: 18, indices 0 to 17.
	 */
	protected static int pcGetManagedFieldCount() {
		return 18;
	}

	/**
	 * Asks the state manager for the value of one field and writes it straight into the field,
	 * bypassing the pcSet helpers so the write is not reported back as a change. String fields use
	 * replaceStringField and all others use replaceObjectField with a cast; for example, index 8
	 * loads name and index 17 loads values. An index below 0 or above 17 throws
	 * IllegalArgumentException.
	 */
	public void pcReplaceField(int fieldIndex) {
		int relativeIndex = fieldIndex - pcInheritedFieldCount;
		if (relativeIndex < 0) {
			throw new IllegalArgumentException();
		}
		switch (relativeIndex) {
		case 0: {
			this.basic = (Boolean) this.pcStateManager.replaceObjectField(this, fieldIndex);
			return;
		}
		case 1: {
			this.category = this.pcStateManager.replaceStringField(this, fieldIndex);
			return;
		}
		case 2: {
			this.classification = this.pcStateManager.replaceStringField(this, fieldIndex);
			return;
		}
		case 3: {
			this.description = this.pcStateManager.replaceStringField(this, fieldIndex);
			return;
		}
		case 4: {
			this.group = this.pcStateManager.replaceStringField(this, fieldIndex);
			return;
		}
		case 5: {
			this.hidden = (Boolean) this.pcStateManager.replaceObjectField(this, fieldIndex);
			return;
		}
		case 6: {
			this.id = this.pcStateManager.replaceStringField(this, fieldIndex);
			return;
		}
		case 7: {
			this.modified = (Boolean) this.pcStateManager.replaceObjectField(this, fieldIndex);
			return;
		}
		case 8: {
			this.name = this.pcStateManager.replaceStringField(this, fieldIndex);
			return;
		}
		case 9: {
			this.neededInCloud = (Boolean) this.pcStateManager.replaceObjectField(this, fieldIndex);
			return;
		}
		case 10: {
			// Unchecked cast: the object the state manager supplies is trusted to be a Map of
			// strings.
			this.options = (Map<String, String>) this.pcStateManager.replaceObjectField(this, fieldIndex);
			return;
		}
		case 11: {
			this.required = (Boolean) this.pcStateManager.replaceObjectField(this, fieldIndex);
			return;
		}
		case 12: {
			this.rule = (DeploymentPropertyRuleEntity) this.pcStateManager.replaceObjectField(this, fieldIndex);
			return;
		}
		case 13: {
			this.subtype = this.pcStateManager.replaceStringField(this, fieldIndex);
			return;
		}
		case 14: {
			this.type = (PropertyType) this.pcStateManager.replaceObjectField(this, fieldIndex);
			return;
		}
		case 15: {
			this.valueFrom = this.pcStateManager.replaceStringField(this, fieldIndex);
			return;
		}
		case 16: {
			this.valueOrigin = (List<String>) this.pcStateManager.replaceObjectField(this, fieldIndex);
			return;
		}
		case 17: {
			this.values = (List<String>) this.pcStateManager.replaceObjectField(this, fieldIndex);
			return;
		}
		default: {
			throw new IllegalArgumentException();
		}
		}
	}

	/**
	 * Replaces fields in array order; an index listed twice is loaded twice, and a bad index
	 * throws partway through, leaving the earlier fields already replaced.
	 */
	public void pcReplaceFields(int[] fieldIndices) {
		int i = 0;
		while (i < fieldIndices.length) {
			this.pcReplaceField(fieldIndices[i]);
			++i;
		}
	}

	/**
	 * The reverse of pcReplaceField: hands the current raw field value to the state manager under
	 * the same index numbering, without going through the pcGet helpers.
	 */
	public void pcProvideField(int fieldIndex) {
		int relativeIndex = fieldIndex - pcInheritedFieldCount;
		if (relativeIndex < 0) {
			throw new IllegalArgumentException();
		}
		switch (relativeIndex) {
		case 0: {
			this.pcStateManager.providedObjectField(this, fieldIndex, this.basic);
			return;
		}
		case 1: {
			this.pcStateManager.providedStringField(this, fieldIndex, this.category);
			return;
		}
		case 2: {
			this.pcStateManager.providedStringField(this, fieldIndex, this.classification);
			return;
		}
		case 3: {
			this.pcStateManager.providedStringField(this, fieldIndex, this.description);
			return;
		}
		case 4: {
			this.pcStateManager.providedStringField(this, fieldIndex, this.group);
			return;
		}
		case 5: {
			this.pcStateManager.providedObjectField(this, fieldIndex, this.hidden);
			return;
		}
		case 6: {
			this.pcStateManager.providedStringField(this, fieldIndex, this.id);
			return;
		}
		case 7: {
			this.pcStateManager.providedObjectField(this, fieldIndex, this.modified);
			return;
		}
		case 8: {
			this.pcStateManager.providedStringField(this, fieldIndex, this.name);
			return;
		}
		case 9: {
			this.pcStateManager.providedObjectField(this, fieldIndex, this.neededInCloud);
			return;
		}
		case 10: {
			this.pcStateManager.providedObjectField(this, fieldIndex, this.options);
			return;
		}
		case 11: {
			this.pcStateManager.providedObjectField(this, fieldIndex, this.required);
			return;
		}
		case 12: {
			this.pcStateManager.providedObjectField(this, fieldIndex, this.rule);
			return;
		}
		case 13: {
			this.pcStateManager.providedStringField(this, fieldIndex, this.subtype);
			return;
		}
		case 14: {
			this.pcStateManager.providedObjectField(this, fieldIndex, this.type);
			return;
		}
		case 15: {
			this.pcStateManager.providedStringField(this, fieldIndex, this.valueFrom);
			return;
		}
		case 16: {
			this.pcStateManager.providedObjectField(this, fieldIndex, this.valueOrigin);
			return;
		}
		case 17: {
			this.pcStateManager.providedObjectField(this, fieldIndex, this.values);
			return;
		}
		default: {
			throw new IllegalArgumentException();
		}
		}
	}

	/**
	 * Provides fields in array order; a bad index throws IllegalArgumentException after the
	 * earlier indices have been provided.
	 */
	public void pcProvideFields(int[] fieldIndices) {
		int i = 0;
		while (i < fieldIndices.length) {
			this.pcProvideField(fieldIndices[i]);
			++i;
		}
	}

	/**
	 * Copies one field reference from another instance. For options, rule, valueOrigin and values,
	 * both instances then hold the same object, not a copy.
	 */
	protected void pcCopyField(DeploymentPropertyEntity deploymentPropertyEntity, int fieldIndex) {
		int relativeIndex = fieldIndex - pcInheritedFieldCount;
		if (relativeIndex < 0) {
			throw new IllegalArgumentException();
		}
		switch (relativeIndex) {
		case 0: {
			this.basic = deploymentPropertyEntity.basic;
			return;
		}
		case 1: {
			this.category = deploymentPropertyEntity.category;
			return;
		}
		case 2: {
			this.classification = deploymentPropertyEntity.classification;
			return;
		}
		case 3: {
			this.description = deploymentPropertyEntity.description;
			return;
		}
		case 4: {
			this.group = deploymentPropertyEntity.group;
			return;
		}
		case 5: {
			this.hidden = deploymentPropertyEntity.hidden;
			return;
		}
		case 6: {
			this.id = deploymentPropertyEntity.id;
			return;
		}
		case 7: {
			this.modified = deploymentPropertyEntity.modified;
			return;
		}
		case 8: {
			this.name = deploymentPropertyEntity.name;
			return;
		}
		case 9: {
			this.neededInCloud = deploymentPropertyEntity.neededInCloud;
			return;
		}
		case 10: {
			this.options = deploymentPropertyEntity.options;
			return;
		}
		case 11: {
			this.required = deploymentPropertyEntity.required;
			return;
		}
		case 12: {
			this.rule = deploymentPropertyEntity.rule;
			return;
		}
		case 13: {
			this.subtype = deploymentPropertyEntity.subtype;
			return;
		}
		case 14: {
			this.type = deploymentPropertyEntity.type;
			return;
		}
		case 15: {
			this.valueFrom = deploymentPropertyEntity.valueFrom;
			return;
		}
		case 16: {
			this.valueOrigin = deploymentPropertyEntity.valueOrigin;
			return;
		}
		case 17: {
			this.values = deploymentPropertyEntity.values;
			return;
		}
		default: {
			throw new IllegalArgumentException();
		}
		}
	}

	/**
	 * Both instances must share the same state manager, and it must be non-null. A mismatch throws
	 * IllegalArgumentException first; if both managers are null they pass that check and
	 * IllegalStateException is thrown instead.
	 */
	public void pcCopyFields(Object other, int[] fieldIndices) {
		DeploymentPropertyEntity deploymentPropertyEntity = (DeploymentPropertyEntity) other;
		if (deploymentPropertyEntity.pcStateManager != this.pcStateManager) {
			throw new IllegalArgumentException();
		}
		if (this.pcStateManager == null) {
			throw new IllegalStateException();
		}
		int i = 0;
		while (i < fieldIndices.length) {
			this.pcCopyField(deploymentPropertyEntity, fieldIndices[i]);
			++i;
		}
	}

	/**
	 * Like the status methods below, this returns a fixed answer (null or false) when no state
	 * manager is attached, and otherwise defers to the manager.
	 */
	public Object pcGetGenericContext() {
		if (this.pcStateManager == null) {
			return null;
		}
		return this.pcStateManager.getGenericContext();
	}

	public Object pcFetchObjectId() {
		if (this.pcStateManager == null) {
			return null;
		}
		return this.pcStateManager.fetchObjectId();
	}

	public boolean pcIsDeleted() {
		if (this.pcStateManager == null) {
			return false;
		}
		return this.pcStateManager.isDeleted();
	}

	/**
	 * Calls RedefinitionHelper.dirtyCheck on the state manager before asking it whether the
	 * instance is dirty.
	 */
	public boolean pcIsDirty() {
		if (this.pcStateManager == null) {
			return false;
		}
		RedefinitionHelper.dirtyCheck(this.pcStateManager);
		return this.pcStateManager.isDirty();
	}

	public boolean pcIsNew() {
		if (this.pcStateManager == null) {
			return false;
		}
		return this.pcStateManager.isNew();
	}

	public boolean pcIsPersistent() {
		if (this.pcStateManager == null) {
			return false;
		}
		return this.pcStateManager.isPersistent();
	}

	public boolean pcIsTransactional() {
		if (this.pcStateManager == null) {
			return false;
		}
		return this.pcStateManager.isTransactional();
	}

	public boolean pcSerializing() {
		if (this.pcStateManager == null) {
			return false;
		}
		return this.pcStateManager.serializing();
	}

	/**
	 * Does nothing while unmanaged, so naming a field as dirty has no effect on a detached or new
	 * object.
	 */
	public void pcDirty(String fieldName) {
		if (this.pcStateManager == null) {
			return;
		}
		this.pcStateManager.dirty(fieldName);
	}

	public StateManager pcGetStateManager() {
		return this.pcStateManager;
	}

	public Object pcGetVersion() {
		if (this.pcStateManager == null) {
			return null;
		}
		return this.pcStateManager.getVersion();
	}

	/**
	 * When a manager is already attached, it decides which manager to keep through
	 * replaceStateManager; when none is attached, the given one is taken as is, and null is
	 * allowed.
	 */
	public void pcReplaceStateManager(StateManager stateManager) throws SecurityException {
		if (this.pcStateManager != null) {
			this.pcStateManager = this.pcStateManager.replaceStateManager(stateManager);
		} else {
			this.pcStateManager = stateManager;
		}
	}

	/**
	 * Copying key fields into an object id is not supported by this class; both variants throw
	 * InternalException.
	 */
	public void pcCopyKeyFieldsToObjectId(FieldSupplier fieldSupplier, Object objectId) {
		throw new InternalException();
	}

	public void pcCopyKeyFieldsToObjectId(Object objectId) {
		throw new InternalException();
	}

	/**
	 * Casts the id to StringId and hands its string to the consumer under index 6, the id slot.
	 */
	public void pcCopyKeyFieldsFromObjectId(FieldConsumer fieldConsumer, Object objectId) {
		StringId stringId = (StringId) objectId;
		fieldConsumer.storeStringField(6 + pcInheritedFieldCount, stringId.getId());
	}

	/**
	 * Writes the id straight into the field, bypassing pcSetid, so nothing is reported to a state
	 * manager.
	 */
	public void pcCopyKeyFieldsFromObjectId(Object objectId) {
		StringId stringId = (StringId) objectId;
		this.id = stringId.getId();
	}

	/**
	 * Builds a StringId for this entity class from the given key. entityClass is normally set by
	 * the static block, so the loadClass branch is a fallback.
	 */
	public Object pcNewObjectIdInstance(Object key) {
		return new StringId(entityClass != null ? entityClass
				: (entityClass = loadClass("com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyEntity")),
				(String) key);
	}

	/**
	 * Uses the raw id field rather than pcGetid, so building the id does not report a field
	 * access; a null id is passed on as null.
	 */
	public Object pcNewObjectIdInstance() {
		return new StringId(entityClass != null ? entityClass
				: (entityClass = loadClass("com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyEntity")),
				this.id);
	}

	/**
	 * Pattern shared by every pcGet helper: without a state manager, return the plain field; with
	 * one, report the read by absolute index first and then return the field, which the manager
	 * may have refreshed through pcReplaceField.
	 */
	private static final Boolean pcGetbasic(DeploymentPropertyEntity deploymentPropertyEntity) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			return deploymentPropertyEntity.basic;
		}
		int fieldIndex = pcInheritedFieldCount + 0;
		deploymentPropertyEntity.pcStateManager.accessingField(fieldIndex);
		return deploymentPropertyEntity.basic;
	}

	/**
	 * Pattern shared by every pcSet helper: without a state manager, assign directly. With one,
	 * pass the old and new values to the manager and do not assign here, so the new value reaches
	 * the field only through the manager.
	 */
	private static final void pcSetbasic(DeploymentPropertyEntity deploymentPropertyEntity, Boolean basic) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			deploymentPropertyEntity.basic = basic;
			return;
		}
		deploymentPropertyEntity.pcStateManager.settingObjectField(deploymentPropertyEntity,
				pcInheritedFieldCount + 0, deploymentPropertyEntity.basic, basic, 0);
	}

	/**
	 * Index 1; getCategory and toString read category through this.
	 */
	private static final String pcGetcategory(DeploymentPropertyEntity deploymentPropertyEntity) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			return deploymentPropertyEntity.category;
		}
		int fieldIndex = pcInheritedFieldCount + 1;
		deploymentPropertyEntity.pcStateManager.accessingField(fieldIndex);
		return deploymentPropertyEntity.category;
	}

	private static final void pcSetcategory(DeploymentPropertyEntity deploymentPropertyEntity, String category) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			deploymentPropertyEntity.category = category;
			return;
		}
		// String-typed fields go through settingStringField, while Boolean, enum, collection and
		// rule fields go through settingObjectField.
		deploymentPropertyEntity.pcStateManager.settingStringField(deploymentPropertyEntity,
				pcInheritedFieldCount + 1, deploymentPropertyEntity.category, category, 0);
	}

	private static final String pcGetclassification(DeploymentPropertyEntity deploymentPropertyEntity) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			return deploymentPropertyEntity.classification;
		}
		int fieldIndex = pcInheritedFieldCount + 2;
		deploymentPropertyEntity.pcStateManager.accessingField(fieldIndex);
		return deploymentPropertyEntity.classification;
	}

	private static final void pcSetclassification(DeploymentPropertyEntity deploymentPropertyEntity,
			String classification) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			deploymentPropertyEntity.classification = classification;
			return;
		}
		deploymentPropertyEntity.pcStateManager.settingStringField(deploymentPropertyEntity,
				pcInheritedFieldCount + 2, deploymentPropertyEntity.classification, classification, 0);
	}

	/**
	 * Index 3; getDescription and toString go through this.
	 */
	private static final String pcGetdescription(DeploymentPropertyEntity deploymentPropertyEntity) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			return deploymentPropertyEntity.description;
		}
		int fieldIndex = pcInheritedFieldCount + 3;
		deploymentPropertyEntity.pcStateManager.accessingField(fieldIndex);
		return deploymentPropertyEntity.description;
	}

	private static final void pcSetdescription(DeploymentPropertyEntity deploymentPropertyEntity,
			String description) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			deploymentPropertyEntity.description = description;
			return;
		}
		deploymentPropertyEntity.pcStateManager.settingStringField(deploymentPropertyEntity,
				pcInheritedFieldCount + 3, deploymentPropertyEntity.description, description, 0);
	}

	/**
	 * Index 4, serving getGroup and toString.
	 */
	private static final String pcGetgroup(DeploymentPropertyEntity deploymentPropertyEntity) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			return deploymentPropertyEntity.group;
		}
		int fieldIndex = pcInheritedFieldCount + 4;
		deploymentPropertyEntity.pcStateManager.accessingField(fieldIndex);
		return deploymentPropertyEntity.group;
	}

	private static final void pcSetgroup(DeploymentPropertyEntity deploymentPropertyEntity, String group) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			deploymentPropertyEntity.group = group;
			return;
		}
		deploymentPropertyEntity.pcStateManager.settingStringField(deploymentPropertyEntity,
				pcInheritedFieldCount + 4, deploymentPropertyEntity.group, group, 0);
	}

	/**
	 * Index 5; isHidden returns whatever this gives, including null after pcClearFields.
	 */
	private static final Boolean pcGethidden(DeploymentPropertyEntity deploymentPropertyEntity) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			return deploymentPropertyEntity.hidden;
		}
		int fieldIndex = pcInheritedFieldCount + 5;
		deploymentPropertyEntity.pcStateManager.accessingField(fieldIndex);
		return deploymentPropertyEntity.hidden;
	}

	private static final void pcSethidden(DeploymentPropertyEntity deploymentPropertyEntity, Boolean hidden) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			deploymentPropertyEntity.hidden = hidden;
			return;
		}
		deploymentPropertyEntity.pcStateManager.settingObjectField(deploymentPropertyEntity,
				pcInheritedFieldCount + 5, deploymentPropertyEntity.hidden, hidden, 0);
	}

	/**
	 * Index 6, the primary key; getId reads through this, unlike pcNewObjectIdInstance and
	 * pcIsDetached, which read the raw field.
	 */
	private static final String pcGetid(DeploymentPropertyEntity deploymentPropertyEntity) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			return deploymentPropertyEntity.id;
		}
		int fieldIndex = pcInheritedFieldCount + 6;
		deploymentPropertyEntity.pcStateManager.accessingField(fieldIndex);
		return deploymentPropertyEntity.id;
	}

	private static final void pcSetid(DeploymentPropertyEntity deploymentPropertyEntity, String id) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			deploymentPropertyEntity.id = id;
			return;
		}
		deploymentPropertyEntity.pcStateManager.settingStringField(deploymentPropertyEntity,
				pcInheritedFieldCount + 6, deploymentPropertyEntity.id, id, 0);
	}

	/**
	 * Index 7, read twice per isTouched call.
	 */
	private static final Boolean pcGetmodified(DeploymentPropertyEntity deploymentPropertyEntity) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			return deploymentPropertyEntity.modified;
		}
		int fieldIndex = pcInheritedFieldCount + 7;
		deploymentPropertyEntity.pcStateManager.accessingField(fieldIndex);
		return deploymentPropertyEntity.modified;
	}

	private static final void pcSetmodified(DeploymentPropertyEntity deploymentPropertyEntity, Boolean modified) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			deploymentPropertyEntity.modified = modified;
			return;
		}
		deploymentPropertyEntity.pcStateManager.settingObjectField(deploymentPropertyEntity,
				pcInheritedFieldCount + 7, deploymentPropertyEntity.modified, modified, 0);
	}

	/**
	 * Index 8; equals, hashCode and toString all reach name through getName and so through this
	 * helper.
	 */
	private static final String pcGetname(DeploymentPropertyEntity deploymentPropertyEntity) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			return deploymentPropertyEntity.name;
		}
		int fieldIndex = pcInheritedFieldCount + 8;
		deploymentPropertyEntity.pcStateManager.accessingField(fieldIndex);
		return deploymentPropertyEntity.name;
	}

	private static final void pcSetname(DeploymentPropertyEntity deploymentPropertyEntity, String name) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			deploymentPropertyEntity.name = name;
			return;
		}
		deploymentPropertyEntity.pcStateManager.settingStringField(deploymentPropertyEntity,
				pcInheritedFieldCount + 8, deploymentPropertyEntity.name, name, 0);
	}

	/**
	 * Index 9; isNeededInCloud returns this value unchanged.
	 */
	private static final Boolean pcGetneededInCloud(DeploymentPropertyEntity deploymentPropertyEntity) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			return deploymentPropertyEntity.neededInCloud;
		}
		int fieldIndex = pcInheritedFieldCount + 9;
		deploymentPropertyEntity.pcStateManager.accessingField(fieldIndex);
		return deploymentPropertyEntity.neededInCloud;
	}

	private static final void pcSetneededInCloud(DeploymentPropertyEntity deploymentPropertyEntity,
			Boolean neededInCloud) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			deploymentPropertyEntity.neededInCloud = neededInCloud;
			return;
		}
		deploymentPropertyEntity.pcStateManager.settingObjectField(deploymentPropertyEntity,
				pcInheritedFieldCount + 9, deploymentPropertyEntity.neededInCloud, neededInCloud, 0);
	}

	/**
	 * Raw Map return; getOptions hands it out as Map<String, String> without a check.
	 */
	private static final Map pcGetoptions(DeploymentPropertyEntity deploymentPropertyEntity) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			return deploymentPropertyEntity.options;
		}
		int fieldIndex = pcInheritedFieldCount + 10;
		deploymentPropertyEntity.pcStateManager.accessingField(fieldIndex);
		return deploymentPropertyEntity.options;
	}

	private static final void pcSetoptions(DeploymentPropertyEntity deploymentPropertyEntity, Map options) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			deploymentPropertyEntity.options = options;
			return;
		}
		deploymentPropertyEntity.pcStateManager.settingObjectField(deploymentPropertyEntity,
				pcInheritedFieldCount + 10, deploymentPropertyEntity.options, options, 0);
	}

	/**
	 * Index 11, serving isRequired.
	 */
	private static final Boolean pcGetrequired(DeploymentPropertyEntity deploymentPropertyEntity) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			return deploymentPropertyEntity.required;
		}
		int fieldIndex = pcInheritedFieldCount + 11;
		deploymentPropertyEntity.pcStateManager.accessingField(fieldIndex);
		return deploymentPropertyEntity.required;
	}

	private static final void pcSetrequired(DeploymentPropertyEntity deploymentPropertyEntity, Boolean required) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			deploymentPropertyEntity.required = required;
			return;
		}
		deploymentPropertyEntity.pcStateManager.settingObjectField(deploymentPropertyEntity,
				pcInheritedFieldCount + 11, deploymentPropertyEntity.required, required, 0);
	}

	/**
	 * Index 12; getRules returns the embedded object from here without copying it.
	 */
	private static final DeploymentPropertyRuleEntity pcGetrule(DeploymentPropertyEntity deploymentPropertyEntity) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			return deploymentPropertyEntity.rule;
		}
		int fieldIndex = pcInheritedFieldCount + 12;
		deploymentPropertyEntity.pcStateManager.accessingField(fieldIndex);
		return deploymentPropertyEntity.rule;
	}

	private static final void pcSetrule(DeploymentPropertyEntity deploymentPropertyEntity,
			DeploymentPropertyRuleEntity deploymentPropertyRuleEntity) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			deploymentPropertyEntity.rule = deploymentPropertyRuleEntity;
			return;
		}
		deploymentPropertyEntity.pcStateManager.settingObjectField(deploymentPropertyEntity,
				pcInheritedFieldCount + 12, deploymentPropertyEntity.rule, deploymentPropertyRuleEntity, 0);
	}

	/**
	 * Index 13, serving getSubtype.
	 */
	private static final String pcGetsubtype(DeploymentPropertyEntity deploymentPropertyEntity) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			return deploymentPropertyEntity.subtype;
		}
		int fieldIndex = pcInheritedFieldCount + 13;
		deploymentPropertyEntity.pcStateManager.accessingField(fieldIndex);
		return deploymentPropertyEntity.subtype;
	}

	private static final void pcSetsubtype(DeploymentPropertyEntity deploymentPropertyEntity, String subtype) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			deploymentPropertyEntity.subtype = subtype;
			return;
		}
		deploymentPropertyEntity.pcStateManager.settingStringField(deploymentPropertyEntity,
				pcInheritedFieldCount + 13, deploymentPropertyEntity.subtype, subtype, 0);
	}

	/**
	 * Index 14; the constructor's STRING default shows here until a setter or the provider changes
	 * it.
	 */
	private static final PropertyType pcGettype(DeploymentPropertyEntity deploymentPropertyEntity) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			return deploymentPropertyEntity.type;
		}
		int fieldIndex = pcInheritedFieldCount + 14;
		deploymentPropertyEntity.pcStateManager.accessingField(fieldIndex);
		return deploymentPropertyEntity.type;
	}

	private static final void pcSettype(DeploymentPropertyEntity deploymentPropertyEntity,
			PropertyType propertyType) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			deploymentPropertyEntity.type = propertyType;
			return;
		}
		deploymentPropertyEntity.pcStateManager.settingObjectField(deploymentPropertyEntity,
				pcInheritedFieldCount + 14, deploymentPropertyEntity.type, propertyType, 0);
	}

	/**
	 * Index 15, serving getValueFrom.
	 */
	private static final String pcGetvalueFrom(DeploymentPropertyEntity deploymentPropertyEntity) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			return deploymentPropertyEntity.valueFrom;
		}
		int fieldIndex = pcInheritedFieldCount + 15;
		deploymentPropertyEntity.pcStateManager.accessingField(fieldIndex);
		return deploymentPropertyEntity.valueFrom;
	}

	private static final void pcSetvalueFrom(DeploymentPropertyEntity deploymentPropertyEntity, String valueFrom) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			deploymentPropertyEntity.valueFrom = valueFrom;
			return;
		}
		deploymentPropertyEntity.pcStateManager.settingStringField(deploymentPropertyEntity,
				pcInheritedFieldCount + 15, deploymentPropertyEntity.valueFrom, valueFrom, 0);
	}

	/**
	 * Index 16; the origin methods change the list returned here in place.
	 */
	private static final List pcGetvalueOrigin(DeploymentPropertyEntity deploymentPropertyEntity) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			return deploymentPropertyEntity.valueOrigin;
		}
		int fieldIndex = pcInheritedFieldCount + 16;
		deploymentPropertyEntity.pcStateManager.accessingField(fieldIndex);
		return deploymentPropertyEntity.valueOrigin;
	}

	private static final void pcSetvalueOrigin(DeploymentPropertyEntity deploymentPropertyEntity, List valueOrigin) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			deploymentPropertyEntity.valueOrigin = valueOrigin;
			return;
		}
		deploymentPropertyEntity.pcStateManager.settingObjectField(deploymentPropertyEntity,
				pcInheritedFieldCount + 16, deploymentPropertyEntity.valueOrigin, valueOrigin, 0);
	}

	/**
	 * Index 17; addValue, clearValues and both getValuesString variants change or read the list
	 * returned here.
	 */
	private static final List pcGetvalues(DeploymentPropertyEntity deploymentPropertyEntity) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			return deploymentPropertyEntity.values;
		}
		int fieldIndex = pcInheritedFieldCount + 17;
		deploymentPropertyEntity.pcStateManager.accessingField(fieldIndex);
		return deploymentPropertyEntity.values;
	}

	private static final void pcSetvalues(DeploymentPropertyEntity deploymentPropertyEntity, List values) {
		if (deploymentPropertyEntity.pcStateManager == null) {
			deploymentPropertyEntity.values = values;
			return;
		}
		deploymentPropertyEntity.pcStateManager.settingObjectField(deploymentPropertyEntity,
				pcInheritedFieldCount + 17, deploymentPropertyEntity.values, values, 0);
	}

	/**
	 * Field names in alphabetical order; each position is the field's index in every switch and
	 * helper, and PCRegistry receives this array.
	 */
	private static String[] pcFieldNames = new String[] { "basic", "category", "classification", "description", "group",
			"hidden", "id", "modified", "name", "neededInCloud", "options", "required", "rule", "subtype", "type",
			"valueFrom", "valueOrigin", "values" };
	/**
	 * Declared type of each field, in the same order as pcFieldNames. Static fields are
	 * initialized in textual order, so the class caches declared earlier start null, and each
	 * ternary fills its cache on first use.
	 */
	private static Class[] pcFieldTypes = new Class[] { booleanClass != null ? booleanClass
			: (booleanClass = DeploymentPropertyEntity.loadClass("java.lang.Boolean")),
			stringClass != null ? stringClass
					: (stringClass = DeploymentPropertyEntity.loadClass("java.lang.String")),
			stringClass != null ? stringClass
					: (stringClass = DeploymentPropertyEntity.loadClass("java.lang.String")),
			stringClass != null ? stringClass
					: (stringClass = DeploymentPropertyEntity.loadClass("java.lang.String")),
			stringClass != null ? stringClass
					: (stringClass = DeploymentPropertyEntity.loadClass("java.lang.String")),
			booleanClass != null ? booleanClass
					: (booleanClass = DeploymentPropertyEntity.loadClass("java.lang.Boolean")),
			stringClass != null ? stringClass
					: (stringClass = DeploymentPropertyEntity.loadClass("java.lang.String")),
			booleanClass != null ? booleanClass
					: (booleanClass = DeploymentPropertyEntity.loadClass("java.lang.Boolean")),
			stringClass != null ? stringClass
					: (stringClass = DeploymentPropertyEntity.loadClass("java.lang.String")),
			booleanClass != null ? booleanClass
					: (booleanClass = DeploymentPropertyEntity.loadClass("java.lang.Boolean")),
			mapClass != null ? mapClass
					: (mapClass = DeploymentPropertyEntity.loadClass("java.util.Map")),
			booleanClass != null ? booleanClass
					: (booleanClass = DeploymentPropertyEntity.loadClass("java.lang.Boolean")),
			ruleEntityClass != null ? ruleEntityClass
					: (ruleEntityClass = DeploymentPropertyEntity
							.loadClass("com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyRuleEntity")),
			stringClass != null ? stringClass
					: (stringClass = DeploymentPropertyEntity.loadClass("java.lang.String")),
			propertyTypeClass != null ? propertyTypeClass
					: (propertyTypeClass = DeploymentPropertyEntity.loadClass(
							"com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyEntity$PropertyType")),
			stringClass != null ? stringClass
					: (stringClass = DeploymentPropertyEntity.loadClass("java.lang.String")),
			listClass != null ? listClass
					: (listClass = DeploymentPropertyEntity.loadClass("java.util.List")),
			listClass != null ? listClass
					: (listClass = DeploymentPropertyEntity.loadClass("java.util.List")) };
	/**
	 * One flag byte per field, in the same index order as pcFieldNames, passed unchanged to
	 * PCRegistry.
	 */
	private static byte[] pcFieldFlags = new byte[] { 26, 26, 26, 26, 26, 26, 26, 26, 26, 26, 5, 26, 10, 26, 26, 26, 5,
			5 };
	/**
	 * No persistent superclass, which is why pcInheritedFieldCount is zero.
	 */
	private static Class pcPCSuperclass = null;
	/**
	 * Null while the instance is unmanaged; every pcGet and pcSet helper branches on it. Being
	 * transient, it is not serialized.
	 */
	protected transient StateManager pcStateManager;
	private transient Object pcDetachedState;

	/**
	 * Checks in order: an attached manager decides; otherwise a stored detached state other than
	 * DESERIALIZED means detached; otherwise a non-empty id means detached; otherwise the answer
	 * is null, meaning unknown. For example, an unmanaged copy made with the copy constructor from
	 * a persisted property with id "p1" reports TRUE.
	 */
	public Boolean pcIsDetached() {
		if (this.pcStateManager != null) {
			if (this.pcStateManager.isDetached()) {
				return Boolean.TRUE;
			}
			return Boolean.FALSE;
		}
		if (this.pcGetDetachedState() != null && this.pcGetDetachedState() != PersistenceCapable.DESERIALIZED) {
			return Boolean.TRUE;
		}
		// Any non-empty id counts, including one set through setId or copied by the copy
		// constructor on an object that was never persisted.
		if (this.id != null && !"".equals(this.id)) {
			return Boolean.TRUE;
		}
		if (!this.pcisDetachedStateDefinitive()) {
			return null;
		}
		return Boolean.FALSE;
	}

	/**
	 * Returns false, so an unmanaged instance with no id and no detached state gets null rather
	 * than FALSE from pcIsDetached.
	 */
	private boolean pcisDetachedStateDefinitive() {
		return false;
	}

	public Object pcGetDetachedState() {
		return this.pcDetachedState;
	}

	/**
	 * Stored as given, including null; pcIsDetached treats null and DESERIALIZED as no detached
	 * state.
	 */
	public void pcSetDetachedState(Object detachedState) {
		this.pcDetachedState = detachedState;
	}

	static {
		// Fills entityClass before registration; pcFieldNames, pcFieldTypes and pcFieldFlags are
		// declared above this block, so they are already initialized when register reads them. The
		// registration also passes a new instance built with the no-arg constructor during class
		// initialization.
		DeploymentPropertyEntity.entityClass = (DeploymentPropertyEntity.entityClass != null
				? DeploymentPropertyEntity.entityClass
				: (DeploymentPropertyEntity.entityClass = loadClass(
						"com.ibm.cfs.persistence.jpa.resources.DeploymentPropertyEntity")));
		PCRegistry.register(DeploymentPropertyEntity.entityClass, DeploymentPropertyEntity.pcFieldNames,
				DeploymentPropertyEntity.pcFieldTypes, DeploymentPropertyEntity.pcFieldFlags,
				DeploymentPropertyEntity.pcPCSuperclass, "DeploymentPropertyEntity", new DeploymentPropertyEntity());
	}
}
