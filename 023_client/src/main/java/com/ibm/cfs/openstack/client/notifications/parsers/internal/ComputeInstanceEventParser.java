/*
 * Maps a compute-instance notification payload onto a ComputeInstanceEvent. The inherited parse()
 * first obtains the event from newEvent(), fills the common message fields, builds payloadJson
 * from the payload map, and only then calls parseEvent(), so both fields are set when the override
 * here runs. A payload that is not a map skips parseEvent() entirely and leaves these fields
 * unset.
 */
package com.ibm.cfs.openstack.client.notifications.parsers.internal;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.openstack.client.notifications.events.internal.ComputeInstanceEvent;
import com.ibm.cfs.openstack.client.resources.Server;

import javax.jms.MapMessage;

/**
 * Parser for Compute server notification events
 */
public class ComputeInstanceEventParser extends AbstractEventParser<ComputeInstanceEvent> {

   public ComputeInstanceEventParser(MapMessage mapMessage) {
      super(mapMessage);
   }

   @Override
   protected void parseEvent() throws JSONException {
      event.setTenantId(payloadJson.optString("tenant_id"));
      event.setUserId(payloadJson.optString("user_id"));
      
      event.setInstanceId(payloadJson.optString("instance_id"));
      event.setInstanceType(payloadJson.optString("instance_type"));
      event.setInstanceTypeId(payloadJson.optString("instance_type_id"));
      event.setDisplayName(payloadJson.optString("display_name"));

      event.setCreatedAt(payloadJson.optString("created_at"));
      event.setLaunchedAt(payloadJson.optString("launched_at"));
      event.setDeletedAt(payloadJson.optString("deleted_at"));
      
      event.setImageRefURL(payloadJson.optString("image_ref_url"));
      
      event.setAuditPeriodBeginning(payloadJson.optString("audit_period_beginning"));
      event.setAuditPeriodEnding(payloadJson.optString("audit_period_ending"));
      
      // The state keys are read with a null default, so a missing key reaches
      // ServerStatus.getEnumValueFromString as null rather than the one-argument default used for
      // the plain string fields.
      event.setOldState(Server.ServerStatus.getEnumValueFromString(payloadJson.optString("old_state", null)));
      event.setState(Server.ServerStatus.getEnumValueFromString(payloadJson.optString("state", null)));
      event.setStateDescrption(payloadJson.optString("state_description"));
      
      // Task states follow the same pattern, so an absent old_task_state or new_task_state is
      // passed to ServerTaskState as null.
      event.setOldTaskState(Server.ServerTaskState.getEnumValueFromString(payloadJson.optString("old_task_state", null)));
      event.setNewTaskState(Server.ServerTaskState.getEnumValueFromString(payloadJson.optString("new_task_state", null)));
      
      // The sizes use optInt without an explicit default, so an absent or non-numeric key gives
      // that method's fallback instead of failing the parse.
      event.setMemoryMB(payloadJson.optInt("memory_mb"));
      event.setDiskGB(payloadJson.optInt("disk_gb"));
      event.setvCPUs(payloadJson.optInt("vcpus"));
      
      event.setAccessIPv4(payloadJson.optString("access_ip_v4"));
      event.setAccessIPv6(payloadJson.optString("access_ip_v6"));
   }

   @Override
   protected ComputeInstanceEvent newEvent() {
      // parse() calls this once per run, before any field is read, to get the instance that the
      // common and payload fields are written into.
      return new ComputeInstanceEvent();
   }
}
