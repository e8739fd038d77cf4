/*
 * Holds a list of Image objects. The copy constructor copies each Image through Image's copy
 * constructor and drops null entries, while a null source list stays null. The no-argument
 * constructor leaves the list null until setImages is called.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Collection of 
 * <code>Image</code>s.
 */
public class Images extends OpenStackRESTResource {

	private List<Image> images = null;
	
	public Images (Images imagesToCopy) {
		super(imagesToCopy);
	
		this.images = null;
		
		if (imagesToCopy.images != null) {
					
			this.images = new ArrayList<Image>();
			
			for (Image image : imagesToCopy.images) {
				
				if (image != null) {
					this.images.add (new Image(image));
				}
			}
		}
		
	}
	
	public Images () {
		
	}
	
	public List<Image>getImages() {
		return images;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}
	
	
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(256);
		buffer.append("[Images:\n");
		List<Image> tmpImages = getImages();

		// A null list prints as an empty bracket pair.
		if (tmpImages != null) {
			for (Image i : tmpImages) {
				buffer.append(i.toString());
			}
		}
		
		buffer.append("]\n");
		return buffer.toString();
	}
}
