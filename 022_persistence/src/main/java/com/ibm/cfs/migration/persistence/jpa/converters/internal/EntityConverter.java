package com.ibm.cfs.migration.persistence.jpa.converters.internal;

/**
 * Base interface of all JPA-POJO converters
 * 
 * 
 *
 * @param <S>
 * @param <T>
 */
public interface EntityConverter<S, T> {

	/**
	 * Converts the provided JPA object to a POJO and handles conversion errors by
	 * throwing the runtime {@link EntityConversionException}
	 * 
	 * @param sourceObject
	 *            the JPA object
	 * @return the local POJO
	 * @throws EntityConversionException
	 *             if the conversion fails
	 */
	T convert(S sourceObject) throws EntityConversionException;

	/**
	 * Converts the provided JPA object into a provided POJO and handles conversion
	 * errors by throwing the runtime {@link EntityConversionException}
	 * 
	 * @param sourceObject
	 * @param destObject
	 * @throws EntityConversionException
	 * @see AbstractEntityConverter#convert(Object)
	 */
	void convert(S sourceObject, T destObject) throws EntityConversionException;
}
