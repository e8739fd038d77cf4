/*
 * Combines several Cloud back ends behind one Cloud interface by routing each call to the right
 * back end and translating ids at the boundary. Incoming unified ids are parsed by the nested
 * UnifiedId into a cloud id and a resource id. The cloud id selects a back end from the clouds
 * map, and that back end receives only the resource id. On the way out, resource ids are rebuilt
 * into unified form with the owning cloud's id. Listing calls fan out over every held cloud and
 * merge the results, usually logging and skipping a cloud that fails. Listeners are kept in static
 * maps shared by all instances, and per-cloud wrapper listeners unify event ids before forwarding.
 * Many calls rewrite ids on the caller's objects in place, so the order of strip, call and restore
 * matters.
 */
package com.ibm.cfs.cloud.impl.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.cloud.CloudNetworkService;
import com.ibm.cfs.cloud.CloudStats;
import com.ibm.cfs.cloud.CloudTargetService;
import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.cloud.exceptions.BadCloudRequestException;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.internal.Log;
import com.ibm.cfs.cloud.internal.Messages;
import com.ibm.cfs.cloud.strategies.TargetSelectionStrategyFactory;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.CloudStorage;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.DeploymentTimestamps;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Keypair;
import com.ibm.cfs.core.resources.MetricValue;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Repository;
import com.ibm.cfs.core.resources.Snapshot;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.TargetNetwork;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.VolumeSnapshot;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.events.ImageEvent;
import com.ibm.cfs.core.resources.events.VolumeEvent;
import com.ibm.cfs.core.resources.events.VolumeSnapshotEvent;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.StringUtils;
import com.ibm.cfs.util.UIDUtil;
import com.ibm.cfs.util.io.ParserException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Main entry point for Cloud services. This is MultiCloud, which essentially acts as a sort
 * of "cloud multiplexer" operating on multiple clouds.
 * 
 * All multi-cloud IDs are unified ids made of a cloud id and a resource id.
 * 
 * For example cloud://12345/i-3
 */
public class MultiCloud implements Cloud{

    /**
     * Forwards deployment events of a cloud to the registered listeners with unified ids.
     */
    public class DeploymentEventListener implements EventListener<DeploymentEvent> {

        /**
         * Rewrites the deployment's ids to unified form using the id of the cloud that raised the
         * event: its own id, its project, its virtual servers and their backups, storages and
         * snapshots. It then hands the same event object to every listener in the static map.
         * Afterwards it strips the ids back, so the object returns to plain ids once forwarding is
         * done. A listener that keeps a reference to the deployment will later see plain ids.
         */
        @Override
        public void notify(DeploymentEvent event) {
            Deployment deployment = event.getEventSource();
            unifyIDs(event.getCloudId(), deployment);
            for (EventListener<DeploymentEvent> listener: deploymentListeners.values()) {
                listener.notify(event);
            }
            deunifyIDs(deployment);
        }
        
        @Override
        public Class<DeploymentEvent> getEventClass() {
            return DeploymentEvent.class;
        }
    }
    
    /**
     * Forwards image events of a cloud to the registered listeners with unified ids.
     */
    public class ImageEventListener implements EventListener<ImageEvent> {

        /**
         * Only the image's own id is switched to unified form while the event is forwarded, then
         * set back to the saved plain value. Its project id is not touched here, unlike in
         * getImages.
         */
        @Override
        public void notify(ImageEvent event) {
            Image image = event.getEventSource();
            String resourceId = image.getCloudId();
            image.setCloudId(UnifiedId.build(event.getCloudId(), resourceId));
            
            for (EventListener<ImageEvent> listener: imageListeners.values()) {
                listener.notify(event);
            };
            
            image.setCloudId(resourceId);
        }
        
        @Override
        public Class<ImageEvent> getEventClass() {
            return ImageEvent.class;
        }
    };
    
    
    /**
     * Forwards volume events of a cloud to the registered listeners with unified ids.
     */
    public class VolumeEventListener implements EventListener<VolumeEvent> {

        /**
         * The volume id is unified with the cloud that raised the event. The project and owner ids
         * are unified with the value of getIaasGatewayCloudId, whatever the volume's own cloud is;
         * that value is null when no gateway cloud is held. Only the volume id is set back
         * afterwards, so the project and owner objects keep the unified form after the listeners
         * return.
         */
        @Override
        public void notify(VolumeEvent event) {
            Volume volume = event.getEventSource();
            String resourceId = volume.getCloudId();
            volume.setCloudId(UnifiedId.build(event.getCloudId(), resourceId));
            
            String cloudId = getIaasGatewayCloudId();
            if(volume.getProject() != null) {
                Project prj = volume.getProject();
                prj.setCloudId(UnifiedId.build(cloudId, prj.getCloudId()));
                volume.setProject(prj);
            }
            if(volume.getOwner() != null) {
                User usr = volume.getOwner();
                usr.setCloudId(UnifiedId.build(cloudId, usr.getCloudId()));
                volume.setOwner(usr);
            }
            for (EventListener<VolumeEvent> listener: volumeListeners.values()) {
                listener.notify(event);
            };
            
            volume.setCloudId(resourceId);
        }
        
        @Override
        public Class<VolumeEvent> getEventClass() {
            return VolumeEvent.class;
        }
    };
   
    
    /**
     * Forwards volume snapshot events of a cloud to the registered listeners with unified ids.
     */
    public class VolumeSnapshotEventListener implements EventListener<VolumeSnapshotEvent> {

        /**
         * Same shape as the volume case. The snapshot id is unified with the event's cloud, and
         * the project and owner ids with the IaaSGateway cloud id. Only the snapshot id is
         * restored after forwarding.
         */
        @Override
        public void notify(VolumeSnapshotEvent event) {
            VolumeSnapshot snapshot = event.getEventSource();
            String resourceId = snapshot.getCloudId();
            snapshot.setCloudId(UnifiedId.build(event.getCloudId(), resourceId));
            
            String cloudId = getIaasGatewayCloudId();
            if(snapshot.getProject() != null) {
                Project prj = snapshot.getProject();
                prj.setCloudId(UnifiedId.build(cloudId, prj.getCloudId()));
                snapshot.setProject(prj);
            }
            if(snapshot.getOwner() != null) {
                User usr = snapshot.getOwner();
                usr.setCloudId(UnifiedId.build(cloudId, usr.getCloudId()));
                snapshot.setOwner(usr);
            }
            for (EventListener<VolumeSnapshotEvent> listener: snapshotListeners.values()) {
                listener.notify(event);
            }
            
            snapshot.setCloudId(resourceId);
        }
        
        @Override
        public Class<VolumeSnapshotEvent> getEventClass() {
            return VolumeSnapshotEvent.class;
        }
    };
    
	/**
	 * ID to cloud map.
	 */
	private final Map<String, Cloud> clouds = new ConcurrentHashMap<>();
	
	/**
	 * Cloud to cloud group map.
	 */
	private final Map<Cloud, String> cloudGroupMappings = new ConcurrentHashMap<>();
    
    /**
     * Java runs field initializers in declaration order, so clouds is already set when this runs.
     * Moving this declaration above clouds would construct the service with null.
     */
    private final MultiCloudNetworkService networkService = new MultiCloudNetworkService(clouds);
    
    /**
     * Receives this instance during field initialization, while targetService, declared below, is
     * still null. Anything this service needs from the MultiCloud must therefore be fetched after
     * construction, not in its own constructor.
     */
    private final MultiCloudAccessService accessService = new MultiCloudAccessService(this);
    
    private final MultiCloudTargetService targetService = new MultiCloudTargetService(this);
    
    
    /**
     * Both constants are compared with getCloudInfo().getCloudType() of each cloud. A cloud of
     * type OpenStack has its volume and snapshot project and owner ids unified with the
     * IaaSGateway cloud's id, when such a cloud exists. IAASGATWAY identifies that gateway cloud.
     */
    private static final String OPENSTACK = "OpenStack";
    private static final String IAASGATWAY = "IaaSGateway";
    
    /**
	 * Adds a cloud to this multi-cloud.
	 * 
	 * @param cloud Cloud to add
	 */
	public void addCloud(Cloud cloud) {
		// A cloud whose id is already present replaces the earlier one. A null cloud or a null id
		// throws NullPointerException, since ConcurrentHashMap accepts no null keys or values.
		clouds.put(cloud.getId(), cloud);
	}
	
	public void addCloudGroupMapping(String cloudGroupId, Cloud cloud) {
		// Keyed by the Cloud object, so a second mapping for the same cloud replaces its group id.
		// A null group id throws NullPointerException from ConcurrentHashMap.
		cloudGroupMappings.put(cloud, cloudGroupId);
	}
	
	/**
	 * Removes a cloud from this MultiCloud. Null is safe, nothing happens if not there to
	 * be removed.
	 * 
	 * @param cloud Cloud to remove
	 */
	public void removeCloud(Cloud cloud) {
		// containsValue first checks that this cloud object (by equals) is among the held values,
		// which costs a scan of the map. Only then is the entry under its id removed. Because
		// addCloud keys each cloud by its own id, this removes exactly that cloud.
		if (cloud != null && clouds.containsValue(cloud)) {
			clouds.remove(cloud.getId());
		}
	}
    
    /**
     * Gets the cloud id to cloud map.
     */
    Map<String, Cloud> getClouds() {
        // Returns a read-only view: callers see later adds and removes, but cannot change the map
        // through it.
        return Collections.unmodifiableMap(clouds);
    }
    
    /**
     * Gets the cloud with the id provided. Null if not
     * found.
     */
    public Cloud getCloud(String id) {
        // Takes a plain cloud id, not a unified one. An unknown id gives null here rather than the
        // CloudException thrown by getCloudByUID.
        return clouds.get(id);
    }
	
