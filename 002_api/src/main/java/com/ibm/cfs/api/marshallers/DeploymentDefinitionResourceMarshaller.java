/*
 * Renders a deployment definition resource as a JSON string describing its appliance, its target
 * and the visible deployment properties a user can fill in. marshal builds the top object and, for
 * each property, hands value arrays to setValuesJson. hasOriginValue is checked once beforehand
 * and decides whether every property gets a valueOrigin array or only NETWORK ones do. Localizable
 * fields use the resource's locale, and any exception becomes a MarshallerException.
 */
package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.DeploymentDefinitionResource;
import com.ibm.cfs.api.utils.MarshallingUtils;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DeploymentDefinitionResourceMarshaller implements Marshaller<DeploymentDefinitionResource> {
	private static final String IMAGE_PATH = "/cloud/api/appliances";
	
	/**
	 * A property description equal to one of these three placeholder strings is replaced by the
	 * property name in the output.
	 */
	private static final Set<String> UNDEFINED_SET = new HashSet<String>();
	static {
		UNDEFINED_SET.add("UNDEFINED");
		UNDEFINED_SET.add("未定义");
		UNDEFINED_SET.add("未定義");
	}

	@Override
	public String marshal(DeploymentDefinitionResource deployDef) throws MarshallerException {
		try {
			JSONObject jsonDeployDef = new JSONObject();
			
			Locale userLocale = deployDef.getLocale();
			
			jsonDeployDef.put("id", deployDef.getDeploymentId());
			
			DeploymentDefinition definition = deployDef.getBaseObject();
			jsonDeployDef.put("properties", new JSONArray());
			// With no base definition, the result holds just the id and an empty properties array.
			if (definition == null) {
				return jsonDeployDef.toString();
			}
			jsonDeployDef.put("instances", definition.getInstances());
			Image image = definition.getImage();
			if(image != null){
	            JSONObject jsonImage = new JSONObject();
	            URI deployDefUri = URI.create(deployDef.getUri());    
	            URI imageUri = URI.create(deployDefUri.getScheme() + "://" + deployDefUri.getAuthority() + IMAGE_PATH + "/" + image.getId());
				jsonImage.put("uri", imageUri.toString());
				jsonImage.put("name", image.getName());
				jsonDeployDef.put("appliance", jsonImage);
			}
			else {
				// Without an image, the appliance object has no uri, only a name taken from
				// Image.State.UNKNOWN.
				JSONObject jsonImage = new JSONObject();
				jsonImage.put("name", Image.State.UNKNOWN);
				jsonDeployDef.put("appliance", jsonImage);
			}
			
			DeploymentTarget target = definition.getTarget();
			if (target != null) {
				jsonDeployDef.put("target", target.getId());
			}
			//If one of deploymentProperties has originValue
			//We will add the valueOrigin parameter otherwise we will not
			boolean hasOriginValue = hasOriginValue(definition);
						
			for (DeploymentProperty dp : definition.getDeploymentProperties()) {
				if (dp.isHidden()) {
					continue;
				}
				JSONObject jsonDeployProp = new JSONObject();
				jsonDeployProp.putOpt("name", dp.getName());
				// setValuesJson always writes a values key, as an empty array when there are none,
				// which is why the NETWORK branch below can read it back with get.
				setValuesJson(dp, jsonDeployProp, "values");
				if (hasOriginValue) {
					setValuesJson(dp, jsonDeployProp, "valueOrigin");
				} else {
					//By default, we will set the valueOrigin if the classification is NETWORK.
					if (dp.getClassification() != null && dp.getClassification().equals(DeploymentProperty.Classification.NETWORK)) {
						jsonDeployProp.putOpt("valueOrigin", jsonDeployProp.get("values"));
					}
				}

				jsonDeployProp.putOpt("type", dp.getType());
				if (UNDEFINED_SET.contains(dp.getDescription())) {
					jsonDeployProp.putOpt("description",dp.getName());
				}else{
					jsonDeployProp.putOpt("description", dp.getDescription());
				}

				// options
				for (Map.Entry<String, String> entry : dp.getOptions().entrySet()) {
					JSONObject jsonMultiSelectOption = new JSONObject();
					jsonMultiSelectOption.put("id", entry.getKey());
					Object optionValue = null;
					try {
						// Each option value is first parsed as JSON array text. ["a","b"] yields a
						// values array, while plain text such as small fails to parse and is
						// written as a single value instead.
						optionValue = new JSONArray(entry.getValue());
						jsonMultiSelectOption.put("values", optionValue);
					} catch (JSONException e) { // not an array
						optionValue = entry.getValue();
						jsonMultiSelectOption.put("value", optionValue);
					}
					jsonDeployProp.append("options", jsonMultiSelectOption);
				}

				// rules
				DeploymentProperty.Rules rule = dp.getRules();
				// Each non-null rule field becomes one {id, value} entry in rules, in the fixed
				// order increment, incrementType, max, maxlen, min, minlen. For example, min 1 and
				// max 8 give the max entry first, then the min entry.
				if (rule != null) {
					if (rule.getIncrement() != null) {
						JSONObject jsonRule = new JSONObject();
						jsonRule.put("id", "increment");
						jsonRule.put("value", rule.getIncrement());
						jsonDeployProp.append("rules", jsonRule);
					}
					if (rule.getIncrementType() != null) {
						JSONObject jsonRule = new JSONObject();
						jsonRule.put("id", "incrementType");
						jsonRule.put("value", rule.getIncrementType());
						jsonDeployProp.append("rules", jsonRule);
					}
					if (rule.getMax() != null) {
						JSONObject jsonRule = new JSONObject();
						jsonRule.put("id", "max");
						jsonRule.put("value", rule.getMax());
						jsonDeployProp.append("rules", jsonRule);
					}

					if (rule.getMaxLen() != null) {
						JSONObject jsonRule = new JSONObject();
						jsonRule.put("id", "maxlen");
						jsonRule.put("value", rule.getMaxLen());
						jsonDeployProp.append("rules", jsonRule);
					}
					if (rule.getMin() != null) {
						JSONObject jsonRule = new JSONObject();
						jsonRule.put("id", "min");
						jsonRule.put("value", rule.getMin());
						jsonDeployProp.append("rules", jsonRule);
					}

					if (rule.getMinLen() != null) {
						JSONObject jsonRule = new JSONObject();
						jsonRule.put("id", "minlen");
						jsonRule.put("value", rule.getMinLen());
						jsonDeployProp.append("rules", jsonRule);
					}
				}

				jsonDeployProp.put("basic", dp.isBasic());
				jsonDeployProp.put("required", dp.isRequired());
				jsonDeployProp.put("subtype", dp.getSubtype());
				jsonDeployProp.put("valueFrom", dp.getValueFrom());
				// localizables
				jsonDeployProp.put("group", dp.getGroup(userLocale));
				jsonDeployProp.put("classification",
						dp.getClassification() != null ? MarshallingUtils.getJsonForLocalizable(dp.getClassification(),
								userLocale) : null);
				// A category equal to the literal text {} is treated as empty and is not written.
				if (!"{}".equals(dp.getCategory())) {
					jsonDeployProp.putOpt("category", dp.getCategory());
				}
				
				jsonDeployDef.append("properties", jsonDeployProp);
			}

			return jsonDeployDef.toString();
		} catch (Exception e) {
			throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[]{e.getMessage()});
		}
	}

	/**
	 * Writes a property's values under the key named by type. The key "values" reads getValues and
	 * getValuesString, and any other key reads the origin pair.
	 */
	private void setValuesJson(DeploymentProperty dp, JSONObject jsonDeployProp, String type) throws JSONException {
		List<String> values = null;
		String valueString = null;
		
		
		if (type.equals("values")) {
			values = dp.getValues();
			valueString = dp.getValuesString();
		} else {
			values = dp.getOriginValues();
			valueString = dp.getOriginValueString();
		}
		
		if (!values.isEmpty()) {
			// A value string starting with { is kept as a list of strings. Otherwise LONG
			// properties get numbers, so ["1","2"] becomes [1,2], and Long.valueOf throws on text
			// like x. BOOLEAN properties get booleans, and Boolean.valueOf turns anything but
			// true, in any case, into false.
			if (dp.getType() != null && !valueString.startsWith("{")) {
				//We will convert value to the dp type except COMPLEX
				if (dp.getType().equals(DeploymentProperty.PropertyType.LONG)) {
					List<Long> dpValues = new ArrayList<Long>();
					for (String dpValuse : values) {
						dpValues.add(Long.valueOf(dpValuse));
					}
					jsonDeployProp.putOpt(type, new JSONArray(dpValues));
					return;
				} else if (dp.getType().equals(DeploymentProperty.PropertyType.BOOLEAN)) {
					List<Boolean> dpValues = new ArrayList<Boolean>();
					for (String dpValuse : values) {
						dpValues.add(Boolean.valueOf(dpValuse));
					}
					jsonDeployProp.putOpt(type, new JSONArray(dpValues));
					return;
				}
			}
			jsonDeployProp.putOpt(type, new JSONArray(values));
		}else{
			// With no values, "values" still gets an empty array and "valueOrigin" gets one only
			// for NETWORK properties; in any other case the key is omitted.
			if ( type.equals("values") || (type.equals("valueOrigin") && dp.getClassification() != null && dp.getClassification().equals(DeploymentProperty.Classification.NETWORK))) {
				jsonDeployProp.put(type, new JSONArray());
			}
		}
	}

	/**
	 * Stops at the first property whose origin value list is non-empty; a definition with no
	 * properties gives false.
	 */
	private boolean hasOriginValue(DeploymentDefinition definition) {
		boolean hasOriginValue = false;
		List<String> values = null;
		for (DeploymentProperty dp : definition.getDeploymentProperties()) {
			values = dp.getOriginValues();
			if (!values.isEmpty()) {
				hasOriginValue = true;
				break;
			}
		}
		return hasOriginValue;
	}
}
