/*
 * Keeps the statistics cache current by recomputing every cached entry from its key and dropping
 * entries that can no longer be computed. run first checks that the deployment cloud exists and
 * gives stats, then calls calculateResources, which walks the cached keys and stores each fresh
 * value back in StatsCache. The services factories and cloud manager arrive through setters and
 * must be set before run is called. getDelay and isStatsRefreshEnabled read the interval and the
 * on or off flag from the metering configuration.
 */
package com.ibm.cfs.services.metering.tasks;

import com.ibm.cfs.app.BackgroundTask;
import com.ibm.cfs.app.services.StatsDataServices;
import com.ibm.cfs.app.services.StatsDataServicesFactory;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.UserServicesFactory;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.services.metering.StatsCache;
import com.ibm.cfs.services.metering.internal.Log;
import com.ibm.cfs.services.metering.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;
import java.util.Set;
import java.util.logging.Logger;

public class ProcessStatsTask  implements BackgroundTask{

	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	
	private static final String CLASS_NAME = ProcessStatsTask.class.getName();	
	private static final String STATISTICS_ENABLED_PROPERTY = "com.ibm.cfs.statistics.enabled";
	private static final String STATISTICS_INTERVAL_PROPERTY = "com.ibm.cfs.statistics.interval";
	private static final int DEFAULT_STATISTICS_INTERVAL = 60;
	private final static Logger LOG = Log.getInstance();
    
	private StatsDataServicesFactory sdsFactory;
	private UserServicesFactory userServiceFactory;
	private CloudManager cloudManager;



    /**
     * Checks the key patterns in a fixed order: the three prefixed forms, then the exact names,
     * and any other key is taken as a user ID. "TotalResources" has no trailing underscore, so it
     * reaches the exact-name check and not the prefix branch.
     */
    private void calculateResources() throws Exception
    {
        StatsDataServices sdService = null;
        UserServices userService = null;
        // Both services are built once per pass with the system context and shared by every key.
        sdService = sdsFactory.newStatsDataServices(CFSContext.SYSTEM_CONTEXT);
        userService = userServiceFactory.newUserServices(CFSContext.SYSTEM_CONTEXT);
        Set<String> keys = StatsCache.getInstance().getCachedStatsKeys();
        for(String key : keys)
        {
        	if (key.startsWith("TotalResources_")) {
        		// For example "TotalResources_c1" gives cloud id "c1".
        		String cloudId = key.substring("TotalResources_".length());
        		try {
        			StatsCache.getInstance().cacheTotalResourcesByCloud(cloudId, sdService.calculateTotalResourcesByCloud(cloudId));
        		}catch(Exception e) {
        			// Each key has its own try, so a failed computation drops only that entry and
        			// the loop goes on to the next key.
        			StatsCache.getInstance().removeResource(key);
        		}
        	}else if (key.startsWith("UsageResources_")) {
        		String cloudId = key.substring("UsageResources_".length());
        		try {
        			StatsCache.getInstance().cacheResourcesUsageByCloud(cloudId, sdService.calculateResourcesUsageByCloud(cloudId));
        		}catch(Exception e) {
        			StatsCache.getInstance().removeResource(key);
        		}
        	}else if (key.startsWith("UserID_")) {
        		// key format: UserID_<userId>_<cloudId>
        		String[] str = key.split("_");
        		// "UserID_u1_c1" splits into three parts; an id holding an underscore, such as
        		// "UserID_u_1_c1", gives four parts and is skipped, so its cached entry stays as
        		// it is.
        		if (str.length != 3) {
        			continue;
        		}
        		String userID = str[1];
        		String cloudId = str[2];
            	// getUser sits outside the try, so an exception it throws leaves
            	// calculateResources and ends the pass; the remaining keys are not refreshed.
            	User user = userService.getUser(userID);
            	if(user == null)
            	{
            		// A user that no longer exists has its entry removed and is not recomputed.
            		StatsCache.getInstance().removeResource(key);
            		continue;
            	}
        		try {
        			StatsCache.getInstance().cacheResourcesUsageByUserIdByCloud(cloudId, userID, 
        					sdService.calculateResourcesUsageByUserIdByCloud(userID, cloudId));
        		}catch(Exception e) {
        			StatsCache.getInstance().removeResource(key);
        		}
        	}else if(key.equals("TotalResources"))
            {
            	try
                {
                	StatsCache.getInstance().cacheTotalResources(sdService.calculateTotalResources());
                }
                catch(Exception e)
                {
               		StatsCache.getInstance().removeResource(key);
                }
            }
            else if(key.equals("ResourcesUsage"))
            {
                try
                {
                	StatsCache.getInstance().cacheResourcesUsage(sdService.calculateResourcesUsage());
                }
                catch(Exception e)
                {
                	StatsCache.getInstance().removeResource(key);
                }
            }
            else
            {
            	// Fallback: the whole key is used as a user ID, so any key that matches no pattern
            	// and names no user is removed from the cache.
            	User user = userService.getUser(key);
                if(user == null)
                {
                	StatsCache.getInstance().removeResource(key);
                    continue;
                }
                try
                {
                	StatsCache.getInstance().cacheResourcesUsageByUserId(key, sdService.calculateResourcesUsageByUserId(key));
                }
            catch(Exception e)
                {
            	    StatsCache.getInstance().removeResource(key);
            	}
            }
        }
    }