	/**
	 * Gets a list of all the images associated with all the clouds.
	 */
	public List<Image> getImages() {
		// A cloud that fails with any CloudException is logged as severe and skipped, so the
		// result may be partial. The returned list itself is never null. Each image is rewritten
		// in place: its id and its project id get the cloud's id, cloud info is attached, and
		// isMaster is set to true.
		List<Image> allImages = new ArrayList<Image>();

		for (Cloud cloud: clouds.values()) {
			
			List<Image> images = new ArrayList<Image>();
			
			try{
				images = cloud.getImages();
			}catch (CouldNotConnectToCloudException e){
				Log.getInstance().severe(Messages.getInstance().getString("log.cloud.not.connect.to.cloud.exception", new Object[]{cloud.getId(), e.getMessage()})); //$NON-NLS-1$
				continue;
	        } catch (BadCloudRequestException e) {
	        	Log.getInstance().severe(Messages.getInstance().getString("log.bad.cloud.request.excetpion", new Object[]{cloud.getId(), e.getMessage()})); //$NON-NLS-1$
	        	continue;
	        } catch (CloudException e) {
	        	Log.getInstance().severe(Messages.getInstance().getString("log.invoke.cloud.exception", new Object[]{cloud.getId(), e.getMessage()})); //$NON-NLS-1$
	        	continue;
	        }
           
			for (Image image: images) {
				
				// For a cloud with id c1 and an image id i-3, the image id becomes
				// UnifiedId.build("c1", "i-3"). That is the form UnifiedId's constructor splits on
				// UIDUtil's separator when the image is later looked up.
				image.setCloudId(UnifiedId.build(cloud.getId(), image.getCloudId()));
				image.setCloudInfo(cloud.getCloudInfo());
				image.setIsMaster(Boolean.TRUE);
				Project project = image.getProject();
                if (project !=null) {
                	// The project id is unified whenever a project is present, even if its id is
                	// null. getDeployments checks for a null project id first.
                	project.setCloudId(UnifiedId.build(cloud.getId(), project.getCloudId()));
                }
				allImages.add(image);
			}
		}
		return allImages;
	}
	
	/**
	 * Gets the image that corresponds to these Image ids.
	 */
	public Image getImage(String imageId) {
		// A malformed id or an unknown cloud throws CloudException before the back end is reached.
		// A null image from the back end is returned as null, with nothing rewritten.
		UnifiedId uid = new UnifiedId(imageId);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.image");
		Image image = cloud.getImage(uid.getResourceId());
		if (image != null) {
    		image.setCloudId(UnifiedId.build(cloud.getId(), image.getCloudId()));
    		image.setCloudInfo(cloud.getCloudInfo());
    		image.setIsMaster(Boolean.TRUE);
    		Project project = image.getProject();
            if (project !=null) {
            	project.setCloudId(UnifiedId.build(cloud.getId(), project.getCloudId()));
            }
		}
		return image;
	}
	
	
	/**
	 * Gets the virtualization properties for the specified Image id and Target id.
	 */
	public DeploymentDefinition getVirtualizationProperties(String imageId, String targetId) {
	    return getVirtualizationProperties(imageId, targetId, Locale.getDefault());
	}
	
	/**
	 * Gets the virtualization properties for the specified Image id and Target id.
	 */
    public DeploymentDefinition getVirtualizationProperties(String imageId, String targetId, Locale locale) {
		// Only the image id chooses the cloud. The target contributes just its resource part, so a
		// target whose cloud part names another cloud is still sent to the image's cloud. The
		// target id must still parse, or CloudException is thrown.
		UnifiedId imageUID = new UnifiedId(imageId);
		UnifiedId targetUID = new UnifiedId(targetId);
		
		Cloud cloud = getCloudByUID(imageUID, "cloud.not.available.get.virtualization.properties");
		DeploymentDefinition deploymentDefinition = cloud.getVirtualizationProperties(imageUID.getResourceId(), targetUID.getResourceId(), locale);
		if (deploymentDefinition == null) {
			return null;
		}
		// The definition returned by the back end is modified in place: its image and target ids
		// are prefixed with the image's cloud id.
		return unifyIDs(imageUID.getCloudId(), deploymentDefinition);
	}
    
    /**
     * Gets the virtualization properties for the specified virtual server id.
     */
    public DeploymentDefinition getVirtualizationProperties(String vsId) {
        return getVirtualizationProperties(vsId, Locale.getDefault());
    }
	
    /**
     * Gets the virtualization properties for the specified virtual server id.
     */
    public DeploymentDefinition getVirtualizationProperties(String vsId, Locale locale) {
        // Here the virtual server id both selects the cloud and supplies the resource id. The
        // result is unified the same way as in the image-and-target variants.
        UnifiedId uid = new UnifiedId(vsId);
        Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.virtualization.properties");

        DeploymentDefinition deploymentDefinition = cloud.getVirtualizationProperties(uid.getResourceId(), locale);
        if (deploymentDefinition == null) {
            return null;
        }
        return unifyIDs(uid.getCloudId(), deploymentDefinition);
    }
	
	/**
	 * Gets the virtualization properties for the specified Image id and Target id.
	 */
	public DeploymentDefinition getVirtualizationProperties(String imageId, String targetId, Properties parameterProps) {
		// Same routing as the locale variant; parameterProps is passed to the back end untouched.
		UnifiedId imageUID = new UnifiedId(imageId);
		UnifiedId targetUID = new UnifiedId(targetId);
		
		Cloud cloud = getCloudByUID(imageUID, "cloud.not.available.get.virtualization.properties");
		DeploymentDefinition deploymentDefinition = cloud.getVirtualizationProperties(imageUID.getResourceId(), targetUID.getResourceId(), parameterProps);
		if (deploymentDefinition == null) {
			return null;
		}
		return unifyIDs(imageUID.getCloudId(), deploymentDefinition);
	}
	
	/**
	 * Adds unified cloud IDs to the DeploymentDefinition's image id and target id.
	 * @param cloudId
	 * @param deploymentDefinition
	 * @return a DeploymentDefinition with unified cloud IDs.
	 */
    private DeploymentDefinition unifyIDs(String cloudId, DeploymentDefinition deploymentDefinition) {
		// A null image or target is skipped. The image keeps its id in getCloudId, while the
		// target keeps it in getId, so each is read and written through its own accessor.
		Image image = (deploymentDefinition.getImage());
		if (image != null) {
			image.setCloudId(UnifiedId.build(cloudId, image.getCloudId()));
		}
		DeploymentTarget target = (deploymentDefinition.getTarget());
		if (target != null) {
			target.setId(UnifiedId.build(cloudId, target.getId()));
		}
		return deploymentDefinition;
	}
	
	/**
	 * Removes unified cloud IDs from the DeploymentDefinition's image id and target id.
	 * @param deploymentDefinition
	 * @return the DeploymentDefinition with plain resource IDs.
	 */
    private DeploymentDefinition deunifyIDs(DeploymentDefinition deploymentDefinition) {
		// Unlike unifyIDs, there are no null checks. Both image and target must be present and
		// carry ids that split into two parts, or the call fails with NullPointerException or
		// CloudException. The cloud part is discarded, so a caller that needs it must parse it
		// before calling.
		Image image = (deploymentDefinition.getImage());
		UnifiedId imageUID = new UnifiedId(image.getCloudId());
		image.setCloudId(imageUID.getResourceId());
		
		DeploymentTarget target = (deploymentDefinition.getTarget());
		UnifiedId targetUID = new UnifiedId(target.getId());
		target.setId(targetUID.getResourceId());
		
		return deploymentDefinition;
	}
	
	/**
	 * Deploys an image. Takes the unified Image id, does the lookup and passes through.
	 */
	public String deployImage(Deployment deployment) {
		// The cloud is resolved from the image id before deunifyIDs strips that id. In the reverse
		// order only the resource id would remain, and it has no cloud part to look up.
		UnifiedId imageUID = new UnifiedId(deployment.getDeploymentDefinition().getImage().getCloudId());
		Cloud cloud = getCloudByUID(imageUID, "cloud.not.available.deploy.image"); 
		
		// The caller's definition is changed in place and not restored. After this call its image
		// and target hold plain resource ids.
		deunifyIDs(deployment.getDeploymentDefinition());
		
		String deploymentId = cloud.deployImage(deployment);
		
		if (deploymentId == null) {
			return null;
		}
		// Example: image cloud c1 and back-end deployment id d-9 give UnifiedId.build("c1",
		// "d-9"). A null id from the back end is returned as null rather than built.
		return  UnifiedId.build(imageUID.getCloudId(), deploymentId);
	}
	
	/**
	 * Gets an unified list of deployments associated with all clouds.
	 */
	public List<Deployment> getDeployments() {
		// Uses the same per-cloud error policy as getImages. Only the deployment id and its
		// project id are unified here, and the project only when its id is non-null. Virtual
		// servers keep their back-end ids, unlike in getDeployment.
		List<Deployment> allDeployments = new ArrayList<Deployment>();
		for (Cloud cloud: clouds.values()) {
			
			List<Deployment> deployments = new ArrayList<Deployment>();
			try{
				deployments = cloud.getDeployments();
			}catch (CouldNotConnectToCloudException e){
				Log.getInstance().severe(Messages.getInstance().getString("log.cloud.not.connect.to.cloud.exception", new Object[]{cloud.getId(), e.getMessage()})); //$NON-NLS-1$
				continue;
	        } catch (BadCloudRequestException e) {
	        	Log.getInstance().severe(Messages.getInstance().getString("log.bad.cloud.request.excetpion", new Object[]{cloud.getId(), e.getMessage()})); //$NON-NLS-1$
	        	continue;
	        } catch (CloudException e) {
	        	Log.getInstance().severe(Messages.getInstance().getString("log.invoke.cloud.exception", new Object[]{cloud.getId(), e.getMessage()})); //$NON-NLS-1$
	        	continue;
	        }
			for (Deployment deployment: deployments) {
				
				deployment.setCloudId(UnifiedId.build(cloud.getId(), deployment.getCloudId()));
				deployment.setCloudInfo(cloud.getCloudInfo());
				Project project = deployment.getProject();
                if(project != null && project.getCloudId() != null){
                	project.setCloudId(UnifiedId.build(cloud.getId(), project.getCloudId()));
                }
				allDeployments.add(deployment);
			}
		}
		return allDeployments;
	}
	
	/**
	 * Gets the deployment that corresponds to the id provided.
	 * The Deployment will also contain a list of its VirtualServers and their disks.
	 */
	public Deployment getDeployment(String id) {
		// Cloud info is attached first. unifyIDs then rewrites the deployment, its project, every
		// virtual server, and each server's backups, storages and snapshots.
		UnifiedId uid = new UnifiedId(id);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.deployment");
		Deployment deployment = cloud.getDeployment(uid.getResourceId());
		if (deployment == null) {
			return null;
		}
		deployment.setCloudInfo(cloud.getCloudInfo());
		return unifyIDs(uid.getCloudId(), deployment);
	}
	
