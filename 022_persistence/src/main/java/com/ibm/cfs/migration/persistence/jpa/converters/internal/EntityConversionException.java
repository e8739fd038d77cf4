package com.ibm.cfs.migration.persistence.jpa.converters.internal;

/**
 * RunTime exception thrown by subclasses of {@link AbstractEntityConverter}
 * during a JPA-POJO conversion in case of an error condition
 * 
 * 
 */
public class EntityConversionException extends RuntimeException {

	/**
	 * This extends RuntimeException, so the throws clauses on converter methods never force
	 * callers to catch it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an exceptions with the given message
	 * 
	 * @param msg
	 */
	public EntityConversionException(String msg) {
		super(msg);
	}

	/**
	 * Constructs an exception with the given message and throwable cause
	 * 
	 * @param msg
	 * @param cause
	 */
	public EntityConversionException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
