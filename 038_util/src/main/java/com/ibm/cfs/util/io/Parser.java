/*
 * Builds a value of type T from a string, reporting failure through ParserException.
 */
package com.ibm.cfs.util.io;

public interface Parser<T> {
	public T parse(String value) throws ParserException;
}