	/**
     * Returns a simple deployment for the specified deployment id for the specified cloud
     * 
     * @param id - deployment id
     */
    public Deployment getSimpleDeployment(String id) {
    	// Receives the same cloud info and id rewriting as getDeployment, so any virtual servers
    	// the simple form carries are unified too.
    	UnifiedId uid = new UnifiedId(id);
        Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.deployment");
        Deployment deployment = cloud.getSimpleDeployment(uid.getResourceId());
        if (deployment == null) {
            return null;
        }
        deployment.setCloudInfo(cloud.getCloudInfo());
        return unifyIDs(uid.getCloudId(), deployment);
    }
	
	/**
	 * Changes a Deployment VS ids to be multi-cloudified.
	 */
    private Deployment unifyIDs(String cloudId, Deployment deployment) {
		// getVirtualServers, getBackups, getStorages and getSnapshots are iterated directly, so
		// none of them may return null. Only null entries in the snapshot list are skipped. The
		// project is touched only when both the project and its id are present.
		deployment.setCloudId( UnifiedId.build(cloudId, deployment.getCloudId()));
		Project project = deployment.getProject();
        if(project != null && project.getCloudId() != null){
        	project.setCloudId(UnifiedId.build(cloudId, project.getCloudId()));
        }
		for (VirtualServer vs: deployment.getVirtualServers()) {
			vs.setCloudId(UnifiedId.build(cloudId, vs.getCloudId()));
			for (Backup backup: vs.getBackups()) {
			    backup.setCloudId(UnifiedId.build(cloudId, backup.getCloudId()));
			}
			for (Storage storage: vs.getStorages()) {
                storage.setCloudId(UnifiedId.build(cloudId, storage.getCloudId()));
            }
			for (Snapshot snapshot: vs.getSnapshots()) {
				if (snapshot != null) {
					snapshot.setCloudId(UnifiedId.build(cloudId, snapshot.getCloudId()));
				}
			}
		}
		
		return deployment;
	}
    
    /**
     * Strips the multi-cloud ids of a Deployment back to plain resource ids.
     */
     private Deployment deunifyIDs(Deployment deployment) {
         // Mirror of unifyIDs. Every id it touches must already be unified, because each is parsed
         // with UnifiedId, and a value that does not split into two parts throws CloudException.
         // Calling it twice on the same deployment would therefore parse plain ids, which fails
         // unless they happen to contain the separator.
         UnifiedId uid = new UnifiedId(deployment.getCloudId());
         deployment.setCloudId(uid.getResourceId());
         Project project = deployment.getProject();
         if(project != null && project.getCloudId() != null){
        	 UnifiedId pUid = new UnifiedId(project.getCloudId());
        	 project.setCloudId(pUid.getResourceId());
         }
         for (com.ibm.cfs.core.resources.VirtualServer vs: deployment.getVirtualServers()) {
             UnifiedId vsUid = new UnifiedId(vs.getCloudId());
             vs.setCloudId(vsUid.getResourceId());
             for (Backup backup : vs.getBackups()) {
                 UnifiedId backupUid = new UnifiedId(backup.getCloudId());
                 backup.setCloudId(backupUid.getResourceId());
             }
             for (Storage storage : vs.getStorages()) {
                 UnifiedId storageUid = new UnifiedId(storage.getCloudId());
                 storage.setCloudId(storageUid.getResourceId());
             }
             for (Snapshot snapshot: vs.getSnapshots()) {
				if (snapshot != null) {
					UnifiedId snapshotUid = new UnifiedId(snapshot.getCloudId());
					snapshot.setCloudId(snapshotUid.getResourceId());
				}
			}
         }
         
         return deployment;
     }
     
    /**
     * Cloud ping method. Pings the first cloud found, null if there is none.
     */
    public PingResults ping() {
        
        // Pings only the first cloud the iterator yields. ConcurrentHashMap has no fixed iteration
        // order, so with several clouds it is not defined which one answers. Returns null when no
        // cloud is held.
        Iterator iterator = clouds.values().iterator();
        if (iterator.hasNext()) {
	        Cloud cloud = (Cloud)iterator.next();
	        return cloud.ping();
        }
        
        return null;
    }
	
	/**
	 * Gets the VirtualServer that corresponds to the given id.
	 */
	public VirtualServer getVirtualServer(String id) {
		// Unlike getDeployment, the returned server is passed back with the back end's own ids,
		// not unified ones.
		UnifiedId uid = new UnifiedId(id);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.virtual.server");
		return cloud.getVirtualServer(uid.getResourceId());
	}
	
	/**
	 * Powers Off the VirtualServer with the given vsid.
	 */
	public void powerOffVirtualServer(String vsId) {
		// This is the pattern of most single-resource calls here: parse the unified id, resolve
		// the cloud with a message key naming the operation, and pass only the resource id on. A
		// malformed id or an unknown cloud ends in CloudException before the back end is reached.
		UnifiedId uid = new UnifiedId(vsId);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.power.off.virtual.server");
		cloud.powerOffVirtualServer(uid.getResourceId());
	}
	
	/**
	 * Turns on the virtual server.
	 */
	public void powerOnVirtualServer(String vsId) {
		UnifiedId uid = new UnifiedId(vsId);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.power.on.virtual.server");
		cloud.powerOnVirtualServer(uid.getResourceId());
	}
	
	/**
	 * Updates a VirtualServer, where definition embodies the entire VS including ID.
	 */
	public void updateVirtualServer(VirtualServer updatedVS) {
		// The server's id is swapped to the plain resource id just for the back-end call and then
		// rebuilt from the parsed parts. If the back end throws, the restore is not reached and
		// the object keeps the plain id.
		UnifiedId uid = new UnifiedId(updatedVS.getCloudId());
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.update.virtual.server");
		updatedVS.setCloudId(uid.getResourceId());
		cloud.updateVirtualServer(updatedVS);
		updatedVS.setCloudId( uid.toString());
	}
	
	/**
	 * Turns on a deployment.
	 */
	public void startDeployment(String deploymentId) {
		UnifiedId uid = new UnifiedId(deploymentId);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.start.deployment");
		cloud.startDeployment(uid.getResourceId());
	}
	
	/**
	 * Turns off a deployment
	 */
	public void stopDeployment(String deploymentId) {
		UnifiedId uid = new UnifiedId(deploymentId);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.stop.deployment");
		cloud.stopDeployment(uid.getResourceId());
	}
	
	/**
	 * Undeploys the deployment provided.
	 */
	public String undeploy(String deploymentId) {
		// The back end's return value is passed back as is, not wrapped in a unified id.
		UnifiedId uid = new UnifiedId(deploymentId);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.undeploy");
		return cloud.undeploy(uid.getResourceId());
	}
	
	/**
	 * Captures a snapshot of the deployment provided.
	 * Returns the unique ID of newly added image.
	 */
	public String captureSnapshot(Deployment deployment, String snapshotName, String snapshotDescription) throws CloudException
	{
		// Passes no repository and no definition, and uses the JVM default locale.
		return captureSnapshot(deployment, null, null, snapshotName, snapshotDescription, Locale.getDefault());
	}
	
	/**
     * Recapture a new snapshot for the deployment provided.
     * Returns the unique ID of newly added image.
     * 
     */
    public String captureSnapshot(Deployment deployment, String repositoryId, DeploymentDefinition definition, String snapshotName, String snapshotDescription, Locale locale) throws CloudException
    {
        // The cloud is taken from the deployment id before deunifyIDs strips the whole deployment
        // in place. The deployment is not re-unified afterwards, so the caller's object holds
        // plain ids from here on. A non-null snapshot id is returned unified with the deployment's
        // cloud.
        UnifiedId uid = new UnifiedId(deployment.getCloudId());
        Cloud cloud = getCloudByUID(uid, "cloud.not.available.capture.snapshot");
        
		deunifyIDs(deployment);
        String snapshotId = cloud.captureSnapshot(deployment, repositoryId, definition, snapshotName, snapshotDescription, locale);
        
        if (snapshotId == null) {
            return null;
        }
		return  UnifiedId.build(uid.getCloudId(), snapshotId);
    }
	
	/**
	 * Gets the deployment timestamps for the deployment ID provided.
	 */
	public DeploymentTimestamps getDeploymentTimestamps(String deploymentId) {
		UnifiedId uid = new UnifiedId(deploymentId);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.deployment.timestamps");
		return cloud.getDeploymentTimestamps(uid.getResourceId());
	}
	
	/**
	 * MultiCloud implementation of isActive.
	 */
	public boolean isActive() {
		// True once at least one cloud is held; no cloud is asked whether it is active.
		return !clouds.isEmpty();
	}
	
	/**
	 * MultiCloud specific implementation of getCloudInfo.
	 */
	public CloudGroup getCloudInfo() {
		// Reports a synthetic group built from the fixed id multi-1, the simple class name
		// MultiCloud and the product version. No member cloud's info goes into it.
		return new CloudGroup(getId(), MultiCloud.class.getSimpleName(), ProductInfo.getInstance().getVersion());
	}

	/**
	 * MultiCloud specific implementation of getCloudId.
	 */
	public String getId() {
		return "multi-1";
	}

	/**
	 * Returns the combined stats of all clouds on this MultiCloud
	 */
	public CloudStats getCloudStats(Locale locale) {
		// Each cloud's stats object is fetched once, now, and stored under that cloud's id. The
		// metric lists are gathered only when total, free or usage is later called on the result.
		// Exceptions from a cloud's getCloudStats are not caught here.
		CloudsStats css = new CloudsStats();
		for (Cloud cloud : clouds.values()) {
			CloudStats cs = cloud.getCloudStats(locale);
			css.addCloudStatus(cloud.getId(), cs);
		}
		return css;
	}
	
	/**
	 * Convenience mechanism for linking a Cloud stats with a particular cloud group
	 * and then combining with others.
	 *
	 */
	public class CloudsStats implements CloudStats {
		/**
		 * Maps cloud id to that cloud's stats. Being a HashMap, a second entry for the same id
		 * replaces the first, and iteration order, which is the order metrics are concatenated in,
		 * is unspecified.
		 */
		private Map<String, CloudStats> stats = new HashMap<String, CloudStats>();
		
		/**
		 * Adds a stat for a cloud. It will be compounded with others.
		 */
		public void addCloudStatus(String cloudGroupId, CloudStats cs) {
			// getCloudStats passes each cloud's id as the key, and usage(String) looks entries up
			// by the cloud part of a virtual server id, so keys must stay cloud ids.
			stats.put(cloudGroupId, cs);
		}

		/**
		 * Collects the total metrics of all clouds into the result.
		 */
		public List<MetricValue> total() {
			// Concatenates rather than sums: two clouds with three metrics each give a list of
			// six. An exception from any cloud's total ends the whole call.
			List<MetricValue> list = new ArrayList<MetricValue>();
			for (CloudStats cs : stats.values()) {
				list.addAll(cs.total());
			}
			return list;
		}

