package com.ibm.cfs.openstack.client.notifications.parsers.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.openstack.client.notifications.events.internal.BaseEvent;

import javax.jms.MapMessage;

/**
 * Parses a base event (only the common elements, but no payload) from the JMS MapMessage.
 */
public class BaseEventParser extends AbstractEventParser<BaseEvent> {

   /**
    * The payload is never examined: parseEvent() is empty, so the event carries only the common
    * fields and the raw payload string.
    */
   public BaseEventParser(MapMessage mapMessage) {
      super(mapMessage);
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.cfs.openstack.client.notifications.parsers.internal.AbstractEventParser#parseEvent()
    */
   @Override
   protected void parseEvent() throws JSONException {
   }

   /*
    * (non-Javadoc)
    * @see com.ibm.cfs.openstack.client.notifications.parsers.internal.AbstractEventParser#newEvent()
    */
   @Override
   protected BaseEvent newEvent() {
      return new BaseEvent();
   }

}
