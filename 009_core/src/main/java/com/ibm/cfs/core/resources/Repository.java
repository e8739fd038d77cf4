/*
 * Holds the descriptive attributes of an image repository and its link to a cloud. Apart from the
 * setters it keeps no logic. getId and getResourceType return null. The nested architecture enum
 * gets its display text from localized messages.
 */
package com.ibm.cfs.core.resources;

import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.util.nls.Localizable;

import java.util.Locale;

public class Repository implements CloudResource
{
	private String imagingTool;
	private String type;
	private String name;
	private String description;
	private String cloudid;
	private CloudGroup cloudInfo;
	
	public enum RepositoryArchitecture implements Localizable
    {
        X86_64,
        PPC64,
        UNKNOWN;
        
        @Override
        public String toString()
        {
            return toLocalizedString(null);
        }
        
        public String toLocalizedString(Locale locale)
        {
            // Builds the message key from the enum's simple name and the constant, e.g.
            // "RepositoryArchitecture.PPC64".
            String key = this.getClass().getSimpleName() + "." + name();
            return Messages.getInstance().getString(locale, key);
        }
    }
	
	@Override
	public String getId() { return null ;}
	
	public String getImagingTool()
	{
		return imagingTool;
	}
	
	public void setImagingTool(String imagingTool)
	{
		this.imagingTool = imagingTool;
	}
	
	public String getType()
	{
		return type;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}

	public void setName(String name)
	{
		this.name = name;
	}
	
	@Override
	public String getName()
	{
		return name;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	@Override
	public String getResourceType()
	{
		return null;
	}

	@Override
	public String getCloudId() {
		return cloudid;
	}

	public void setCloudId(String cloudid) {
		this.cloudid = cloudid;
	}
	
	@Override
	public CloudGroup getCloudInfo() {
		return this.cloudInfo;
	}

	public void setCloudInfo(CloudGroup cloudInfo) {
		this.cloudInfo = cloudInfo;
	}
}
