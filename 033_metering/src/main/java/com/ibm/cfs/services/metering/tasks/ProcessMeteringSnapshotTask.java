/*
 * Background task that asks metering services to refresh volume snapshot data, building a new
 * system-user context on each run. A static semaphore, separate from the one in
 * ProcessMeteringTask, keeps runs from overlapping across all instances. The static acquire and
 * release methods let other code hold off a snapshot refresh. The task is not fixed-rate, repeats
 * every metering interval, and starts 10 seconds after it is scheduled.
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
 * The ProcessMeteringSnapshotTask is responsible for kick the MeteringServices updating Snapshot Pool.
 * 
 *
 */
public class ProcessMeteringSnapshotTask implements BackgroundTask{

    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    
    private static final Logger LOG = Log.getInstance();
    
    
    private MeteringServicesFactory meteringServicesFactory;
    
    /**
     * Static, so it is shared by every instance and by callers of the static methods below.
     */
    private static final Semaphore semp=new Semaphore(1);
    

    public ProcessMeteringSnapshotTask() {
        
        /**
         * Retrieve the ServicesFactory
         */
        
        meteringServicesFactory = new MeteringServicesFactoryImpl();
    }
    
    
    /**
     * A caller that acquires must call releaseSemaphore afterwards; otherwise no snapshot refresh
     * can run again.
     */
    public static void acquireSemaphore() throws InterruptedException {
        
        semp.acquire();
    }

    public static void releaseSemaphore() {
        
        semp.release();
    }

    @Override
    public void run() {
        
        // Lets finally release only when the acquire succeeded; an interrupt during the wait
        // reaches the general catch without releasing.
        boolean acquired = false;
        try {
            semp.acquire();
            acquired = true;
            MeteringServices meteringService = meteringServicesFactory.newMeteringServices(new CFSContext(CFSContext.SYSTEM_USER));
            meteringService.refreshSnapshot();
        }catch (DeploymentException e) {
            LOG.warning(MESSAGES.getDetailedMessage("log.warning.metering.task.stats.service.not.available"));
            return;
        }catch(Exception e){
            LOG.warning(MESSAGES.getDetailedMessage("log.warning.metering.task.refresh.failed"));
            return;
        }finally{
            
            if (acquired) {
                semp.release();
            }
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
        // The interval is in minutes and is converted to seconds; for example 5 gives 300.
        return 60 * com.ibm.cfs.services.metering.MeteringUtil.getMeteringInterval();
    }

    @Override
    public String getName() {
        return "Metrics of Volume Colletion Thread.";
    }


	@Override
	public boolean isFixedRate() {
		// Not fixed-rate, so the delay counts from the end of each run rather than its start.
		return false;
	}


	@Override
	public int getInitialDelay() {
		// The first run comes 10 seconds after scheduling, regardless of the interval.
		return 10;
	}
    
   


}
