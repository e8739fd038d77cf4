/*
 * Records image lifecycle events in the event log. notify checks the event, gets the event and
 * project service factories, builds an EventLogger, and then picks a message key and a participant
 * array for each action. Deletion, discovery, snapshot failure, snapshot completion and not-found
 * go to logImageSystemEvent with only the image. The other actions go through logImageEvent, which
 * takes its interested parties from project membership. logImageEvent reads the eventLogger and
 * projectServicesFactory fields, so it only works after notify has set them on the same call.
 */
package com.ibm.cfs.services.base.listeners;

import com.ibm.cfs.app.services.EventServicesFactory;
import com.ibm.cfs.app.services.ProjectServicesFactory;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.UserServicesFactory;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.ResourceType;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.ImageEvent;
import com.ibm.cfs.services.base.factories.impl.internal.EventServicesFactoryImpl;
import com.ibm.cfs.services.base.factories.impl.internal.ProjectServicesFactoryImpl;
import com.ibm.cfs.services.base.factories.impl.internal.UserServicesFactoryImpl;
import com.ibm.cfs.services.base.internal.EventLogger;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Collection;

public class ImageEventLoggingListener implements EventListener<ImageEvent>
{
	private EventServicesFactory eventServicesFactory;
	private ProjectServicesFactory projectServicesFactory;
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private EventLogger eventLogger;
	
	public ImageEventLoggingListener() 
	{
	}
	
	@Override
	public Class<ImageEvent> getEventClass() 
	{
		return ImageEvent.class;
	}

	@Override
	public void notify(ImageEvent event) throws IllegalArgumentException 
	{
		if(event == null || event.getEventSource() == null)
		{
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.imageeventlogginglistener.no.event.source"));
		}
		
		// If either factory cannot be built, the event is dropped with a warning and nothing is
		// logged.
		try {
			eventServicesFactory = EventServicesFactoryImpl.getBuilder().getInstance();
			projectServicesFactory = ProjectServicesFactoryImpl.getBuilder().getInstance(); 
		} catch (Exception e) {
			Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.imageeventlogginglistener.disable", new Object[]{ e.getMessage() }));
			return;
		}
		
		eventLogger = new EventLogger(eventServicesFactory.newEventServices(event.getContext()), event.getContext());
		
		switch(event.getAction())
		{
			case IMAGE_DELETION:
			{
				// System events carry only the image, and no interested parties are worked out
				// here.
				Resource[] eventParticipants = new Resource[] {(Resource)event.getEventSource()};
				eventLogger.logImageSystemEvent("image.deleted", eventParticipants);
				break;
			}
			case IMAGE_CREATION:
			{
				// Creation, update, import and reset add the acting user as a second participant.
				// Copy and initialization pass only the image.
				Resource[] eventParticipants = new Resource[] {(Resource)event.getEventSource(), event.getContext().getUser()};
				logImageEvent(event, "image.created", eventParticipants);
				break;
			}
			case IMAGE_COPIED:
			{
				Resource[] eventParticipants = new Resource[] {(Resource)event.getEventSource()};
				logImageEvent(event, "image.copied", eventParticipants);
				break;
			}
			case IMAGE_INITIALIZATION:
			{
				Resource[] eventParticipants = new Resource[] {(Resource)event.getEventSource()};
				logImageEvent(event, "image.initialized", eventParticipants);
				break;
			}
			case IMAGE_UPDATE:
			{
				Resource[] eventParticipants = new Resource[] {(Resource)event.getEventSource(), event.getContext().getUser()};
				logImageEvent(event, "image.updated", eventParticipants);
				break;
			}
			case IMAGE_UPDATE_PROJECT_CHANGE:
			{
				// A project change must carry exactly one event participant, the project the image
				// left. Any other count throws IllegalArgumentException.
				Resource sourceProject = null;
				if(event.getEventParticipants().size() == 1)
				{
					sourceProject = event.getEventParticipants().get(0);
				}
				else {
					throw new IllegalArgumentException("update.project.error");
				}
				
				// For example, an image moved from projA into projB gives participants [image,
				// projA, projB]. The last entry is read from the image, which already belongs to
				// the new project.
				Resource[] eventParticipants = new Resource[] {(Resource)event.getEventSource(), sourceProject, event.getEventSource().getProject()};
				logImageEvent( event, "image.updated.project.change", eventParticipants);
				break;
			}
			case IMAGE_IMPORT:
			{
				Resource[] eventParticipants = new Resource[] {(Resource)event.getEventSource(), event.getContext().getUser()};
				logImageEvent( event, "image.imported", eventParticipants);
				break;
			}
			case IMAGE_RESET:
			{
				Resource[] eventParticipants = new Resource[] {(Resource)event.getEventSource(), event.getContext().getUser()};
				logImageEvent( event, "image.reset", eventParticipants);
				break;
			}	
			case IMAGE_DISCOVERY:
			{
				Resource[] eventParticipants = new Resource[] {(Resource)event.getEventSource()};
				eventLogger.logImageSystemEvent("image.discovered", eventParticipants);
				break;
			}
			case IMAGE_SNAPSHOT_FAIL:
			{
				Resource[] eventParticipants = new Resource[] {(Resource)event.getEventSource()};
				eventLogger.logImageSystemEvent("image.snapshot.failed", eventParticipants);
				break;
			}
			case IMAGE_SNAPSHOT_COMPLETE:
			{
				Resource[] eventParticipants = new Resource[] {(Resource)event.getEventSource()};
				eventLogger.logImageSystemEvent("image.snapshot.complete", eventParticipants);
				break;
			}
			case IMAGE_NOT_FOUND:
			{
				Resource[] eventParticipants = new Resource[] {(Resource)event.getEventSource()};
				eventLogger.logImageSystemEvent("image.lost", eventParticipants);
				break;
			}
			
			// Any other action logs nothing.
			default:break;
		} 
	}
	
