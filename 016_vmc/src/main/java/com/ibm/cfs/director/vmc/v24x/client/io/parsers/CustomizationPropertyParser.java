/*
 * Turns one customization-property JSON object, taken from a REST response or an already parsed
 * object, into a CustomizationProperty with its values, rules and selectable options. parse reads
 * the plain fields first, then picks an option reader by property name. virtualnetworks expands
 * network properties into one option per choice, ostypecapture flattens the nested osType column
 * into plain selections, and every other name uses the generic reader. parseValue reads values
 * given as a single value, a values object or a values array. parseRule builds the rules at every
 * level.
 */
package com.ibm.cfs.director.vmc.v24x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.director.vmc.client.resources.CustomizationProperty;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyOption;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyRules;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CustomizationPropertyParser extends AbstractParser<CustomizationProperty>{

	private static final String VALUES = "values";
	private static final String VALUE = "value";
	private static final String VIRTUALNETWORKSPROPERTY = "virtualnetworks";
	/**
	 * Map key that getNetworkOptionProperties uses when no choice list is found, telling
	 * parseNetworkOptions to keep the property set on the original option.
	 */
	private static final String NOTSELECTOPTION = "notSelectOption";
	private static final String OSTYPECAPTURE = "ostypecapture";
	
	public CustomizationPropertyParser(Response response) throws ParserException {
		super(response);
	}

	public CustomizationPropertyParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public CustomizationProperty parse() throws ParserException {
		
		// With neither a response nor a JSON object there is nothing to read, so null is returned
		// rather than an empty property.
		if (response == null && json == null)
			return null;
		
		CustomizationProperty cp = new CustomizationProperty();
		cp.setResponse(response);
		// A failed response gives a property that carries only the response, so callers can
		// inspect the error without any JSON being read.
		if (response != null && !response.isSuccessful())
			return cp;
		
		cp.setValues(parseValue());
		cp.setType(getProperty("type"));
		cp.setDescription(getProperty("description"));
		cp.setName(getProperty("name"));
		cp.setCategory(getProperty("category"));
		cp.setPropClass(getProperty("class"));		
		cp.setRules(parseRule(getObject("rules")));
		// Property names are compared case-insensitively to choose the option reader.
		if (VIRTUALNETWORKSPROPERTY.equalsIgnoreCase(cp.getName())){
			cp.setOptions(parseNetworkOptions(getArray("options")));
		}
		else if(OSTYPECAPTURE.equalsIgnoreCase(cp.getName())){
			// The OS-type capture property is reshaped into a plain selection list. The values,
			// type and rules set above are discarded or replaced, so these calls must stay after
			// the generic setters.
			cp.setOptions(parseOSTypeOptions(getArray("options")));
			cp.setValues(null);
			cp.setType("selection");
			cp.setRules(null);
		}
		else{
			cp.setOptions(parseOptions(getArray("options")));
		}

	
		return cp;
	}
	/**
	 * Tries three shapes in order and returns null when none matches. A matched values array whose
	 * elements are all skipped gives an empty list instead.
	 */
	protected List<CustomizationPropertyOption> parseValue() {
		List<CustomizationPropertyOption> value = new ArrayList<CustomizationPropertyOption>();
		CustomizationPropertyOption valSelection = new CustomizationPropertyOption();
		// A value that is present and not the literal "{}" becomes one single-selection entry.
		if (json.has(VALUE) && getProperty(VALUE) != null && !getProperty(VALUE).equals("{}")){
			valSelection.setSingleSelection(getProperty(VALUE));
			value.add(valSelection);
		}
		else if (json.has(VALUES) && getObject(VALUES) != null && !getObject(VALUES).toString().equals("{}") && getObject(VALUES).optJSONObject(VALUE)!= null){
			JSONObject valObj = getObject(VALUES).optJSONObject(VALUE);
			Map<String, String> valProps = collectLabelValueInOrder(valObj.optJSONArray("property"), "description", "value"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			List<CustomizationPropertyOption.MultipleSelectionOptionProperty> properties = toOptionPropertyList(valProps);        
                        valSelection.setProperties(properties);
			valSelection.setId(valObj.optString("id")); //$NON-NLS-1$
			value.add(valSelection);
		}
		else if (json.optJSONArray(VALUES)!= null){
			JSONArray valuesArray = json.optJSONArray(VALUES);
			for (int i = 0; i < valuesArray.length(); i++){
				JSONObject opt = valuesArray.optJSONObject(i);
				if (opt == null)
					continue;
				CustomizationPropertyOption cpo = new CustomizationPropertyOption();
				cpo.setId(opt.optString("id")); //$NON-NLS-1$
				String content = opt.optString("content", null); //$NON-NLS-1$
				if (content != null){
					cpo.setSingleSelection(content);
					value.add(cpo);
				}
				else{
					JSONArray props = opt.optJSONArray("property"); //$NON-NLS-1$
					if (props != null){
						Map<String, String> collectedProps = collectLabelValueInOrder(props, "description", "value");  //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
	                        		List<CustomizationPropertyOption.MultipleSelectionOptionProperty> properties = getInnerProperties(props);
                                        	// getInnerProperties builds exactly one property per
                                        	// array element in the same order, so index j lines
                                        	// up. The changeable flag is re-read here from its
                                        	// string form and overwrites the one
                                        	// getInnerProperties set.
                                        	for (int j = 0; j < props.length(); j ++) {
                                                	properties.get(j).setChangeble ( Boolean.valueOf( props.optJSONObject(j).optString("changeable") ) );
                                        	}
                                        	cpo.setProperties(properties); 
						value.add(cpo);
					}
				}
			}
		}
		else{
			return null;
		}
		return value;
	}
	/**
	 * Generic option reader: returns null for a missing array, otherwise one option for each
	 * object element that has content or a property array.
	 */
	protected List<CustomizationPropertyOption> parseOptions(JSONArray array){
		if (array == null)
			return null;
		List<CustomizationPropertyOption> options = new ArrayList<CustomizationPropertyOption>();
		for (int i = 0; i < array.length(); i++){
			JSONObject opt = array.optJSONObject(i);
			if (opt == null)
				continue;
			CustomizationPropertyOption cpo = new CustomizationPropertyOption();
			cpo.setId(opt.optString("id"));
			
			// An id wrapped in square brackets is unwrapped, so "[disk1]" becomes "disk1". An id
			// with only one of the brackets is kept unchanged.
			if ( cpo.getId().startsWith("[") && cpo.getId().endsWith("]") ) {
				cpo.setId( cpo.getId().substring(1, (cpo.getId().length()-1)) );
			}

			String content = opt.optString("content", null);
			if (content != null){
				cpo.setSingleSelection(content);
				options.add(cpo);
			}
			else{
				JSONArray props = opt.optJSONArray("property");
				if (props != null){
					List<CustomizationPropertyOption.MultipleSelectionOptionProperty> properties = getInnerProperties(props);
					cpo.setProperties(properties);
					options.add(cpo);
				}
			}
		}
		return options;
	}
	
	/**
	 * Unlike parseOptions, one input element may expand into several options, one per network
	 * choice found in its property array.
	 */
	protected List<CustomizationPropertyOption> parseNetworkOptions(JSONArray array){
		if (array == null)
			return null;
		List<CustomizationPropertyOption> options = new ArrayList<CustomizationPropertyOption>();
		for (int i = 0; i < array.length(); i++){
			JSONObject opt = array.optJSONObject(i);
			if (opt == null)
				continue;
			CustomizationPropertyOption cpo = new CustomizationPropertyOption();
			cpo.setId(opt.optString("id"));
			String propertyId=null;
			// Remove the bracket character, [], from the property ID.
			if ( cpo.getId().startsWith("[") && cpo.getId().endsWith("]") ) {
				propertyId=cpo.getId().substring(1, (cpo.getId().length()-1));
				cpo.setId( propertyId);
			}else{
				propertyId=cpo.getId();
			}

			JSONArray props = opt.optJSONArray("property");
			if (props != null){
					Map<String,List<CustomizationPropertyOption.MultipleSelectionOptionProperty>> properties = getNetworkOptionProperties(props);
					// Without the NOTSELECTOPTION key, each map key is a choice id and becomes its
					// own option, and the original element's id is not used. The map is a HashMap,
					// so these options come out in no defined order.
					if ( properties.get(NOTSELECTOPTION) == null ){
						Iterator<Map.Entry<String,List<CustomizationPropertyOption.MultipleSelectionOptionProperty>>> propertIterator = properties.entrySet().iterator();
						while ( propertIterator.hasNext() ){
							Map.Entry<String,List<CustomizationPropertyOption.MultipleSelectionOptionProperty>> oneItem = propertIterator.next(); 
							CustomizationPropertyOption newcpo = new CustomizationPropertyOption();
							newcpo.setId(oneItem.getKey());
							newcpo.setProperties(oneItem.getValue());
							options.add(newcpo);
						}
					}else{
						// No choice list was found, so the element stays a single option holding
						// all its properties.
						cpo.setProperties(properties.get(NOTSELECTOPTION) );
						options.add(cpo);
					}
				}
			}	
		
		return options;
	}
	/**
	 * Searches each option's property array for entries whose columnId is osType (any case). Each
	 * object in their nested options array becomes a single-selection option with its id and
	 * content, and the outer option ids are not kept.
	 */
	private List<CustomizationPropertyOption> parseOSTypeOptions(JSONArray array) {
	
		if (null == array)
			return null;

		JSONObject opt = null;
		List<CustomizationPropertyOption> options = new ArrayList<CustomizationPropertyOption>();
		for (int i = 0; i < array.length(); i++) {
			opt = array.optJSONObject(i);
			if (null == opt)
				continue;
		
			JSONArray properties = opt.optJSONArray("property");
			if (null == properties) 
				continue;

			JSONObject property = null;
			for (int j = 0; j < properties.length(); j++) {
				property = properties.optJSONObject(j);
				if (property != null && "osType".equalsIgnoreCase(property.optString("columnId"))){
					JSONArray osTypes = property.optJSONArray("options");
					if (null == osTypes)
						continue;
					JSONObject osType = null;
					for (int k = 0; k < osTypes.length(); k++) {
						osType = osTypes.optJSONObject(k);
						if (osType != null){
												
							CustomizationPropertyOption cpo = new CustomizationPropertyOption();
							cpo.setId(osType.optString("id"));
							cpo.setSingleSelection(osType.optString("content"));
							options.add(cpo);									
						}
					}
				}	
			}
						
		}
		
		return options;
	}
	  /**
	   * Returns either a map from choice id to property list or a one-entry map under
	   * NOTSELECTOPTION. Example: [A, B, {description:"Host", options:[{id:"h1",content:"x"}]}]
	   * gives {h1: [A, B, Host=x]}.
	   */
	  private Map<String, List<CustomizationPropertyOption.MultipleSelectionOptionProperty>> 
                                getNetworkOptionProperties(JSONArray jsonArray) {

		List<CustomizationPropertyOption.MultipleSelectionOptionProperty> tempProperties = 
			new ArrayList<CustomizationPropertyOption.MultipleSelectionOptionProperty>(jsonArray.length());
		Map<String, List<CustomizationPropertyOption.MultipleSelectionOptionProperty>> innerProperties= 
			new HashMap<String, List<CustomizationPropertyOption.MultipleSelectionOptionProperty>>(jsonArray.length());
		String descriptionName=null;
		JSONArray optionJSONArray =null;

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject oneJSONProperty = jsonArray.optJSONObject(i);
			// The first property carrying options ends the scan when options is an array or an
			// object with an option entry. Its description and choice list are taken, and later
			// properties are ignored. An options object without option falls through and is kept
			// as a normal property.
			if (oneJSONProperty.has("options")==true){
				JSONObject tempJSONProperty = oneJSONProperty.optJSONObject("options");
				if ( tempJSONProperty==null ) {
					optionJSONArray = oneJSONProperty.optJSONArray("options");
					descriptionName = oneJSONProperty.optString("description");
					break;
				}
				if (tempJSONProperty.has("option")== true ){
					optionJSONArray= tempJSONProperty.optJSONArray("option");
					descriptionName = oneJSONProperty.optString("description");
					break;
				}
			}
			CustomizationPropertyOption option = new CustomizationPropertyOption();
			CustomizationPropertyOption.MultipleSelectionOptionProperty oneProperty = option.new MultipleSelectionOptionProperty();
			oneProperty.setColumnId(oneJSONProperty.optString("columnId"));
			oneProperty.setValue(oneJSONProperty.optString(VALUE));
			oneProperty.setType(oneJSONProperty.optString("type"));
			oneProperty.setDescription(oneJSONProperty.optString("description"));
			oneProperty.setChangeble(oneJSONProperty.optBoolean("changeable"));

			CustomizationPropertyRules rules = parseRule(oneJSONProperty.optJSONObject("rules"));
			oneProperty.setRules(rules);
			tempProperties.add(oneProperty);
		}

		// Each choice gets its own list: the properties read before the break, which are the same
		// objects in every list, plus one extra property with the choice property's description
		// and the choice content as value. The list is keyed by choice id, and a repeated id
		// replaces the earlier list.
		if (optionJSONArray != null )  {
			JSONObject optionJSONProperty=null;
			for (int j = 0; j < optionJSONArray.length(); j++){
				List<CustomizationPropertyOption.MultipleSelectionOptionProperty> eachProperties = 
					new ArrayList<CustomizationPropertyOption.MultipleSelectionOptionProperty>(jsonArray.length());
				eachProperties.addAll(tempProperties);

				optionJSONProperty=optionJSONArray.optJSONObject(j);
				String optionkey= optionJSONProperty.optString("id");
				if ( descriptionName != null ) {
					CustomizationPropertyOption option = new CustomizationPropertyOption();
					CustomizationPropertyOption.MultipleSelectionOptionProperty hostProperty = option.new MultipleSelectionOptionProperty();
					hostProperty.setDescription(descriptionName);
					hostProperty.setValue(optionJSONProperty.optString("content"));
					eachProperties.add(hostProperty);
				}
				innerProperties.put(optionkey, eachProperties );
			}
			return innerProperties;
		}

		// No choice list was found, so all properties are returned under NOTSELECTOPTION.
		innerProperties.put(NOTSELECTOPTION, tempProperties);
		return innerProperties;
	}
	
	/**
	 * Returns null for a missing or empty rules object. A numeric bound that optDouble reads as
	 * NaN is stored as null, so an absent max, min, maxlen or minlen stays unset.
	 */
	protected CustomizationPropertyRules parseRule(JSONObject obj) {
		if (obj == null)
			return null;
		JSONObject rule = obj;
		if (rule == null || rule.length() == 0)
			return null;		
		CustomizationPropertyRules cpr = new CustomizationPropertyRules();
		cpr.setMax ( Double.isNaN(rule.optDouble("max")) ? null : Double.valueOf( rule.optDouble("max") ) );
		cpr.setMin ( Double.isNaN(rule.optDouble("min")) ? null : Double.valueOf( rule.optDouble("min") ) );
		cpr.setMaxLen ( Double.isNaN(rule.optDouble("maxlen")) ? null : Double.valueOf( rule.optDouble("maxlen") ) );
		cpr.setMinLen ( Double.isNaN(rule.optDouble("minlen")) ? null : Double.valueOf( rule.optDouble("minlen") ) );
		// The increment type comes from incrementType when that key exists, otherwise from the key
		// spelled incremenetType.
		String incStr = "incremenetType";
		if (rule.has("incrementType"))
			incStr = "incrementType";
		cpr.setIncrementType(rule.optString(incStr, null));
		cpr.setIncrement(rule.optString("increment", null));

		return cpr;	
    }
	
    /**
     * Converts an ordered description-to-value map into properties carrying only description and
     * value, keeping the map's iteration order.
     */
    private List<CustomizationPropertyOption.MultipleSelectionOptionProperty> toOptionPropertyList(Map<String, String> valProps) {
        Set<Map.Entry<String, String>> orderedEntries = valProps.entrySet();
        List<CustomizationPropertyOption.MultipleSelectionOptionProperty> properties =
                new ArrayList<CustomizationPropertyOption.MultipleSelectionOptionProperty>(orderedEntries.size());
        for (Map.Entry<String, String> entry : orderedEntries) {
            CustomizationPropertyOption option = new CustomizationPropertyOption();
            CustomizationPropertyOption.MultipleSelectionOptionProperty property = option.new MultipleSelectionOptionProperty();
            property.setDescription(entry.getKey());
            property.setValue(entry.getValue());
            properties.add(property);
        }
        return properties;
    }

    /**
     * Builds one property per array element, in array order, with its column id, value, type,
     * description, changeable flag and rules. parseValue depends on this one-to-one order.
     */
    private List<CustomizationPropertyOption.MultipleSelectionOptionProperty> getInnerProperties(JSONArray jsonArray)  
    {
		List<CustomizationPropertyOption.MultipleSelectionOptionProperty> innerProperties = 
			new ArrayList<CustomizationPropertyOption.MultipleSelectionOptionProperty>(jsonArray.length());
		
		for (int i = 0; i < jsonArray.length(); i++) {
			// MultipleSelectionOptionProperty is an inner class, so each instance needs an
			// enclosing CustomizationPropertyOption. That is why a throwaway option is created
			// here.
			CustomizationPropertyOption option = new CustomizationPropertyOption();
			CustomizationPropertyOption.MultipleSelectionOptionProperty  oneProperty = option.new MultipleSelectionOptionProperty();
			JSONObject oneJSONProperty = jsonArray.optJSONObject(i);
			oneProperty.setColumnId(oneJSONProperty.optString("columnId"));
			oneProperty.setValue(oneJSONProperty.optString(VALUE));
			oneProperty.setType(oneJSONProperty.optString("type"));
			oneProperty.setDescription(oneJSONProperty.optString("description"));
			oneProperty.setChangeble(oneJSONProperty.optBoolean("changeable"));			
						
			CustomizationPropertyRules rules = parseRule(oneJSONProperty.optJSONObject("rules"));
			oneProperty.setRules(rules);
			innerProperties.add(oneProperty);
		}		
		return innerProperties;
	}

}
