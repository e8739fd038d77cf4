/*
 * Builds an ImageResource from one image's JSON. The core Image carries the name, description,
 * visibility and project, and the resource carries the workload, appliance and repository ids. A
 * "properties" array is folded into a DeploymentDefinition, and each entry holds either a single
 * value or a list of values.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.ImageResource;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

import java.util.ArrayList;
import java.util.List;

public class ImageResourceParser implements Parser<ImageResource> {

	public ImageResourceParser() {

	}

	@Override
	public ImageResource parse(String jsonString) throws ParserException {
		JSONObject jsonImage = null;

		try {
			jsonImage = new JSONObject(jsonString);
		} catch (JSONException e) {
			throw new ParserException(e, Messages.getInstance(), "error.parsing.json.request",
					new Object[] { jsonString });
		}

		Image image = new Image();
		image.setName(jsonImage.optString("name", null));
		image.setDescription(jsonImage.optString("description", null));
		// isPublic defaults to true when it is not given.
		image.setIsPublic(jsonImage.optBoolean("isPublic", Boolean.TRUE));
		String projectId = jsonImage.optString("project", null);
		// Only the id is set on this Project; nothing is looked up.
		if (projectId != null) {
			Project project = new Project();
			project.setId(projectId);
			image.setProject(project);
		}

		ImageResource ir = new ImageResource(image);
		ir.setDeploymentId(jsonImage.optString("workload", null));
		ir.setImageId(jsonImage.optString("appliance", null));
		ir.setRepositoryId(jsonImage.optString("repository", null));

		JSONArray properties = jsonImage.optJSONArray("properties");

		DeploymentDefinition deploymentDefinition = new DeploymentDefinition();
		try {
			// The definition is attached only when a properties array exists, so an empty array
			// still yields an empty definition, while a missing array never calls setDefinition.
			if (properties != null) {
				for (int i = 0; i < properties.length(); i++) {
					JSONObject property = properties.getJSONObject(i);
					String basic = property.optString("basic", null);
					// isBasic stays null when "basic" is absent; otherwise parseBoolean maps
					// "true" in any letter case to true and anything else to false.
					Boolean isBasic = null;
					if (basic != null) {
						isBasic = Boolean.parseBoolean(basic);
					}
					// Any JSONException in this loop is reported as error.parsing.json.malformed,
					// with the properties array as its argument.
					String name = property.getString("name");
					String value = property.optString("value", null);
					// A scalar "value" takes precedence. "values" is read only when there is no
					// value, and a property with neither is dropped.
					if (value != null) {
						deploymentDefinition.setDeploymentProperty(name, value, isBasic);
					} else {
						JSONArray values = property.optJSONArray("values");
						if (values != null) {
							List<String> stringValues = new ArrayList<String>();
							for (int j = 0; j < values.length(); j++) {
								stringValues.add(values.getString(j));
							}
							deploymentDefinition.setDeploymentProperty(name, stringValues, isBasic);
						}
					}
				}

				ir.setDefinition(deploymentDefinition);
			}
		} catch (JSONException e) {
			throw new ParserException(e, Messages.getInstance(), "error.parsing.json.malformed",
					new Object[] { properties });
		}

		return ir;
	}

	 
}
