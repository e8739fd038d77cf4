/*
 * Holds a link's href and rel values. isNext is true only when rel equals "next" exactly and
 * case-sensitively. A null rel gives false, because the literal is the receiver of equals.
 */
package com.ibm.cfs.openstack.client.resources;

/**
 * An OpenStack link resource.
 */
public class Link extends OpenStackRESTResource {
	
	private String href = null;
	private String rel = null;

	public String getHref() {
		return href;
	}
	
	public void setHref(String href) {
		this.href = href;
	}

	public String getRel() {
		return rel;
	}
	
	public void setRel(String rel) {
		this.rel = rel;
	}

	public boolean isNext() {		
		return "next".equals(rel);
	}
	
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(256);
		buffer.append("[Link (" + getHref() + ")\n");
		buffer.append("rel:" + getRel() + "]\n");
		return buffer.toString();
	}

}
