package com.ibm.cfs.openstack.client.notifications.parsers.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.impl.internal.Log;
import com.ibm.cfs.openstack.client.impl.internal.Messages;
import com.ibm.cfs.openstack.client.notifications.events.internal.BaseEvent;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Logger;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 * Abstract Event Parser
 *  
 *         Responsible for parsing the common event and payload information into a
 *         OpenStack Java API event object
 * 
 * 
 * @param <T>
 *            - The event object to return
 */
public abstract class AbstractEventParser<T extends BaseEvent> {
    /**
     * Shared by all parsers; parse() uses it to build the exception text for a failed
     * notification.
     */
    protected final static LocalizedMessages MESSAGES = Messages.getInstance();
    
    protected final static Logger logger = Log.getInstance();

    private final static String CLASS_NAME = AbstractEventParser.class.getName();
    
    private MapMessage mapMessage = null;

    /**
     * Written by parse() and read directly by parseEvent() in subclasses, so both hold meaningful
     * values only during or after a parse() call.
     */
    protected T event = null;
    protected JSONObject payloadJson = null;
    
    /**
     * Constructor
     * @param mapMessage
     *            - The OpenStack message from the notification queue (may be null) 
     */
    public AbstractEventParser(MapMessage mapMessage) {
       this.mapMessage = mapMessage;
    }

    /**
     * Parse the OpenStack common notification details  from the JMS MapMessage and then parse the appropriate
     * child class to parse the payload specific information
     * @return T - The populated event object (may be null if mapMessage was null)
     * @throws OpenStackClientException - If an error occurs parsing the notification
     */
    public final T parse() throws OpenStackClientException {
       logger.entering(CLASS_NAME, "parse");
       
       // Reset on every call, so each successful parse() returns a new object from newEvent() and
       // never one built by an earlier call.
       event = null;
       
       if (mapMessage != null) {               
          // The event is created before any field is read so that the common fields and the
          // payload fields set by parseEvent() land on the same object.
          event = newEvent();
          
          try {
             event.setMessageId(mapMessage.getString("message_id"));
             event.setPublisherId(mapMessage.getString("publisher_id"));
             event.setEventType(mapMessage.getString("event_type"));
             event.setPriority(BaseEvent.EventPriority.getEnumValueFromString(mapMessage.getString("priority")));
             event.setTimestamp(mapMessage.getString("timestamp"));
             
             //Get the payload for this notification as a json string
             event.setPayload(mapMessage.getString("payload"));
             
             //Get the payload as an object to determine how to parse it as JSON
             Object payload = mapMessage.getObject("payload");
             // Only a Map payload is converted to JSON and handed to parseEvent(). Any other
             // payload type leaves the event with just the common fields and the raw payload
             // string.
             if (payload instanceof Map<?, ?>) {
                logger.finest("Parsing event payload: " + event.getPayload());
                // Must be assigned before parseEvent(), which reads payloadJson directly instead
                // of taking it as an argument.
                payloadJson = new JSONObject((Map<?, ?>)payload);
                
                /*
                 * Parse the event
                 */
                parseEvent();               
             }
          } catch (JMSException e) {
             // JMS read errors and JSON errors from parseEvent() are treated alike: both are
             // wrapped with the same message key and the offending message, logged as thrown, then
             // rethrown.
             final OpenStackClientException oe = new OpenStackClientException(e, MESSAGES, "exception.parse.notification.event", 
                                                                               mapMessage, e.getLocalizedMessage());
             
             logger.throwing(CLASS_NAME, "parse", oe);
             throw oe;
          } catch (JSONException e) {
             final OpenStackClientException oe = new OpenStackClientException(e, MESSAGES, "exception.parse.notification.event", 
                                                                              mapMessage, e.getLocalizedMessage());
             logger.throwing(CLASS_NAME, "parse", oe);
             throw oe;
          }           
       }
     
       logger.exiting(CLASS_NAME, "parse", event);
       return event;
    }
    
    /**
     * Convert properties in JSON object to a java.util.Properties object
     * @param jsonWithProps - The JSON object that contains properties
     * @return Properties - The JSON object in java.util.Properties format
     */
    protected Properties collectJSONProperties(final JSONObject jsonWithProps) throws JSONException {
       // A null input yields an empty Properties, never null, so callers can use the result
       // directly. Keys are cast to String and every value is read with optString.
       final Properties properties = new Properties();
       if (jsonWithProps != null) {
          final Iterator<?> names = jsonWithProps.keys();
          while (names.hasNext()) {
             final String name = (String)names.next();
             final String value = jsonWithProps.optString(name);
             properties.setProperty(name, value);
          }
          return properties;
       } else {
          return properties;
       }
    }
    
    /**
     * Subclasses are expected to implement this method to parse the messages payload into payload specific information
     */
    protected abstract void parseEvent() throws JSONException;
    
    /**
     * Subclasses are expected to implement this method
     * @return T - The new instance of the event subclass to populate
     */
    protected abstract T newEvent();
}
