/*
 * Builds a DefaultRequest from a stored request entity. It resolves the context, the parameters,
 * the requested action, the comments and the resolver, reusing objects from the shared conversion
 * cache and converting the rest, then caches the request. The one-argument convert delegates with
 * a null destination and returns the object that the two-argument convert leaves in the pojo
 * field, so each instance keeps its last result between calls. Action ids that SystemActionLookup
 * cannot resolve become UnknownAction instances, so the request can still be built.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.requests.internal;

import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.SystemActionLookup;
import com.ibm.cfs.core.resources.requests.Comment;
import com.ibm.cfs.core.resources.requests.DefaultRequest;
import com.ibm.cfs.core.resources.requests.RequestParameters;
import com.ibm.cfs.core.resources.requests.State;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToUserConverter;
import com.ibm.cfs.persistence.jpa.internal.Log;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.persistence.jpa.resources.requests.CFSContextEntity;
import com.ibm.cfs.persistence.jpa.resources.requests.CommentEntity;
import com.ibm.cfs.persistence.jpa.resources.requests.DefaultRequestEntity;
import com.ibm.cfs.persistence.jpa.resources.requests.RequestParameterEntity;
import com.ibm.cfs.util.InstanceMap;

import java.util.Locale;

public class EntityToRequestConverter extends AbstractEntityConverter<DefaultRequestEntity, DefaultRequest> {

	/**
	 * Holds the request most recently built or filled by convert(source, dest); the one-argument
	 * convert reads its result from here.
	 */
	private DefaultRequest pojo = null;
	
	public EntityToRequestConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}
	
	public EntityToRequestConverter(){
		super();
	}
	
	@Override
	public DefaultRequest convert(DefaultRequestEntity sourceObject) throws EntityConversionException {
		// A null destination makes the two-argument method construct a new DefaultRequest instead
		// of filling an existing one.
		convert(sourceObject, null);
		return pojo;
	}
	
	@Override
	public void convert(DefaultRequestEntity sourceObject, DefaultRequest destObject) throws EntityConversionException {
		// Only the source is checked, because a null destination is allowed and means "create a
		// new request".
		assertNotNull(sourceObject);

		CFSContext contextPojo = null; 
		CFSContextEntity context = sourceObject.getRequestContext();
		if ( context != null ) {
			contextPojo = getCached(CFSContext.class, context);
			if (contextPojo == null) {
				contextPojo = new CFSContext();
				new EntityToCFSContextConverter(this.cache).convert(context, contextPojo);
			}
		}
		int i = 0;
		// The array is sized to the number of parameters and filled in iteration order; with three
		// parameters, i runs over slots 0, 1 and 2.
		RequestParameters.RequestParameter[] parameters = new RequestParameters.RequestParameter[sourceObject.getRequestParameters().size()];
		for( RequestParameterEntity paramEntity : sourceObject.getRequestParameters() ) {
			RequestParameters.RequestParameter paramPojo = getCached(RequestParameters.RequestParameter.class, paramEntity);
			if( paramPojo == null ) {
				// convertParameter caches the new parameter, so the next conversion over the same
				// cache reuses it.
				paramPojo = convertParameter(paramEntity);
			}
			parameters[i] = paramPojo;
			i++;
		}
		
		String requestedActionId = sourceObject.getRequestedActionId();
		SystemAction action = SystemActionLookup.forId(requestedActionId);
		if ( action == null ) {
			// Actions that no longer exist are logged and replaced by a dummy action,
			// so that the request can still be read and displayed.
			Log.getInstance().severe(Messages.getInstance().getDetailedMessage("error.unknown.system.action", requestedActionId, ProductInfo.getInstance().getShortname()));
			action = new UnknownAction(requestedActionId);
		}

		// if no destination object is given, use the local implementation, otherwise use the passed object
		if (destObject == null) {
			// The new request is built directly from the resolved context, action and parameters.
			pojo = new DefaultRequest(contextPojo, action, parameters);
		} else {
			pojo = destObject;
			pojo.setRequestContext(contextPojo);
			pojo.setRequestedAction(action);
			pojo.setRequestParameters(new RequestParameters(parameters));
			// Existing comments are cleared so that the loop below does not add duplicates when an
			// already-filled request is converted again.
			pojo.clearComments();
		}

		pojo.setDescription(sourceObject.getDescription());
		// The entity id is stored in its string form.
		pojo.setId(sourceObject.getId().toString());
		pojo.setRequestedDate(sourceObject.getRequestedDate());
		pojo.setResolutionDate(sourceObject.getResolutionDate());
		// An unrecognised state name makes State.valueOf throw IllegalArgumentException, which is
		// not caught here.
		pojo.setState(State.valueOf(sourceObject.getState()));
		
		// Convert the comments
		for ( CommentEntity comment : sourceObject.getComments() ) {
			Comment commentPojo = getCached(Comment.class, comment);
			if( commentPojo == null ) {
				// convertComment caches the comment, so later conversions sharing this cache reuse
				// it.
				commentPojo = convertComment(comment);
			}
			pojo.addComment(commentPojo);
		}
		
		// Store the resolver
		User resolverPojo = null;
		UserEntity resolver = sourceObject.getResolver();
		// With no resolver on the entity, setResolver is never called: a new request gets none,
		// and a passed-in request keeps its previous resolver.
		if (resolver != null) {
			resolverPojo = getCached(User.class, resolver);
			if (resolverPojo == null) {
				resolverPojo =  new User();
				new EntityToUserConverter(this.cache).convert(resolver,resolverPojo);
			}
			pojo.setResolver(resolverPojo);			
		}
		// The request is cached only after all its parts are attached.
		cache(DefaultRequest.class, sourceObject, pojo);
	}

	private Comment convertComment( CommentEntity sourceObject ) throws EntityConversionException {
		// The comment's username, text and date come straight from the entity; only the id is set
		// afterwards.
		Comment pojo = new Comment( sourceObject.getUsername(), sourceObject.getComment(), sourceObject.getDate() );
		pojo.setId(sourceObject.getId());
		cache(Comment.class, sourceObject, pojo);
		return pojo;
	}
	
	private RequestParameters.RequestParameter convertParameter( RequestParameterEntity sourceObject ) throws EntityConversionException {
		// The parameter keeps the entity's name and value, and its id is copied so it can be
		// matched to the entity.
		RequestParameters.RequestParameter pojo = new RequestParameters.RequestParameter( sourceObject.getName(), sourceObject.getValue() );
		pojo.setId(sourceObject.getId());
		cache(RequestParameters.RequestParameter.class, sourceObject, pojo);
		return pojo;		
	}
	
	/**
	 * Dummy action for unknown action ids.
	 */
	public class UnknownAction implements SystemAction {
		/**
		 * The unresolved action id, which is reported back as both the action id and the name.
		 */
		private String action;
		public UnknownAction( String originalAction ) {
			this.action = originalAction;
		}
		@Override
		public String getActionId() {
			return action;
		}
		@Override
		public String toString() {
			// Passes a null locale, leaving the choice of language to Messages.
			return toLocalizedString(null);
		}
		public String name() {
			return getActionId();
		}
		public String toLocalizedString(Locale locale) {
			// Builds a localized "unknown action" message with the unresolved id as its argument.
			return Messages.getInstance().getString(locale, "unknown.system.action", action);
		}
	}

}
