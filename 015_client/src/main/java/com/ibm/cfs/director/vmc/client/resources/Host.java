/*
 * Describes one host as a REST resource: its name, string URIs for its customization, virtual
 * servers and metrics, a free-form Properties table and a list of power management entries. The
 * constructor creates an empty Properties and an empty list, so getters never return null until a
 * setter passes null. toString joins the id, URI and each field, including the nested power
 * management entries.
 */
package com.ibm.cfs.director.vmc.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;

import java.util.Properties;

public class Host extends RESTResource
{
	private String name;
	private String virtualServersUri;
	private String customizationUri;
	private Properties properties;
	private String metricsUri;
	private RESTResourceList<PowerManagement> powerManagement;
	
	public Host()
	{
		super();
		this.properties = new Properties();
		this.powerManagement = new RESTResourceList<PowerManagement>();
	}
	
	public String getMetricsUri() {
		return metricsUri;
	}
	public void setMetricsUri(String metricsUri) {
		this.metricsUri = metricsUri;
	}
	public Properties getProperties() {
		return properties;
	}
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
	public String getCustomizationUri()
	{
		return customizationUri;
	}

	public void setCustomizationUri(String customizationUri)
	{
		this.customizationUri = customizationUri;
	}
	
	public String getVirtualServersUri()
	{
		return virtualServersUri;
	}

	public void setVirtualServersUri(String virtualServersUri)
	{
		this.virtualServersUri = virtualServersUri;
	}
	
	public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

public RESTResourceList<PowerManagement> getPowerManagement()
{
	return powerManagement;
}

public void setPowerManagement(RESTResourceList<PowerManagement> powerManagement)
{
	this.powerManagement = powerManagement;
}

/**
 * Returns whatever add on the current list returns; after setPowerManagement(null) it throws
 * NullPointerException.
 */
public boolean addPowerManagement(PowerManagement pm)
{
	return powerManagement.add(pm);
}

public String toString()
	{
		// getId and getURI come from RESTResource, so the header shows the inherited id, e.g.
		// "(Host[42]".
		String rep = "\n(Host[" + getId() + "]\n";
		rep += "uri:" + getURI() + "\n";
		rep += "customizationUri:" + getCustomizationUri() + "\n";
		rep += "name:" + getName() + "\n";
		rep += "metricsUri:" + getMetricsUri() + "\n";
		rep += "virtualServersUri:" + getVirtualServersUri() + "\n";
                rep += "powerManagement:" + getPowerManagement() + "\n";
		// Properties prints in Hashtable form such as "{k=v}", and an empty table prints "{}".
		rep += "properties:" + getProperties() + ")\n";

		return rep;		
	}
}
