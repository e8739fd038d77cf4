package com.ibm.cfs.director.base.client.util;

import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.base.client.internal.Log;
import com.ibm.cfs.director.base.client.internal.Messages;
import com.ibm.cfs.director.base.client.resources.AccessStatus;
import com.ibm.cfs.director.base.client.resources.DirectorResource;
import com.ibm.cfs.director.base.client.resources.DiscoveryStatus;
import com.ibm.cfs.director.base.client.resources.Job;
import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.director.client.common.DefaultGroup;
import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.resources.JobActivation;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * DirectorClientUtils provides additional utility methods, mostly asynchronous waits for various
 * types of events that can complete.
 */
public class DirectorClientUtils extends AbstractDirectorClientUtils {
   
   private static final LocalizedMessages MESSAGES = Messages.getInstance();

   // Job state string literals
   /** the job completion string expected when the job completes NORMALLY, in either the COMPLETE or CompleteWithErrors state */
   public static final String JOB_COMPLETE_STRING = "Complete";  // must be contained //$NON-NLS-1$
   /** the job completion string expected when the job completes ABNORMALLY, in CompleteWithErrors state */
   public static final String JOB_COMPLETE_WITH_ERRORS_STRING = "CompleteWithErrors";  // must be contained //$NON-NLS-1$
   /** the job completion string expected when the job detects a timeout and does NOT complete  */
   public static final String JOB_TIMEDOUT_STRING = "TimedOut";  // must be contained //$NON-NLS-1$

   // AccessRequest state string literals
   /** the access request completion string expected when the job completes successfully and access has been granted */
   public static final String ACCESS_COMPLETE_STRING = "OK";  // must be contained //$NON-NLS-1$
   /** the access request completion string expected when the job does NOT complete successfully and access has NOT been granted */
   public static final String ACCESS_FAILED_STRING = "FAILED";  // must be contained //$NON-NLS-1$
   
   // Discovery state string literals
   /** the discovery completion string expected when the job completes successfully */
   public static final String DISCOVERY_COMPLETE_STRING = "Ok";  // must be contained. //$NON-NLS-1$
   
   
   public DirectorClientUtils(DirectorClient directorClient) {
      super(directorClient);
   }
   
