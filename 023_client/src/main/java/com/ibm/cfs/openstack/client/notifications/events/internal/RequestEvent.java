/*
 * Pairs a refresh request kind with an id string. Unlike the other event classes it does not
 * extend BaseEvent, so it carries no message id, priority or payload. The constructor sets both
 * fields, and the setters can replace either one later. toString renders both on a single line.
 */
package com.ibm.cfs.openstack.client.notifications.events.internal;

/**
 * This class represents a Request notification event. 
 */
public class RequestEvent {

    // ================================================================================================
    //  Interface constants
    // ================================================================================================

    /**
     * RequestEvent type
     */
    public static enum Type {
        /**
         * The four refresh kinds; neither the constructor nor the setters check for null.
         */
        REFRESH_ALL,
        REFRESH_NETWORK,
        REFRESH_SUBNET,
        REFRESH_PORT
    }

    // ================================================================================================
    //  Instance variables
    // ================================================================================================
    
    private Type type = null;
    private String id = null;

    // ================================================================================================
    //  Interface get/set methods
    // ================================================================================================

    /**
     * Create a new RequestEvent.
     * @param type
     * @param id
     */
    public RequestEvent( Type type, String id ) {
        this.type = type;
        this.id = id;
    }
    
    public String getId() {
        return id;
    }

    public Type getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(Type eventType) {
        this.type = eventType;
    }

    /*
     * Output this object as a String. 
     * @return String
     */
    public String toString() {
        // 80 is only an initial capacity; the builder grows if the id is longer.
        StringBuilder buffer = new StringBuilder( 80 );

        buffer.append(new StringBuilder("[RequestEvent: ").append(getType()).append(", ").toString());
        // For example, new RequestEvent(Type.REFRESH_PORT, "p1") gives "[RequestEvent:
        // REFRESH_PORT, id:p1]". A null type or id prints as "null".
        buffer.append(new StringBuilder("id:").append(getId()).append("]").toString());

        return( buffer.toString() );
    }
}
