/*
 * Builds a Message from an image, deployment or cloud configuration event. The body is the event
 * source marshalled as an API resource with a relative URI. The headers carry a fixed title, the
 * source id, the action name and the resource type. The class given to the constructor, compared
 * by identity, chooses the branch in every getter, so it must be the event's exact class. convert
 * calls the getters in turn and is the method EventProcessor uses.
 */
package com.ibm.cfs.messaging.listeners;

import com.ibm.cfs.api.marshallers.CloudConfigurationResourceMarshaller;
import com.ibm.cfs.api.marshallers.CloudGroupResourceMarshaller;
import com.ibm.cfs.api.marshallers.DeploymentResourceMarshaller;
import com.ibm.cfs.api.marshallers.ImageResourceMarshaller;
import com.ibm.cfs.api.resources.CloudConfigurationResource;
import com.ibm.cfs.api.resources.CloudGroupResource;
import com.ibm.cfs.api.resources.DeploymentResource;
import com.ibm.cfs.api.resources.ImageResource;
import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.core.events.Event;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.ResourceType;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.events.ImageEvent;
import com.ibm.cfs.messaging.Message;
import com.ibm.cfs.messaging.internal.Log;
import com.ibm.cfs.messaging.internal.Messages;
import com.ibm.cfs.util.io.MarshallerException;

import java.util.HashMap;
import java.util.Map;

/**
 * Convert image, cloud and deployment events to messages
 */
public class EventToMessageConverter {
	/** event type to listen */
	private Class<?> eventType;

	/* JMS */
	// URI
	private static final String IMAGE_URI = "/cloud/api/appliances/"; //$NON-NLS-1$
	/**
	 * Ids are appended directly, so a cloud with id 42 gets the URI /cloud/api/clouds/42.
	 */
	private static final String CLOUD_URI = "/cloud/api/clouds/"; //$NON-NLS-1$
	private static final String DEPLOY_URI = "/cloud/api/workloads/"; //$NON-NLS-1$

	// MESSAGE PROPERTIES
	public static final String SCE_MESSAGE_TITLE = "SCE Event"; //$NON-NLS-1$

	/**
	 * Default Constructor
	 * 
	 * @param eventType
	 */
	public EventToMessageConverter(Class<?> eventType) {
		this.eventType = eventType;

	}

	/**
	 * Get the marshaled message body for a given event
	 * 
	 * @param event
	 *            The event
	 * @return The message body
	 * @throws MarshallerException 
	 */
	public String getMessageBody(Event<?> event) throws MarshallerException {
		String messageBody = null;

		// Identity comparison: a subclass of ImageEvent matches no branch, which leaves the body
		// null and logs the warning below.
		if (eventType == ImageEvent.class) {
			// image:
			ImageEvent imageEvent = (ImageEvent) event;
			Image image = imageEvent.getEventSource();
			ImageResource resource = new ImageResource(image);
			// Images are published under the appliances path, for example /cloud/api/appliances/
			// followed by the image id.
			resource.setUri(IMAGE_URI
					+ image.getId());
			messageBody = new ImageResourceMarshaller().marshal(resource);
		} else if (eventType == CloudConfigurationEvent.class) {
			CloudConfigurationEvent cloudConfigurationEvent = (CloudConfigurationEvent) event;
			// A CloudGroup source gets its own resource and marshaller; any other source is
			// marshalled as a plain CloudConfiguration, and both use the clouds URI.
			if (cloudConfigurationEvent.getEventSource() instanceof CloudGroup) {
				CloudGroup cloudGroup = (CloudGroup) cloudConfigurationEvent
						.getEventSource();
				CloudGroupResource cloudGroupResource = new CloudGroupResource(
						cloudGroup);
				cloudGroupResource.setUri(CLOUD_URI + cloudGroup.getId());
				messageBody = new CloudGroupResourceMarshaller()
						.marshal(cloudGroupResource);
			} else {
				CloudConfiguration cloudConfiguration = cloudConfigurationEvent
						.getEventSource();
				CloudConfigurationResource cloudConfigurationresource = new CloudConfigurationResource(
						cloudConfiguration);
				cloudConfigurationresource.setUri(CLOUD_URI
						+ cloudConfiguration.getId());
				messageBody = new CloudConfigurationResourceMarshaller()
						.marshal(cloudConfigurationresource);
			}
		} else if (eventType == DeploymentEvent.class) {
			// Deployments use the workloads path, for example /cloud/api/workloads/ followed by
			// the deployment id.
			DeploymentEvent deploymentEvent = (DeploymentEvent) event;
			Deployment deployment = deploymentEvent
					.getEventSource();
			DeploymentResource resource = new DeploymentResource(deployment);
			resource.setUri(DEPLOY_URI + deployment.getId());
			messageBody = (new DeploymentResourceMarshaller()).marshal(resource);
		}

		// strip the unresolved scheme and host from marshaled URIs
		if (messageBody != null) {
			messageBody = messageBody.replaceAll("null://null/cloud", "/cloud"); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			Log.getInstance().warning(Messages.getInstance().getDetailedMessage(
							"log.warning.messaging.listeners.eventtomessageconverter.failed")); //$NON-NLS-1$
		}

		return messageBody;
	}

	/**
	 * Get the object bound to the event
	 * 
	 * @param event
	 * @return
	 */
	public String getObject(Event<?> event) {
		// Each branch downcasts the event to reach its typed source and returns that source's id;
		// an unmatched class yields null.
		if (eventType == ImageEvent.class) {
			// image:
			ImageEvent imageEvent = (ImageEvent) event;
			return imageEvent.getEventSource().getId();
		} else if (eventType == DeploymentEvent.class) {
			DeploymentEvent deploymentEvent = (DeploymentEvent) event;
			return deploymentEvent.getEventSource().getId();
		} else if (eventType == CloudConfigurationEvent.class) {
			CloudConfigurationEvent cloudConfigurationEvent = (CloudConfigurationEvent) event;
			return cloudConfigurationEvent
					.getEventSource().getId();
		}
		return null;
	}

	/**
	 * Get the resource type based on event type
	 * 
	 * @param event
	 * @return
	 */
	public ResourceType getResourceType(Event<?> event) {
		// Maps the exact event class to the resource type sent in the resourceType header.
		if (eventType == ImageEvent.class) {
			return ResourceType.IMAGE;
		} else if (eventType == DeploymentEvent.class) {
			return ResourceType.DEPLOYMENT;
		} else if (eventType == CloudConfigurationEvent.class) {
			return ResourceType.CLOUD;
		}
		return null;
	}

	/**
	 * Convert the given event to a message
	 * 
	 * @param event
	 * @return Message associated with the event
	 * @throws MarshallerException 
	 */
	public Message convert(Event<?> event) throws MarshallerException {
		String body = null;
		String object = null;
		String resourceType = null;

		// QPIDMessageQueue.send copies each of these header entries onto the JMS message as a
		// string property.
		Map<String, String> headers = new HashMap<String, String>();

		object = getObject(event);
		body = getMessageBody(event);
		// getResourceType returns null for any event class other than the three handled, so this
		// line then throws NullPointerException, which EventProcessor catches and logs.
		resourceType = getResourceType(event).name();

		// set properties
		headers.put("title", EventToMessageConverter.SCE_MESSAGE_TITLE); //$NON-NLS-1$
		// The object header holds the event source id and may be null, which HashMap accepts.
		headers.put("object", object); //$NON-NLS-1$
		headers.put("subject", event.getAction().name()); //$NON-NLS-1$
		headers.put("resourceType", resourceType); //$NON-NLS-1$

		return new Message(body, headers);
	}

}
