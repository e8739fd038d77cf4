/*
 * Keeps listeners for one event type and passes each event to them.
 */
package com.ibm.cfs.core.events;

public interface EventSource<E extends Event<?>> {

    public void addEventListener(EventListener<E> listener);

    public void removeEventListener(EventListener<E> listener);

    public void notifyListeners(E event);

}