		/**
		 * Collects the free metrics of all clouds into the result.
		 */
		public List<MetricValue> free() {
			// Same concatenation as total, with no handling of a failing cloud.
			List<MetricValue> list = new ArrayList<MetricValue>();
			for (CloudStats cs : stats.values()) {
				list.addAll(cs.free());
			}
			return list;
		}

		/**
		 * Collects the usage metrics of all clouds into the result, skipping clouds that fail.
		 */
		public List<MetricValue> usage() {
			// An exception from one cloud is swallowed and that cloud simply adds nothing, unlike
			// in total and free.
			List<MetricValue> list = new ArrayList<MetricValue>();
			for (CloudStats cs : stats.values()) {
				try {
					list.addAll(cs.usage());
				} catch (Exception e) {
					// continue
				}
			}
			return list;
		}

		@Override
		public List<MetricValue> usage(String vsId) {
			if (!vsId.startsWith("cloud://")) {
				throw new IllegalArgumentException("the vsId should always containd the cloudId info");
			}
			
			// The cloud part chooses which stored stats to ask, but that cloud's stats receive the
			// full unified vsId, not its resource part. An id whose cloud has no stored stats
			// yields an empty list.
			String cloudId = UIDUtil.getCloudIdFromUid(vsId);
			CloudStats cloudStats = stats.get(cloudId);
			return cloudStats == null ? new ArrayList<MetricValue>() : cloudStats.usage(vsId);
		}
	}
	
	/**
	 * Returns a list of available storages for this vsId and hypervisorType.
	 */
	public List<Storage> getAvailableStorages(String vsId, String hypervisorType) {
		// hypervisorType is passed on untouched. The back end must return a non-null list, which
		// is then rewritten in place and returned.
		UnifiedId uid = new UnifiedId(vsId);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.available.storages");
		
		List<Storage> storageList = cloud.getAvailableStorages(uid.getResourceId(), hypervisorType);
		
		// Adjust the storage id to be the given vs cloud id
		for(Storage storage : storageList){
			String resourceId = storage.getCloudId();
            storage.setCloudId(UnifiedId.build(cloud.getId(), resourceId));
		};
		
		return storageList;
	}
	
	/**
	 * Attaches a storage to the virtual server.
	 */
	public String attachStorage(String vsId, Storage storageToAttach) {
		// The storage id is optional. When set, it must be unified and is stripped to its resource
		// part; its cloud part is ignored, since the virtual server's id decides the cloud. After
		// the call, the storage's id is replaced by the unified form of whatever id the back end
		// returned, not the id it came in with.
		UnifiedId vsUid = new UnifiedId(vsId);
        if (storageToAttach.getCloudId() != null) {
            UnifiedId storageUid = new UnifiedId(storageToAttach.getCloudId());
            storageToAttach.setCloudId(storageUid.getResourceId());
        }
		Cloud cloud = getCloudByUID(vsUid, "cloud.not.available.attach.storages");
		
		String resourceId = cloud.attachStorage(vsUid.getResourceId(), storageToAttach);
		String cloudId = UnifiedId.build(cloud.getId(), resourceId);
		
		// Adjust the attached storage id to contain the new cloud info
		storageToAttach.setCloudId(cloudId);
		
		return cloudId;
	}
	
	/**
	 * Detaches the storage from a virtual server.
	 */
	public void detachStorage(String vsId, String storageId, boolean detachOnly) {
		// Both ids must parse. Only the virtual server's cloud part is used; the storage id's
		// cloud part is dropped.
		UnifiedId vsUid = new UnifiedId(vsId);
        UnifiedId storageUid = new UnifiedId(storageId);
		
		Cloud cloud = getCloudByUID(vsUid, "cloud.not.available.dettach.storages");
		
		cloud.detachStorage(vsUid.getResourceId(), storageUid.getResourceId(), detachOnly);
	}

	/**
	 * Basic unified id utility class.
	 */
	public static class UnifiedId{
		
		/**
		 * Both fields are set once in the constructor and have no setters, so a UnifiedId does not
		 * change after creation.
		 */
		private String cloudId;
		private String resourceId;
		
		/**
		 * String.split treats the separator as a regular expression and drops trailing empty
		 * segments. Only the last two segments are kept, so any leading ones are ignored. Input
		 * with no separator yields one segment, making splitId.length - 2 equal to -1; the catch
		 * turns that into CloudException, the same exception thrown for null.
		 */
		public UnifiedId(String unifiedId) {
			if (unifiedId != null) {
				String[] splitId = unifiedId.split(UIDUtil.getUidSeparator());
				try{
				    cloudId = splitId[splitId.length -2];
				    resourceId = splitId[splitId.length -1];
				}catch(ArrayIndexOutOfBoundsException e){
					throw new CloudException(Messages.getInstance(), "cloud.exception.incorrect.cloud.id", unifiedId);
				}
			}else{
				throw new CloudException(Messages.getInstance(), "cloud.exception.incorrect.cloud.id", unifiedId);
			}
		}
		
		/**
		 * Gets the @cloudId component of this UnifiedId.
		 */
		public String getCloudId(){
			return cloudId;
		}
		
		/**
		 * Gets the @resourceId component of this UnifiedId.
		 */
		public String getResourceId(){
			return resourceId;
		}
		
		/**
		 * Rebuilds the string from the two kept parts, so input that had extra leading segments
		 * comes back shorter than it was parsed.
		 */
		public String toString(){
			return build(cloudId, resourceId);
		}
		
		/**
		 * Creates the multi-cloud formatted UID.
		 */
		public static String build(String cloudId, String resourceId) {
		    // Every unified id produced in this class goes through here, so the format is decided
		    // by UIDUtil.createUid alone.
		    return UIDUtil.createUid(cloudId, resourceId);
		}
		
	}

	/**
	 * Gets the cloud specified by this ID provided and throws an exception if
	 * no cloud can be obtained. Basically terse code rolled into one method.
	 * 
	 * @param uid Cloud UID parsed from the cloud resource UID (like an Image or a VirtualServer)
	 * @param errorMessageKey Messages class supported key to be used for error message.
	 * 
	 * @return Cloud. Never null, a non-null Cloud is guaranteed here.
	 */
	Cloud getCloudByUID(UnifiedId uid, String errorMessageKey)
	{
		// Only the cloud part is looked up; the resource part is not checked here. The error
		// message receives both the cloud id and the UnifiedId.
		String cloudId = uid.getCloudId();
		Cloud cloud = clouds.get(cloudId);
		if (cloud == null) {
			throw new CloudException(Messages.getInstance(), errorMessageKey, cloudId, uid);
		}
		return cloud;
	}

	/**
	 * Get TargetSelectionStrategyFactory for this cloud.
	 */
	public TargetSelectionStrategyFactory getTargetSelectionStrategyFactory(String cloudId) {
		// Expects a plain cloud id, not a unified one, and hands the same id to that cloud. An
		// unknown id gives null rather than CloudException.
		Cloud cloud = getCloud(cloudId);
		if (cloud == null) {
			return null;
		}
		return cloud.getTargetSelectionStrategyFactory(cloudId);
	}
	
	/**
	 * Back up a VS.
	 * @param vsId
	 * @param name
	 * @param description
	 * @param deployment
	 */
	public String backupVirtualServer(String vsId, String name, String description, Deployment deployment) {
		// When a deployment is given, it is stripped for the back-end call and then re-unified
		// with the virtual server's cloud id, so the caller gets it back in unified form. If the
		// back end throws in between, it stays stripped. A null deployment is passed through as
		// null.
		UnifiedId vsUid = new UnifiedId(vsId);
		
		Cloud cloud = getCloudByUID(vsUid, "cloud.not.available.save.image");
		
		String cloudID = null;
		if( deployment != null ){
			cloudID = vsUid.getCloudId();
			deunifyIDs(deployment);
		}

		String resourceId = cloud.backupVirtualServer(vsUid.getResourceId(), name, description, deployment);
		
		if( deployment != null ){
			unifyIDs(cloudID, deployment);
		}
		
		// cloud.getId() is the id the cloud was registered under, which is the virtual server's
		// cloud part that found it.
		return UnifiedId.build(cloud.getId(),resourceId);
	}

	/**
	 * Restore the backup.
	 * The backup is one of the "backup" of the selected virtual server
	 * @param vsId
	 * @param backupId
	 * @param deployment
	 * @return vsid
	 */
	public String restoreBackup(String vsId, String backupId, Deployment deployment) {
		// The deployment must not be null. Only its definition's image and target are stripped,
		// and they are not restored afterwards. The deployment's own ids and its virtual servers
		// are passed as they are, and the backup id's cloud part is ignored.
		UnifiedId vsUid = new UnifiedId(vsId);
		
		UnifiedId backupUid = new UnifiedId(backupId);
		

		Cloud cloud = getCloudByUID(vsUid, "cloud.not.available.restore.image");

		DeploymentDefinition deploymentDefinition = deployment.getDeploymentDefinition();
		if( deploymentDefinition != null )
		{
			deunifyIDs(deploymentDefinition);
		}
		
		String resourceId = cloud.restoreBackup(vsUid.getResourceId(), backupUid.getResourceId(), deployment);
		
		
		return UnifiedId.build(cloud.getId(), resourceId);
		
	}

	public void deleteBackup(String backupId) {
		// Here the backup id itself names the cloud, whereas in restoreBackup the virtual server's
		// id does.
		UnifiedId backupUid = new UnifiedId(backupId);
		Cloud cloud = getCloudByUID(backupUid, "cloud.not.available.delete.saved.image");
		cloud.deleteBackup(backupUid.getResourceId());
	}
	
	/**
     * Take a snapshot on vs.
     * Returns the unique ID of newly added image.
     */
	public String takeVirtualServerSnapshot(String vsid, String snapshotName, String snapshotDescription, Map<String, String> properties) {
		// properties is passed through untouched. The new snapshot id is returned unified with the
		// server's cloud.
		UnifiedId vsUid = new UnifiedId(vsid);
		Cloud cloud = getCloudByUID(vsUid, "cloud.not.available.take.snapshot");
		String resourceId = cloud.takeVirtualServerSnapshot(vsUid.getResourceId(), snapshotName, snapshotDescription, properties);
		return  UnifiedId.build(cloud.getId(), resourceId);
	}