	@Override
	public void run() {
    	LOG.fine ("Start " + CLASS_NAME + ":" + "run");
		
    	// getDeploymentCloud is called twice; a null cloud or null stats for the default locale
    	// ends the pass before any key is touched.
    	if (cloudManager.getDeploymentCloud() == null || cloudManager.getDeploymentCloud().getCloudStats(Locale.getDefault()) == null) {
    		LOG.fine("Cloud is not available, or it does not provide stats, therefore Cloud stats won't be collected.");
    		return ;
    	}

		LOG.fine("ProcessStatsTask.run---------cloud is ok.");

		// Only an exception that escapes calculateResources lands here, such as one from building
		// the services or from getUser; the pass then ends.
		try {
			calculateResources();
		}catch(Exception e){
		   LOG.warning("calculateResources is not available, or it does not provide stats, therefore Cloud stats won't be collected.");
		   return ;
		}
		   

		
		LOG.fine ("End of " + CLASS_NAME + ":" + "run");
	}

	@Override
	public boolean runOnStart() {
		return false;
	}

	@Override
	public int getDelay() {
		
    	// A missing or blank property returns DEFAULT_STATISTICS_INTERVAL as it is, without the
    	// factor of 60.
    	String intervalString = ConfigFileManager.getInstance().meteringConfig().getProperty(STATISTICS_INTERVAL_PROPERTY);
		if (intervalString == null || intervalString.trim().equals("")) {
			return DEFAULT_STATISTICS_INTERVAL;
		}
		// Stays -1 when parsing fails, so the warning in the catch reports -1 and the default is
		// used.
		int interval = -1;
		try {
			interval = Integer.parseInt(intervalString.trim());
			if (interval < 0) {
				LOG.warning ( MESSAGES.getDetailedMessage("log.warning.statistics.invalid.interval.use.default", interval,DEFAULT_STATISTICS_INTERVAL));
			}
		} catch (Exception e) {
			LOG.warning ( MESSAGES.getDetailedMessage("log.warning.statistics.invalid.interval.use.default", interval, DEFAULT_STATISTICS_INTERVAL));
		}

		// "2" gives 120 and "0" gives 0; a negative or unparsable value gives the default of 60.
		return (interval >= 0) ? 60 * interval : DEFAULT_STATISTICS_INTERVAL;
	}

	public boolean isStatsRefreshEnabled() {
	    boolean enabled = true;
		// A system property, when set, overrides the configuration file; the file value defaults
		// to "true".
		String enabledFromSystem = System.getProperty(STATISTICS_ENABLED_PROPERTY);
		
		if(enabledFromSystem != null) {
			// parseBoolean gives true only for "true" in any letter case, so any other text turns
			// statistics off.
			enabled = Boolean.parseBoolean(enabledFromSystem.trim());
		} else {
	    	String enabledFromConfig = ConfigFileManager.getInstance().meteringConfig().getProperty(STATISTICS_ENABLED_PROPERTY, "true");
			enabled = Boolean.parseBoolean(enabledFromConfig.trim());
		}
		
		if (!enabled) {
			// Logs the state on every call, not only when it changes.
			Log.getInstance().info(Messages.getInstance().getString("log.info.metering.services.disabled"));
		} else {
			Log.getInstance().info(Messages.getInstance().getString("log.info.metering.services.enabled"));
		}
		
		return enabled;
  
	}
	
	/**
	 * The setters have no null check; a factory left unset makes calculateResources fail when it
	 * builds its services.
	 */
	public void setStatsDataServicesFactory(StatsDataServicesFactory sdsFactory) {
		this.sdsFactory = sdsFactory;
	}

	public void setCloudManager(CloudManager cloudManager) {
		this.cloudManager = cloudManager;
	}

	public void setUserServicesFactory(UserServicesFactory userServiceFactory) {
		this.userServiceFactory = userServiceFactory;
	}

	@Override
	public String getName() {
	
		return "Statistics Refresh Thread";
	}
	public boolean isFixedRate() {
		return false;	//false means the task will not run at exact time interval
	}

	@Override
	public int getInitialDelay() {
		return 0;
	}
	
}
