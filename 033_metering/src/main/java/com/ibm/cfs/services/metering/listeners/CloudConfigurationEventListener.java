package com.ibm.cfs.services.metering.listeners;

import com.ibm.cfs.app.services.MeteringServices;
import com.ibm.cfs.app.services.MeteringServicesFactory;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.services.metering.MeteringUtil;
import com.ibm.cfs.services.metering.factories.impl.interal.MeteringServicesFactoryImpl;
import com.ibm.cfs.services.metering.internal.Log;
import com.ibm.cfs.services.metering.internal.Messages;
import com.ibm.cfs.services.metering.tasks.ProcessMeteringSnapshotTask;
import com.ibm.cfs.services.metering.tasks.ProcessMeteringTask;
import com.ibm.cfs.services.metering.tasks.ProcessMeteringVolumeTask;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a CloudConfigurationEventListener. It is notified whenever a Configuration State Changes.
 * This listener refreshes the volume, snapshot and cloud metering data.
 */
public class CloudConfigurationEventListener implements EventListener<CloudConfigurationEvent > {

	private final static String IAASGATWAY = "IaaSGateway"; //$NON-NLS-1$
	private MeteringServicesFactory meteringServicesFactory=new MeteringServicesFactoryImpl();
	
	public CloudConfigurationEventListener() {
		super();
	}

	@Override
	public void notify(CloudConfigurationEvent event) {


		// With metering off, every event is dropped before the argument check, so a null event
		// also passes silently here.
		if( !MeteringUtil.isMeteringEnabled() ) { return; }

		if(event == null || event.getEventSource() == null) {
			throw new IllegalArgumentException( Messages.getInstance().getString( "illegal.argument.exception.cloudconfigurationevent" ) ); //$NON-NLS-1$
		}

		String cloudType=null;
		switch (event.getAction())
		{
			// After a cloud is removed, only volume and snapshot data are refreshed; no per-cloud
			// refresh runs.
			case CLOUD_REMOVE_COMPLETE:
				refreshVolume();
				refreshVolumeSnapshot();
				break;	
			case CONFIGURATION_STATE_CHANGED:
				CloudConfiguration cloudConfig=event.getEventSource();
				// skip gateway clouds and clouds whose state is not OK
				cloudType=cloudConfig.getCloudType();
				// The gateway check comes first. For any other cloud, getState() must not be null,
				// as equals is called on it.
				if( IAASGATWAY.equals(cloudType) || !cloudConfig.getState().equals(CloudConfiguration.CloudState.OK) ) {
					return;
				}	
				refreshVolume();
				refreshVolumeSnapshot();

				// Holds the ProcessMeteringTask semaphore so this refresh never overlaps other
				// holders of it. The release in finally frees it on every path once acquired.
				boolean acquired = false;
				try{
					ProcessMeteringTask.acquireSemaphore();
					acquired = true;
					MeteringServices meteringService = meteringServicesFactory.newMeteringServices(CFSContext.SYSTEM_CONTEXT);
					List<String> cloudFilter = new ArrayList<String>();
					// The filter holds only the id of the cloud that changed, so only that cloud
					// is refreshed.
					cloudFilter.add(cloudConfig.getId());
					meteringService.refreshOnClouds(cloudFilter);
				} catch(DeploymentException e){
					// Refresh failures are logged and never thrown back to the event source.
					Log.getInstance().warning(Messages.getInstance().getDetailedMessage("log.warning.metering.task.stats.service.not.available") ); //$NON-NLS-1$
				} catch(Exception e){
					Log.getInstance().warning( Messages.getInstance().getDetailedMessage( "log.warning.metering.task.refresh.failed" ) ); //$NON-NLS-1$
				} finally{
					if (acquired) {
						ProcessMeteringTask.releaseSemaphore();
					}
				}								
				break;
		default:
			break;}
		}

	/**
	 * Errors are logged and swallowed, so a failed snapshot refresh does not stop the caller. The
	 * snapshot task semaphore, once acquired, is released on every path.
	 */
	private void  refreshVolumeSnapshot(){				
		boolean acquired = false;
		try{
			ProcessMeteringSnapshotTask.acquireSemaphore();
			acquired = true;
			MeteringServices meteringService = meteringServicesFactory.newMeteringServices(CFSContext.SYSTEM_CONTEXT);
			meteringService.refreshSnapshot();
		} catch(Exception e){
			Log.getInstance().warning( Messages.getInstance().getDetailedMessage( "log.warning.metering.task.refresh.failed" ) ); //$NON-NLS-1$
			return;
		} finally{
			if (acquired) {
				ProcessMeteringSnapshotTask.releaseSemaphore();
			}
		}		
	}

	/**
	 * Same pattern as refreshVolumeSnapshot, under the volume task semaphore.
	 */
	private void refreshVolume(){		
		boolean acquired = false;
		try{
			ProcessMeteringVolumeTask.acquireSemaphore();
			acquired = true;
			MeteringServices meteringService = meteringServicesFactory.newMeteringServices(CFSContext.SYSTEM_CONTEXT);
			meteringService.refreshVolume();
		} catch(Exception e){
			Log.getInstance().warning( Messages.getInstance().getDetailedMessage( "log.warning.metering.task.refresh.failed" ) ); //$NON-NLS-1$
			return;
		} finally{
			if (acquired) {
				ProcessMeteringVolumeTask.releaseSemaphore();
			}
		}					

	}	

	@Override
	public Class<CloudConfigurationEvent> getEventClass() {
		return CloudConfigurationEvent.class;
	}
}
