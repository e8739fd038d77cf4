package com.ibm.cfs.core.resources.util;

import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.internal.Log;
import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.Deployment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This class represents a list of reasons that might lead VMControl to fail a deployment deletion, and these reasons should 
 * result in a retry of the same VMControl operation.
 * <p>
 * The reasons are read from the deployment configuration.
 * The property containing the reasons is {@link #DEPLOYMENT_DELETION_RETRY_REASONS_PROPERTY}, and the
 * property line is composed of a comma separated list of reason strings.    
 */
public class VMControlKnownDeploymentDeletionFailedReasons {
	
	/**
	 * This is the name of a configuration property that defines the VMControl's deployment deletion 
	 * reasons that should result in a retry. The value of this property is a list of comma separated deployment deletion failure strings.
	 */
	public static final String DEPLOYMENT_DELETION_RETRY_REASONS_PROPERTY = "com.ibm.cfs.vmc.deployment.deletion.retry.reasons";

	// this is the list of reasons loaded from the deployment configuration
	private static List<Pattern> retryReasons;
	
	static{
		// Reasons are read once, when the class loads. Later configuration changes are not seen,
		// and an exception here surfaces as ExceptionInInitializerError on first use.
		loadFailedDeploymentRetryReasons();
	}
	
	/**
	 * Loads the list of reasons for deployment deletion failure that should result in a retry of the same deployment.  
	 */
    private static void loadFailedDeploymentRetryReasons(){
		retryReasons = new ArrayList<Pattern>();
		
		Log.getInstance().finest("Loading VMControl deployment deletion retry reasons...");
				
		// we load the property, and parse it into the reasons list
		String reasonsString = ConfigFileManager.getInstance().deploymentConfig().getProperty(DEPLOYMENT_DELETION_RETRY_REASONS_PROPERTY);
		// A missing or blank property leaves the list empty, so shouldRetry always returns null.
		if(reasonsString != null && !reasonsString.trim().equals("")){
			// Every comma separates reasons, so a reason pattern cannot itself contain a comma, as
			// in "{1,3}".
			String[] reasons = reasonsString.split(",");
			for(String reason : reasons){
				try{
					// Wrapping in .* lets matches() find the reason anywhere in the logs, and
					// DOTALL lets .* cross line breaks. "timeout" becomes ".*timeout.*". An empty
					// entry, as from "a,,b", becomes ".*.*" and matches any non-blank log.
					retryReasons.add(Pattern.compile(".*" + reason.trim() + ".*", Pattern.DOTALL));
					Log.getInstance().finer("Added VMControl deployment deletion retry reason: "+reason);
				}catch(PatternSyntaxException e){
					// A pattern that fails to compile is logged and skipped, and the remaining
					// reasons still load.
					Log.getInstance().severe(Messages.getInstance().getDetailedMessage("error.compiling.pattern.reason",new Object[]{reason, e.getMessage()}));
				}
			}	
		}	
		
	}
	
	/**
	 * This is a utility method that provides a list of the String reasons that might lead VMControl to fail part of 
	 * the deployment deletion process, and might be retried. The list is loaded from a 
	 * configuration variable.
	 * @return a list of retry reasons.
	 */
	public static List<Pattern> list(){
		// A read-only view of the live list, not a copy.
		return Collections.unmodifiableList(retryReasons);
	}
	
	/**
	 * Verifies if the given failed deployment might be retried. 
	 * A deployment might be retried if its deployment logs match one of the deployment 
	 * retry reasons read from the deployment configuration.
	 * The property containing the reasons is {@link #DEPLOYMENT_DELETION_RETRY_REASONS_PROPERTY}.    
	 * @param failedDeployment the deployment to check of its failure reason according to the known deployment retry reasons. 
	 * @return the matching retry reason if the deployment failed due to a known retry reason; 
	 * <code>null</code> otherwise.
	 */
	public static String shouldRetry(Deployment failedDeployment){
		
		if(failedDeployment==null) return null;
				
		String deploymentLogs = failedDeployment.getDeploymentLogs();
		// Blank logs never match, not even a ".*.*" reason.
		if(deploymentLogs==null || deploymentLogs.trim().equals("")) return null;
		
		// The first configured reason that matches wins, so the order in the property decides
		// which reason is reported.
		for(Pattern retryReason : retryReasons){
			Matcher matcher = retryReason.matcher(deploymentLogs);
			if(matcher.matches()){
				// toString gives the pattern source, such as ".*timeout.*". Removing two
				// characters at each end returns the trimmed reason, "timeout".
				String reason = retryReason.toString();
				// remove the .* before and after the string
				return reason.substring(2, reason.length() - 2);
			}
		}
		
		return null;
	}
	
}
