/*
 * Turns a Request POJO into a DefaultRequestEntity in three steps: scalar fields are copied, the
 * entity is registered in the conversion cache, and then the resolver, context, comments and
 * parameters are converted. Each related object is looked up in the cache before a child converter
 * is created, and every child converter receives this converter's cache, so objects shared across
 * the graph map to one entity instance. Converters built with the no-argument constructor start
 * without a cache; the registration step creates one before any child converter needs it.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.requests.internal;

import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.requests.Comment;
import com.ibm.cfs.core.resources.requests.Request;
import com.ibm.cfs.core.resources.requests.RequestParameters;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.UserToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.persistence.jpa.resources.requests.CFSContextEntity;
import com.ibm.cfs.persistence.jpa.resources.requests.CommentEntity;
import com.ibm.cfs.persistence.jpa.resources.requests.DefaultRequestEntity;
import com.ibm.cfs.persistence.jpa.resources.requests.RequestParameterEntity;
import com.ibm.cfs.util.InstanceMap;

import java.util.ArrayList;
import java.util.List;

/**
 * POJO to JPA {@link Entity} converter.
 */
public class RequestToEntityConverter extends AbstractEntityConverter<Request, DefaultRequestEntity> {

	/**
	 * @param conversionCache
	 * conversion cache
	 */
	public RequestToEntityConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}
	
	/**
	 * Leaves the cache null; cache() in convert creates one, so convertRelations still hands a
	 * real map to the child converters.
	 */
	public RequestToEntityConverter() {}

	@Override
	public DefaultRequestEntity convert(Request sourceObject) throws EntityConversionException{
		DefaultRequestEntity entity = new DefaultRequestEntity();
		this.convert(sourceObject, entity);
		return entity;
	}

	@Override
	public void convert(Request sourceObject, DefaultRequestEntity destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		
		if (sourceObject.getId() != null) {
			// The POJO id is a string and the entity id an int, so it must parse as a decimal
			// integer ("42" becomes 42); other text throws NumberFormatException. A null id leaves
			// the entity id untouched.
			destObject.setId(Integer.parseInt(sourceObject.getId()));
		}
		destObject.setDescription(sourceObject.getDescription());
		// Requested action and state are dereferenced without a check, so both must be set on the
		// source.
		destObject.setRequestedActionId(sourceObject.getRequestedAction().getActionId());
		destObject.setRequestedDate(sourceObject.getRequestedDate());
		destObject.setResolutionDate(sourceObject.getResolutionDate());
		destObject.setState(sourceObject.getState().name());
		
		// Registered before relations are converted, so lookups made during that step already find
		// this entity.
		cache(DefaultRequestEntity.class, sourceObject, destObject);
		convertRelations(sourceObject, destObject);
	}
	
	private void convertRelations(Request source, DefaultRequestEntity dest) {
		User resolver = source.getResolver();
		if (resolver != null) {
			UserEntity resolverEntity = getCached(UserEntity.class, resolver);
			if (resolverEntity == null) {
				resolverEntity = new UserEntity();
				new UserToEntityConverter(cache).convert(resolver, resolverEntity);
			}
			dest.setResolver(resolverEntity);
		}
		
		CFSContext context = source.getRequestContext();
		if (context != null) {
			CFSContextEntity contextEntity = getCached(CFSContextEntity.class, context);
			if (contextEntity == null) {
				contextEntity = new CFSContextEntity();
				new CFSContextToEntityConverter(cache).convert(context, contextEntity);
			}
			dest.setRequestContext(contextEntity);
		}
		
		List<CommentEntity> commentEntities = new ArrayList<CommentEntity>();
		// Comments and parameters are rebuilt into new lists on each call; an empty source
		// collection gives an empty list on the entity.
		for (Comment comment: source.getComments()) {
			CommentEntity commentEntity = getCached(CommentEntity.class, comment);
			if (commentEntity == null) {
				commentEntity = new CommentToEntityConverter(cache).convert(comment);
			}
			commentEntities.add(commentEntity);
		}
		dest.setComments(commentEntities);
		
		List<RequestParameterEntity> paramEntities = new ArrayList<RequestParameterEntity>();
		for (RequestParameters.RequestParameter param: source.getRequestParameters().asCollection()) {
			RequestParameterEntity paramEntity = getCached(RequestParameterEntity.class, param);
			if (paramEntity == null) {
				paramEntity = new RequestParameterToEntityConverter(cache).convert(param);
			}
			paramEntities.add(paramEntity);
		}
		dest.setRequestParameters(paramEntities);
	}
}
