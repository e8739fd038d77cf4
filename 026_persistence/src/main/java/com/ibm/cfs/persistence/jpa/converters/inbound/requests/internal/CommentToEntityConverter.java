/*
 * Copies a Comment POJO's id, text, date and username into a CommentEntity and records the pair in
 * the conversion cache, which RequestToEntityConverter checks before converting a comment.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.requests.internal;

import com.ibm.cfs.core.resources.requests.Comment;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.requests.CommentEntity;
import com.ibm.cfs.util.InstanceMap;

/**
 * POJO to JPA {@link Entity} converter.
 */
public class CommentToEntityConverter extends AbstractEntityConverter<Comment, CommentEntity> {

	/**
	 * @param conversionCache
	 * conversion cache
	 */
	public CommentToEntityConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public CommentEntity convert(Comment sourceObject) throws EntityConversionException{
		CommentEntity entity = new CommentEntity();
		this.convert(sourceObject, entity);
		return entity;
	}

	@Override
	public void convert(Comment sourceObject, CommentEntity destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		
		destObject.setId(sourceObject.getId());
		destObject.setComment(sourceObject.getComment());
		destObject.setDate(sourceObject.getDate());
		destObject.setUsername(sourceObject.getUsername());

		// Keyed by the source Comment under CommentEntity.class; if this converter was built
		// without a cache, a new InstanceMap is created here first.
		cache(CommentEntity.class, sourceObject, destObject);
	}
}
