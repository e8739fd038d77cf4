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
 * This class represents a list of reasons that might lead a Cloud deployment to fail.  
 * These reasons should result in a retry of the same Cloud operation.
 * <p>
 * The reasons are read from the deployment configuration.
 * The property containing the reasons is {@link #DEPLOYMENT_RETRY_REASONS_PROPERTY}, and the
 * property line is composed of a comma separated list of reason strings.    
 */
public class VMControlKnownDeploymentFailuresReasons {

	/**
	 * This is the name of a configuration property that defines the Cloud's deployment failure reasons
	 * that should result in a retry. The value of this property is a list of comma separated deployment failure strings.
	 */
	public static final String DEPLOYMENT_RETRY_REASONS_PROPERTY = "com.ibm.cfs.vmc.deployment.retry.reasons";
	
	// message code in the deployment logs that marks a deployment as already retried
	private static final String ALREADY_RETRIED_ONCE_MARKER = "CYX0510I";

	// this is the list of reasons loaded from the deployment configuration
	private static List<Pattern> retryReasons;
	
	static{
		// Reasons are read once, when the class loads. Later configuration changes are not seen,
		// and an exception here surfaces as ExceptionInInitializerError on first use.
		loadFailedDeploymentRetryReasons();
	}
	
	/**
	 * Loads the list of reasons for deployment failure that should result in a retry of the same deployment.  
	 */
    private static void loadFailedDeploymentRetryReasons(){
		retryReasons = new ArrayList<Pattern>();
		
		Log.getInstance().finest("Loading the Cloud deployment retry reasons...");
				
		// we load the property, and parse it into the reasons list
		String reasonsString = ConfigFileManager.getInstance().deploymentConfig().getProperty(DEPLOYMENT_RETRY_REASONS_PROPERTY);
		// A missing or blank property leaves the list empty, so shouldRetry always returns null.
		if(reasonsString != null && !reasonsString.trim().equals("")){
			// Every comma separates reasons, so a reason pattern cannot contain a comma, as in
			// "{1,3}". Whitespace around each entry is trimmed before compiling.
			String[] reasons = reasonsString.split(",");
			for(String reason : reasons){
				try{
					// Wrapping in .* makes matches() act as a search anywhere in the logs, and
					// DOTALL lets it span lines. "busy" compiles to ".*busy.*". An empty entry
					// from "a,,b" becomes ".*.*" and matches every non-blank log.
					retryReasons.add(Pattern.compile(".*" + reason.trim() + ".*", Pattern.DOTALL));
					Log.getInstance().finer("Added the Cloud deployment retry reason: "+reason);
				}catch(PatternSyntaxException e){
					// A bad pattern is logged and skipped, so one typo does not drop the other
					// reasons.
					Log.getInstance().severe(Messages.getInstance().getDetailedMessage("error.compiling.pattern.reason",new Object[]{reason, e.getMessage()}));
				}
			}	
		}	
		
	}
	
	/**
	 * This is a utility method that provides a list of the String reasons that might lead a Cloud deployment to fail.
	 * The deployment can be retried if it fails this way. The list is loaded from a 
	 * configuration variable.
	 * @return a list of retry reasons.
	 */
	public static List<Pattern> list(){
		// A read-only view of the live list, not a copy.
		return Collections.unmodifiableList(retryReasons);
	}
	
	/**
	 * Verifies if the given failed deployment might be retried. 
	 * A deployment might be retried if its deployment logs match one of the known deployment 
	 * retry reasons read from the deployment configuration.
	 * The property containing the reasons is {@link #DEPLOYMENT_RETRY_REASONS_PROPERTY}.    
	 * @param failedDeployment the deployment to check of its failure reason according to the known deployment retry reasons. 
	 * @return the matching retry reason if the deployment failed due to a known retry reason; 
	 * <code>null</code> otherwise.
	 */
	public static String shouldRetry(Deployment failedDeployment){
		
		if(failedDeployment==null) return null;
				
		String deploymentLogs = failedDeployment.getDeploymentLogs();
		// Null or blank logs return null before any pattern is tried.
		if(deploymentLogs==null || deploymentLogs.trim().equals("")) return null;
		
		// Reasons are tried in configured order, and the first match is the one returned.
		for(Pattern retryReason : retryReasons){
			Matcher matcher = retryReason.matcher(deploymentLogs);
			if(matcher.matches()){
				// toString gives the pattern source, such as ".*busy.*". Removing two characters
				// at each end returns the trimmed reason, "busy".
				String reason = retryReason.toString();
				// remove the .* before and after the string
				return reason.substring(2, reason.length() - 2);
			}			
		}
		
		return null;		
	}
	
	/**
	 * Verifies if the given deployment was already retried.
	 * @param deployment the deployment to check.
	 * @return <code>true</code> if the deployment was a retried one, meaning the deployment
	 * already retried once; <code>false</code> otherwise.
	 */
	public static boolean isRetry(Deployment deployment){
		// A plain substring test for the marker anywhere in the logs. A null deployment throws
		// NullPointerException here, whereas shouldRetry returns null for it.
		if(deployment.getDeploymentLogs() != null && deployment.getDeploymentLogs().contains(ALREADY_RETRIED_ONCE_MARKER)){
			return true;
		}
		
		return false;
	}
	
}