    /**
     * Delete the snapshot.
     */
	public void deleteVirtualServerSnapshot(String vsid, String snapshotId) {
		// Only the server's cloud part selects the cloud; the snapshot id's cloud part is
		// discarded. revertToVirtualServerSnapshot handles its ids the same way.
		UnifiedId vsUid = new UnifiedId(vsid);
		UnifiedId snapshotUid = new UnifiedId(snapshotId);
		Cloud cloud = getCloudByUID(vsUid, "cloud.not.available.delete.snapshot");
		cloud.deleteVirtualServerSnapshot(vsUid.getResourceId(), snapshotUid.getResourceId());
	}

    /**
     * Revert the snapshot.
     */
	public void revertToVirtualServerSnapshot(String vsid, String snapshotId) {
		UnifiedId vsUid = new UnifiedId(vsid);
		UnifiedId snapshotUid = new UnifiedId(snapshotId);
		Cloud cloud = getCloudByUID(vsUid, "cloud.not.available.revert.to.snapshot");
		cloud.revertToVirtualServerSnapshot(vsUid.getResourceId(), snapshotUid.getResourceId());
	}
	
	/**
	 * These maps are static, so every MultiCloud in the JVM shares them. They are keyed by the
	 * listener's class name, so only one listener per class is kept.
	 */
	private static Map<String, EventListener<ImageEvent>> imageListeners = new HashMap<String, EventListener<ImageEvent>>();
	private static Map<String, EventListener<DeploymentEvent>> deploymentListeners = new HashMap<String, EventListener<DeploymentEvent>>();
    private static Map<String, EventListener<VolumeEvent>> volumeListeners = new HashMap<String, EventListener<VolumeEvent>>();
    private static Map<String, EventListener<VolumeSnapshotEvent>> snapshotListeners = new HashMap<String, EventListener<VolumeSnapshotEvent>>();
	/**
	 * Register listener to listen to the DeploymentEvent after Internal Cloud is created.
	 */
	@Override
	public void registerDeploymentEventListener(EventListener<DeploymentEvent> listener) {
		// A listener whose class is already registered is ignored, and the first one stays. Either
		// way, every cloud held right now is given a fresh DeploymentEventListener wrapper. Clouds
		// added later get none until this method is called again.
		String className = listener.getClass().getName();
		
		if (!deploymentListeners.containsKey(className)) {
			deploymentListeners.put(className, listener);
		}
		
		Collection<Cloud> cloudCollection = clouds.values();
		for(Cloud cloud : cloudCollection) {
			cloud.registerDeploymentEventListener(new DeploymentEventListener());
		}
	}
	
	/**
	 * Register listener to listen to the ImageEvent after Internal Cloud is created.
	 */	
	@Override
	public void registerImageEventListener(EventListener<ImageEvent> listener) {
		// Same rules as the deployment registration, for image events, with an ImageEventListener
		// wrapper per held cloud.
		String className = listener.getClass().getName();
		
		if (!imageListeners.containsKey(className)) {
			imageListeners.put(className, listener);	
		}
		
		Collection<Cloud> cloudCollection = clouds.values();
		for(Cloud cloud : cloudCollection) {
			cloud.registerImageEventListener(new ImageEventListener());
		}	
	}
	
    /**
     * Register listener to listen to the VolumeEvent after Internal Cloud is created.
     */ 
    @Override
    public void registerVolumeEventListener(EventListener<VolumeEvent> listener) {
        // Same rules as the deployment registration, for volume events.
        String className = listener.getClass().getName();
        
        if (!volumeListeners.containsKey(className)) {
            volumeListeners.put(className, listener);
        }
        
        Collection<Cloud> cloudCollection = clouds.values();
        for(Cloud cloud : cloudCollection) {
            cloud.registerVolumeEventListener(new VolumeEventListener());
        }
    }
    
    /**
     * Register listener to listen to the VolumeSnapshotEvent after Internal Cloud is created.
     */ 
    @Override
    public void registerVolumeSnapshotEventListener(EventListener<VolumeSnapshotEvent> listener) {
        // Same rules as the deployment registration, for volume snapshot events.
        String className = listener.getClass().getName();
        
        if (!snapshotListeners.containsKey(className)) {
            snapshotListeners.put(className, listener);
        }
        
        Collection<Cloud> cloudCollection = clouds.values();
        for(Cloud cloud : cloudCollection) {
            cloud.registerVolumeSnapshotEventListener(new VolumeSnapshotEventListener());
        }
    }

    public Map<String,String> getNetworks() {
        // Keys are rewritten to cloudId[<id>]<key> instead of being built with UnifiedId. For
        // cloud c1 and network key net, the entry becomes cloudId[c1]net, with the value kept. A
        // cloud returning null adds nothing, and a cloud that throws ends the whole call.
        Map<String,String> allNetworks = new HashMap<String,String>();
        
        for (Cloud cloud : clouds.values()) {
            Map<String, String> networks = cloud.getNetworks();
            if (networks != null) {
            	  for (Iterator<Map.Entry<String, String>> iterator = networks.entrySet().iterator(); iterator.hasNext();) {
                      Map.Entry<String, String> next = iterator.next();
                      allNetworks.put(new StringBuilder("cloudId[").append(cloud.getId()).append("]").append(next.getKey()).toString(), next.getValue());
                  }
            }
        }
            
        return allNetworks;
    }
    
    public String getCloudManagementSystemName(){
        // Appends each name followed by one space, with String.valueOf turning a null name into
        // "null". Two clouds named A and B give "A B ", in map iteration order.
        StringBuffer sb = new StringBuffer();
        for (Cloud cloud : clouds.values()) {
            sb.append( (new StringBuilder(String.valueOf(cloud.getCloudManagementSystemName()))).append(" ").toString());
        }
        return sb.toString();
    }
    
    public boolean renameImage(String cloudId, String newName){
        // The parameter named cloudId is the image's unified id. A CloudException from the back
        // end is logged and reported as false. A malformed id or an unknown cloud still throws,
        // because parsing and lookup sit outside the try.
        boolean result = false;
        UnifiedId uid = new UnifiedId(cloudId);
        Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.image");
        try{
            result = cloud.renameImage(uid.getResourceId(), newName);
        }catch(com.ibm.cfs.cloud.exceptions.CloudException e){
            Log.getInstance().severe(Messages.getInstance().getString("log.invoke.cloud.exception", new Object[]{cloud.getId(), e.getMessage()})); //$NON-NLS-1$
            result = false;
        }
        return result;
    }
    
    /**
     * Returns the certificate from the default cloud
     */
    @Override
    public Certificate getCertificate() {
        // All certificate calls go to the cloud registered under the literal id default. Without
        // that cloud they return null or false, and a null properties map gives the same result
        // without asking the cloud.
        Cloud cloud = this.getCloud("default");
        if (cloud == null) {
            return null;
        }
        return cloud.getCertificate();
        
    }

    @Override
    public Certificate getCertificate(Map<String, Object> properties) {
        Cloud cloud = this.getCloud("default");
        if (cloud == null || properties == null) {
            return null;
        }
        return cloud.getCertificate(properties);
    }
    
    @Override
    public boolean isCertificateTrusted() {
        Cloud cloud = this.getCloud("default");
        if (cloud == null) {
            return false;
        }
        return cloud.isCertificateTrusted();
    }
    
    @Override
    public boolean isCertificateTrusted(Map<String, Object> properties) {
        Cloud cloud = this.getCloud("default");
        if (cloud == null || properties == null) {
            return false;
        }
        return cloud.isCertificateTrusted(properties);
    }
    
    @Override
    public void setCertificateTrust(Map<String, Object> properties, boolean trusted) {
        // Does nothing when there is no default cloud or properties is null.
        Cloud cloud = this.getCloud("default");
        if (cloud != null && properties != null) {
            cloud.setCertificateTrust(properties, trusted);
        }
    }
    
    @Override
    public void shutdown() {
        //Method not Implemented
    }

	@Override
	public void update(CloudConfiguration config) {
		//Method not Implemented
	}

	@Override
	public void updateVirtualServerHostname(VirtualServer updatedVS) {
		// Same strip, call and restore sequence as updateVirtualServer, including leaving the
		// plain id in place if the back end throws.
		UnifiedId uid = new UnifiedId(updatedVS.getCloudId());
        Cloud cloud = getCloudByUID(uid, "cloud.not.available.update.virtual.server");
        updatedVS.setCloudId(uid.getResourceId());
        cloud.updateVirtualServerHostname(updatedVS);
        updatedVS.setCloudId(uid.toString());
		
	}

	@Override
	public boolean doCapturePrerequisite(Deployment deployment, Locale locale)
			throws CloudException {
		// The deployment is stripped for the call and re-unified with the cloud's registered id,
		// which is the id that found it, so the caller sees unified ids again. An exception from
		// the back end leaves it stripped.
		String cloudId = deployment.getCloudId();
		UnifiedId uid = new UnifiedId(cloudId);
        Cloud cloud = getCloudByUID(uid, "cloud.not.available.capture.snapshot");
        
		deunifyIDs(deployment);
        boolean result = cloud.doCapturePrerequisite(deployment, locale);
        unifyIDs(cloud.getId(), deployment);
		return result;
	}

	@Override
	public LocalizedMessages getLocalizedMessages(String resCloudId) {
		// resCloudId is any unified resource id; its cloud part picks the cloud and its resource
		// part is forwarded.
		UnifiedId uid = new UnifiedId(resCloudId);
        Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.localized.messages");
		return cloud.getLocalizedMessages(uid.getResourceId());
	}
	
	/**
	 * Suspend the deployment
	 */
	public void suspendDeployment(String deploymentId){
		UnifiedId uid = new UnifiedId(deploymentId);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.suspend.deployment");
        cloud.suspendDeployment(uid.getResourceId());
	}
	
	/**
	 * Resume the deployment
	 */
	public void resumeDeployment(String deploymentId){
		UnifiedId uid = new UnifiedId(deploymentId);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.resume.deployment");
        cloud.resumeDeployment(uid.getResourceId());
	}
	
	public void pinDeployment(Deployment deployment, VirtualServer virtualServer){
		// Both ids must be unified, but only the deployment's cloud part selects the cloud. The
		// deployment's and the server's own ids are set to plain resource ids and not set back, so
		// the caller's objects keep plain ids after the call. Other nested ids are left unchanged.
		UnifiedId deploymentUid = new UnifiedId(deployment.getCloudId());
		UnifiedId virtualServerUid = new UnifiedId(virtualServer.getCloudId());
		
		Cloud cloud = getCloudByUID(deploymentUid, "cloud.not.available.update.virtual.server");
		deployment.setCloudId(deploymentUid.getResourceId());
		virtualServer.setCloudId(virtualServerUid.getResourceId());
		cloud.pinDeployment(deployment, virtualServer);
		
	}

