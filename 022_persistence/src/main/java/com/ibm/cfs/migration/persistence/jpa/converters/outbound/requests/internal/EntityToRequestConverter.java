/*
 * Rebuilds a DefaultRequest from a DefaultRequestEntity: context, parameters, requested action,
 * scalar fields, comments and resolver. Each nested object is taken from the shared conversion
 * cache when present and converted otherwise. Context and user conversions go to
 * EntityToCFSContextConverter and EntityToUserConverter with the same cache, while the private
 * helpers build parameters and comments and cache them. An action id that SystemActionLookup
 * cannot resolve is logged and wrapped in UnknownAction instead of stopping the conversion. The
 * result ends up in the pojo field, which the one-argument convert returns.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.requests.internal;

import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.SystemActionLookup;
import com.ibm.cfs.core.resources.requests.Comment;
import com.ibm.cfs.core.resources.requests.DefaultRequest;
import com.ibm.cfs.core.resources.requests.RequestParameters;
import com.ibm.cfs.core.resources.requests.State;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal.EntityToUserConverter;
import com.ibm.cfs.migration.persistence.jpa.internal.Log;
import com.ibm.cfs.migration.persistence.jpa.internal.Messages;
import com.ibm.cfs.migration.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.requests.CFSContextEntity;
import com.ibm.cfs.persistence.jpa.resources.requests.CommentEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.requests.DefaultRequestEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.requests.RequestParameterEntity;
import com.ibm.cfs.util.InstanceMap;

import java.util.Locale;

/**
 * Caching converter which converts from the {@link DefaultRequestEntity} object to
 * a POJO {@link DefaultRequest} object.
 */
public class EntityToRequestConverter extends AbstractEntityConverter<DefaultRequestEntity, DefaultRequest> {
	
	// Pojo to act as cache
	private DefaultRequest pojo = null;
	
