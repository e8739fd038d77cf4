/*
 * Names one power management entry of a host as a REST resource. toString prints its inherited URI
 * and name on separate lines.
 */
package com.ibm.cfs.director.vmc.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;

public class PowerManagement extends RESTResource
{
  private String name;
  
  public PowerManagement()
  {
    super();
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
  }
  
  public String toString()
  {
    String rep = "\n(PowerManagement\n";
    rep += "uri:"+ getURI() + "\n";
    rep += "name:" + getName() + ")\n";
    
    return rep;   
  }
}
