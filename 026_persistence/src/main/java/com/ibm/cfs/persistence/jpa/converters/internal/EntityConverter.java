package com.ibm.cfs.persistence.jpa.converters.internal;

/**
 * Simple converter interface between POJO and JPA {@link Entity}
 *
 * @param <S> source (POJO) type
 * @param <T> target (Entity) type
 */
public interface EntityConverter<S,T> {
	
	/**
	 * Convert <tt>sourceObject</tt> to <tt>destObject</tt>, instantiating
	 * the destination in the process.
	 * 
	 * @param sourceObject source POJO
	 * @return destination entity
	 * @throws EntityConversionException 
	 */
	public T convert(S sourceObject) throws EntityConversionException;
	
	/**
	 * Convert <tt>sourceObject</tt> to <tt>destObject</tt>.
	 * 
	 * @param sourceObject source POJO
	 * @param destObject destination entity
	 * @throws EntityConversionException 
	 */
	public void convert(S sourceObject, T destObject) throws EntityConversionException;	
}
