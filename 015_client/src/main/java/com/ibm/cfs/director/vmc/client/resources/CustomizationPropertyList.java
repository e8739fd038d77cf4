/*
 * Groups named customization properties under a list name and description, and finds one by exact
 * name. The backing RESTResourceList starts empty, grows through addCustomizationProperty or is
 * swapped by its setter, and lookups walk it in order. toString prints the resource URI and every
 * contained property.
 */
package com.ibm.cfs.director.vmc.client.resources;

import com.ibm.cfs.director.client.common.resources.RESTResource;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;

public class CustomizationPropertyList extends RESTResource
{
  /**
   * Set to an empty list by the constructor; if a caller later sets null, lookups return null but
   * addCustomizationProperty throws NullPointerException.
   */
  private RESTResourceList<CustomizationProperty> customizationProperties;
  private String name;
  private String description;
  
  public CustomizationPropertyList()
  {
    super();
    customizationProperties = new RESTResourceList<CustomizationProperty>();
  }
  
  /**
   * Linear scan that returns the first property whose name equals propName, so for duplicate names
   * the earlier entry wins. A null argument or null list returns null at once. Because equals is
   * called on propName, properties with a null name never match and never throw.
   */
  public CustomizationProperty getCustomizationPropertyByName(String propName) {
    if (customizationProperties != null && propName != null) {
      for (CustomizationProperty prop : customizationProperties) {
        if (propName.equals(prop.getName())) {
          return prop;
        }
      }
    }
    return null;
  }
  
  public RESTResourceList<CustomizationProperty> getCustomizationProperties() {
    return customizationProperties;
  }

  public void setCustomizationProperties(RESTResourceList<CustomizationProperty> customizationProperties) {
    this.customizationProperties = customizationProperties;
  }

  public void addCustomizationProperty(CustomizationProperty custProp)
  {
    customizationProperties.add(custProp);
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
    String rep = "\n(CustomizationPropertyList\n";
    rep += "uri:"+ getURI() + "\n";
    rep += "name:" + getName() + "\n";
    rep += "description:" + getDescription() + "\n";
    rep += "customizationProperties:" + getCustomizationProperties() + ")\n";
    
    return rep;   
  }
}