	/**
	 * Logs a user-facing image event. If the image has no project, only the participants are
	 * passed to logUserEvent. Otherwise it takes the ids of the project's members, plus all domain
	 * users when the project is public. It adds the same for every other project among the
	 * participants, then logs the message to that set.
	 */
	private void logImageEvent(ImageEvent event, String msg, Resource[] participants)
	{
		Image image = event.getEventSource();
		Project currentProject = image.getProject();
		if (image == null || currentProject == null)
		{
			eventLogger.logUserEvent(msg, participants);
		}
		else 
		{
			// The project is fetched again by id, so membership and the public flag come from
			// project services rather than from the object attached to the image.
			currentProject = projectServicesFactory.newProjectServices(event.getContext()).getProjectByID(currentProject.getId());
			UserServicesFactory userServicesFactory = UserServicesFactoryImpl.getBuilder().getInstance();
			UserServices userServices = userServicesFactory.newUserServices(event.getContext());
			
			Collection<String> projUserIds = User.getUserIds(currentProject.getMembers());
			
			// domain users are interested parties on public projects
			if (currentProject.isPublicProject())
			{
				// A failed domain-user lookup is logged at fine and ignored, so project members
				// are still notified.
				try 
				{
					projUserIds.addAll(User.getUserIds(userServices.getUsers(false, currentProject.getDomain().getId())));
				} catch (Exception e) 
				{
					Log.getInstance().fine("Unable to get user services.");
				}
			}
			
			// Only a project-change event puts a second project into the participants.
			// Participants are matched by resource type, case-insensitively, and the current
			// project is skipped by id. With [image, projA, projB] and current project projB, only
			// projA's members, and its domain users if public, are added.
			for (Resource participant : participants)
			{
				if (ResourceType.PROJECT.toString().equalsIgnoreCase(participant.getResourceType()) && ! participant.getId().equals(currentProject.getId()))
				{
					Project oldProject = (Project)participant;
					projUserIds.addAll(User.getUserIds(oldProject.getMembers()));
					
					// domain users are interested parties on public projects
					if (oldProject.isPublicProject())
					{
						try 
						{
							projUserIds.addAll(User.getUserIds(userServices.getUsers(false, oldProject.getDomain().getId())));
						} catch (Exception e) 
						{
							Log.getInstance().fine("Unable to get user services.");
						}
					}
				}
			}						
			
			// Unlike the domain listener, no originator is passed here, only the message, the
			// interested ids and the participants.
			eventLogger.logEvent(msg, projUserIds, participants);
		}
	}	

	@Override
	public String toString() {
		return MESSAGES.getString("tostring.imageeventlogginglistener");
	}
}
