package com.ibm.cfs.director.base.client.util;

import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.base.client.internal.Log;
import com.ibm.cfs.director.base.client.resources.Event;
import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.io.ParserException;

import java.util.Collections;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * DirectorClientEventUtils provides additional utility methods for searching the events
 * of resources.
 */
public class DirectorClientEventUtils extends AbstractDirectorClientUtils {

   /** regular expression that matches the event we get when a workload is started */
   private static final Pattern WORKLOAD_COMPLETED_PATTERN = Pattern.compile("Workload(.+)is started."); //$NON-NLS-1$

   public DirectorClientEventUtils(DirectorClient directorClient) {
      super(directorClient);
   }


   /**
    * Scans all events for the specified resource and returns the first event whose text matches the specified
    * keyword string. If multiple events match you can optionally return the first event matched or the last.
    * If no match, returns null.
    * 
    * @param type the resource type owning the events to scan.
    * @param resourceOID the resource OID
    * @param keyword the keyword to use in a string that must be contained in the event text to match.
    * @param mostRecentOnMatch 'true' to return the last matching event, or 'false' to return the first matching event.
    * @return the matching Director event with complete details, or null if no match or error.
    * @throws ParserException if an error occurs while attempting to parse the response.
    * @throws ConnectionFailureException if a transport or communications failure occurs on the network connection.
    */
    public Event findEventByKeyword(DirectorResourceType type, String resourceOID, String keyword, boolean mostRecentOnMatch) 
      throws ParserException, ConnectionFailureException {
     
     // The keyword is quoted, so regex characters in it are matched literally. The (.)* on
     // both sides is needed because matches() must cover the whole text. For example, keyword
     // "started" matches "Workload A is started.".
     Pattern patternToMatch = Pattern.compile("(.)*"+Pattern.quote(keyword)+"(.)*"); //$NON-NLS-1$ //$NON-NLS-2$
     return findEventByPattern(type, resourceOID, patternToMatch, mostRecentOnMatch);
   }
   

   /**
    * Scans all events for the specified resource and returns the first event whose text matches the specified
    * regular expression string. If multiple events match you can optionally return the first event matched or the last.
    * If no match, returns null.
    * 
    * @param type the resource type owning the events to scan.
    * @param resourceOID the resource OID.
    * @param patternToMatch the compiled regular expression to apply to do the matching.
    * @param mostRecentOnMatch 'true' to return the last matching event, or 'false' to return the first matching event.
    * @return the matching Director event with complete details, or null if no match or error.
    * @throws ParserException if an error occurs while attempting to parse the response.
    * @throws ConnectionFailureException if a transport or communications failure occurs on the network connection.
    */
   public Event findEventByPattern(DirectorResourceType type, String resourceOID, Pattern patternToMatch, boolean mostRecentOnMatch) 
      throws ParserException, ConnectionFailureException {
      
      validateDirector();
      
      RESTResourceList<Event> events = director.getResourceEvents(type, resourceOID);
      // A null list and an unsuccessful response are handled the same way: logged, then null
      // returned.
      if (events != null && events.getResponse().isSuccessful()) {
         // Reverses the list returned by the client in place, not a copy.
         if (mostRecentOnMatch)
            Collections.reverse(events);   // search from the end of the list so the last matching event is found first
         for (Event e : events) {
            String eventText = e.getText();
            // Only the first match in search order is used. List entries are summaries, so the
            // full event is fetched again by id.
            if (eventText != null && patternToMatch.matcher(eventText).matches()) {
               Event fullEvent = director.getEvent(e.getId());
               if (fullEvent != null && fullEvent.getResponse().isSuccessful()) return fullEvent;
               Log.getInstance().fine("Could not retrieve event with id '"+e.getId()+"'");  //$NON-NLS-1$ //$NON-NLS-2$
               // If fetching the matched event fails, this returns null without trying later
               // matches.
               return null;  
            }
         }
         Log.getInstance().fine("Searched "+events.size()+" events and did not find text pattern '"+patternToMatch.toString()+"'");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
         return null;   // if here we couldn't find a matching event
      } else {
         Log.getInstance().fine("Could not retrieve events for "+type+" with OID "+resourceOID);  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
         return null;
      }
   }

   /**
    * Scans all events for the specified workload instance and returns the first event that specifies that
    * the workload has started. If no match, returns null.
    * 
    * @param workloadOID the OID of the workload instance to check
    * @return the matching Director event with complete details, or null if no match or error.
    * @throws ParserException if an error occurs while attempting to parse the response.
    * @throws ConnectionFailureException if a transport or communications failure occurs on the network connection.
    */
   public Event findWorkloadStartedEvent(String workloadOID) throws ParserException, ConnectionFailureException {
      // The whole text must match. At least one character is needed between "Workload" and "is",
      // and the final unescaped '.' matches any character.
      return findEventByPattern(DirectorResourceType.WorkloadInstance, workloadOID, WORKLOAD_COMPLETED_PATTERN, false);
   }

}
