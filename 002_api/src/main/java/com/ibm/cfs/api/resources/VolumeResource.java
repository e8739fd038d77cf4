/*
 * Exposes a volume as a resource keyed by its id.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Volume;

public class VolumeResource extends Resource<Volume>
{
	public VolumeResource(Volume vol)
	{
		super(vol);
	}

	@Override
	public String getId()
	{
		return super.getBaseObject().getId();
	}
}
