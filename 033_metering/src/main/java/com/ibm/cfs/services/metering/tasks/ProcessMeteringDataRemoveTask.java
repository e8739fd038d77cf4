/*
 * Background task that deletes metering data older than a configured expiry. It takes
 * ProcessMeteringTask's static semaphore, so removal and collection never overlap. With the expiry
 * unit "min" (case-insensitive), the cutoff is that many minutes back and the task repeats at that
 * same period. With any other unit, the cutoff is that many days back at the start hour, and the
 * task runs daily, first at the next occurrence of the start hour.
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
import java.util.Date;
import java.util.logging.Logger;

/**
 * The ProcessMeteringDataRemoveTask is responsible for kick MeteringServices to remove all expired metering metrics..
 * 
 *
 */
public class ProcessMeteringDataRemoveTask implements BackgroundTask{

    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    
    /**
     * 86400 seconds, one day.
     */
    private static int DEFAULT_INTERVAL = 60 * 60 * 24;//Default to run ont time a day
    /**
     * Read once when the class loads, so a later change to the configured hour is not seen by this
     * class.
     */
    private static int DEFAULT_START_HOUR = MeteringUtil.getExpiredStartHour();
    
    private static final Logger LOG = Log.getInstance();
    
    
    private MeteringServicesFactory meteringServicesFactory;

    public ProcessMeteringDataRemoveTask() {
        
        
        meteringServicesFactory = new MeteringServicesFactoryImpl();
    }


    @Override
    public void run() {
        
        // Set only after the acquire returns, so finally releases only a permit that was actually
        // taken. If an interrupt arrives during the wait, it reaches the general catch and no
        // release happens.
        boolean acquired = false;
        try {
            ProcessMeteringTask.acquireSemaphore();
            acquired = true;
            LOG.fine(new StringBuilder().append("-----------").append(getName()).append(" start-----------").toString());
            MeteringServices meteringService = meteringServicesFactory.newMeteringServices(CFSContext.SYSTEM_CONTEXT);
            Date expiredDate = calculateExpireTime();
            meteringService.removeExpiredMeteringData(expiredDate);
            LOG.fine(new StringBuilder().append("-----------").append(getName()).append(" finish-----------").toString());
        }catch (DeploymentException e) {
            LOG.warning(MESSAGES.getDetailedMessage("log.warning.metering.task.stats.service.not.available"));
            return;
        }catch(Exception e){
            LOG.warning(MESSAGES.getDetailedMessage("log.warning.metering.remove.task.failed",new Object[]{e.getLocalizedMessage()}));
            return;
        }finally{
            if (acquired) {
                ProcessMeteringTask.releaseSemaphore();
            }
        }
        
        
    }
    
   

    /**
     * calculate the expire time.
     * @return
     */
    private Date calculateExpireTime() {
        
        // For example, unit "min" with expiry 30 at 14:45:20 gives 14:15:00.000. For days with
        // expiry 7, the cutoff is seven days back at the start hour, with minutes, seconds and
        // milliseconds set to zero.
        if (MeteringUtil.getExpiredTimeUnit().equalsIgnoreCase("min")){
            return getCalandarByRelativeMinutes(-MeteringUtil.getExpiredTime()).getTime();
        }else{
            return getCalandarByRelativeDays(-MeteringUtil.getExpiredTime()).getTime();
        }
        
    }

    
    

    /**
     * Shifts by whole days first and then sets the clock to the start hour, so the result ignores
     * the current time of day. For example, with start hour 2, an offset of 1 gives tomorrow at
     * 02:00:00.000.
     */
    private Calendar getCalandarByRelativeDays(int day){
        
        Calendar dateTime = Calendar.getInstance();
        dateTime.add(Calendar.DAY_OF_YEAR, day);
        
        dateTime.set(Calendar.HOUR_OF_DAY, DEFAULT_START_HOUR);
        dateTime.set(Calendar.MINUTE, 0);
        dateTime.set(Calendar.SECOND, 0);
        dateTime.set(Calendar.MILLISECOND, 0);
        
        return dateTime;
    }
    
    private Calendar getCalandarByRelativeMinutes(int min){
        
        Calendar dateTime = Calendar.getInstance();
        // Seconds and milliseconds are then zeroed, so the cutoff falls on a whole minute.
        dateTime.add(Calendar.MINUTE, min);
        
        dateTime.set(Calendar.SECOND, 0);
        dateTime.set(Calendar.MILLISECOND, 0);
        
        return dateTime;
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
        
        if (MeteringUtil.getExpiredTimeUnit().equalsIgnoreCase("min")){
             // Expiry minutes converted to seconds; for example 30 gives 1800.
             return MeteringUtil.getExpiredTime()*60;
        }else{
            return DEFAULT_INTERVAL;
        }
        
        
    }

    @Override
    public String getName() {
        return "Metrics Expired Thread";
    }
    
    @Override
    public boolean isFixedRate() {

        return true;
    }


    @Override
    public int getInitialDelay() {
        Calendar dateTimeNow = Calendar.getInstance();
        Calendar dateTimeTarget = Calendar.getInstance();
        
        // If the start hour has already been reached today, the next run is tomorrow. For example,
        // with start hour 2, 14:45 gives tomorrow 02:00, about 40500 seconds away, while 01:30
        // gives today 02:00, 1800 seconds away.
        if ( dateTimeNow.get(Calendar.HOUR_OF_DAY)>=DEFAULT_START_HOUR){
            dateTimeTarget = getCalandarByRelativeDays(1);
        }else{
            dateTimeTarget = getCalandarByRelativeDays(0);
        }
        
        return Long.valueOf((dateTimeTarget.getTimeInMillis() - dateTimeNow.getTimeInMillis()) /1000).intValue();
    }
   


}
