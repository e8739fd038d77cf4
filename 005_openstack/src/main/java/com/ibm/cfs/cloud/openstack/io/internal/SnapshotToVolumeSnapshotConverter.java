/*
 * Maps a block-storage snapshot to a volume snapshot, copying its fields and translating its
 * status. An optional cloud reference adds cloud info. Owner and project are new objects that
 * carry only the snapshot's user and project IDs.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.cloud.openstack.internal.OpenStackCloud;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VolumeSnapshot;
import com.ibm.cfs.openstack.client.resources.Snapshot;

public class SnapshotToVolumeSnapshotConverter implements Converter<Snapshot, VolumeSnapshot>
{

    private OpenStackCloud cloud;
    
    /**
     * With this constructor cloud stays null, so converted snapshots get no cloud info.
     */
    public SnapshotToVolumeSnapshotConverter()
    {
    
    }
    
    public SnapshotToVolumeSnapshotConverter(OpenStackCloud cloud)
    {
        this.cloud = cloud;
    }
    
    @Override
    public VolumeSnapshot convert(Snapshot snapshot)
    {
        VolumeSnapshot volSn = null;
        // A null snapshot gives null.
        if (snapshot != null)
        {
            volSn = new VolumeSnapshot();
            // The snapshot ID is stored both as the ID and as the cloud ID.
            volSn.setId(snapshot.getId());
            volSn.setCloudId(snapshot.getId());
            if ( cloud != null )
            	volSn.setCloudInfo(cloud.getCloudInfo());
            volSn.setName(snapshot.getName());
            volSn.setDescription(snapshot.getDescription());
            // Converts the size by a factor of 1024: a 10 GB snapshot gives 10240.
            volSn.setSize(snapshot.getSizeGB() * 1024);
            volSn.setMetadata(snapshot.getMetadata());
            volSn.setVolumeId(snapshot.getVolumeId());
            volSn.setCreated(snapshot.getCreated());
            Snapshot.SnapshotStatus status = snapshot.getStatus();
            if(status == Snapshot.SnapshotStatus.AVAILABLE){
            	volSn.setSnapshotStatus(VolumeSnapshot.SnapshotStatus.AVAILABLE);
            }
            else if(status == Snapshot.SnapshotStatus.CREATING){
            	volSn.setSnapshotStatus(VolumeSnapshot.SnapshotStatus.CREATING);
            }
            else if(status == Snapshot.SnapshotStatus.DELETED){
            	volSn.setSnapshotStatus(VolumeSnapshot.SnapshotStatus.DELETED);
            }
            else if(status == Snapshot.SnapshotStatus.ERROR_DELETING){
            	volSn.setSnapshotStatus(VolumeSnapshot.SnapshotStatus.ERROR_DELETING);
            }
            else if(status == Snapshot.SnapshotStatus.ERROR){
            	volSn.setSnapshotStatus(VolumeSnapshot.SnapshotStatus.ERROR);
            }
            else if(status == Snapshot.SnapshotStatus.IN_USE){
            	volSn.setSnapshotStatus(VolumeSnapshot.SnapshotStatus.IN_USE);
            }
            else{
            	volSn.setSnapshotStatus(VolumeSnapshot.SnapshotStatus.UNKNOWN);
            }
            
            
            // Only the cloud ID is set on owner and project; other fields are not looked up here.
            User user = new User();
            user.setCloudId(snapshot.getUserId());
            volSn.setOwner(user);
            Project prj = new Project();
            prj.setCloudId(snapshot.getProjectId());
            volSn.setProject(prj);
        }
        return volSn;
    }

}
