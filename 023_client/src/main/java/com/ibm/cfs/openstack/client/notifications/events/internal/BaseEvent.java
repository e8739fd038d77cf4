package com.ibm.cfs.openstack.client.notifications.events.internal;

/**
 * This class represents the super class of all notifications events. 
 */
public class BaseEvent {

    // ================================================================================================
    //  Interface constants
    // ================================================================================================

    /**
     * Event Priority
     */
    public static enum EventPriority {

        /**
         * Declaration order is the ordinal order that compareTo uses, so DEBUG ranks lowest and
         * UNKNOWN ranks above CRITICAL. Inserting or moving a constant changes every comparison
         * and every use of ordinals.
         */
        DEBUG,
        INFO,
        WARN,
        ERROR,
        CRITICAL, 
        UNKNOWN;

        /**
         * Get the EventPriority enum value from the given String.
         * If provided, the specified string is case insensitive.
         * Returns UNKNOWN if the given String value is not one of the named
         * constants defined in the EventPriority class.
         * @param enumValue
         * @return EventPriority
         */
        public static EventPriority getEnumValueFromString( String enumValue ) {
            // Starts as UNKNOWN so that a null argument returns UNKNOWN instead of throwing. This
            // method never returns null.
            EventPriority result = UNKNOWN;
            if( enumValue != null ) {
                try {
                    // Matching ignores case and surrounding whitespace, so " warn " yields WARN.
                    // The string "UNKNOWN" also maps to UNKNOWN here.
                    result = Enum.valueOf( EventPriority.class, enumValue.trim().toUpperCase() );
                } 
                catch (IllegalArgumentException e) {
                    // valueOf throws IllegalArgumentException for any name that is not a constant,
                    // for example "FATAL". The exception is absorbed so callers always get a
                    // value.
                    result = UNKNOWN;
                }
            }
            return( result );
        }

    }

    // ================================================================================================
    //  Instance variables
    // ================================================================================================

    /**
     * The messageId of the notification message.
     */
    private String messageId = null;

    /**
     * The publisherId of the notification message.
     */
    private String publisherId = null;

    /**
     * The type of event defined from the notification message.
     */
    private String eventType = null;

    /**
     * The priority (severity) of the notification message.
     */
    private EventPriority priority = null;

    /**
     * The timestamp of the notification message.
     */
    private String timestamp = null;

    /**
     * The payload of the notification message.
     */
    private String payload = null;

    // ================================================================================================
    //  Interface get/set methods
    // ================================================================================================

    /**
     * Get the messageId of this event.
     * @return String
     */
    public String getMessageId() {
        return( messageId );
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }
    
    /**
     * Get the publisherId of this event.
     * @return String
     */
    public String getPublisherId() {
        return publisherId;
    }
    
    public void setPublisherId(String publisherId) {
        this.publisherId = publisherId;
    }

    /**
     * Get the event type of this event.
     * @return String
     */
    public String getEventType() {
        return( eventType );
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    /**
     * Get the priority (severity) of this event.
     * @return EventPriority
     */
    public EventPriority getPriority() {
        // The field starts as null, not UNKNOWN, so this returns null until setPriority is called.
        // Callers that compare priorities must handle null.
        return( priority );
    }

    public void setPriority(EventPriority priority) {
        this.priority = priority;
    }

    /**
     * Get the timestamp of this event.
     * @return String
     */
    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Get the payload of this event.
     * @return String
     */
    public String getPayload() {
        return( payload );
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    /*
     * Output this object as a String. 
     * @return String
     */
    public String toString() {
        // Null fields print as the text "null". The block opens with "[BaseEvent (" and the
        // messageId, and closes with "]" after the payload. Subclasses embed this block whole
        // after their own fields, so keep the brackets balanced when adding lines.
        StringBuilder buffer = new StringBuilder( 128 );

        buffer.append(new StringBuilder("[BaseEvent (").append(getMessageId()).append(")\n").toString()); 
        buffer.append(new StringBuilder("publisherId:").append(getPublisherId()).append("\n").toString());
        buffer.append(new StringBuilder("eventType:").append(getEventType()).append("\n").toString());
        buffer.append(new StringBuilder("priority:").append(getPriority()).append("\n").toString());
        buffer.append(new StringBuilder("timestamp:").append(getTimestamp()).append("\n").toString());
        buffer.append(new StringBuilder("payload:").append(getPayload()).append("]\n").toString());

        return( buffer.toString() );
    }
}