	public EntityToRequestConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}
	
	public EntityToRequestConverter() {
	}
	
	@Override
	public DefaultRequest convert(DefaultRequestEntity sourceObject) throws EntityConversionException {
		// Each call builds a new request and stores it in pojo, so a request returned earlier
		// is never refilled with another entity's data.
		convert(sourceObject, null);
		// Returns whatever the call above just stored in the field.
		return pojo;
	}
	
	@Override
	public void convert(DefaultRequestEntity sourceObject, DefaultRequest destObject) throws EntityConversionException {
		// Only the source is checked, because a null destination is allowed and selects the path
		// that creates a new request.
		assertNotNull(sourceObject);
		
		// CFSContext
		CFSContext contextPojo = null;
		CFSContextEntity context = sourceObject.getRequestContext();
		if(context != null) {
			contextPojo = getCached(CFSContext.class, context);
			if(contextPojo == null) {
				contextPojo = new CFSContext();
				// EntityToCFSContextConverter caches its result, so two requests sharing one
				// context entity end up with the same CFSContext instance.
				new EntityToCFSContextConverter(cache).convert(context, contextPojo);
			}
		}
		
		// Parameters
		int index = 0;
		// The array is sized from the parameter collection and filled in iteration order; an
		// entity with no parameters yields a zero-length array.
		RequestParameters.RequestParameter[] params = new RequestParameters.RequestParameter[sourceObject.getRequestParameters().size()];
		for(RequestParameterEntity paramEntity : sourceObject.getRequestParameters()) {
			RequestParameters.RequestParameter paramPojo = getCached(RequestParameters.RequestParameter.class, paramEntity);
			if(paramPojo == null) {
				paramPojo = convertParameter(paramEntity);
			}
			params[index] = paramPojo;
			index++;
		}
		
		// Requested Action
		String requestedActionId = sourceObject.getRequestedActionId();
		SystemAction action = SystemActionLookup.forId(requestedActionId); 
		// A null lookup means the id is not a known system action; the request is still built,
		// carrying the id in an UnknownAction.
		if(action == null) {
			// Cannot perform lookup therefore not a standard action
			// Log error
			Log.getInstance().severe(
					Messages.getInstance().getDetailedMessage("error.unknown.system.action", //$NON-NLS-1$
							new Object[] {requestedActionId, ProductInfo.getInstance().getShortname()}));
			// Populate the summary object
			action = new UnknownAction(requestedActionId);
		}
		
		// Create the full object
		if(destObject == null) {
			// Create a new Request
			pojo  = new DefaultRequest(contextPojo, action, params);
		} else {
			// Recycle the existing request
			pojo = destObject;
			pojo.setRequestContext(contextPojo);
			pojo.setRequestedAction(action);
			// A fresh RequestParameters wraps the new array, replacing the recycled request's old
			// parameters.
			pojo.setRequestParameters(new RequestParameters(params));
			// Without clearing, the comment loop below would append this entity's comments to
			// those already on the reused request.
			pojo.clearComments();
		}
		pojo.setDescription(sourceObject.getDescription());
		// The entity id is stored on the request as a string.
		pojo.setId(sourceObject.getId().toString());
		pojo.setRequestedDate(sourceObject.getRequestedDate());
		pojo.setResolutionDate(sourceObject.getResolutionDate());
		// The stored state string is turned back into a State through State.valueOf.
		pojo.setState(State.valueOf(sourceObject.getState()));
		for(CommentEntity comment : sourceObject.getComments()) {
			Comment commentPojo = getCached(Comment.class, comment);
			if(commentPojo == null) {
				commentPojo = convertComment(comment);
			}
			pojo.addComment(commentPojo);
		}
		User resolverPojo = null;
		UserEntity resolver = sourceObject.getResolver(); 
		// The resolver is set only when the entity has one.
		if(resolver != null) {
			resolverPojo = getCached(User.class, resolver);
			if(resolverPojo == null) {
				resolverPojo = new User();
				new EntityToUserConverter(cache).convert(resolver, resolverPojo);
			}
			pojo.setResolver(resolverPojo);
		}
		
		// Cache requested (read-only)
		cache(DefaultRequest.class, sourceObject, pojo);
	}
	/**
	 * Builds a comment from the entity's username, text and date, then caches it so later
	 * conversions of the same comment entity reuse this instance.
	 */
	private Comment convertComment(CommentEntity sourceObject) throws EntityConversionException {
		Comment pojo = new Comment(sourceObject.getUsername(), sourceObject.getComment(), sourceObject.getDate());
		pojo.setId(sourceObject.getId());
		// Cache required
		cache(Comment.class, sourceObject, pojo);
		return pojo;
	}
	
	/**
	 * Builds a parameter from name and value and caches it, as with comments.
	 */
	private RequestParameters.RequestParameter convertParameter(RequestParameterEntity sourceObject) throws EntityConversionException {
		RequestParameters.RequestParameter pojo = new RequestParameters.RequestParameter(sourceObject.getName(), sourceObject.getValue());
		pojo.setId(sourceObject.getId());
		// Cache required
		cache(RequestParameters.RequestParameter.class, sourceObject, pojo);
		return pojo;
	}
	
	/**
	 * A placeholder for user error with {@link SystemAction}s
	 */
	public class UnknownAction implements SystemAction {
        /**
         * Holds the unresolved action id exactly as it was stored.
         */
        private String action;

        public UnknownAction(String originalAction) {
                this.action = originalAction;
        }

        public String getActionId() {
                return action;
        }

        @Override
        public String toString() {
                // Passes a null locale, leaving the locale choice to Messages.getString.
                return toLocalizedString(null);
        }

        public String name() {
                // Returns the raw id, the same value as getActionId.
                return getActionId();
        }

        public String toLocalizedString(Locale locale) {
                // Formats the unknown-action message with the raw id as its argument.
                return Messages.getInstance().getString(locale, "unknown.system.action", new Object[] {action}); //$NON-NLS-1$
                
        }
	}
}