   /**
    * Waits for an discovery of an existing host to complete, with a maximum of 'maxWaitMinutes', polling every 
    * 'pollFrequencySeconds'. On completion, the returned {@link DiscoveryStatus} status will indicate
    * the final status of that discovery.
    *
    * @param discoveryOID the OID of the discovery to check.
    * @param maxWaitMinutes the maximum number of minutes to wait for completion.
    * @param pollFrequencySeconds the number of seconds to wait between polling requests.
    * @return the final DiscoveryStatus status at completion, or null if the status request returned nothing. 
    * @throws ParserException if an error occurs while attempting to parse the response.
    * @throws ConnectionFailureException if a transport or communications failure occurs on the network connection.
    */
   public DiscoveryStatus waitForDiscoveryCompletion(String discoveryOID, int maxWaitMinutes, int pollFrequencySeconds) 
   throws ParserException, ConnectionFailureException {
      
      validateDirector();
      
      // The limit is in seconds, so 5 minutes gives 300. Only sleep time is counted, so request
      // latency makes the real wait longer. With 30-second polls the status is read at 0, 30, ...,
      // 270 seconds (ten reads), then once more after the timeout.
      int maxWaitSecs = maxWaitMinutes * 60;
      int waitedSecs = 0;

      Log.getInstance().fine("Waiting for discovery OID '"+discoveryOID+"' to complete."); //$NON-NLS-1$ //$NON-NLS-2$
      // A limit of zero or less skips the loop and goes straight to the final read. Ending on time
      // relies on pollFrequencySeconds being positive.
      while (waitedSecs < maxWaitSecs) {
         DiscoveryStatus discoveryDetails = director.getDiscoveryStatus(discoveryOID);
         // A null status means no response object at all, and this returns at once instead of
         // retrying.
         if (discoveryDetails == null) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.directorclientutils.error.in.request",  //$NON-NLS-1$
                  new Object[]{BrandingInfo.getInstance().getDirectorName()}));
            return null;
         } else if (!discoveryDetails.getResponse().isSuccessful()) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.directorclientutils.request.discovery.status.failed",  //$NON-NLS-1$
                  new Object[]{discoveryOID, BrandingInfo.getInstance().getDirectorName()}));
            // An unsuccessful response stops polling and is returned as is, so the caller can
            // inspect it.
            return discoveryDetails;
         } else if (discoveryDetails.getStatus().contains(DISCOVERY_COMPLETE_STRING)) {
            Log.getInstance().fine("Discovery "+discoveryOID+" completed with status '"+discoveryDetails.getStatus()+"'.");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            return discoveryDetails;
         }
         
         try {
            // The multiplication is int arithmetic, so a value above 2,147,483 seconds overflows.
            Thread.sleep(pollFrequencySeconds*1000);
         } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            break;
         }
         waitedSecs += pollFrequencySeconds;
      }
      
      Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.directorclientutils.time.out.discovery",  //$NON-NLS-1$
            new Object[]{discoveryOID, BrandingInfo.getInstance().getDirectorName()})); 
      // After the timeout, one more read is returned whatever it says. It may be null or still
      // unfinished, so callers must check the status themselves.
      return director.getDiscoveryStatus(discoveryOID);
   }
   
   
   /**
    * Waits for an access request to complete, with a maximum of 'maxWaitMinutes', polling every 
    * 'pollFrequencySeconds'. On completion, the returned {@link AccessStatus} status will indicate
    * the final status of that request.
    *
    * @param type the type of resource associated with the access request
    * @param resourceOID the OID of the resource associated with the access request to check.
    * @param accessRequestOID the OID of the access request.
    * @param maxWaitMinutes the maximum number of minutes to wait for completion.
    * @param pollFrequencySeconds the number of seconds to wait between polling requests.
    * @return the final access status at completion, or null if the status request returned nothing. 
    * @throws ParserException if an error occurs while attempting to parse the response.
    * @throws ConnectionFailureException if a transport or communications failure occurs on the network connection.
    */
   public AccessStatus waitForAccessCompletion(DirectorResourceType type, String resourceOID, String accessRequestOID, int maxWaitMinutes, int pollFrequencySeconds) 
   throws ParserException, ConnectionFailureException {
      
      validateDirector();
      
      // Same timing as the discovery wait: the limit is in seconds and only sleep time is counted.
      int maxWaitSecs = maxWaitMinutes * 60;
      int waitedSecs = 0;

      Log.getInstance().fine("Waiting for access request on resource'"+resourceOID+"' to complete."); //$NON-NLS-1$ //$NON-NLS-2$
      while (waitedSecs < maxWaitSecs) {
         AccessStatus accessStatus = director.getRequestAccessDetails(type, resourceOID, accessRequestOID);
         if (accessStatus == null) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.directorclientutils.error.in.request",  //$NON-NLS-1$
                  new Object[]{BrandingInfo.getInstance().getDirectorName()}));
            return null;
         } else if (!accessStatus.getResponse().isSuccessful()) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.directorclientutils.request.access.status.failed",  //$NON-NLS-1$
                  new Object[]{resourceOID, BrandingInfo.getInstance().getDirectorName()}));
            return accessStatus;
         } else if (accessStatus.getCompletionStatus() != null && 
                    (accessStatus.getCompletionStatus().contains(ACCESS_COMPLETE_STRING) ||
                     accessStatus.getCompletionStatus().contains(ACCESS_FAILED_STRING))) {
            // Both OK and FAILED end the wait, so the caller must read the completion status to
            // tell success from failure. A null completion status counts as still pending.
            Log.getInstance().fine("Access request for resource "+resourceOID+" completed with status '"+accessStatus.getCompletionStatus()+"'.");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            return accessStatus;
         }
         
         try {
            Thread.sleep(pollFrequencySeconds*1000);
         } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            break;
         }
         waitedSecs += pollFrequencySeconds;
      }
      
      Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.directorclientutils.time.out.access.request",  //$NON-NLS-1$
            new Object[]{resourceOID, BrandingInfo.getInstance().getDirectorName()})); 
      // The final read after the timeout may be null or still pending.
      return director.getRequestAccessDetails(type, resourceOID, accessRequestOID);
   }


   /**
    * Waits for a job to complete, with a maximum of 'maxWaitMinutes', polling every 
    * 'pollFrequencySeconds'. On completion, the returned job will indicate the final job completion
    * status (for example COMPLETE or CompleteWithErrors).
    *
    * @param jobOID the OID of the job to check.
    * @param maxWaitMinutes the maximum number of minutes to wait for completion.
    * @param pollFrequencySeconds the number of seconds to wait between polling requests.
    * @return the final job with detailed status at completion, or null if the job request returned nothing. 
    * @throws ParserException if an error occurs while attempting to parse the response.
    * @throws ConnectionFailureException if a transport or communications failure occurs on the network connection.
    */
   public Job waitForJobCompletion(String jobOID, int maxWaitMinutes, int pollFrequencySeconds) 
   throws ParserException, ConnectionFailureException {
      
      validateDirector();
      
      // Same timing as the discovery wait: a limit of zero or less skips the loop and only the
      // final read is returned.
      int maxWaitSecs = maxWaitMinutes * 60;
      int waitedSecs = 0;

      Log.getInstance().fine("Waiting for job '"+jobOID+"' to complete."); //$NON-NLS-1$ //$NON-NLS-2$
      while (waitedSecs < maxWaitSecs) {
         Job job = director.getJob(jobOID);
         if (job == null) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.directorclientutils.error.in.request",  //$NON-NLS-1$
                  new Object[]{BrandingInfo.getInstance().getDirectorName()}));
            return null;
         } else if (!job.getResponse().isSuccessful()) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.directorclientutils.request.job.failed",  //$NON-NLS-1$
                  new Object[]{jobOID, BrandingInfo.getInstance().getDirectorName()}));
            return job;
         } else if (job.getStatus().contains(JOB_COMPLETE_STRING)) {
            // Reached for both Complete and CompleteWithErrors, because the second contains the
            // first.
            Log.getInstance().fine("Job "+jobOID+" completed with status '"+job.getStatus()+"'.");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            return job;
         }
         
         try {
            Thread.sleep(pollFrequencySeconds*1000);
         } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            break;
         }
         waitedSecs += pollFrequencySeconds;
      }
      
      Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.directorclientutils.time.out.wait.job",  //$NON-NLS-1$
            new Object[]{jobOID, BrandingInfo.getInstance().getDirectorName()})); 
      // The final read after the timeout may be null or still running.
      return director.getJob(jobOID);
   }

   

   /**
    * Waits for a job activation to complete, with a maximum of 'maxWaitMinutes', polling every 
    * 'pollFrequencySeconds'. On completion, the returned job will indicate the final job completion
    * status (for example COMPLETE or CompleteWithErrors).
    *
    * @param jobOID the OID of the job to check.
    * @param activationOID the OID of the job activation to check.
    * @param maxWaitMinutes the maximum number of minutes to wait for completion.
    * @param pollFrequencySeconds the number of seconds to wait between polling requests.
    * @return the final job activation with final status, or null if the activation request returned nothing. 
    * @throws ParserException if an error occurs while attempting to parse the response.
    * @throws ConnectionFailureException if a transport or communications failure occurs on the network connection.
    */
   public JobActivation waitForJobActivationCompletion(String jobOID, String activationOID, int maxWaitMinutes, int pollFrequencySeconds) 
   throws ParserException, ConnectionFailureException {
      
      validateDirector();
      
      int maxWaitSecs = maxWaitMinutes * 60;
      int waitedSecs = 0;
      // Declared outside the loop so the last polled result can be marked TimedOut and returned
      // after the loop.
      JobActivation jobActivation = null;
      
      // Job "12" with activation "3" gives "12/3", which is used only in messages.
      String jobActID = jobOID + '/' + activationOID;
      Log.getInstance().fine("Waiting for job '"+ jobActID +"' to complete."); //$NON-NLS-1$ //$NON-NLS-2$
      while (waitedSecs < maxWaitSecs) {
         jobActivation = director.getJobActivation(jobOID, activationOID);
         if (jobActivation == null) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.directorclientutils.error.in.request",  //$NON-NLS-1$
                  new Object[]{BrandingInfo.getInstance().getDirectorName()}));
            return null;
         } else if (!jobActivation.getResponse().isSuccessful()) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.directorclientutils.jobactivate.failed",  //$NON-NLS-1$
                  new Object[]{jobActID, BrandingInfo.getInstance().getDirectorName()}));
            return jobActivation;
         } else if (jobActivation.getStatus().contains(JOB_COMPLETE_WITH_ERRORS_STRING)) {
            // we want to distinguish between completing with errors and completing successfully, so map it 
            // back to the canonical string when Director returns a slightly different string
            jobActivation.setStatus(JOB_COMPLETE_WITH_ERRORS_STRING);
            // This branch is checked before plain Complete because "CompleteWithErrors" contains
            // "Complete". Swapping the order would report completion with errors as normal
            // completion. The status is replaced by the exact constant so callers can compare with
            // equals().
            Log.getInstance().warning("JobActivation "+jobActID+" completed with status '"+jobActivation.getStatus()+"'.");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            return jobActivation;
         } else if (jobActivation.getStatus().contains(JOB_COMPLETE_STRING)) {
            // Any other status containing "Complete" is returned unchanged.
            Log.getInstance().fine("JobActivation "+jobActID+" completed with status '"+jobActivation.getStatus()+"'.");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
            return jobActivation;
         }
         
         try {
            Thread.sleep(pollFrequencySeconds*1000);
         } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            break;
         }
         waitedSecs += pollFrequencySeconds;
      }
      
      // no poll happened at all when the wait time is zero or less
      if (jobActivation != null)
         jobActivation.setStatus(JOB_TIMEDOUT_STRING);
      Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.directorclientutils.time.out.wait.job.activation",  //$NON-NLS-1$
            new Object[]{jobActID, BrandingInfo.getInstance().getDirectorName()})); 
      // On timeout this is the last polled activation with its status overwritten to TimedOut, not
      // a fresh read as in the other waits.
      return jobActivation;
   }

   
   /**
    * Waits for a related resource to appear in the Director database, polling the relationship of the
    * specified resource until a related resource with the target OID is listed.
    *
    * @param type the type of the resource owning the relationship
    * @param resourceOID the OID of the resource owning the relationship.
    * @param relationship the relationship name in the REST API.
    * @param targetOID the OID to check for in the relationship (matches the 'id' field of the desired related resource).
    * @param maxWaitMinutes the maximum number of minutes to wait for completion.
    * @param pollFrequencySeconds the number of seconds to wait between polling requests.
    * @return true if the related resource appears in Director, false otherwise. 
    * @throws ParserException if an error occurs while attempting to parse the response.
    * @throws ConnectionFailureException if a transport or communications failure occurs on the network connection.
    */
  public boolean waitForRelatedResource(DirectorResourceType type, String resourceOID, String relationship, String targetOID, int maxWaitMinutes, int pollFrequencySeconds) 
     throws ParserException, ConnectionFailureException {
     validateDirector();

     int maxWaitSecs = maxWaitMinutes * 60;
     int waitedSecs = 0;

     String msg = String.format("Waiting for related resource relationship (%s[%s], %s, %s) to appear in the Director DB.", type, resourceOID, relationship, targetOID);
     Log.getInstance().fine(msg);  //$NON-NLS-1$
     // There is no final check after this loop: a timeout simply gives false.
     while (waitedSecs < maxWaitSecs) {
        RESTResourceList<DirectorResource> relatedResources = director.getRelatedResource(type, resourceOID, relationship);
        Response r = relatedResources.getResponse();
        // A failed list request ends the wait at once with false, the same result as a timeout, so
        // only the log tells them apart.
        if (!r.isSuccessful()) {
           Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.directorclientutils.relatedresource.wait.failed", new Object[]{type, resourceOID, relationship, targetOID, r}));  //$NON-NLS-1$
           return false;
        }
        for (DirectorResource relatedResource : relatedResources) {
           // The match is exact and case sensitive.
           if (relatedResource.getId().equals(targetOID))
              return true;  // found it. done :-)
        }

        // if not, keep waiting
        try {
           Thread.sleep(pollFrequencySeconds*1000);
        } catch (InterruptedException ie) {
           Thread.currentThread().interrupt();
           break;
        }
        waitedSecs += pollFrequencySeconds;
     }

     Log.getInstance().warning(MESSAGES.getDetailedMessage("log.severe.directorclientutils.relatedresource.wait.timedout", new Object[]{type, resourceOID, relationship, targetOID}));  //$NON-NLS-1$
     return false;
  }
   
  /**
   * Finds the resource with the specified keyword contained in the name, within the specified group. If
   * no match, returns null.
   * 
   * @param groupToSearch the group to search for matching resources.
   * @param keyword the keyword to look for in the resource name.
   * @return the resource that matches the keyword, or null if no resource matches.
   * @throws ParserException if an error occurs while attempting to parse the response.
   * @throws ConnectionFailureException if a transport or communications failure occurs on the network connection.
   * 
   */
 public DirectorResource findResourceByKeyword(DefaultGroup groupToSearch, String keyword) 
     throws ParserException, ConnectionFailureException {
    
      validateDirector();
    
      RESTResourceList<DirectorResource> groupResources = director.getGroupResources(groupToSearch);
      // An empty list is logged like a failed request. A non-empty list without a match returns
      // null without logging.
      if (groupResources != null && groupResources.getResponse().isSuccessful() && groupResources.size() != 0) {
         for (DirectorResource g : groupResources) {
            // The first resource whose name contains the keyword wins. This is a plain
            // case-sensitive substring test, so an empty keyword matches the first resource.
            if (g.getName().contains(keyword)) {
               // The list's response is copied onto the returned resource so the caller can check
               // the request status on it.
               g.setResponse(groupResources.getResponse());
               return g;
            }
         }
         return null;   // if here we couldn't find a matching resource
      } else {
         Log.getInstance().fine("Could not find resource with keyword '"+keyword+"' in: "+groupResources);  //$NON-NLS-1$ //$NON-NLS-2$ 
         return null;
      }
   }
   
   
   /**
    * Finds the resource with the specified keyword contained in the name, among the resources of the
    * specified type. If no match, returns null.
    * 
    * @param typeToSearch the type of resources to search.
    * @param keyword the keyword to look for in the resource name.
    * @return the resource that matches the keyword, or null if no resource matches.
    * @throws ParserException if an error occurs while attempting to parse the response.
    * @throws ConnectionFailureException if a transport or communications failure occurs on the network connection.
    * 
    */
 public DirectorResource findResourceByKeyword(DirectorResourceType typeToSearch, String keyword) 
    throws ParserException, ConnectionFailureException {
   validateDirector();
   
   RESTResourceList<DirectorResource> typeResources = director.getResourcesByType(typeToSearch);
   // Unlike the group search, an empty list is not logged here. It just gives null.
   if (typeResources != null && typeResources.getResponse().isSuccessful()) {
      for (DirectorResource g : typeResources) {
         // The first substring match wins, as in the group search.
         if (g.getName().contains(keyword)) {
            // The list's response is attached so the returned resource carries the request status.
            g.setResponse(typeResources.getResponse());
            return g;
         }
      }
      return null;   // if here we couldn't find a matching resource
   } else {
      Log.getInstance().fine("Could not find resource with keyword '"+keyword+"' in: "+typeResources);  //$NON-NLS-1$ //$NON-NLS-2$ 
      return null;
   }
 }
   
   
}
