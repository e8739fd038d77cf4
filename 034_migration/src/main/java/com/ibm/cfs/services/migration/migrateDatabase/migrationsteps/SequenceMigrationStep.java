/*
 * Copies every sequence from the old database into the new one, clearing each id before saving it
 * so the new store assigns its own, and then logs how many sequences were copied.
 */
package com.ibm.cfs.services.migration.migrateDatabase.migrationsteps;

import com.ibm.cfs.core.resources.Sequence;
import com.ibm.cfs.persistence.stores.SequenceStore;
import com.ibm.cfs.persistence.stores.StoresService;
import com.ibm.cfs.services.migration.Log;
import com.ibm.cfs.services.migration.Messages;
import com.ibm.cfs.services.migration.migrateDatabase.AbstractMigrationStep;

import java.util.ArrayList;
import java.util.List;

public class SequenceMigrationStep extends AbstractMigrationStep {
	
	public SequenceMigrationStep(StoresService storesService){
		super(storesService);
	}
	
	public SequenceMigrationStep(StoresService preStoresService, StoresService storesService){
		super(preStoresService, storesService);
	}

	@Override
	public void migrate() {
		
		// Only the size of this list is used, as the count in the closing log message.
		List<String> sequencesId = new ArrayList<String>();
		
		SequenceStore preSequenceStore = (SequenceStore) preStoresService.getStore(
				SequenceStore.class, this.databasePath);		
		SequenceStore newSequenceStore = (SequenceStore) storesService.getStore(
				SequenceStore.class);

		
		for (Sequence sequence : preSequenceStore.getAllSequences()) {	
			sequencesId.add(sequence.getId());
			// The old id is recorded before it is cleared; the save then stores the sequence under
			// a new id.
			sequence.setId(null);
			newSequenceStore.save(sequence);
		}
		
		Log.getInstance().info(
				Messages.getInstance().getString("migrate.service.database.migration.sequenceInfo",
						sequencesId.size()));
	}

}
