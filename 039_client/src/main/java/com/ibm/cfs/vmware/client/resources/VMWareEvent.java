/*
 * Carries a change notification: an event type, the uuid of the affected object and, for updates,
 * the set of what changed. The creation time is stamped from the clock in the constructor, and a
 * delay can be set afterwards. Equality and hashing use only type and uuid. In a hash set, a
 * second event of the same type for the same uuid therefore counts as a duplicate, whatever its
 * updates or times.
 */
package com.ibm.cfs.vmware.client.resources;

import java.util.Date;
import java.util.Set;

public class VMWareEvent
{
    public enum EventType {
      CACHE_UPDATE_COMPLETE,
      CREATE,
      DELETE,
      SHUTDOWN_WAIT_THREAD,
      UPDATE,
      STATUS_RESET;
    }

    public enum UpdateType {
        DEPLOYMENT_START_UP,
        DEPLOYMENT_STOP,
        DEPLOYMENT_SUSPENDED,
        DEPLOYMENT_RESUMED,
        DEPLOYMENT_CONNECTED,
        DEPLOYMENT_DISCONNECTED,
        DEPLOYMENT_UPDATE_PROPERTY_CHANGE,
        STORAGE_ATTACH,
        STORAGE_DELETE,
        STORAGE_UPDATE,
        SNAPSHOT_CREATE,
        SNAPSHOT_DELETE,
        SNAPSHOT_UPDATE,
        VIRTUAL_SERVER_PROPERTIES_UPDATE,
        VIRTUAL_SERVER_START_UP,
        VIRTUAL_SERVER_STOP,
        VIRTUAL_SERVER_SUSPENDED,
        VIRTUAL_SERVER_RESUMED,
        VIRTUAL_SERVER_CONNECTED,
        VIRTUAL_SERVER_DISCONNECTED;
    }

    private EventType type = null;
    private String uuid = null;
    private Set<UpdateType> updates = null;
    private long createTime = 0;
    private long delayTime = 0;

    public VMWareEvent(EventType type, String uuid) {
      this(type, uuid, null);
    }

    /**
     * createTime is milliseconds since the epoch at construction; updates may be null, as the
     * two-argument constructor passes.
     */
    public VMWareEvent(EventType type, String uuid, Set<UpdateType> updates) {
      this.type = type;
      this.uuid = uuid;
      this.updates = updates;
      this.createTime = new Date().getTime();
    }

    /**
     * Events with different update sets, creation times or delays still compare equal when type
     * and uuid match.
     */
    public boolean equals(Object o)
    {
      if (o == this) return true;
      if (o instanceof VMWareEvent)  {
        VMWareEvent event = (VMWareEvent)o;
        if(this.type == event.type && (this.uuid == null ? event.uuid == null : this.uuid.equals(event.uuid))) {
          return true;
        }
        return false;
      }
      return false;
    }

    public long getCreateTime() {
      return createTime;
    }

    public long getDelayTime() {
      return delayTime;
    }

    public EventType getType() {
      return type;
    }

    public Set<UpdateType> getUpdates() {
      return updates;
    }

    public String getUuid() {
      return uuid;
    }

    /**
     * A null type or uuid contributes 1. Because setType and setUuid change these fields, an event
     * should not be changed while it is held in a hash-based collection.
     */
    public int hashCode()
    {
      int code = 17;
      code = 31 * code+((type == null) ? 1 : type.hashCode());
      code = 31 * code+((uuid == null) ? 1 : uuid.hashCode());
      return code;
    }

    public void setDelayTime(long delayTime) {
      this.delayTime = delayTime;
    }

    public void setType(EventType type) {
      this.type = type;
    }

    public void setUpdates(Set<UpdateType> updates) {
      this.updates = updates;
    }

    public void setUuid(String uuid) {
      this.uuid = uuid;
    }

    public String toString()
    {
        StringBuilder buffer = new StringBuilder(128);
        buffer.append("[VMwareEvent ");
        buffer.append("type:"+getType()+", ");
        buffer.append("uuid:"+getUuid());
        // The update set is printed only for UPDATE events that carry a non-empty set.
        if (type!=null && type == EventType.UPDATE && updates!=null && updates.size()>0) {
          buffer.append(", "+updates.toString());
        }
        buffer.append("]");
        return buffer.toString();
    }
}
