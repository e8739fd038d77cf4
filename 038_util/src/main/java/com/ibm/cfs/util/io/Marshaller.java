/*
 * Converts a value of type T to its string form, reporting failure with MarshallerException.
 */
package com.ibm.cfs.util.io;

public interface Marshaller<T> {
	public String marshal(T value) throws MarshallerException;
}
