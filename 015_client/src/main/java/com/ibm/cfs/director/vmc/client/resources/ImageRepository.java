/*
 * Plain bean for an image repository resource: name, type, description and imaging tool, all null
 * until set because there is no constructor logic. toString prints the inherited id and URI with
 * each field, one per line.
 */
package com.ibm.cfs.director.vmc.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;

public class ImageRepository extends RESTResource
{
	private String description;
	private String imagingTool;
	private String name;
	private String type;
	
	public String getImagingTool() {
		return imagingTool;
	}
	public void setImagingTool(String imagingTool) {
		this.imagingTool = imagingTool;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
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
	
	public String toString()
	{
		String rep = "\n(ImageRepository[" + getId() + "]\n";
		rep += "uri:" + getURI() + "\n";
		rep += "description:" + getDescription() + "\n";
		rep += "imagingTool:" + getImagingTool() + "\n";
		rep += "name:" + getName() + "\n";
		rep += "type:" + getType() + ")\n";

		return rep;		
	}
}
