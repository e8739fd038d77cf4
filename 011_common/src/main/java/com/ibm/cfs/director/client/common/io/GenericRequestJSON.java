/*
 * Builds a JSON request body from a template resource and a set of named substitutions. The
 * template is read with RequestUtils.getFileAsString each time toJSONString runs. Each stored
 * Replacement is then applied in insertion order through RequestUtils.replaceSubstitution.
 * Replacements build up through the constructors and the add methods. addPropertiesReplacement
 * turns a properties set into a fragment of name/value objects and swaps out any entry with the
 * same key. update points the object at another template and class while keeping the collected
 * replacements.
 */
package com.ibm.cfs.director.client.common.io;

import com.ibm.cfs.director.client.common.internal.Log;
import com.ibm.cfs.director.client.common.internal.Messages;
import com.ibm.cfs.director.client.common.util.RequestUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

public class GenericRequestJSON {

  protected String requestFile;
  protected Collection<Replacement> replacements;

  private Class<?> clazz;

  public GenericRequestJSON(String jsonFile, Class<?> clazz) {
    super();
    // The path is made to start with "/", so "req/a.json" becomes "/req/a.json"; update applies
    // the same rule.
    if (!jsonFile.startsWith("/"))
      jsonFile = "/" + jsonFile;
    requestFile = jsonFile;
    this.clazz = clazz;
    replacements = new ArrayList<Replacement>();
  }
  
  public GenericRequestJSON(String jsonFile, Class<?> clazz, Collection<Replacement> subs) {
    this(jsonFile, clazz);
    replacements.addAll(subs);
  }

  public GenericRequestJSON(String jsonFile, Class<?> clazz, Replacement... subs) {
    this(jsonFile, clazz);
    if (subs != null && subs.length > 0) {
      for (int i=0; i<subs.length; i++) {
        addReplacement(subs[i]);
      }
    }
  }
  
  /**
   * Add all of the substitutions provided.
   * 
   * @param subs
   *          the substitutions to add
   */
  public void addReplacements(Collection<Replacement> subs) {
    for (Replacement r : subs) {
      addReplacement(r);
    }
  }
  
  public boolean addReplacement(Replacement sub) {
    // Adds sub only when contains reports it absent, and returns false otherwise.
    if (!replacements.contains(sub))
      return replacements.add(sub);    
    return false;
  }
  
  public boolean addReplacement(Replacement sub, boolean removeExisting) {
    // With removeExisting, only the first replacement whose key matches is dropped before the add,
    // so the new value takes that key's place.
    if (removeExisting) {
      Replacement existing = getReplacementByName(sub.getKey());
      if (existing != null)
        replacements.remove(existing);
    }
    return addReplacement(sub);
  }
  
  public boolean addPropertiesReplacement(String replacementName, Properties replacementProps) {
    return addPropertiesReplacement(replacementName, new MultivaluedProperties(replacementProps));
  }

  public boolean addPropertiesReplacement(String replacementName, MultivaluedProperties replacementProps) {
    // Empty properties still replace any existing entry for the name, here with an empty string.
    if (replacementProps.isEmpty()) {
      return addReplacement(new Replacement(replacementName, ""), true);
    }
    else {
      // Keys come in Hashtable enumeration order, not insertion order.
      Enumeration<Object> keys = replacementProps.keys();
      StringBuilder buffer = new StringBuilder();
      buffer.append("{");
      while (keys.hasMoreElements()) {
        String key = (String) keys.nextElement();
        String val;
        Iterator<Object> vals = replacementProps.getList(key).iterator();
        while (vals.hasNext()) {
          val = vals.next().toString();
          // Each value of a key becomes its own name/value pair. For example, key a with values 1
          // and 2 plus key b with value 3 give three objects, joined by "},\n    {" and wrapped by
          // the braces at the start and end.
          buffer.append(RequestUtils.encloseString("name", "\"") +":" + RequestUtils.encloseString(key, "\"") );
          buffer.append(",");
          buffer.append(RequestUtils.encloseString("value", "\"") +":" + RequestUtils.encloseString(val, "\"") );
            if (vals.hasNext())
              buffer.append("},\n    {");
        }
        if (keys.hasMoreElements())
          buffer.append("},\n    {");
      }
      buffer.append("}");
      return addReplacement(new Replacement(replacementName, buffer.toString()), true);
    }
  }

  public Replacement getReplacementByName(String name) {
    for (Replacement r : replacements) {
      if (r.getKey().equals(name))
        return r;
    }
    return null;
  }

  public String getReplacementValue(String name) {
    Replacement existing = getReplacementByName(name);
    if (existing != null)
      return existing.getValue();
    else
      return null;  
  }

  public String toJSONString() {
    String content = RequestUtils.getFileAsString(requestFile, clazz);
    // A missing template is logged at SEVERE and yields an empty string rather than an exception.
    if (content == null) {
      Log.getInstance().severe(Messages.getInstance().getDetailedMessage("genericrequestjson.cannot.find.json", requestFile));
      return "";
    }

    // perform any necessary substitutions.
    for (Replacement replacement : replacements) {
      // Order matters, because each substitution runs on the output of the previous one.
      content = RequestUtils.replaceSubstitution(content, replacement.getKey(), replacement.getValue());
    }
    
    return content;
  }
  
  public void update(String jsonFile, Class<?> clazz) {
    if (!jsonFile.startsWith("/"))
      jsonFile = "/" + jsonFile;
    this.requestFile = jsonFile;
    this.clazz = clazz;
  }
  
  @Override
  public String toString() {
    return toJSONString();
  }
}
