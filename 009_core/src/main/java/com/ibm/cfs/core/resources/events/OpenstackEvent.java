/*
 * Wraps an OpenStackAPIRequest as the source of an Event for volume operations, with an optional
 * cloud id. Its Action constants follow the same naming, id and message-key rules as the other
 * event enums, for example the key Action.VOLUME_POST.
 */
package com.ibm.cfs.core.resources.events;

import com.ibm.cfs.core.events.Event;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.util.api.OpenStackAPIRequest;

import java.util.Locale;

public class OpenstackEvent extends Event<OpenStackAPIRequest> {

	public static enum Action implements SystemAction {
		VOLUME_POST,
		VOLUME_DELETE,
		VOLUME_UPDATE,

		;

		@Override
		public String getActionId() {
			return name();
		}

		@Override
		public String toString() {
			return toLocalizedString(null);
		}

		public String toLocalizedString(Locale locale) {

			String key = getClass().getSimpleName() + "." + name();
			return Messages.getInstance().getString(locale, key);
		}
	}

	private final Action action;
	/**
	 * Null unless the four-argument constructor supplied it.
	 */
	private String cloudId;

	/**
	 * Creates a new OpenStack event
	 * 
	 * @param request OpenStackAPIRequest the event is originated from.
	 * @param action OpenstackEvent.Action that originated the event
	 * @param context CFSContext where the event is created.
	 */
	public OpenstackEvent(final OpenStackAPIRequest request, final Action action, final CFSContext context) {
		super(request, action, context);
		this.action = action;
	}

	public OpenstackEvent(final OpenStackAPIRequest request, final Action action, final CFSContext context, final String cloudId) {
		super(request, action, context);
		this.action = action;
		this.cloudId = cloudId;
	}
	
	public Action getAction() {
		return action;
	}
	
	public String getCloudId() {
		return cloudId;
	}

	@Override
    public String toString() {
        // Reuses the deployment-event template, filling it with the localized action and the
        // request's endpoint id rather than a resource id.
        return Messages.getInstance().getString("tostring.deploymentevent",getAction(),getEventSource().getEndpointId());
    }
	

}
