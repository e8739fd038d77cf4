/*
 * Wraps each Backup of the given list in a BackupResource and adds it to this resource list.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Backup;

import java.util.List;

public class BackupsResource extends ResourceList<BackupResource> {

	public BackupsResource() {
	}
	
	public BackupsResource(List<Backup> baseList) {
		for (Backup backup: baseList)
			add(new BackupResource(backup));
	}
}