	public void unpinDeployment(Deployment deployment, VirtualServer virtualServer){
		// Same id handling as pinDeployment.
		UnifiedId deploymentUid = new UnifiedId(deployment.getCloudId());
		UnifiedId virtualServerUid = new UnifiedId(virtualServer.getCloudId());
		
		Cloud cloud = getCloudByUID(deploymentUid, "cloud.not.available.update.virtual.server");
		deployment.setCloudId(deploymentUid.getResourceId());
		virtualServer.setCloudId(virtualServerUid.getResourceId());
		cloud.unpinDeployment(deployment, virtualServer);
	}
	
	public String[] deployMultiDeployment(Deployment[] deployments) {
		// An empty array throws ArrayIndexOutOfBoundsException here, and the first element must
		// carry a definition with an image.
		UnifiedId imageUID = new UnifiedId(deployments[0].getDeploymentDefinition().getImage().getCloudId());
		// The cloud of the first deployment's image is used for all deployments
		Cloud cloud = getCloudByUID(imageUID, "cloud.not.available.deploy.image"); 
		
		for (Deployment deployment : deployments) {
			// Every definition is stripped in place, so each must have an image and a target with
			// unified ids; their cloud parts are discarded.
			deunifyIDs(deployment.getDeploymentDefinition());
		}
		
		String[] deploymentIds = cloud.deployMultiDeployment(deployments);
		if (deploymentIds == null || deploymentIds.length == 0) {
			return deploymentIds;
		}
		int index = 0;
		// The returned array is updated in place and null entries stay null. For image cloud c1
		// and back-end ids ["7", null], the result is [UnifiedId.build("c1", "7"), null]. A null
		// or empty array from the back end is returned untouched.
		for (String deploymentId : deploymentIds) {
			if (deploymentId != null) {
				deploymentIds[index] =  UnifiedId.build(imageUID.getCloudId(), deploymentId);
			}
			index++;
		}
		return deploymentIds;
	}
	
	public DeploymentDefinition getTargetlessVirtuallizationProperties(String imageId, Locale locale) {
		// Image-only variant: the result's image id is unified, and a target, if the back end
		// includes one, is unified too.
		UnifiedId imageUID = new UnifiedId(imageId);
		
		Cloud cloud = getCloudByUID(imageUID, "cloud.not.available.get.virtualization.properties");
		DeploymentDefinition deploymentDefinition = cloud.getTargetlessVirtuallizationProperties(imageUID.getResourceId(), locale);
		if (deploymentDefinition == null) {
			return null;
		}
		
		return unifyIDs(imageUID.getCloudId(), deploymentDefinition);
	}
	
    /**
	 * Update the priority of Deployment
	 */
	@Override
	public void updateDeploymentPriority(String deploymentId, String priority) {		
		UnifiedId uid = new UnifiedId(deploymentId);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.deployment");
		cloud.updateDeploymentPriority(uid.getResourceId(),priority);
	}

	@Override
	public void renameDeployment(String deploymentId, String workloadName) throws CloudException {
		UnifiedId uid = new UnifiedId(deploymentId);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.deployment");
		cloud.renameDeployment(uid.getResourceId(),workloadName);
	}
    
    /**
     * Checks whether resilience is enabled on the passed system pool. 
     * @param poolId
     * @return
     */
    public boolean isSystemPoolResilience(String poolId){
		UnifiedId uid = new UnifiedId(poolId);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.systempool");
		return cloud.isSystemPoolResilience(uid.getResourceId());
	}
    
    /**
	 * Gets the system pool workloads of all clouds, with unified ids as keys and values.
	 */
	public Map<String, String> getSystemPoolsWorkloads(){
		// Both key and value are unified with the cloud's id. A cloud c1 entry p1 to w1 becomes
		// UnifiedId.build("c1", "p1") to UnifiedId.build("c1", "w1"). A cloud returning a null map
		// ends the call with an exception.
		Map<String,String> workloadMap = new HashMap<String, String>();
		for(Cloud cloud : clouds.values()){
			Iterator<Map.Entry<String, String>> iterator = cloud.getSystemPoolsWorkloads().entrySet().iterator();
			while(iterator.hasNext()){
				Map.Entry<String, String> next = iterator.next();
				workloadMap.put(UnifiedId.build(cloud.getId(), next.getKey()),UnifiedId.build(cloud.getId(), next.getValue()));
			}
		}
		return workloadMap;
	}
	
	/**
	 * Gets the error description for the jobUri of a deleteDeployment request
	 * @param deploymentId
	 * @param jobUri
	 * @return
	 */
	public String getErrorMessageOnDeleteDeployment(String deploymentId ,String jobUri){
		UnifiedId uid = new UnifiedId(deploymentId);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.deployment");
		return cloud.getErrorMessageOnDeleteDeployment(uid.getResourceId(), jobUri);
	}
	
	public String getOriginatingImage(String deploymentId) {
		UnifiedId uid = new UnifiedId(deploymentId);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.deployment");
		// The image id is returned unified with the cloud that holds the deployment.
		String imageId = cloud.getOriginatingImage(uid.getResourceId());
		return UnifiedId.build(cloud.getId(), imageId);
	}

	@Override
	public void updateResilientForDeployment(String deploymentId, String resilient, String hypervisor) {
		UnifiedId deploymentUid = new UnifiedId(deploymentId);		
		Cloud cloud = getCloudByUID(deploymentUid, "cloud.not.available.update.virtual.server");
    	cloud.updateResilientForDeployment(deploymentUid.getResourceId(), resilient, hypervisor);
		
	}

	/**
     * Checks whether resilience is enabled on the passed deployment based on system pool membership for the target deployment
     * @param deploymentId
     * @return
     */
	public boolean isDeploymentSystemPoolResilience(String deploymentId) {
		UnifiedId uid = new UnifiedId(deploymentId);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.systempool");
		return cloud.isDeploymentSystemPoolResilience(uid.getResourceId());
	}
	
	/**
	 * Retrieve a list of storage on a server
	 * @param targetId
	 * @return
	 */
	@Override
	public List<CloudStorage> getStorages(String targetId) {
		List<CloudStorage> storages = null;
		for (Cloud cloud : clouds.values()) {
			// targetId, stripped to its resource id, goes to every cloud, and the first non-null
			// answer wins. The map has no iteration order, so which cloud answers first is arbitrary.
			// An empty list counts as an answer and stops the search. With no answer the result is null.
			storages = cloud.getStorages(UIDUtil.getDeunifiedId(targetId));
			if (storages != null) {
				break;
			}
		}
		return storages;
	}

	/**
	 * Retrieve a list of network on a server
	 * @param targetId
	 * @return
	 */
	@Override
	public List<TargetNetwork> getNetworks(String targetId) {
		// Same first-non-null search as getStorages: the target id is reduced with
		// UIDUtil.getDeunifiedId and offered to each cloud in map order.
		List<TargetNetwork> networks = null;
		for (Cloud cloud : clouds.values()) {
			networks = cloud.getNetworks(UIDUtil.getDeunifiedId(targetId));
			if (networks != null) {
				break;
			}
		}
		return networks;
	}
	
	/**
     * Gets a list of repositories if available for VS.
     * @return List of Repository
     */
    public List<Repository> getVirtualServerRepositories(String serverID){
    		// serverID must be unified. The repositories come back with the back end's ids, not
    		// rewritten.
    		UnifiedId uid = new UnifiedId(serverID);
    		Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.repository");
    		return cloud.getVirtualServerRepositories(uid.getResourceId());
    }

    /**
     * Gets the DeploymentDefinition based on repository cloudId.
     * @param repositoryCloudID
     * @return DeploymentDefinition
     */
    public DeploymentDefinition getVirtualServerRepositoryDefinition(String serverID, String repositoryCloudID){
    	// Only serverID is parsed; repositoryCloudID goes to the back end as given.
    	UnifiedId uid = new UnifiedId(serverID);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.repository");
		return cloud.getVirtualServerRepositoryDefinition(uid.getResourceId(), repositoryCloudID);
    }

	@Override
	public void deleteImage(String imageId) {
		UnifiedId uid = new UnifiedId(imageId);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.image");
		cloud.deleteImage(uid.getResourceId());
	}

    /**
     * Gets unified list of keypairs from all the clouds.
     */
	@Override
	public List<Keypair> getKeypairs() {
		// Failures are logged at fine level rather than severe as in getImages, and that cloud is
		// skipped. A null list from a cloud adds nothing.
		List<Keypair> allKeypairs = new ArrayList<Keypair>();
		for (Cloud cloud : clouds.values()) {
			List<Keypair> keypairs = new ArrayList<Keypair>();
			try {
				keypairs = cloud.getKeypairs();
			} catch (CouldNotConnectToCloudException e) {
				Log.getInstance().fine("Cloud not connect to cloud " + cloud.getId() + " : " + e.getMessage());
				continue;
			} catch (BadCloudRequestException e) {
				Log.getInstance().fine("Bad request to cloud " + cloud.getId() + " : " + e.getMessage());
				continue;
			} catch (CloudException e) {
				Log.getInstance().fine("Invoke exception to cloud " + cloud.getId() + " : " + e.getMessage());
				continue;
			}
			
			if (keypairs != null) {
				
				for (Keypair keypair : keypairs) {
					// A keypair's unified id is built from its name, not from a back-end id, and
					// that name is what getKeypair and deleteKeypair later pass to the cloud as
					// the resource part. cloudId is set to the plain cloud id.
					keypair.setId(UnifiedId.build(cloud.getId(), keypair.getName()));
					keypair.setCloudId(cloud.getId());
					keypair.setCloudInfo(cloud.getCloudInfo());
					allKeypairs.add(keypair);
				}
			}
		}
		return allKeypairs;
	}

    /**
     * Create a keypair on the cloud
     * @param keypair
     * @return the key pair created
     */
	@Override
	public Keypair createKeypair(Keypair keypair) {
		// Here keypair.getCloudId() must be a plain cloud id, the form getKeypairs sets, and it is
		// used directly as the map key. An unknown id throws CloudException naming that id and the
		// keypair name. The result's id is built from the input keypair's name, not the returned
		// one's.
		Cloud cloud = this.clouds.get(keypair.getCloudId());
		if (cloud == null) {
			throw new CloudException(Messages.getInstance(), "cloud.not.available.create.keypair", keypair.getCloudId(), keypair.getName());
		} 
		Keypair kp = cloud.createKeypair(keypair);
		if (kp != null) {
			kp.setId(UnifiedId.build(cloud.getId(), keypair.getName()));
			kp.setCloudId(cloud.getId());
			kp.setCloudInfo(cloud.getCloudInfo());
		}
		return kp;
	}

