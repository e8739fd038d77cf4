/*
 * Models a project as a group of users that also owns a list of images and cloud-side attributes.
 * Membership changes made through Project are mirrored on the User side, so both the group and the
 * user see the link. Images are kept free of duplicates and returned in sorted order. The two
 * cloud policy flags each have a companion flag recording whether the setter was called. This lets
 * callers tell an explicit false apart from the default false.
 */
package com.ibm.cfs.core.resources;

import com.ibm.cfs.core.resources.util.IdentifiableFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Project extends Group implements CloudResource
{
    private List<Image> images = new ArrayList<Image>();
    private boolean publicProject;
    private boolean stagingProject;
    private boolean useCloudApprovalPolicy;
    private boolean useCloudExpirationPolicy;
    private boolean setUseCloudApprovalPolicy;
    private boolean setUseCloudExpirationPolicy;
    private String cloudId;
    private CloudGroup cloudInfo;
    private Domain domain;
    
    @Override
    public boolean addMember(User member)
    {
        // The user is linked back to this project only when the group actually accepted the new
        // member.
        if(super.addMember(member))
        {
            member.addProject(this);
            return true;
        }
        return false;
    }
    
    @Override
    public boolean removeMember(User member)
    {
        // The reverse link is removed only when the user was really a member.
        if(super.removeMember(member))
        {
            member.removeProject(this);
            return true;
        }
        return false;
    }
    
    public List<Image> getImages()
    {
    	// Sorts the stored list in place using the images' natural order, then returns that same
    	// list, so changes made by the caller alter the project's images.
    	Collections.sort(this.images);
        return images;
    }

    public boolean addImage(Image image)
    {
        // Rejects an image already present according to equals, keeping the list free of
        // duplicates.
        if(this.images.contains(image))
            return false;
        return this.images.add(image);
    }

    public boolean removeImage(Image image)
    {
        if(!this.images.contains(image))
            return false;
        return this.images.remove(image);
    }
    
    public boolean isPublicProject()
    {
        return publicProject;
    }

    public void setPublicProject(boolean publicProject)
    {
        this.publicProject = publicProject;
    }
    
    public boolean isStagingProject()
    {
        return stagingProject;
    }
    
    public boolean isUseCloudExpirationPolicy() {
		return useCloudExpirationPolicy;
	}

	public void setUseCloudExpirationPolicy(boolean useCloudExpirationPolicy) {
		this.useCloudExpirationPolicy = useCloudExpirationPolicy;
		// Records that the policy was set explicitly, even when the value is false.
		this.setUseCloudExpirationPolicy = true;
	}

	public boolean explicitSetUseCloudExpirationPolicy(){
    	return setUseCloudExpirationPolicy;    	
    }
    
    public void setStagingProject(boolean stagingProject)
    {
        this.stagingProject = stagingProject;
    }

    @Override
    public String getDisplayName()
    {
        return getName();
    }
    
    @Override
    public String getResourceType()
    {
        return ResourceType.PROJECT.toString();
    }
    
    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder(super.toString());
        buffer.append("- Images: " + IdentifiableFormatter.toStringOfIDs(getImages()) + "\n");
        return buffer.toString();
    }
    
    @Override
    public User getOwner()
    {
        // Returns the first member whose role is OWNER, in the order of the inherited members
        // collection, or null when none has that role.
        for (User member : this.members)
        {
            if(member.getRole() == Role.OWNER)
                return member;
        }
        return null;
    }

	public boolean isUseCloudApprovalPolicy() {
		return useCloudApprovalPolicy;
	}

	public void setUseCloudApprovalPolicy(boolean useCloudApprovalPolicy) {
		this.useCloudApprovalPolicy = useCloudApprovalPolicy;
		// Marks the approval policy as explicitly chosen, mirroring setUseCloudExpirationPolicy.
		this.setUseCloudApprovalPolicy = true;
	}
	
	public boolean explicitSetUseCloudApprovalPolicy(){
    	return setUseCloudApprovalPolicy; 
	}
	
	@Override
	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	@Override
	public CloudGroup getCloudInfo() {
		return this.cloudInfo;
	}

	public void setCloudInfo(CloudGroup cloudInfo) {
		this.cloudInfo = cloudInfo;
	}

	public Domain getDomain() {
		return domain;
	}

	public void setDomain(Domain domain) {
		this.domain = domain;
	}
}
