/*
 * Creates EventStore objects; each newEventStore call returns a new EventStoreImpl, and the
 * factory holds no state.
 */
package com.ibm.cfs.persistence.factories.jpa.internal;

import com.ibm.cfs.persistence.factories.EventStoreFactory;
import com.ibm.cfs.persistence.stores.EventStore;
import com.ibm.cfs.persistence.stores.jpa.internal.EventStoreImpl;

public class EventStoreFactoryImpl implements EventStoreFactory {

    public EventStoreFactoryImpl() {
    }

    @Override
    public EventStore newEventStore() {
        return new EventStoreImpl();
    }

}
