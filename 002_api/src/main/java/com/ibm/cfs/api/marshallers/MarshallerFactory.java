package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

/**
 * Gives the marshaller for a resource type.
 */
public interface MarshallerFactory {

	/**
	 * @return The marshaller of the type, or null when there is none.
	 */
	public Marshaller<?> getMarshaller(Class<?> type) throws MarshallerException;
}
