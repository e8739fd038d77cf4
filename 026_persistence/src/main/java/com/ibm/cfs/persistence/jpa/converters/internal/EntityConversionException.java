/*
 * Unchecked exception for a failed conversion; because it extends RuntimeException, callers need
 * not declare or catch it.
 */
package com.ibm.cfs.persistence.jpa.converters.internal;

/**
 * Entity conversion exception.
 */
public class EntityConversionException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public EntityConversionException(String msg) {
		super(msg);
	}
	
	public EntityConversionException(String msg, Throwable cause) { 
		super(msg, cause);
	}
}
