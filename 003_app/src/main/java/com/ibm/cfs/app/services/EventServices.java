/*
 * Declares queries over event messages by domain, user, originator, participants or severity
 * level, each paged through a Pagination. It also declares logging, removal and export of events,
 * and a settable domain role checker.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.app.services.exceptions.EventMessageException;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.EventMessage;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.User;

import java.util.Collection;
import java.util.List;

public interface EventServices
{
	public Collection<EventMessage> listAllEvents( Pagination pagination );

	/**
	 * The only query here that declares EventMessageException.
	 */
	public Collection<EventMessage> getEventsByDomainId( String domainId, Pagination pagination )
	throws EventMessageException;
	
	public Collection<EventMessage> getAllEventsForUser( User user, Pagination pagination );

	public Collection<EventMessage> getRecentEventsForUser( User user, Pagination pagination );

	public EventMessage getEventById( String eventMessageId );

	/**
	 * Records an event under a message key with the originator name and the participant ids;
	 * resources is a varargs array, empty when none are passed.
	 */
	public void logEvent( String messageKey, String originatorName, Collection<String> participantIds, Resource... resources );

	/**
	 * Like logEvent, but takes no participant ids.
	 */
	public void logAllUsersEvent( String messageKey, String originatorName, Resource... resources );

	public Collection<EventMessage> getEventsForOriginator( User user, Pagination pagination );

	public Collection<EventMessage> getEventsForParticipants( List<Resource> resources, Pagination pagination );

	public Collection<EventMessage> getEventsBySeverityLevel( String severityLevel, Pagination pagination );
	
	/**
	 * Removes events selected by a Pagination within one domain id, and declares
	 * EventMessageException.
	 */
	public void removeEvents( Pagination pagination, String domainId )
	throws EventMessageException;

    public Collection<EventMessage> exportEvents( Pagination pagination );
    
    RoleChecker<Domain> getDomainRoleChecker();
	
    void setDomainRoleChecker(RoleChecker<Domain> domainRoleChecker);
}
