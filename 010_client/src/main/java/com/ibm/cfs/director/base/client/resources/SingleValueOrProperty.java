package com.ibm.cfs.director.base.client.resources;

import java.util.Properties;

/**
 * Holds either a set of properties or a single value string.
 */
public class SingleValueOrProperty {
   public enum ContentType {
      PROPERTIES, SINGLE_VALUE;
   };
   
   private Properties props = new Properties();
   private String value;
   /**
    * Stays null until a setter runs. Afterwards it follows whichever setter ran last, and the
    * other field keeps its old content.
    */
   private ContentType type;
   
   public ContentType getType() {
      return type;
   }
   /** @return the props */
   public Properties getProperties() {
      return props;
   }
   /**
    * @param props the props to set
    */
   public void setProperties(Properties props) {
      // Keeps the given object itself, so later addProperty calls also change the caller's
      // Properties.
      this.props = props;
      type = ContentType.PROPERTIES; 
   }
   /**
    * @param key the property key
    * @param val the property value
    */
   public void addProperty(String key, String val) {
      props.setProperty(key, val);
      type = ContentType.PROPERTIES;
   }
   /** @return the value */
   public String getValue() {
      return value;
   }
   /**
    * @param value the value to set
    */
   public void setValue(String value) {
      this.value = value;
      type = ContentType.SINGLE_VALUE;
   }
   
   @Override
   public String toString() {
      // Starts empty, so an object with no setter called prints as an empty string.
      String rep = "";
      if (ContentType.SINGLE_VALUE.equals(type))
         rep += value;
      else if (ContentType.PROPERTIES.equals(type))
         rep += props;
      return rep;
   }


}
