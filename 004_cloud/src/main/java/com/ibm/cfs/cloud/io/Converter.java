package com.ibm.cfs.cloud.io;

/**
 * Converts one way, from a source of type S to a target of type T.
 */
public interface Converter<S, T> {

		/**
		 * Converts the input object to the target format and returns it.
		 * 
		 * @param source Source object to be converted
		 * @return converted object
		 */
		T convert(S source);
	}
