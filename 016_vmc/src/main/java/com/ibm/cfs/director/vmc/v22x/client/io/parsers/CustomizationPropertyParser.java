/*
 * Builds a CustomizationProperty from one JSON object, which comes either from a response or from
 * a list parser. parse copies the plain string fields, then hands the current value to parseValue,
 * the rules object to parseRule and the options array to parseOptions. parseValue and parseOptions
 * both turn description/value property arrays into ordered option lists through
 * collectLabelValueInOrder and toOptionPropertyList. A failed response yields a property carrying
 * only the response, and having neither response nor JSON yields null.
 */
package com.ibm.cfs.director.vmc.v22x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.director.vmc.client.resources.CustomizationProperty;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyOption;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyOption.MultipleSelectionOptionProperty;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyRules;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 
 * Parser class to parse values from Customization JSON object.
 * 
 */
public class CustomizationPropertyParser extends AbstractParser<CustomizationProperty> {

	public CustomizationPropertyParser(Response response) throws ParserException {
		super(response);
	}

	public CustomizationPropertyParser(JSONObject jsonObj) {
		super(jsonObj);
	}

	@Override
	public CustomizationProperty parse() throws ParserException {
		if (response == null && json == null) {
			return null;
		}
		CustomizationProperty cp = new CustomizationProperty();
		cp.setResponse(response);
		if (response != null && !response.isSuccessful()) {
			return cp;
		}

		cp.setValues(parseValue());
		cp.setType(getProperty("type"));
		cp.setDescription(getProperty("description"));
		cp.setName(getProperty("name"));
		cp.setCategory(getProperty("category"));
		cp.setPropClass(getProperty("class"));
		cp.setRules(parseRule(getObject("rules")));

		cp.setOptions(parseOptions(getArray("options")));

		return cp;
	}

	/**
	 * Returns a one-element list, or null. A "value" other than null or "{}" becomes a
	 * single-selection option. Otherwise the property array of values.value becomes
	 * description-to-value pairs, and its id is copied. A "value" of "{}" falls through to the
	 * "values" check, and values without a nested value object give null.
	 */
	protected List<CustomizationPropertyOption> parseValue() {

		List<CustomizationPropertyOption> v = new ArrayList<CustomizationPropertyOption>();
		CustomizationPropertyOption cpo = new CustomizationPropertyOption();

		if (json.has("value"))
			if (getProperty("value") == null || getProperty("value").equals("{}")) {
				// do nothing
			} else {
				cpo.setSingleSelection(getProperty("value"));
				v.add(cpo);
				return v;
			}

		if (json.has("values"))
			if (getObject("values") == null || getObject("values").optJSONObject("value") == null) {
				return null;
			} else {
				JSONObject valObj = getObject("values").optJSONObject("value");
				Map<String, String> valProps = collectLabelValueInOrder(valObj.optJSONArray("property"), "description", "value");
				List<MultipleSelectionOptionProperty> l = toOptionPropertyList(valProps);
				cpo.setProperties(l);
				cpo.setId(valObj.optString("id"));
				v.add(cpo);
				return v;
			}
		return null;
	}

	/**
	 * Each object entry becomes an option. A content string makes a single-selection option, and
	 * otherwise the property array makes a multi-selection option. Entries with neither, and
	 * entries that are not objects, are dropped. A null array gives null, and an empty array gives
	 * an empty list.
	 */
	protected List<CustomizationPropertyOption> parseOptions(JSONArray array) {
		if (array == null) {
			return null;
		}
		List<CustomizationPropertyOption> options = new ArrayList<CustomizationPropertyOption>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject opt = array.optJSONObject(i);
			if (opt != null) {
				CustomizationPropertyOption cpo = new CustomizationPropertyOption();
				cpo.setId(opt.optString("id"));
				String content = opt.optString("content", null);

				if (content != null) {
					cpo.setSingleSelection(content);
					options.add(cpo);
				} else {
					JSONArray props = opt.optJSONArray("property");
					if (props != null) {
						Map<String, String> collectedProps = collectLabelValueInOrder(props, "description", "value");
						List<MultipleSelectionOptionProperty> properties = toOptionPropertyList(collectedProps);
						// Pairs each built property with the JSON entries that share its description,
						// using the map's key order, which the built list follows.
						List<String> keys = new ArrayList<String>(collectedProps.keySet());
						for(int j = 0; j < props.length(); j++){
							JSONObject propObj = props.optJSONObject(j);
							if (propObj == null) {
								continue;
							}
							// A description that is not among the keys leaves the changeable flag
							// unset. Entries sharing a description all write to one property, so
							// the last entry's flag wins.
							int k = keys.indexOf(propObj.optString("description"));
							if (k >= 0 && k < properties.size()) {
								properties.get(k).setChangeble(Boolean.valueOf(propObj.optString("changeable")));
							}
						}
						cpo.setProperties(properties);
						options.add(cpo);
					}
				}
			}
		}
		return options;
	}

	/**
	 * The argument only serves as a null check, and the rules object is fetched again. Each bound
	 * is set only when optDouble does not give NaN, so a bound that is absent from the object
	 * stays null.
	 */
	protected CustomizationPropertyRules parseRule(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		JSONObject rule = getObject("rules");
		if (rule == null || rule.length() == 0) {
			return null;
		}
		CustomizationPropertyRules cpr = new CustomizationPropertyRules();
		cpr.setMax(Double.isNaN(rule.optDouble("max")) ? null : rule.optDouble("max"));
		cpr.setMin(Double.isNaN(rule.optDouble("min")) ? null : rule.optDouble("min"));
		cpr.setMaxLen(Double.isNaN(rule.optDouble("maxlen")) ? null : rule.optDouble("maxlen"));
		cpr.setMinLen(Double.isNaN(rule.optDouble("minlen")) ? null : rule.optDouble("minlen"));

		// fall back to the misspelled key when "incrementType" is absent
		String incStr = "incremenetType";
		if (rule.has("incrementType"))
			incStr = "incrementType";
		cpr.setIncrementType(rule.optString(incStr, null));
		cpr.setIncrement(rule.optString("increment", null));
		return cpr;
	}
	
	/**
	 * Copies each map entry, in the map's iteration order, into a new property with the key as
	 * description; parseOptions relies on this order matching its key list.
	 */
	private List<MultipleSelectionOptionProperty> toOptionPropertyList(Map<String, String> valProps) {
		Set<Entry<String, String>> orderedEntries = valProps.entrySet();
		List<MultipleSelectionOptionProperty> l = new ArrayList<MultipleSelectionOptionProperty>(orderedEntries.size());
		for(Entry<String, String> entry : orderedEntries){
			MultipleSelectionOptionProperty p = new CustomizationPropertyOption().new MultipleSelectionOptionProperty();
			p.setDescription(entry.getKey());
			p.setValue(entry.getValue());
			l.add(p);
		}
		return l;
	}
}
