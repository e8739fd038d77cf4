/*
 * Runs a background refresh of metering volume data, one run at a time. A single static permit is
 * shared by every instance, and other code can take and return it through acquireSemaphore and
 * releaseSemaphore to keep out of a refresh. run takes the permit, builds metering services for
 * the system user, calls refreshVolume, logs a warning on failure and returns the permit.
 */
package com.ibm.cfs.services.metering.tasks;

import com.ibm.cfs.app.BackgroundTask;
import com.ibm.cfs.app.services.MeteringServices;
import com.ibm.cfs.app.services.MeteringServicesFactory;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.services.metering.MeteringUtil;
import com.ibm.cfs.services.metering.factories.impl.interal.MeteringServicesFactoryImpl;
import com.ibm.cfs.services.metering.internal.Log;
import com.ibm.cfs.services.metering.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.concurrent.Semaphore;
import java.util.logging.Logger;

public class ProcessMeteringVolumeTask implements BackgroundTask{
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final Logger LOG = Log.getInstance();
	
	private MeteringServicesFactory meteringServicesFactory = new MeteringServicesFactoryImpl();
    /**
     * One permit, so only one holder at a time across all instances; a caller of acquireSemaphore
     * must call releaseSemaphore afterwards, or every later run blocks.
     */
    private static final Semaphore semp=new Semaphore(1);
    public static void acquireSemaphore()throws InterruptedException{
    	semp.acquire();
    }
    public static void releaseSemaphore(){
    	semp.release();
    }
    public ProcessMeteringVolumeTask() {
	}

	@Override
	public void run() {
		try{
			semp.acquire();
		}catch(InterruptedException e){
			LOG.warning( MESSAGES.getDetailedMessage("log.warning.metering.task.refresh.failed"));
			// The permit was not taken, so returning here without a release keeps the count right.
			return ;
		}
		try{
			
			MeteringServices meteringService = meteringServicesFactory.newMeteringServices(new CFSContext(CFSContext.SYSTEM_USER));
            
			meteringService.refreshVolume();

		}catch(DeploymentException e){
			LOG.warning( MESSAGES.getDetailedMessage("log.warning.metering.task.stats.service.not.available"));
			return ;
		}catch(Exception e){
			LOG.warning( MESSAGES.getDetailedMessage("log.warning.metering.task.refresh.failed"));
			return ;
		}finally{
			// Runs on success and after either catch, so the permit is always returned once it was
			// taken.
			semp.release();
		}
	}

	@Override
	public boolean runOnStart() {
		return false;
	}

	@Override
	public int getDelay() {
		// A negative delay is returned while metering is disabled.
		if (!MeteringUtil.isMeteringEnabled()) {
			return -1;
		}
		// 60 times the configured interval, for example an interval of 5 gives 300.
		return 60 * MeteringUtil.getMeteringInterval();
	}

	@Override
	public String getName() {
		return "Metrics of Volume Colletion Thread.";
	}
	public boolean isFixedRate() {
		return false;	//false means the task will not run at exact time interval
	}

	@Override
	public int getInitialDelay() {
		return 10;
	}

}
