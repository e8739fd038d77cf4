/*
 * Maps a volume notification payload onto a VolumeEvent, reading every field directly from the
 * top-level payloadJson that parse() builds before it calls parseEvent().
 */
package com.ibm.cfs.openstack.client.notifications.parsers.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.openstack.client.notifications.events.internal.VolumeEvent;

import javax.jms.MapMessage;

/**
 * Parser for volume notification events
 */
public class VolumeEventParser extends AbstractEventParser<VolumeEvent> {

   public VolumeEventParser(MapMessage mapMessage) {
      super(mapMessage);
   }

   @Override
   protected void parseEvent() throws JSONException {
      // Only status uses a null default, so an absent status is stored as null while other missing
      // strings get optString's one-argument default.
      event.setStatus(payloadJson.optString("status", null));
      event.setDisplayName(payloadJson.optString("display_name"));
      event.setAvailabilityZone(payloadJson.optString("availability_zone"));      
      event.setCreatedAt(payloadJson.optString("created_at"));
      event.setLaunchedAt(payloadJson.optString("launched_at"));
      event.setTenantId(payloadJson.optString("tenant_id"));
      event.setUserId(payloadJson.optString("user_id"));
      event.setVolumeType(payloadJson.optString("volume_type"));
      event.setVolumeId(payloadJson.optString("volume_id"));
      event.setSnapshotId(payloadJson.optString("snapshot_id"));
      // Size is read as an int; an absent or non-numeric key gives optInt's fallback.
      event.setSize(payloadJson.optInt("size"));
   }

   @Override
   protected VolumeEvent newEvent() {
      return new VolumeEvent();
   }
}
