/*
 * Converts a Cinder volume listing into a list of core Volume objects by passing each entry
 * through the single-volume converter. Null entries are skipped and so are null results. The
 * returned list is never null: it is empty when the input or its inner list is null.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.openstack.client.resources.CinderVolume;
import com.ibm.cfs.openstack.client.resources.CinderVolumes;

import java.util.ArrayList;
import java.util.List;

/**
 * Used to convert CinderVolumes constructs to VolumeList
 *
 */
public class CinderVolumesToVolumeListConverter implements Converter<CinderVolumes, List<Volume>> {
	
    /**
     * Built with the no-arg constructor, so volumes converted here carry no cloud info.
     */
    private Converter<CinderVolume, Volume> converter = new CinderVolumeToVolumeConverter();
    
	@Override
	public List<Volume> convert(CinderVolumes cinderVolumes) {
		List<Volume> volList = new ArrayList<Volume>();

		// A null wrapper or a null inner list yields the empty list created above.
		if (cinderVolumes != null && cinderVolumes.getVolumes() != null)
        {
            for (CinderVolume cinderVol : cinderVolumes.getVolumes())
            {
                if ( cinderVol != null)
                {
                // Use the shared converter for volumes...
                Volume vol = converter.convert(cinderVol);
                if (vol != null) {
                		volList.add(vol);
                	}
                }
            }
        }
        return volList;
        
	}

}
