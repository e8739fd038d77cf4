/*
 * Background task that asks metering services to refresh the statistics data, building a new
 * system-user context on each run. Its static semaphore is shared with
 * ProcessMeteringDataRemoveTask through acquireSemaphore and releaseSemaphore, so collection and
 * expiry removal never run at the same time. The task is not fixed-rate, repeats every metering
 * interval in minutes, and starts 10 seconds after it is scheduled.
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

/**
 * The ProcessMeteringTask is responsible to kick the MeteringServices updating the statistics data.
 * 
 *
 */
public class ProcessMeteringTask implements BackgroundTask{

    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    
    private static final Logger LOG = Log.getInstance();
    
    
    private MeteringServicesFactory meteringServicesFactory;
    
    /**
     * One permit shared by all instances and by the removal task.
     */
    private static final Semaphore semp=new Semaphore(1);
    

    public ProcessMeteringTask() {
        
        /**
         * Retrieve the ServicesFactory
         */
        
        meteringServicesFactory = new MeteringServicesFactoryImpl();
    }
    
    
    /**
     * Used by ProcessMeteringDataRemoveTask to hold off collection; each acquire must be paired
     * with releaseSemaphore, or collection stops.
     */
    public static void acquireSemaphore() throws InterruptedException {
        
        semp.acquire();
    }

    public static void releaseSemaphore() {
        
        semp.release();
    }

    @Override
    public void run() {
        
        try {
            // If interrupted while waiting, the interrupt flag is restored and the run returns
            // without logging or releasing, since no permit was taken.
            semp.acquire();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        try {
            MeteringServices meteringService = meteringServicesFactory.newMeteringServices(new CFSContext(CFSContext.SYSTEM_USER));
            meteringService.refresh();
        }catch (DeploymentException e) {
            LOG.warning(MESSAGES.getDetailedMessage("log.warning.metering.task.stats.service.not.available"));
            return;
        }catch(Exception e){
            LOG.warning(MESSAGES.getDetailedMessage("log.warning.metering.task.refresh.failed"));
            return;
        }finally{
            
            // Reached only after a successful acquire, including on the catch returns, so the
            // permit is always given back.
            semp.release();
        }
        
        
    }


    @Override
    public boolean runOnStart() {
        return false;
    }

    /*
     * the unit is in seconds.
     */
    @Override
    public int getDelay() {
        
        if(!MeteringUtil.isMeteringEnabled()){
            return -1;
        }
        // Minutes converted to seconds; for example 5 gives 300.
        return 60 * com.ibm.cfs.services.metering.MeteringUtil.getMeteringInterval();
    }

    @Override
    public String getName() {
        return "Metrics Colletion Thread.";
    }


	@Override
	public boolean isFixedRate() {
		// Not fixed-rate, so a slow refresh pushes back the next one rather than causing runs to
		// queue.
		return false;
	}


	@Override
	public int getInitialDelay() {
		// The first collection runs 10 seconds after scheduling.
		return 10;
	}
    
   


}
