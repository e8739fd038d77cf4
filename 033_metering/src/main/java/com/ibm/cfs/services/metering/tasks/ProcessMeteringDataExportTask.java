/*
 * Background task that asks metering services to export collected data to file, running under the
 * shared system context. A semaphore held by this instance keeps runs of one instance from
 * overlapping, but it does not exclude any other task. The task asks for a fixed-rate schedule
 * measured in hours, with its first run set to one minute past the next hour.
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

import java.util.Calendar;
import java.util.concurrent.Semaphore;
import java.util.logging.Logger;

/**
 * The ProcessMeteringDataExportTask is responsible to kick the MeteringServices to export the metering data to Metering File.
 * 
 *
 */
public class ProcessMeteringDataExportTask implements BackgroundTask{

    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    
    private static final Logger LOG = Log.getInstance();
    
    
    private MeteringServicesFactory meteringServicesFactory;
    /**
     * Not static, so it only serialises calls on this one object.
     */
    private Semaphore semp=new Semaphore(1);
    

    public ProcessMeteringDataExportTask() {
        meteringServicesFactory = new MeteringServicesFactoryImpl();
    }


    @Override
    public void run() {
        
        try {
            // If interrupted while waiting, the thread's interrupt flag is restored and the run
            // ends without a release, because no permit was taken.
            semp.acquire();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            LOG.warning(MESSAGES.getDetailedMessage("log.warning.metering.task.export.failed",new Object[]{e.getLocalizedMessage()}));
            return;
        }
        try {
            MeteringServices meteringService = meteringServicesFactory.newMeteringServices(CFSContext.SYSTEM_CONTEXT);
            meteringService.exportToFile();
            
        }catch (DeploymentException e) {
            LOG.warning(MESSAGES.getDetailedMessage("log.warning.metering.task.stats.service.not.available"));
            return;
        }catch(Exception e){
            LOG.warning(MESSAGES.getDetailedMessage("log.warning.metering.task.export.failed",new Object[]{e.getLocalizedMessage()}));
            return;
        }finally{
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
        // -1 stands in for the delay when metering is disabled.
        if(!MeteringUtil.isMeteringEnabled()){
            return -1;
        }
        // The configured interval is in hours and is converted to seconds; for example 2 gives
        // 7200.
        return 60 * 60 * com.ibm.cfs.services.metering.MeteringUtil.getMeteringExportInterval();
    }

    @Override
    public String getName() {
        return "Metrics Export Thread.";
    }
    
    @Override
    public boolean isFixedRate() {

        return true;
    }
    @Override
    public int getInitialDelay() {
        
        // Adds an hour, then sets the time to minute 1, second 0. For example, at 10:30:15 the
        // target is 11:01:00, giving 1845; at 10:59:59 it gives 61. The result always falls
        // between about 61 and 3660 seconds.
        Calendar dataTimeNow = Calendar.getInstance();
        Calendar dateTimeTarget = Calendar.getInstance();
        dateTimeTarget.add(Calendar.HOUR_OF_DAY, 1);
        dateTimeTarget.set(Calendar.MINUTE, 1);
        dateTimeTarget.set(Calendar.SECOND, 0);
        dateTimeTarget.set(Calendar.MILLISECOND, 0);
        
    
        return Long.valueOf((dateTimeTarget.getTimeInMillis() - dataTimeNow.getTimeInMillis()) /1000).intValue();
    }
    
   


}
