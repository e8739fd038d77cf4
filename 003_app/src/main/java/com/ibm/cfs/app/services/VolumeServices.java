/*
 * Declares the volume and volume-snapshot operations a caller can run: lookups by id, full
 * listings, listings narrowed to a list of projects, and create, update and delete for volumes.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.VolumeException;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.VolumeSnapshot;

import java.util.List;

public interface VolumeServices {
	public Volume getVolumeById(String id) throws VolumeException;

	public List<Volume> getVolumes() throws VolumeException;

	public VolumeSnapshot getVolumeSnapshotById(String id) throws VolumeException;

	public List<VolumeSnapshot> getVolumeSnapshots() throws VolumeException;

	/**
	 * Overloads the no-argument listing, but unlike it declares no checked VolumeException, so
	 * callers need no handler for it.
	 */
	public List<Volume> getVolumes(List<Project> projects);

	public List<VolumeSnapshot> getVolumeSnapshotsByProjects(List<Project> listOfProjects) throws VolumeException;

	public void updateVolume(Volume volumeResource) throws VolumeException;

	public String createVolume(Volume volume) throws VolumeException;

	public void deleteVolume(String id) throws VolumeException;

	public void refresh();
}
