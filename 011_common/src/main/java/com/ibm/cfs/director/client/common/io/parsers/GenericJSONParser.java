package com.ibm.cfs.director.client.common.io.parsers;

import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.director.client.common.internal.Log;
import com.ibm.cfs.director.client.common.internal.Messages;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Shared helpers for reading values from a parsed JSON object.
 */
public class GenericJSONParser {

  public static final LocalizedMessages MESSAGES = Messages.getInstance();

  protected final Response response;
  protected JSONObject json = null;

  public GenericJSONParser(Response response) throws ParserException {
    this.response = response;
    init();
  }

  public GenericJSONParser(JSONObject jsonObj) {
    this.json = jsonObj;
    this.response = null;
  }

  /**
   * Without a response, json keeps whatever the constructor set.
   */
  protected void init() throws ParserException {
    if (response == null)
      return;

    if (!response.isSuccessful()) {
      // the entity is error information (unparsed). if the
      // response is not successful, don't pull the json/xml structure
      // from the entity.
      Log.getInstance().fine("Response is not successful and will not have JSON representation.");
      // json stays null here, so the accessors below can only be used after a successful response.
      return;
    }

    String responseEntity = response.getEntity();
    try {
      json = new JSONObject(responseEntity);
    } catch (JSONException e) {
      Log.getInstance().log(Level.SEVERE, "JSON parsing error", e);
      throw new ParserException(e, MESSAGES, "exception.parser.reading.json.response", e
              .getLocalizedMessage(), responseEntity);
    }
  }

  /**
   * Provides convenience access to a JSON string value by its name.
   * 
   * @param string
   *          is the JSON element name
   * @return is the element value or null if it is not specified.
   */
  protected String getProperty(String string) {
    return json.optString(string, null);
  }

  protected Properties collectJSONProperties(JSONObject jsonWithProps) {
    Properties properties = new Properties();
    if (jsonWithProps != null) {
      Iterator<?> names = jsonWithProps.keys();
      while (names.hasNext()) {
        String name = (String) names.next();
        Object value = null;
        try {
          value = jsonWithProps.get(name);
        } catch (JSONException e) {
          Log.getInstance().warning(
                  MESSAGES.getDetailedMessage("genericjsonparser.error.reading.property", e
                          .getMessage(), name, BrandingInfo.getInstance().getVMControlName()));
          continue;
        }
        if (value instanceof JSONArray) {
          JSONArray array = (JSONArray) value;
          String[] stringArray = new String[array.length()];
          for (int i = 0; i < array.length(); i++) {
            // Each element is turned into text; a missing element becomes "null".
            stringArray[i] = array.opt(i) + "";
          }
          // Arrays are stored as String[] and other values as their JSON objects, so
          // Properties.getProperty returns null for any non-String value.
          properties.put(name, stringArray);
        } else {
          properties.put(name, value);
        }
      }
    }
    return properties;
  }

  protected Properties collectLabelValueProperties(JSONArray jsonWithLV, String keyName,
          String valName) {
    Properties properties = new Properties();
    if (jsonWithLV == null) {
      return properties;
    }
    JSONObject lvObj;
    for (int i = 0; i < jsonWithLV.length(); i++) {
      // Array elements that are not objects are skipped.
      lvObj = jsonWithLV.optJSONObject(i);
      if (lvObj != null) {
        String label = lvObj.optString(keyName, null);
        String value = lvObj.optString(valName, null);
        if (label != null && value != null) {
          // A repeated label overwrites the earlier value.
          properties.setProperty(label, value);
        }
      }
    }
    return properties;
  }

  /**
   * Retains the order that was initially specified in the jsonWithLV object. Using LinkedHashMap
   * retains the input ordering.
   * 
   * @param jsonWithLV
   * @param keyName
   * @param valName
   * @return a map of key-value pairs that retains the ordering as specified in the jsonWithLV
   */
  protected Map<String, String> collectLabelValueInOrder(JSONArray jsonWithLV, String keyName,
          String valName) {
    Map<String, String> properties = new LinkedHashMap<String, String>();
    if (jsonWithLV == null) {
      return properties;
    }
    JSONObject lvObj;
    for (int i = 0; i < jsonWithLV.length(); i++) {
      lvObj = jsonWithLV.optJSONObject(i);
      if (lvObj != null) {
        String label = lvObj.optString(keyName);
        String value = lvObj.optString(valName);
        if (label != null && value != null) {
          properties.put(label, value);
        }
      }
    }
    return properties;
  }

  /**
   * 
   * @param key
   *          is the JSON key name. Cannot be null.
   * @return a list of strings in with the label key value or empty
   */
  protected List<String> getArrayProperty(String key) {
    List<String> values = new ArrayList<String>(); 
    JSONArray array = json.optJSONArray(key);
    // A missing key or a non-array value gives an empty list.
    if (array == null) {
      return values;
    }
    String val;
    for (int i = 0; i < array.length(); i++) {
      val = array.optString(i);
      if (val != null) {
        values.add(val);
      }
    }
    return values;
  }

  /**
   * Obtains the named JSON object.
   * 
   * @param name
   *          is the JSON element name
   * @return is the object
   */
  protected JSONObject getObject(String name) {
    return json.optJSONObject(name);
  }

  /**
   * Obtains the named JSON array.
   * 
   * @param name
   *          is the JSON element name.
   * @return is the array
   */
  protected JSONArray getArray(String name) {
    return json.optJSONArray(name);
  }

  /**
   * Obtains a value from the named object with the named key.
   * 
   * @param objName
   *          is the JSON name of the element
   * @param keyName
   *          the name of the attribute to obtain
   * @return the attribute value or null
   */
  protected String getSingleValInObject(String objName, String keyName) {
    JSONObject obj = getObject(objName);
    if (obj == null) {
      return null;
    }
    return obj.optString(keyName, null);
  }
}