    /**
     *
     * @param id of keypair to retrieve
     * @return the keypair with the unique id
     */
	@Override
	public Keypair getKeypair(String id) {
		UnifiedId uid = new UnifiedId(id);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.get.keypair");
		Keypair keypair = cloud.getKeypair(uid.getResourceId());
		if (keypair != null) {
			keypair.setId(UnifiedId.build(cloud.getId(), keypair.getName()));
			keypair.setCloudId(cloud.getId());
			keypair.setCloudInfo(cloud.getCloudInfo());
		}
		return keypair;
	}

    /**
     * Delete the keypair by the unique id
     * @param id
     */
	@Override
	public void deleteKeypair(String id) {
		UnifiedId uid = new UnifiedId(id);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.delete.keypair");
		cloud.deleteKeypair(uid.getResourceId());
	}
	
	public List<Keypair> getCloudKeypairs(String cloudId) {
		// Takes a plain cloud id, and an unknown id gives null. Unlike getKeypairs, exceptions
		// from the cloud are not caught, and the same list is returned after its entries are
		// rewritten.
		Cloud cloud = clouds.get(cloudId);
		if(cloud == null) {
			return null;
		}
		List<Keypair> keypairs = cloud.getKeypairs();
		if (keypairs != null) {
			for (Keypair keypair : keypairs) {
				keypair.setId(UnifiedId.build(cloud.getId(), keypair.getName()));
				keypair.setCloudId(cloud.getId());
				keypair.setCloudInfo(cloud.getCloudInfo());
			}

			return keypairs;
		}
		return keypairs;
	}


	/* (non-Javadoc)
	 * @see com.ibm.cfs.cloud.Cloud#getAccessService()
	 */
	@Override
	public CloudAccessService getAccessService() {
		return accessService;
	}


	/* (non-Javadoc)
	 * @see com.ibm.cfs.cloud.Cloud#getNetworkService()
	 */
	@Override
	public CloudNetworkService getNetworkService() {
		return networkService;
	}

	/**
	 * Indicates whether the network configuration is supported for the given cloud or not
	 * @param cloudId
	 * @return
	 */
	public boolean isNetworkConfigurationSupported(String cloudId) {
		// True only for a held cloud whose getNetworkService is non-null; an unknown id gives
		// false.
		Cloud cloud = clouds.get(cloudId);
		if(cloud != null) {
			if (cloud.getNetworkService() != null) {
				return true;
			}
		}
		return false;
	}
	
    @Override
	public String generateSnapShotName(String deploymentId, String deploymentName) {
        UnifiedId deploymentUid = new UnifiedId(deploymentId);
        Cloud cloud = getCloudByUID(deploymentUid, "cloud.not.available.take.snapshot");
        return cloud.generateSnapShotName( deploymentUid.getResourceId(), deploymentName );
    }

    @Override
    public String getVirtualServerLogs(String vsId) {
        UnifiedId vsUid = new UnifiedId(vsId);
        Cloud cloud = getCloudByUID(vsUid, "cloud.not.available.get.virtual.server.logs");
        return cloud.getVirtualServerLogs(vsUid.getResourceId());
    }
    

	/* (non-Javadoc)
	 * @see com.ibm.cfs.cloud.Cloud#getTargetService()
	 */
	@Override
	public CloudTargetService getTargetService() {
		return targetService;
	}

	/* (non-Javadoc)
	 * @see com.ibm.cfs.cloud.Cloud#migrate(java.lang.String, java.lang.String)
	 */
	@Override
	public void migrate(String vsCloudId, String targetCloudId) {
		// An empty target, as judged by StringUtils.isEmpty, is sent as null. Otherwise only the
		// target's resource part, taken by UIDUtil.getResourceIdFromUid, is passed. The server's
		// own cloud decides where the call goes.
		UnifiedId vsUid = new UnifiedId(vsCloudId);
        Cloud cloud = getCloudByUID(vsUid, "cloud.not.available.migrate");
       cloud.migrate(vsUid.getResourceId(),StringUtils.isEmpty(targetCloudId) ? null : UIDUtil.getResourceIdFromUid(targetCloudId));
		
	}
	/**
     * Get the volume by id
     */
    @Override
    public Volume getVolumeById(String id) {
        // The id is passed to each cloud unparsed, and a cloud that throws or returns null is
        // skipped. The first cloud that returns a volume ends the search: with attachments it
        // returns at once, without them the loop breaks, so either way the result is that cloud's
        // volume. If no cloud finds it, the result is null.
        Volume volume = null;
        String iaasgatewayCloudId = getIaasGatewayCloudId();
        for (Cloud cloud : clouds.values()) {
            try{
                volume = cloud.getVolumeById(id);
            }catch(CloudException ce) {
                continue;
            }
            if(volume == null){
                continue;
            }
            String cloudId = cloud.getId();
            // Project and owner ids use the IaaSGateway cloud's id when the volume comes from an
            // OpenStack cloud and a gateway cloud exists; otherwise they use the volume's own
            // cloud id. For OpenStack cloud os1 and gateway gw1, the volume id is built with os1
            // but the project id with gw1.
            if(cloud.getCloudInfo().getCloudType().equals(OPENSTACK) && !StringUtils.isEmpty(iaasgatewayCloudId)) {
                cloudId = iaasgatewayCloudId;
            }
            volume.setCloudId(UnifiedId.build(cloud.getId(), volume.getCloudId()));
            volume.setCloudInfo(cloud.getCloudInfo());
            if(volume.getProject() != null) {
                Project prj = volume.getProject();
                prj.setCloudId(UnifiedId.build(cloudId, prj.getCloudId()));
                volume.setProject(prj);
            }
            if(volume.getOwner() != null) {
                User usr = volume.getOwner();
                usr.setCloudId(UnifiedId.build(cloudId, usr.getCloudId()));
                volume.setOwner(usr);
            }
            
            if(volume.getAttachments() != null && volume.getAttachments().size() > 0) {
                for(Volume.Attachment attach : volume.getAttachments()){
                    // Attachment server ids are unified with the volume's own cloud, never with
                    // the gateway.
                    attach.setServerId(UnifiedId.build(cloud.getId(), attach.getServerId()));
                }
                return volume;
            }else{
                break;
            }
        }
        return volume;
    }
    
    public String getIaasGatewayCloudId() {
        // Scans every cloud. If several have type IaaSGateway, the last one in map order wins,
        // which is not defined. Returns null when there is none.
        String iaasgatewayCloudId = null;
        for (Cloud cloud : clouds.values()) {
            if(cloud.getCloudInfo().getCloudType().equals(IAASGATWAY)){
                iaasgatewayCloudId = cloud.getId();
            }
        }
        return iaasgatewayCloudId;
    }
    
    /**
     * Get the list of volume for all cloud
     */
    @Override
    public List<Volume> getVolumes(){
        // A failing cloud is logged but not skipped with continue. The failed assignment leaves
        // the empty list in place, so that cloud contributes nothing. Id rules match
        // getVolumeById.
        List<Volume> allVolList = new ArrayList<Volume>();
        String iaasgatewayCloudId = getIaasGatewayCloudId();
        for(Cloud cloud: clouds.values()){
            List<Volume> volumes = new ArrayList<Volume>();
            try{
                volumes = cloud.getVolumes();
            }catch(CouldNotConnectToCloudException e){
                Log.getInstance().fine("Cloud not connect to cloud "+cloud.getId()+" : "+e.getMessage());
            }catch(BadCloudRequestException e){
                Log.getInstance().fine("Bad request to cloud "+cloud.getId()+" : "+e.getMessage());
            }catch(CloudException e){
                Log.getInstance().fine("Invoke exception to cloud "+cloud.getId()+" : "+e.getMessage());
            }
            if(volumes != null){
                for(Volume volume: volumes){
                    String cloudId = cloud.getId();
                    if(cloud.getCloudInfo().getCloudType().equals(OPENSTACK) && !StringUtils.isEmpty(iaasgatewayCloudId)) {
                        cloudId = iaasgatewayCloudId;
                    }
                    volume.setCloudId(UnifiedId.build(cloud.getId(), volume.getCloudId()));
                    volume.setCloudInfo(cloud.getCloudInfo());
                    if(volume.getProject() != null) {
                        Project prj = volume.getProject();
                        prj.setCloudId(UnifiedId.build(cloudId, prj.getCloudId()));
                        volume.setProject(prj);
                    }
                    if(volume.getOwner() != null) {
                        User usr = volume.getOwner();
                        usr.setCloudId(UnifiedId.build(cloudId, usr.getCloudId()));
                        volume.setOwner(usr);
                    }
                    if(volume.getAttachments() != null && volume.getAttachments().size() > 0) {
                        for(Volume.Attachment attach : volume.getAttachments()){
                            attach.setServerId(UnifiedId.build(cloud.getId(), attach.getServerId()));
                        }
                    }
                    allVolList.add(volume);
                }
            }
        }
        return allVolList;
    }

    /**
     * Update the volume
     */
    @Override
    public void updateVolume(Volume volume) {
        // Same strip, call and restore pattern as updateVirtualServer; the restore is not reached
        // if the back end throws.
        UnifiedId uid = new UnifiedId(volume.getCloudId());
        Cloud cloud = getCloudByUID(uid, "cloud.not.available.update.volume");
        volume.setCloudId(uid.getResourceId());
        cloud.updateVolume(volume);
        volume.setCloudId( uid.toString());
    }

    /**
     * Create the volume
     */
    @Override
    public String createVolume(Volume volume) {
        // The volume's cloud id must be unified: its cloud part picks the back end and its
        // resource part is set on the volume for the call. The id is rebuilt afterwards. The
        // returned uuid is passed back as the back end gives it, not unified.
        String uuid = null;
        UnifiedId uid = new UnifiedId(volume.getCloudId());
        Cloud cloud = getCloudByUID(uid, "cloud.not.available.create.volume");
        volume.setCloudId(uid.getResourceId());
        uuid = cloud.createVolume(volume);
        volume.setCloudId(uid.toString());
        return uuid;
    }

