/*
 * Maps an image notification payload onto an ImageEvent: strings, numbers, boolean flags, the
 * status enum and a nested properties map, all read from the payloadJson that the inherited
 * parse() prepares before it calls parseEvent().
 */
package com.ibm.cfs.openstack.client.notifications.parsers.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.openstack.client.notifications.events.internal.ImageEvent;
import com.ibm.cfs.openstack.client.resources.Image;

import javax.jms.MapMessage;

/**
 * Parser for image notification events
 */
public class ImageEventParser extends AbstractEventParser<ImageEvent> {

   public ImageEventParser(MapMessage mapMessage) {
      super(mapMessage);
   }

   @Override
   protected void parseEvent() throws JSONException {
      event.setId(payloadJson.optString("id"));
      event.setName(payloadJson.optString("name"));
      
      event.setUpdatedAt(payloadJson.optString("updated_at"));
      event.setCreatedAt(payloadJson.optString("created_at"));
      event.setDeletedAt(payloadJson.optString("deleted_at"));
      
      // The null default means an absent status reaches ImageStatus.getEnumValueFromString as
      // null.
      event.setStatus(Image.ImageStatus.getEnumValueFromString(payloadJson.optString("status", null)));
      
      event.setMinDisk(payloadJson.optInt("min_disk"));
      event.setMinRam(payloadJson.optInt("min_ram"));
      // Size uses optLong, not optInt, so image sizes beyond the int range are kept whole.
      event.setSize(payloadJson.optLong("size"));

      event.setIsDeleted(payloadJson.optBoolean("deleted"));
      event.setIsProtected(payloadJson.optBoolean("protected"));
      event.setIsPublic(payloadJson.optBoolean("is_public"));

      event.setContainerFormat(payloadJson.optString("container_format"));
      event.setDiskFormat(payloadJson.optString("disk_format"));

      event.setChecksum(payloadJson.optString("checksum"));
      event.setOwner(payloadJson.optString("owner"));
      
      // optJSONObject gives null when properties is missing or is not an object, and
      // collectJSONProperties then returns an empty Properties, so the event never receives null
      // here.
      event.setProperties(collectJSONProperties(payloadJson.optJSONObject("properties")));
   }

   @Override
   protected ImageEvent newEvent() {
      return new ImageEvent();
   }
}
