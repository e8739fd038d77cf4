package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.ValidationException;

/**
 * A <code>Validator</code> validates data of a particular type, in accordance with preset rules.
 * The rules specific to a given implementation are typically provided via constructor parameters.
 * The type of data supported is generally specified by a type parameter in the declaration of the implementation class.
 * However, the type should also be declared in the <code>validate</code> method.
 * It is the <code>validate</code> method that inspects the given instance and may generate an exception if the instance is invalid.
 * 
 */
public interface Validator<T> {

	/**
	 * Validate the given instance, and throw a <code>ValidationException</code> if the instance is invalid.
	 * @param o instance to be validated
	 * @throws ValidationException if the instance is invalid as defined by the rules of the <code>Validator</code>
	 */
	public void validate(T o) throws ValidationException;

}
