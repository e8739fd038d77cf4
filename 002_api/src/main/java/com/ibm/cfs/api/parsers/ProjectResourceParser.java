/*
 * Builds a ProjectResource from a JSON project body: the name, the description, two cloud-policy
 * flags, an optional domain id and a members array of users with optional roles. Each member is
 * added to the Project and also collected into a list that is set on the resource.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.ProjectResource;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

import java.util.ArrayList;
import java.util.List;

public class ProjectResourceParser implements Parser<ProjectResource> {
	
	@Override
	public ProjectResource parse(String jsonString) throws ParserException {
		JSONObject jsonProject = null;
		try{
			jsonProject = new JSONObject(jsonString);
		} catch (JSONException e) {
			throw new ParserException(e, Messages.getInstance(), "error.parsing.json.request",
					new Object[] { jsonString });
		}	
		
		Project project = new Project();
		project.setName(jsonProject.optString("name", null));
		project.setDescription(jsonProject.optString("description", null));
		// has guards each flag, so the setter runs only for keys that are present in the body.
		if(jsonProject.has("useCloudApprovalPolicy"))
			project.setUseCloudApprovalPolicy(jsonProject.optBoolean("useCloudApprovalPolicy"));
		if(jsonProject.has("useCloudExpirationPolicy"))
			project.setUseCloudExpirationPolicy(jsonProject.optBoolean("useCloudExpirationPolicy"));

		if(jsonProject.has("domainId")) {
			Domain domain = new Domain();
			// Only the id is set on this Domain.
			domain.setId(jsonProject.optString("domainId"));
			project.setDomain(domain);
		}

		JSONArray members = jsonProject.optJSONArray("members");

		// Create Resource
		ProjectResource resource = new ProjectResource(project);

		// Members are also handed to the resource
		List<User> projectMembers = null;
		try {
			if(members != null) {
				// projectMembers stays null when there is no members array but becomes an empty
				// list for [], so the resource receives null in one case and an empty list in the
				// other.
				projectMembers = new ArrayList<User>();
				for(int i=0; i < members.length(); i++){
					// Any JSONException in this loop, such as from an entry that is not an object,
					// is reported as error.parsing.json.malformed with the members array as its
					// argument.
					JSONObject member = members.getJSONObject(i);
					User user = new User();
					user.setUsername(member.getString("username"));
					String role = member.optString("role");
					// An empty role skips the setter. Any other text goes to Role.valueOf, and an
					// IllegalArgumentException from that conversion becomes
					// error.parsing.json.malformed.role.id.unrecognized.
					if(!role.equals(""))
						user.setRole(Role.valueOf(role));
					project.addMember(user);
					projectMembers.add(user);
				}
			}
		} catch (JSONException e) {
			throw new ParserException(e, Messages.getInstance(), "error.parsing.json.malformed",
					new Object[] { members });
		} catch(IllegalArgumentException e) {
			throw new ParserException(e, Messages.getInstance(), "error.parsing.json.malformed.role.id.unrecognized");
		}
		resource.setProjectMembers(projectMembers);
		
		return resource;
	}




	
}
