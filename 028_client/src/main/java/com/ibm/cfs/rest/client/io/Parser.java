/*
 * Single-method contract that AbstractParser and AbstractListParser implement with final parse
 * methods.
 */
package com.ibm.cfs.rest.client.io;

public interface Parser<T> {

	public T parse() throws ParserException;

}