    /**
     * Delete the volume by id
     */
    @Override
    public void deleteVolume(String id) {
       // The id is passed to each cloud unchanged. The first cloud that returns a volume for it is
       // asked to delete it, and the search stops. Errors are logged at fine level and the next
       // cloud is tried, so a missing volume or a failed delete ends without an exception.
       for (Cloud cloud: clouds.values()){
           try{
                Volume volume = cloud.getVolumeById(id);
                if(volume == null){
                    continue;
                }else{
                    cloud.deleteVolume(id);
                    break;
                }
           }catch(CouldNotConnectToCloudException e){
               Log.getInstance().fine("Cloud not connect to cloud "+cloud.getId()+" : "+e.getMessage());
           }catch(BadCloudRequestException e){
               Log.getInstance().fine("Bad request to cloud "+cloud.getId()+" : "+e.getMessage());
           }catch(CloudException e){
               Log.getInstance().fine("Invoke exception to cloud "+cloud.getId()+" : "+e.getMessage());
           }
       }        
    }

    @Override
    public void attachVirtualServerVolume(String cloudId, String serverId, Volume volume) {
        // The parameter named cloudId is itself a unified id. Its cloud part picks the cloud, the
        // full string goes on as the first argument and its resource part as the second; serverId
        // is not passed on. Failures are logged at fine level and rethrown unchanged.
        UnifiedId uid = new UnifiedId(cloudId);
        Cloud cloud = getCloud(uid.getCloudId());
        Assertions.assertNotNull(Cloud.class, "cloud", cloud);
        try {
            cloud.attachVirtualServerVolume(cloudId, uid.getResourceId(), volume);            
        } catch (CouldNotConnectToCloudException e) {
            Log.getInstance().fine("Cloud not connect to cloud "+cloud.getId()+" : "+e.getMessage());
            throw e;        	
        } catch (BadCloudRequestException e) {
            Log.getInstance().fine("Bad request to cloud "+cloud.getId()+" : "+e.getMessage());
            throw e;	
        } catch (CloudException e) {
            Log.getInstance().fine("Invoke exception to cloud "+cloud.getId()+" : "+e.getMessage());
            throw e;
        }

    }

    @Override
    public void detachVirtualServerVolume(String cloudId, String serverId, String volume_attachmentId) {
        // Same argument handling and error policy as attachVirtualServerVolume.
        UnifiedId uid = new UnifiedId(cloudId);
        Cloud cloud = getCloud(uid.getCloudId());
        Assertions.assertNotNull(Cloud.class, "cloud", cloud);
        try {
            cloud.detachVirtualServerVolume(cloudId, uid.getResourceId(), volume_attachmentId);
            
        } catch (CouldNotConnectToCloudException e) {
            Log.getInstance().fine("Cloud not connect to cloud "+cloud.getId()+" : "+e.getMessage());
            throw e;        	
        } catch (BadCloudRequestException e) {
            Log.getInstance().fine("Bad request to cloud "+cloud.getId()+" : "+e.getMessage());
            throw e;	
        } catch (CloudException e) {
            Log.getInstance().fine("Invoke exception to cloud "+cloud.getId()+" : "+e.getMessage());
            throw e;
        }
    }
	
	/**
	 * Pause on a deployment.
	 */
	public void pauseDeployment(String deploymentId) {
		UnifiedId uid = new UnifiedId(deploymentId);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.pause.deployment");
        cloud.pauseDeployment(uid.getResourceId());
	}
	
	/**
	 * Unpause a deployment.
	 */
	public void unpauseDeployment(String deploymentId) {
		UnifiedId uid = new UnifiedId(deploymentId);
		Cloud cloud = getCloudByUID(uid, "cloud.not.available.unpause.deployment");
		cloud.unpauseDeployment(uid.getResourceId());
	}

    @Override
    public String getEndpoints(String cloudId) throws ParserException {
        // This method and the request methods below take a plain cloud id and look it up directly,
        // throwing CloudException for an unknown one. The same cloudId is forwarded to that cloud
        // along with the request data.
        Cloud cloud = clouds.get(cloudId);
        if (cloud == null) {
            throw new CloudException(Messages.getInstance(), "cloud.not.available.get.endpoint", cloudId);
        }
        return cloud.getEndpoints(cloudId);
    }

    @Override
    public String getServices(String cloudId) {
        Cloud cloud = clouds.get(cloudId);
        if (cloud == null) {
            throw new CloudException(Messages.getInstance(), "cloud.not.available.get.service", cloudId);
        }
        return cloud.getServices(cloudId);
    }

    @Override
    public String sendGetRequest(String cloudId, String endpointId, String resourceURI) {
        Cloud cloud = clouds.get(cloudId);
        if (cloud == null) {
            throw new CloudException(Messages.getInstance(), "cloud.not.available.get.service", cloudId);
        }
        return cloud.sendGetRequest(cloudId, endpointId, resourceURI);
    }

    @Override
    public String sendPutRequest(String cloudId, String endpointId, String resourceURI, String requestBody) {
        Cloud cloud = clouds.get(cloudId);
        if (cloud == null) {
            throw new CloudException(Messages.getInstance(), "cloud.not.available.update.service", cloudId);
        }
        return cloud.sendPutRequest(cloudId, endpointId, resourceURI, requestBody);
    }

    @Override
    public String sendPostRequest(String cloudId, String endpointId, String resourceURI, String requestBody, Map<String, List<String>> requestHeaders) {
        Cloud cloud = clouds.get(cloudId);
        if (cloud == null) {
            throw new CloudException(Messages.getInstance(), "cloud.not.available.proxy.post", cloudId);
        }
        return cloud.sendPostRequest(cloudId, endpointId, resourceURI, requestBody, requestHeaders);
    }

    @Override
    public String sendDeleteRequest(String cloudId, String endpointId, String resourceURI) {
        Cloud cloud = clouds.get(cloudId);
        if (cloud == null) {
            throw new CloudException(Messages.getInstance(), "cloud.not.available.delete.service", cloudId);
        }
        return cloud.sendDeleteRequest(cloudId, endpointId, resourceURI);
    }
    
    /**
     * Maps the image to project
     * @param imageId
     * @param projectId
     */
    public void  addImageToProject(String imageId, String projectId){
    	// The image id picks the cloud. The project id must parse, but only its resource part is
    	// sent.
    	UnifiedId imageUID = new UnifiedId(imageId);
		UnifiedId projectUID = new UnifiedId(projectId);
		Cloud cloud = getCloudByUID(imageUID, "cloud.not.available.add.image.to.project");
		cloud.addImageToProject(imageUID.getResourceId(), projectUID.getResourceId());
		
    }
	
	/**
	 * Maps deployment to project
	 * @param deploymentId
	 * @param projectId
	 */
	@Override
	public void addDeploymentToProject(String deploymentId, String projectId) {
		// The deployment id picks the cloud. The project id must parse, but only its resource part
		// is sent.
		UnifiedId deploymentUID = new UnifiedId(deploymentId);
		UnifiedId projectUID = new UnifiedId(projectId);
		Cloud cloud = getCloudByUID(deploymentUID, "cloud.not.available.add.deployment.to.project");
		cloud.addDeploymentToProject(deploymentUID.getResourceId(), projectUID.getResourceId());
		
		
	}

    @Override
    public VolumeSnapshot getVolumeSnapshotById(String id) {
        // Like getVolumeById, the id goes unparsed to each cloud, and the first non-null answer is
        // rewritten and returned. Attachments play no part here, and a null result means no cloud
        // found it.
        VolumeSnapshot snapshot = null;
        String iaasgatewayCloudId = getIaasGatewayCloudId();
        for(Cloud cloud : clouds.values()){
            try{
                snapshot = cloud.getVolumeSnapshotById(id);
            }catch(CloudException ce){
                continue;
            }
            if(snapshot == null){
                continue;
            }
            String cloudId = cloud.getId();
            if(cloud.getCloudInfo().getCloudType().equals(OPENSTACK) && !StringUtils.isEmpty(iaasgatewayCloudId)) {
                cloudId = iaasgatewayCloudId;
            }
            snapshot.setCloudId(UnifiedId.build(cloud.getId(), snapshot.getCloudId()));
            snapshot.setCloudInfo(cloud.getCloudInfo());
            if(snapshot.getProject() != null) {
                Project prj = snapshot.getProject();
                prj.setCloudId(UnifiedId.build(cloudId, prj.getCloudId()));
                snapshot.setProject(prj);
            }
            if(snapshot.getOwner() != null) {
                User usr = snapshot.getOwner();
                usr.setCloudId(UnifiedId.build(cloudId, usr.getCloudId()));
                snapshot.setOwner(usr);
            }
            break;
        }
        
        return snapshot;
    }

    @Override
    public List<VolumeSnapshot> getVolumeSnapshots() {
        // Same per-cloud failure policy and id rules as getVolumes, including the gateway id for
        // project and owner of OpenStack snapshots.
        List<VolumeSnapshot> snapshotList = new ArrayList<VolumeSnapshot>();
        String iaasgatewayCloudId = getIaasGatewayCloudId();
        for(Cloud cloud: clouds.values()){
            List<VolumeSnapshot> snapshots = new ArrayList<VolumeSnapshot>();
            try{
                snapshots = cloud.getVolumeSnapshots();
            }catch(CouldNotConnectToCloudException e){
                Log.getInstance().fine("Cloud not connect to cloud "+cloud.getId()+" : "+e.getMessage());
            }catch(BadCloudRequestException e){
                Log.getInstance().fine("Bad request to cloud "+cloud.getId()+" : "+e.getMessage());
            }catch(CloudException e){
                Log.getInstance().fine("Invoke exception to cloud "+cloud.getId()+" : "+e.getMessage());
            }
            if(snapshots != null){
                for(VolumeSnapshot snapshot : snapshots){
                    String cloudId = cloud.getId();
                    if(cloud.getCloudInfo().getCloudType().equals(OPENSTACK) && !StringUtils.isEmpty(iaasgatewayCloudId)) {
                        cloudId = iaasgatewayCloudId;
                    }
                    snapshot.setCloudId(UnifiedId.build(cloud.getId(), snapshot.getCloudId()));
                    snapshot.setCloudInfo(cloud.getCloudInfo());
                    if(snapshot.getProject() != null) {
                        Project prj = snapshot.getProject();
                        prj.setCloudId(UnifiedId.build(cloudId, prj.getCloudId()));
                        snapshot.setProject(prj);
                    }
                    if(snapshot.getOwner() != null) {
                        User usr = snapshot.getOwner();
                        usr.setCloudId(UnifiedId.build(cloudId, usr.getCloudId()));
                        snapshot.setOwner(usr);
                    }
                    snapshotList.add(snapshot);
                }
            }
        }
        return snapshotList;
    }
}
