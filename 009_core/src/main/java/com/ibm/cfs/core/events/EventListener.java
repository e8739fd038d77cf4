/*
 * Callback for one event type, which getEventClass reports.
 */
package com.ibm.cfs.core.events;

public interface EventListener<E extends Event<?>> {

    public void notify(E event);

    public Class<E> getEventClass();
}
