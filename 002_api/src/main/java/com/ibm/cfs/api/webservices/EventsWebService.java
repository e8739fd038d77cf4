/*
 * REST resource for event messages under /events: paged JSON queries, single events by numeric id,
 * bulk deletion by time window and severity, and CSV export of events. Each handler parses and
 * checks query parameters, turns bad input into BadRequestException, builds a Pagination object
 * that carries paging, sort order, time bounds and filters, and hands it to EventServices.
 * UserServices resolves originator names. The CSV paths write one header line and one line per
 * event into a file in the JVM temp folder through CSVUtils and FileUtils, then return that file
 * or its bytes as an attachment. Locale from the shared context drives messages, severity names
 * and date formatting.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.exceptions.ResourceNotFoundException;
import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.resources.EventMessageResource;
import com.ibm.cfs.api.resources.EventMessagesResource;
import com.ibm.cfs.api.utils.QueryParameterParticipantParser;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.EventServices;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.exceptions.EventMessageException;
import com.ibm.cfs.app.services.exceptions.ExportException;
import com.ibm.cfs.core.resources.EventMessage;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.util.CSVUtils;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.StringUtils;
import com.ibm.cfs.util.io.ParserException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path("/events")
public class EventsWebService extends WebService
{
	
  /**
   * Both service handles come from cfs using the context as it stands once the superclass
   * constructor has returned, so field initializers can use it.
   */
  protected EventServices eventServices =
		         cfs.getEventServices(context);

  protected UserServices  userServices = 
		        cfs.getUserServices(context);

  @Context
  private Request request;
  /**
   * The java.io.tmpdir system property is read once when the class loads; the export methods place
   * their CSV files there.
   */
  private static final String TEMP_FOLDER = 
		     System.getProperty("java.io.tmpdir");
	
  /**
   * Both CSV exports start their file names with this prefix.
   */
  private static final String FILENAME_PREFIX = "events_";
  
  public EventsWebService(@Context UriInfo uriInfo,
                          @Context HttpHeaders headers,
                          @Context SecurityContext securityContext)
  {
    super(uriInfo, headers, securityContext);
  }

  
  @GET
  @Produces(MediaType.APPLICATION_JSON)
  public Response getEvents(@DefaultValue("0") @QueryParam("start") int start,
		                    @DefaultValue("20") @QueryParam("count") int count,
		                    @DefaultValue("false") @QueryParam("all") boolean allEvents,
		                    @QueryParam("originator") String user,
                            @QueryParam("severity") String severity,
                            @QueryParam("participants") String participants,
                            @DefaultValue("timestamp") @QueryParam("sortBy") String orderBy,
                            @DefaultValue("desc") @QueryParam("order") String orderDirection,
									        @QueryParam("startTime") String startTime,
									        @QueryParam("endTime") String endTime,
									        @QueryParam("domainId") String domainId)  throws EventMessageException          
  {
    Trace.in(context, request, uriInfo);
    Locale locale = context.getLocale();

    // Checked first, so a bad start, count, sortBy, order or time value is rejected before any
    // filter parameter is looked at.
    Pagination pagination = buildPaginationObject(start, count, orderBy, orderDirection, startTime, endTime); 
    Collection<EventMessage> events = null;
    
    // all=true switches paging off and ignores every other filter parameter; without it the
    // filters are tried in a fixed order of originator, then participants, then severity, then
    // domainId, and only the first non-empty one is used.
    if(allEvents)            
    {
    	pagination.setEnabled(false);
    	events = eventServices.getAllEventsForUser(context.getUser(), pagination); 
    }
    else
	{
    if(user != null && user.length() > 0)
    {
       // The name is trimmed before lookup; an unknown originator is a client error, not a 404.
       User originator = userServices.getUser(user.trim());
       if (originator == null)
       {
         throw new BadRequestException(context.getLocale(), "originating.user.does.not.exist");   
       }
       events = eventServices.getEventsForOriginator(originator, pagination);
    }
    else if (participants != null && participants.length() > 0)
    {
      QueryParameterParticipantParser parser = new QueryParameterParticipantParser();
      List<Resource> eventParticipants = null;
      try 
      {
        // Parse failures carry their own localized text, which becomes the body of the 400
        // response.
        eventParticipants = parser.parse(participants.trim());
      }
      catch (ParserException e)
      {
        throw new BadRequestException(e.getLocalizedMessage(locale));
      }
        
	  events = eventServices.getEventsForParticipants(eventParticipants, pagination);
    }
    else
    {
    	if(severity != null && severity.length() > 0)
        {
    	  EventMessage.Severity requestedSeverity = null;
          try
     	  {
            // valueOf needs the exact constant name after trimming, so a value in a different case
            // is rejected as not valid.
            requestedSeverity = EventMessage.Severity.valueOf(severity.trim());
     	  }
     	  catch (Exception ex)
      	  {
            throw new BadRequestException(context.getLocale(), "requested.severity.level.not.valid");   
          }
    	  events = eventServices.getEventsBySeverityLevel(requestedSeverity.name(), pagination);
       }
       else if(StringUtils.isNotEmpty(domainId))
       {
	      events = eventServices.getEventsByDomainId(domainId, pagination);
       }
       else
       {
         // With no filter given, the caller's own recent events are returned, paged by start and
         // count.
         events = eventServices.getRecentEventsForUser(context.getUser(),
                                                      pagination);
       }
    }
	}

    EventMessagesResource eventsResource = new EventMessagesResource (events);
    eventsResource.setLocale(locale);
    // The total comes from the Pagination object after the service call, so clients can page
    // through the full result.
    eventsResource.setTotal(pagination.getTotal());
    eventsResource.setUri(getRequestURI());

    Response response = Response.ok().entity(eventsResource).language(locale).build();
    Trace.out(response);
    return response;
  }
  
  
  @GET
  @Path ("{id:\\d+}")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getEvent(@PathParam("id") String id)
  {
     Trace.in(context, request, uriInfo);
	 Locale locale = context.getLocale();
    
     EventMessage event = eventServices.getEventById(id);
     // An id with no stored event gives ResourceNotFoundException rather than an empty body.
     if(event == null)
     {
       throw new ResourceNotFoundException(id, locale);
     }
	  
	 EventMessageResource resource = new EventMessageResource (event);
	 resource.setUri(getRequestURI());
	  
	 Response response = Response.ok().entity(resource).language(locale).build();
	 Trace.out(response);
	 return response;
  }
 
  /**
   * Turns raw paging and sort parameters into an enabled Pagination, for example start=0,
   * count=20, sortBy=timestamp, order=desc gives attribute TIMESTAMP and order DESC with optional
   * millisecond bounds; each invalid value stops the request with an exception naming the bad
   * input.
   */
  private Pagination buildPaginationObject(int start, int count,
	        String orderBy, String orderDirection,
	        String startTime, String endTime)
  {
    // Check validity of the parameters
	  //    and throw an exception if they aren't valid
	 if (start < 0 || count <= 0)
	 {
	   // A count of 0 is rejected as well as a negative start, so every page asks for at least one
	   // row.
	   throw new WebServicesException(locale, "max.events.positive",
			           new Integer(start), new Integer(count));
	 }
	  
	 EventMessage.Attribute emSortBy = null;
	 Pagination.Order emSortDir = null;
	 
     try 
     {
    	// Upper-casing lets clients send lower-case names, so the default "timestamp" is looked up
    	// as "TIMESTAMP".
    	emSortBy = EventMessage.Attribute.valueOf(orderBy.toUpperCase());
     }
     catch (IllegalArgumentException e)
     {
 	    throw new BadRequestException(locale, "sortBy.does.not.exist", orderBy);
     }
     
     try 
     {
 	   emSortDir = Pagination.Order.valueOf(orderDirection.toUpperCase());
     }
     catch (IllegalArgumentException e)
     {
        throw new BadRequestException(locale, "invalid.sort.criteria", orderDirection);
     }

     Long startLong = null;
     
     // Only null skips parsing here; an empty string reaches new Long and fails as an invalid
     // start time.
     if(startTime != null)
     {
       try 
       {
         startLong = new Long(startTime);
       }
       catch (NumberFormatException e)
       {
        	throw new BadRequestException(locale, "invalid.starttime", startTime);
       }
      }

     Long endLong = null;
     
     if(endTime != null)
     {
    	try 
        {
         endLong = new Long(endTime);
        }
        catch (NumberFormatException e)
        {
         	throw new BadRequestException(locale, "invalid.endtime", endTime);
        } 
     } 
    	 
	 // Construct the pagination object
	 return new Pagination(start, count, emSortDir, emSortBy, true, startLong, endLong);
  }	  
  	  
  /**
   * DELETE on /events itself: endTime is required, startTime is optional, and domainId defaults to
   * "*" when absent.
   */
  @DELETE 
  public Response deleteEvents(@QueryParam("severity") String severity,
		                       @QueryParam("startTime") String startTime,
		                       @QueryParam("endTime") String endTime,
		                       @DefaultValue("*") @QueryParam("domainId") String domainId)  throws EventMessageException
  {
     Trace.in(context, request, uriInfo);
	 Locale locale = context.getLocale();
	  
	 Long startLong = null;
     
     // Unlike buildPaginationObject, an empty string counts as absent here.
     if(startTime != null && startTime.length() > 0)
     {
       try 
       {
         startLong = new Long(startTime);
       }
       catch (NumberFormatException e)
       {
        	throw new BadRequestException(locale, "invalid.starttime", startTime);
       }
      }

     Long endLong = null;
     
     if(endTime != null && endTime.length() > 0)
     {
    	try 
        {
         endLong = new Long(endTime);
        }
        catch (NumberFormatException e)
        {
         	throw new BadRequestException(locale, "invalid.endtime", endTime);
        } 
     } 
    else
    {
    		// A missing end time is refused, so a delete always has an upper time bound.
    		throw new BadRequestException(locale, "missing.endtime");
     }
    	 
    // Validate strings
    if(startLong != null && endLong != null)
    {
    		// Applied only when both bounds are given, so start=100 with end=50, or any negative
    		// value, gives 400.
    		if(startLong < 0 || endLong < 0 || startLong > endLong)
    		{
    			throw new BadRequestException(locale, "invalid.time.parameters");
    		}
    }
    	 
 
  	 // Paging is disabled and count is 0, so this Pagination only carries the time window and
  	 // filters.
  	 Pagination pagination = new Pagination (0, 0, null, null, false, startLong, endLong);
  	 if(severity != null && severity.length() > 0)
  	 {
  	   // Each comma-separated name is checked, for example "ERROR, WARNING" checks "ERROR" and
  	   // "WARNING", but the filter then stores the original string unchanged.
  	   for (String s : severity.split(","))
  	   {
  	     try
      	 {
  	       EventMessage.Severity requestedSeverity = null;
        	   requestedSeverity = EventMessage.Severity.valueOf(s.trim());
      	   }
      	   catch (Exception ex)
       	  {
           throw new BadRequestException(context.getLocale(), "requested.severity.level.not.valid");   
           }
  	   }
  	   pagination.addFilter(EventMessage.Attribute.SEVERITY, severity);
      	   }
       
  	 // Deletion scope is the pagination window, filters and domainId together.
  	 eventServices.removeEvents(pagination, domainId);
  	  
      // Success is reported as a localized plain-text message rather than JSON.
      Response response = Response.ok().type(MediaType.TEXT_PLAIN).entity(MESSAGES.getString(locale,
    		                                                                                 "success.delete.events")).language(locale).build();
      Trace.out(response);
  	  
  	  return response;
  }
  
  /**
   * Export keyed on an originator: the language parameter is applied to the context before
   * tracing, so every message and date in this request uses that locale.
   */
  @Deprecated
  public Response exportEvents(@QueryParam("originator") String user,
		                       @QueryParam("severity") String severity,
		                       @QueryParam("startTime") String startTime,
		                       @QueryParam("endTime") String endTime,
		                       @QueryParam("language") String language)
  {
	Locale loc = new Locale(language);
	context.setLocale(loc);  
	  
    Trace.in(context, request, uriInfo);
	Locale locale = context.getLocale();
	  
	Long startLong = null;
	     
	if(startTime != null && startTime.length() > 0)
	{
	  try 
	  {
	    startLong = new Long(startTime);
	  }
	  catch (NumberFormatException e)
	  {
	    throw new BadRequestException(locale, "invalid.starttime", startTime);
	  }
      }

	  Long endLong = null;
	     
	  if(endTime != null && endTime.length() > 0)
	  {
	    try 
        {
	      endLong = new Long(endTime);
        }
        catch (NumberFormatException e)
        {
         	throw new BadRequestException(locale, "invalid.endtime", endTime);
        } 
	  } 
	  else
	  {
	     throw new BadRequestException(locale, "missing.endtime");
	  }
	 
      Pagination pagination = new Pagination (0, 0, null, null, false, startLong, endLong);
      
   	  TimeZone tz = null;
   	  // An originator is required; when it is absent this method throws the same error as for an
   	  // unknown user.
   	  if(user != null && user.length() > 0)
   	  {
         User originator = userServices.getUser(user.trim());
         if (originator == null)
         {
           throw new BadRequestException(context.getLocale(), "originating.user.does.not.exist");   
         }
         originator.setLocale(locale);
         // Times in the CSV are formatted in the originator's time zone rather than the caller's.
         tz = originator.getTimeZone();
          
         // Admins are not limited to their own events; other users only see events they
         // originated.
         if(!originator.isAdmin())
         {
           pagination.addFilter(EventMessage.Attribute.ORIGINATOR,
                                originator.getUsername());
          }
          // Severity is only checked and applied inside the originator branch, since a missing
          // originator has already thrown.
          if(severity != null && severity.length() > 0)
          {
      	   for (String s : severity.split(","))
        	{
          	 try
        	 {
        	   EventMessage.Severity requestedSeverity = null;
        	   requestedSeverity = EventMessage.Severity.valueOf(s.trim());
        	 }
        	 catch (Exception ex)
         	 {
       	      throw new BadRequestException(context.getLocale(), "requested.severity.level.not.valid");   
                 }
      	  }
         pagination.addFilter(EventMessage.Attribute.SEVERITY, severity);
      	  }
       }
   	   else
   	   {
         throw new BadRequestException(context.getLocale(), "originating.user.does.not.exist");   
   	   }
       
  	   Collection<EventMessage> events = eventServices.exportEvents(pagination);
  	   // The file name holds the current time in milliseconds, for example events_ followed by the
  	   // time and .csv, and FileUtils appends to it, so the header must be written first.
  	   String fileName = FILENAME_PREFIX + new Date().getTime() + ".csv";
  	   String pathName = new StringBuilder().append(TEMP_FOLDER).append(File.separator).append(fileName).toString();
  	   File targetFile = new File(pathName);
  	  
  	   try
  	   {
  	     FileUtils.appendStringToFile(buildEventCSVHeader(), targetFile);
  	     for(EventMessage event : events)
  	     {
  	    	event.setLocale(locale);
  	    	FileUtils.appendStringToFile(buildEventCSV(event, tz), targetFile);
  	     }
  	   }
  	   catch (IOException e)
  	   {
  	     // Any write failure is reported as the file path not being found.
  	     throw new ResourceNotFoundException(pathName, locale);
  	   }
  	  
  	   // The response entity is the File itself and carries a Content-Disposition header so the
  	   // client saves it under fileName.
  	   Response.ResponseBuilder responseBuilder = Response.ok(targetFile);
  	   responseBuilder.header("Content-Disposition", new StringBuilder().append("attachment;filename=\"") .append(fileName).append("\"").toString());
  	   Response response = responseBuilder.build();
  	   Trace.out(response);
  	  
		  return response;
  }
  
  /**
   * The five column titles match, in order, the values written by buildEventCSV.
   */
  private String buildEventCSVHeader()
  {
	 List<String> csvHeader = new ArrayList<String>();
	 csvHeader.add("EventID #"); 
	 csvHeader.add("Event");
	 csvHeader.add("Severity");
	 csvHeader.add("Originator");
	 csvHeader.add("Time");
	 CSVUtils csvUtil = CSVUtils.getDefaultInstance();
	 csvUtil.println(csvHeader);
	 return csvUtil.getCSVString();
  }
  
  /**
   * Builds one CSV line for an event; the severity uses the event's own locale, set by the caller
   * just before this call, while the date uses the context locale.
   */
  private String buildEventCSV(EventMessage event, TimeZone tz)
  {
     List<String> csvSource = new ArrayList<String>();
     csvSource.add(event.getId()); 
	 csvSource.add(event.getMessage());
	 csvSource.add(event.getSeverity().toLocalizedString(event.getLocale()));
	 csvSource.add(event.getOriginator());
	 Date d = new Date(event.getTimestamp().longValue());
	 // LONG date and LONG time styles include the zone name, and setTimeZone shifts the stored
	 // millisecond timestamp into tz before formatting.
	 DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, context.getLocale());
	 df.setTimeZone(tz);
	 csvSource.add(df.format(d));
	 CSVUtils csvUtil = CSVUtils.getDefaultInstance();
	 csvUtil.println(csvSource);
	 return csvUtil.getCSVString();
  }

  /**
   * Newer CSV export under /events/eventcsv, limited to count rows of the current user's events or
   * of one domain, and returned as UTF-8 bytes instead of a file.
   */
  @GET
  @javax.ws.rs.Path("/eventcsv")
  @Produces(MediaType.APPLICATION_JSON)
  public Response getEventCVS(@DefaultValue("20") @QueryParam("count") int count,
					         @DefaultValue("timestamp") @QueryParam("sortBy") String orderBy,
                           @DefaultValue("desc") @QueryParam("order") String orderDirection,
					         @QueryParam("severity") String severity,
					         @QueryParam("startTime") String startTime,
					         @QueryParam("endTime") String endTime,
					         @QueryParam("domainId") String domainId) throws ExportException, EventMessageException
  {
	
	 Trace.in(context, request, uriInfo);
	 Locale locale = context.getLocale();
	  
	 Long startLong = null;
	     
	  if(startTime != null && startTime.length() > 0)
	  {
	    try 
	    {
	      startLong = new Long(startTime);
	    }
	    catch (NumberFormatException e)
	    {
	      throw new BadRequestException(locale, "invalid.starttime", startTime);
	    }
	  }

	  Long endLong = null;
	     
	  if(endTime != null && endTime.length() > 0)
	  {
	    try 
	    {
	      endLong = new Long(endTime);
	    }
	    catch (NumberFormatException e)
	    {
	      throw new BadRequestException(locale, "invalid.endtime", endTime);
	    } 
	  } 
      else
      {
		throw new BadRequestException(locale, "missing.endtime");
	  }
	    	 
	  // Validate strings
	  if(startLong != null && endLong != null)
	  {
	     if(startLong < 0 || endLong < 0 || startLong > endLong)
	     {
	    	throw new BadRequestException(locale, "invalid.time.parameters");
		 }
      }
	    	 
	 // startTime is passed on only when it parsed to a number, so an empty startTime becomes null
	 // and does not fail new Long inside buildPaginationObject; endTime is non-empty by this
	 // point.
	 Pagination pagination = buildPaginationObject(0, count, orderBy, orderDirection, startLong == null ? null : startTime, endTime);
     // All timestamps are formatted in the calling user's time zone.
     TimeZone tz = context.getUser().getTimeZone();
	  
	 if(severity != null && severity.length() > 0)
	 {
	   for (String s : severity.split(","))
	   {
	     try
	     {
	       EventMessage.Severity requestedSeverity = null;
	  	   requestedSeverity = EventMessage.Severity.valueOf(s.trim());
	  	 }
	  	 catch (Exception ex)
	  	 {
         throw new BadRequestException(context.getLocale(), "requested.severity.level.not.valid");   
         }
	   }
	   pagination.addFilter(EventMessage.Attribute.SEVERITY, severity);
	 }
	 
	 Collection<EventMessage> events = null;
	 
	 // A domainId selects that domain's events; otherwise the caller's events are used, both paged
	 // by count from row 0.
	 if(StringUtils.isNotEmpty(domainId))
	 {
	    events = eventServices.getEventsByDomainId(domainId, pagination);
	 }
	 else
	 {
      events = eventServices.getAllEventsForUser(context.getUser(), pagination); 
	 }
     String fileName = CSVUtils.generatedFileName(FILENAME_PREFIX);
	 // The file is built in the temporary directory, read back for the response and then removed.
	 File targetFile = new File(System.getProperty("java.io.tmpdir"), fileName);
	 byte[] csvBytes;
	 try
	 {
       // UTF-8 is named for every append so non-ASCII messages and localized names are written
       // consistently with the charset declared in the response type.
       FileUtils.appendStringToFile(buildEventCSVHeader(), targetFile, Charset.forName("UTF-8"));
       for(EventMessage event : events)
  	   {
   	     event.setLocale(locale);
  	     FileUtils.appendStringToFile(buildEventCSV(event, tz), targetFile, Charset.forName("UTF-8"));
  	   }
  	   // The whole file is read into memory so the response no longer needs the file once the
  	   // method returns.
  	   csvBytes = Files.readAllBytes(targetFile.toPath());
  	 }
  	 catch (IOException e)
  	 {  	
  	   // I/O failures become an ExportException carrying the underlying message.
  	   throw new ExportException(MESSAGES, "event.archive.failed", new Object[] {e.getLocalizedMessage()});
  	 }
  	 finally
  	 {
  	   // Runs on success and failure alike, so no export file is left in the temp folder.
  	   targetFile.delete();
  	 }
	  
  	 // The media type set here overrides the JSON declared in @Produces for this response.
  	 Response response = Response.ok(csvBytes).type("text/csv; charset=UTF-8")
  	         .header("Content-Disposition", "attachment; filename=\"" + fileName + "\"").build();
  	 Trace.out(response);
  	  
	 return response;		    	
  }
  
}
