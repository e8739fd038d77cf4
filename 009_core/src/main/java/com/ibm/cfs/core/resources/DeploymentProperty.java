/*
 * Models a named deployment property: an ordered list of values (nulls allowed), a separate list
 * of origin values, sorted selectable options, an optional Rules object and a set of flags. Checks
 * go through the PropertyType: isValid picks the validator bound to the current type. That
 * validator first confirms it supports the type, then applies its own check, usually against the
 * Rules. replaceValues runs each candidate through isValid before it touches the stored values.
 * The copy constructor rebuilds values, options and Rules from another instance. Equality and
 * hashing depend on the name alone.
 */
package com.ibm.cfs.core.resources;

import com.ibm.cfs.core.internal.Log;
import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.util.Formatter;
import com.ibm.cfs.util.nls.Localizable;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class DeploymentProperty implements Identifiable{

	// Valid values are : long, float, boolean, single selection, multiple selection, string
	public enum PropertyType{
		/**
		 * Each constant owns one validator instance. SINGLE_SELECTION and MULTIPLE_SELECTION get
		 * separate SelectionValidator objects, but both objects accept either selection type. A
		 * multiple selection is still checked one value at a time.
		 */
		LONG(new LongValidator()), FLOAT(new FloatValidator()), BOOLEAN(new BooleanValidator()), SINGLE_SELECTION(new SelectionValidator()), 
		MULTIPLE_SELECTION(new SelectionValidator()), STRING(new StringValidator());
		
		/**
		 * Read directly by DeploymentProperty.isValid, which is how a property's type chooses its
		 * check.
		 */
		private DeploymentPropertyValidator validator;
		
		private PropertyType(DeploymentPropertyValidator validator){
			this.validator = validator;
		}
		
	};
	
	public enum Classification implements Localizable{NETWORK, STORAGE, SOFTWARE, HARDWARE, HIDDEN;
		public String toString() {
			return name();
		}
		
		public String toLocalizedString(Locale locale) {
			// The key is the enum's simple name, a dot and the constant name, so NETWORK looks up
			// "Classification.NETWORK" for the given locale.
			String key = new StringBuilder(this.getClass().getSimpleName()).append(".").append(this.name()).toString();
			return Messages.getInstance().getString(locale, key);
		}
	};
	public static enum SubType {IPV4_ADDRESS, DOMAIN_NAME, 
		DOMAIN_NAMES, IPV4_SUBNET_MASK, HOST_NAME, PASSWORD, DHCP_FLAG, DNS_FLAG};
	
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	public static final String KVM_CPU_PROPERTY = "cpumin";
	public static final String KVM_MEMORY_PROPERTY = "memminvu";
	public static final String CPU_PROPERTY = "cpu";
	public static final String MEMORY_PROPERTY = "memsize";
	public static final String CHANGE_PERMANENT = "changeperm";
	public static final String WORKLOAD_PRIORITY = "priority";
	public static final String STORAGECONNECTION_PROPERTY = "storageconnection";
	public static final String OPENSTACK_PERSONALITY_PROPERTY_NAME_PREFIX = "openstack.server.personality";
	private String group;
	private String subtype;
	private String id;
	private String name;
	/**
	 * Kept in insertion order and may hold null entries, since addValue stores null as an element.
	 * It is independent of valueOrigin; no shown method keeps the two lists aligned.
	 */
	private List<String> values = new ArrayList<String>();
	private List<String> valueOrigin = new ArrayList<String>();
	private String description;
	private DeploymentProperty.Rules rule;
	/**
	 * A TreeMap with natural ordering, so options are kept sorted by id and a null id is rejected
	 * with a NullPointerException on put.
	 */
	private Map<String,String> options = new TreeMap<String,String>();
	private PropertyType type;
	private String category;
	private Classification classification;
	/**
	 * basic and neededInCloud get their defaults here rather than in the no-argument constructor;
	 * the other flags are set there.
	 */
	private Boolean basic = false;
	private Boolean required;
	private Boolean modified;
	private Boolean neededInCloud = true;
	private Boolean hidden;
	private String valueFrom;
	
	
	private static class FloatValidator extends AbstarctDeploymentPropertyValidator{

		public boolean supports(DeploymentProperty prop) {
			if (prop == null){
				return false;
			}
			return PropertyType.FLOAT.equals(prop.getType());
		}
		
		/**
		 * A null value fails only when a minimum is set. Otherwise the text must parse as a float
		 * and lie within the optional inclusive bounds. With min 1 and max 4.5, "5" fails because
		 * 5.0 > 4.5, "abc" fails to parse, and "2" passes.
		 */
		protected boolean checkRules(String newVal, Rules rules){
			if (newVal == null){
				if (rules.getMin() != null){
					return false;
				}
			}else{
				Float floatVal;
				try {
					floatVal = Float.valueOf(newVal);
				} catch (NumberFormatException e) {
					return false;
				}
				if (rules.getMin() != null){
					if (floatVal < rules.getMin().floatValue()){
						return false;
					}
				}
				
				if (rules.getMax() != null){
					if (floatVal > rules.getMax().floatValue()){
						return false;
					}
				}
			}
				
			return true;
		}
	}
	
	private static class LongValidator extends AbstarctDeploymentPropertyValidator{

		public boolean supports(DeploymentProperty prop) {
			if (prop == null){
				return false;
			}
			return PropertyType.LONG.equals(prop.getType());
		}
		
		/**
		 * Long.valueOf rejects decimals such as "1.5" and anything outside the long range, and
		 * both return false. Bounds are taken with BigDecimal.longValue, which drops any fraction:
		 * a min of 2.7 becomes 2, so "2" passes.
		 */
		protected boolean checkRules(String newVal, Rules rules){
			if (newVal == null){
				if (rules.getMin() != null){
					return false;
				}
			}else{
				Long longVal;
				try {
					longVal = Long.valueOf(newVal);
				} catch (NumberFormatException e) {
					return false;
				}
				if (rules.getMin() != null){
					if (longVal < rules.getMin().longValue()){
						return false;
					}
				}
				
				if (rules.getMax() != null){
					if (longVal > rules.getMax().longValue()){
						return false;
					}
				}
			}
				
			return true;
		}
	}

	private static class BooleanValidator extends AbstarctDeploymentPropertyValidator{
		
		private static final String TRUE = Boolean.TRUE.toString();
		private static final String FALSE = Boolean.FALSE.toString();

		public boolean supports(DeploymentProperty prop) {
			if (prop == null){
				return false;
			}
			
			return PropertyType.BOOLEAN.equals(prop.getType());
		}
		
		/**
		 * Accepts only "true" or "false" in any letter case; null fails because
		 * equalsIgnoreCase(null) is false. Like every checkRules, this runs only when the property
		 * has Rules, because the abstract isValid returns true before reaching it when there are
		 * none.
		 */
		protected boolean checkRules(String newVal, Rules rules){
			if (!TRUE.equalsIgnoreCase(newVal) && !FALSE.equalsIgnoreCase(newVal)){
				return false;
			}
			return true;
		}
	}
	
	private static class SelectionValidator implements DeploymentPropertyValidator{

		public boolean supports(DeploymentProperty prop) {
			if (prop == null){
				return false;
			}
			
			if (!PropertyType.SINGLE_SELECTION.equals(prop.getType()) && !PropertyType.MULTIPLE_SELECTION.equals(prop.getType())){
				return false;
			}
				
			return true;
		}

		/**
		 * Matches against the option ids (the map keys), not the option texts. The option map is a
		 * TreeMap, so passing null would throw from the key lookup; replaceValues drops nulls
		 * before calling isValid.
		 */
		public boolean isValid(String newVal, DeploymentProperty prop) {
			if (!supports(prop)){
				return false;
			}
			
			Map<String,String> map = prop.getOptions();
			
			if (map == null){
				Log.getInstance().finest("Deployment property of type single selection has no options: "+prop.getName());
				return false;
			}
			
			Set<String> options = map.keySet();
			
			if (!options.contains(newVal)){
				return false;
			}
			
			return true;
		}
		
	}
	
	private static class StringValidator extends AbstarctDeploymentPropertyValidator{

		/**
		 * A maxLen of exactly 0 turns off all length checks, including minLen. Otherwise, null
		 * passes unless minLen is set. With minLen 3 and maxLen 5, "ab" fails, "abcdef" fails and
		 * "abcd" passes.
		 */
		protected boolean checkRules(String newVal, Rules rules) {
			if(rules.getMaxLen() != null && rules.getMaxLen().intValue()==0)
      			return true;
			
			if (rules.getMinLen() != null){
				if (newVal==null||newVal.length() < rules.getMinLen().intValue()){
					return false;
				}
			}
			
			if (rules.getMaxLen() != null){
				if ((newVal != null) && (newVal.length() > rules.getMaxLen().intValue())){
					return false;
				}
			}
			return true;
		}

		public boolean supports(DeploymentProperty prop) {
			if (prop == null){
				return false;
			}
			
			if (!PropertyType.STRING.equals(prop.getType())){
				return false;
			}
				
			return true;
		}
	}
	
	private static abstract class AbstarctDeploymentPropertyValidator implements DeploymentPropertyValidator{
		/**
		 * Order matters: the type check runs first, then a property with no Rules is accepted
		 * outright, and only then does the subclass check its rules.
		 */
		public boolean isValid(String newVal, DeploymentProperty prop) {
			if (!supports(prop)){
				return false;
			}
			
			if (prop.getRules() == null){
				return true;
			}
				
			return checkRules(newVal, prop.getRules());
			
		}
		
		/**
		 * Called only with non-null rules; the subclass decides how a null value is treated.
		 */
		protected abstract boolean checkRules(String newVal, DeploymentProperty.Rules rules);
	}

	private static interface DeploymentPropertyValidator{
		public boolean supports(DeploymentProperty prop);
		public boolean isValid(String newVal, DeploymentProperty prop);
	}
	
	/**
	 * New properties start as STRING, so they are checked by StringValidator until setType changes
	 * the type.
	 */
	public DeploymentProperty() {
		required = Boolean.FALSE;
		hidden = Boolean.FALSE;
		modified = Boolean.FALSE;
		type = PropertyType.STRING;
	}
	
	/**
	 * Create a string deployment property with a certain value
	 *
	 */
	public DeploymentProperty(String name, String value) {
		// Unlike addValue, a null value here leaves the list empty rather than adding a null
		// entry.
		this();
		this.name = name;
		if (value != null){
			values.add(new String(value));
		}
		
	}	
	
	/**
	 * Create a string deployment property with a certain values
	 *
	 */
	public DeploymentProperty(String name, List<String> values) {
		// A null list throws from the loop. Null elements are stored as null entries through
		// addValue.
		this();
		this.name = name;
		for (String value : values){
			addValue(value);
		}
		
	}
	
	public DeploymentProperty(DeploymentProperty baseProperty){
		// The base must not be null. The id is not copied, so the copy starts with a null id.
		this();
		basic = baseProperty.isBasic();
		description = baseProperty.getDescription();
		modified = baseProperty.isTouched();
		name = baseProperty.getName();
		type = baseProperty.getType();
		required = baseProperty.isRequired();
		neededInCloud = baseProperty.isNeededInCloud();
		category = baseProperty.getCategory();
		classification = baseProperty.getClassification();
		group = baseProperty.getGroup();
		subtype = baseProperty.getSubtype();
		hidden = baseProperty.isHidden();
		valueFrom = baseProperty.getValueFrom();

		for (String value : baseProperty.getValues()){
			addValue(value);
		}

		for(String value : baseProperty.getOriginValues()){
			addOriginValue(value);
		}

		Set<Map.Entry<String,String>> optionsSet = baseProperty.getOptions().entrySet();
		for (Map.Entry<String,String> entry : optionsSet){
			addOption(entry.getKey(), entry.getValue());
		}
		
		Rules rule = baseProperty.getRules();
		if (rule != null){
			// Rules are rebuilt through their copy constructor, so later edits to the base's
			// bounds do not reach the copy.
			setRules(new Rules(rule));
		}
		
	}
	
	/**
	 * A null type logs at finest level and fails. Otherwise the type's own validator decides, so
	 * its supports check always matches here.
	 */
	public boolean isValid(String newVal){
		if (type == null){
			Log.getInstance().finest("The property type has not been set for deployment property: " + this.name);
			return false;
		}
		
		return type.validator.isValid(newVal, this);
	}
	
	/**
	 * Invalid and null entries are dropped. The stored values change only if at least one
	 * candidate passes; otherwise the old values stay and the result is false. For LONG with min
	 * 0, ["5", "x", "-1"] leaves ["5"] and returns true. Origin values are never touched.
	 */
	public boolean replaceValues(Collection<String> newVals){
		if ((newVals == null) || newVals.isEmpty()){
			return false;
		}
		
		List<String> validVals = new ArrayList<String>(newVals.size());
		
		for (String newVal : newVals){
			if ((newVal != null) && isValid(newVal)){
				validVals.add(newVal);
			}
		}
		
		if (validVals.isEmpty()){
			return false;
		}
		
		clearValues();
		for (String validVal : validVals){
			addValue(validVal);
		}
		
		return true;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Get the default values of this deployment property. This list is unmodifiable.
	 * 
	 * @return The default values of this deployment property.
	 */
	public List<String> getValues() {
		// A read-only view, so it reflects later changes made through addValue, setValue or
		// clearValues.
		return Collections.unmodifiableList(values);
	}
	
	/**
	 * This method is provided as an easy lookup tool for convenience.
	 * 
	 * @param props
	 *            List of deployment properties to search.
	 * @param name
	 *            Name of value to lookup.
	 * @return First property of the name specified otherwise null.
	 */
	public static DeploymentProperty getDeploymentPropertyByName(Iterable<DeploymentProperty> props,String name) {

		// Both arguments are checked up front. A listed property with a null name makes the equals
		// call throw, unlike findByName, which skips such entries.
		if (props == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.null.deployment.property.list"));
		}
		if (name == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.null.deployment.property.name"));
		}

		for (DeploymentProperty dp : props) {
			if (dp.getName().equals(name))
				return dp;
		}
		return null;
	}

	
	public List<String> getOriginValues() {		
		return Collections.unmodifiableList(valueOrigin);		
	}
	public void clearValues() {
		values.clear();
	}
	
	/**
	 * Returns the value at index <code>0</code> of this deployment properties list of values
	 * or <code>null</code> if the list is empty or that value is <code>null</code> or empty.
	 */
	public String getNonEmptyValue(){
		// For ["", "b"] the result is null, because only index 0 is looked at; for ["a"] it is
		// "a".
		return values.isEmpty() || (values.get(0) == null) || (values.get(0).isEmpty()) ? null : values.get(0);
	}

	public String getValuesString() {
		return getValuesString(',');
	}
	
	/**
	 * An empty list gives null rather than an empty string. The joining itself is done by
	 * Formatter.
	 */
	public String getValuesString(char separator){
		if (values.isEmpty()){
			return null;
		}
		return Formatter.toString(values, separator);
	}
	
	/**
	 * A null value is kept as a null element rather than skipped, so it still counts toward size.
	 */
	public void addValue(String value){
		if (value == null){
			values.add(null);
			return;
		}
		values.add(new String(value));
	}	
	
	public void addOriginValue(String value){
		if (value == null) {
			valueOrigin.add(null);
			return;
		}
		valueOrigin.add(new String(value));
	}	
	
	/**
	 * setValue(null) leaves exactly one null entry, so getValues has size 1 while getNonEmptyValue
	 * returns null.
	 */
	public void setValue(String value){
		clearValues();
		addValue(value);
	}
	
	/**
	 * Replaces all origin values with one entry, which may be null, mirroring setValue for the
	 * origin list.
	 */
	public void setOriginValue(String value){
		valueOrigin.clear();
		if (value == null) {
			valueOrigin.add(null);
			return;
		}
		valueOrigin.add(new String(value));
	}

	public String getOriginValueString() {
		if (valueOrigin.isEmpty()) {
			return null;
		}
		return Formatter.toString(valueOrigin, ',');
	}
	public void clearOriginValues() {
		valueOrigin.clear();
	}
	public PropertyType getType() {
		return type;
	}

	public void setType(PropertyType type) {
		this.type = type;
	}
	
	public Map<String,String> getOptions(){
		// A read-only view in ascending id order, because the backing map is a TreeMap.
		return Collections.unmodifiableMap(options);
	}
	
	public void addOption(String optionId, String option){
		// An existing id has its text replaced, and a null id throws because of the TreeMap's
		// natural ordering.
		options.put(optionId,option);
	}

	public Boolean isBasic() {
		return basic;
	}
	
	public Boolean isAdvanced(){
		// Unboxes basic, so it throws a NullPointerException after setBasic(null).
		return !isBasic();
	}

	public void setBasic(Boolean basic) {
		this.basic = basic;
	}

	public Boolean isRequired() {
		return required;
	}

	public void setRequired(Boolean required) {
		this.required = required;
	}
	
	public Boolean isTouched(){
		return modified;
	}
	
	public void touch(){
		modified = true;
	}
	
	public void untouch(){
		modified = false;
	}
	
	public Boolean isNeededInCloud() {
		return neededInCloud;
	}

	public void setNeededInCloud(Boolean neededInCloud) {
		this.neededInCloud = neededInCloud;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Boolean isHidden() {
		return hidden;
	}

	public void setHidden(Boolean hidden) {
		this.hidden = hidden;
	}
	
	public boolean equals(Object object) {
		// Identity is the name alone, matching hashCode: two properties with the same name are
		// equal whatever their values, type or rules, and two unnamed properties are equal.
		if (object == this)
			return true;
		if (object instanceof DeploymentProperty) {
			DeploymentProperty d = (DeploymentProperty) object;
			if (getName() == null)
				return d.getName() == null;
			
			return getName().equals(d.getName());
		}
		return false;
	}	
	
	

    /**
     * Optional numeric limits used by the validators; a null field means that limit is not set.
     * Every setter parses its text with the BigDecimal constructor.
     */
    public static class Rules {
        private BigDecimal min;
        private BigDecimal max;
        private BigDecimal minLen;
        private BigDecimal maxLen;
        private BigDecimal increment;
        private String incrementType;

        public Rules() {
        }

        /**
         * Each set field is copied through its string form, which BigDecimal parses back to the
         * same value and scale; unset fields stay null.
         */
        public Rules(Rules toCopy){
        	if (toCopy == null){
        		throw new IllegalArgumentException("Rule to copy is null.");
        	}
        	if (toCopy.getIncrement() != null){
        		setIncrement(toCopy.getIncrement()+"");
        	}
        	
        	if (toCopy.getMin() != null){
        		setMin(toCopy.getMin()+"");
        	}
        	
        	if (toCopy.getMinLen() != null){
        		setMinLen(toCopy.getMinLen()+"");
        	}
        	
        	if (toCopy.getMax() != null){
        		setMax(toCopy.getMax()+"");
        	}
        	
        	if (toCopy.getMaxLen() != null){
        		setMaxLen(toCopy.getMaxLen()+"");
        	}
        	
        	setIncrementType(toCopy.getIncrementType());
        	
        }
        
        /**
         * Rejects null with an IllegalArgumentException before the BigDecimal constructor sees it;
         * text that is not a number still fails there with a NumberFormatException.
         */
        private void assertString(String s) {
   		 if (s == null) {
   			 throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.null.string"));
                   }
   			   }

        public BigDecimal getMaxLen() {
            return maxLen;
        }

        public void setMaxLen(String maxLen) {
        	assertString(maxLen);
            this.maxLen = new BigDecimal(maxLen);
        }

        public BigDecimal getMinLen() {
            return minLen;
        }

        public void setMinLen(String minLen) {
            assertString(minLen);
            this.minLen = new BigDecimal(minLen);
        }

        public BigDecimal getMin() {
            return min;
        }

        public void setMin(String min) {
            assertString(min);
            this.min = new BigDecimal(min);
        }

        public BigDecimal getMax() {
            return max;
        }

        public void setMax(String max) {
            assertString(max);
            this.max = new BigDecimal(max);
        }

        public BigDecimal getIncrement() {
            return increment;
        }

        public void setIncrement(String increment) {
            assertString(increment);
            this.increment = new BigDecimal(increment);
        }

        public String getIncrementType() {
            return incrementType;
        }

        public void setIncrementType(String incrementType) {
            this.incrementType = incrementType;
        }
        
        public int hashCode(){
        	int code = 17;
        	// Unset fields contribute 1. BigDecimal hashes depend on scale, matching equals.
        	code = 31 * code + (getIncrementType() == null ? 1 : getIncrementType().hashCode());
        	code = 31 * code + (getIncrement() == null ? 1 : getIncrement().hashCode());
        	code = 31 * code + (getMax() == null ? 1 : getMax().hashCode());
        	code = 31 * code + (getMin() == null ? 1 : getMin().hashCode());
        	code = 31 * code + (getMaxLen() == null ? 1 : getMaxLen().hashCode());
        	code = 31 * code + (getMinLen() == null ? 1 : getMinLen().hashCode());
            return code;
        }
        
        public boolean equals(Object o){
        	if (o == this){
        		return true;
        	}
        	if (o instanceof Rules){
        		Rules r = (Rules)o;
        		// BigDecimal.equals compares scale as well as value, so rules built from "5" and
        		// "5.0" are not equal.
        		return Objects.equals(getIncrementType(), r.getIncrementType()) && Objects.equals(getIncrement(), r.getIncrement())
        				&& Objects.equals(getMax(), r.getMax()) && Objects.equals(getMin(), r.getMin())
        				&& Objects.equals(getMaxLen(), r.getMaxLen()) && Objects.equals(getMinLen(), r.getMinLen());
        		
        	}
        	
        	return false;
        	
        }
        
        public String toString(){
        	StringBuilder buff = new StringBuilder("\tRule:\n");
        	

        	// Unset fields print as empty text, not as "null".
        	buff.append("\t\tMin: "+(getMin() == null ? "" : getMin())+"\n");
        	buff.append("\t\tMax: "+(getMax() == null ? "" : getMax())+"\n");
        	buff.append("\t\tIncrement: "+(getIncrement() == null ? "" : getIncrement())+"\n");
        	buff.append("\t\tIncrement Type: "+(getIncrementType() == null ? "" : getIncrementType())+"\n");
        	buff.append("\t\tMinLen: "+(getMinLen() == null ? "" : getMinLen())+"\n");
        	buff.append("\t\tMaxLen: "+(getMaxLen() == null ? "" : getMaxLen())+"\n");
        	
        	
        	return buff.toString();
        }
        
    }

	public void setRules(DeploymentProperty.Rules rule) {
		// Stores the given object itself, not a copy. Passing null removes all rule checks, so the
		// validators that use Rules accept any value.
		this.rule = rule;
	}
	
	public DeploymentProperty.Rules getRules() {
		return this.rule;
	}
	
	public String toString(){
		StringBuilder buffer = new StringBuilder();
		buffer.append("Deployment property "+"\""+getName()+"\":"+"\n");
		buffer.append("\tValues: "+getValues()+"\n");
		buffer.append("\tType: "+getType()+"\n");
		buffer.append("\tDescription: "+getDescription()+"\n");
		buffer.append("\tOptions: "+getOptions()+"\n");
		// Nested Rules print through Rules.toString; when none are set the text is "null".
		buffer.append("\tRules : "+getRules()+"\n");
		buffer.append("\tBasic: "+isBasic()+"\n");
		buffer.append("\tRequired: "+isRequired()+"\n");
		buffer.append("\tTouched: "+isTouched()+"\n");
		buffer.append("\tNeeded In Cloud: "+isNeededInCloud()+"\n");
		
		return buffer.toString();
	}
	
	public int hashCode() {
        // Based only on the name, consistent with equals; a null name contributes 1.
        int code = 17;
        code = 31 * code + (getName() == null ? 1 : getName().hashCode());
        return code;
    }

	/**
	 * This method returns the first deployment property in the list that has the given name,
	 * or null if there is none.
	 */
	public static DeploymentProperty findByName(List<DeploymentProperty> props, String name){
		// A null list throws from the loop. Entries with a null name are skipped, so a null search
		// name never matches.
		for (DeploymentProperty dp : props){
			if (dp.getName() != null && dp.getName().equals(name)){
				return dp;
			}
		}
		return null;
	}

	public Classification getClassification() {
		return classification;
	}

	public void setClassification(Classification classification) {
		this.classification = classification;
	}

	public String getGroup() {
		return group;
	}
	
	public String getGroup(Locale locale) {
		if(group != null){
			// The raw group is passed as the argument to the localized "group" message; an unset
			// group gives null without a lookup.
			return MESSAGES.getString(locale, "group", new Object[]{group});
		}
		return null;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

	public String getValueFrom() {
		return valueFrom;
	}
	
	public void setValueFrom(String valueFrom) {
		this.valueFrom = valueFrom;
	}
	
}
