/*
 * Copies every event from the pre-migration database into the new event store as read, with no
 * field rewritten, and logs how many were read.
 */
package com.ibm.cfs.services.migration.migrateDatabase.migrationsteps;

import com.ibm.cfs.core.resources.EventMessage;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.persistence.stores.EventStore;
import com.ibm.cfs.persistence.stores.StoresService;
import com.ibm.cfs.services.migration.Log;
import com.ibm.cfs.services.migration.Messages;
import com.ibm.cfs.services.migration.migrateDatabase.AbstractMigrationStep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A migration step that migrates events.
 */
public class EventsMigrationStep extends AbstractMigrationStep {

	public EventsMigrationStep(StoresService storesService) {
		super(storesService);
	}

	public EventsMigrationStep(StoresService preStoresService,
			StoresService storesService) {
		super(preStoresService, storesService);
	}

	/**
	 * Migrate events in the pre-migration database.
	 * Log the number of events in the pre-migrated CFS database.
	 */
	@Override
	public void migrate() {
		List<String> eventIds = new ArrayList<String>();
		List<String> eventParticipantIds = new ArrayList<String>();

		EventStore preEventStore = (EventStore) preStoresService.getStore(
				EventStore.class, databasePath);
		EventStore newEventStore = (EventStore) storesService
				.getStore(EventStore.class);

		// This pagination lists the events sorted ascending by timestamp, so they are saved oldest
		// first.
		Pagination pagination = new Pagination(0, 0, Pagination.Order.ASC,
				EventMessage.Attribute.TIMESTAMP, false);
		Collection<EventMessage> events = preEventStore.listAllEvents(pagination);
		for (EventMessage event : events) {
			eventIds.add(event.getId());

			for (Resource resource : event.getEventParticipants()) {
				eventParticipantIds.add(resource.getId());
			}

			// Unlike the other steps, the event keeps its old id and its participants exactly as
			// read.
			newEventStore.saveEvent(event);

		}
		Log.getInstance().info(
				Messages.getInstance().getString(
						"migrate.service.database.migration.eventsInfo",
						eventIds.size()));
	}

}
