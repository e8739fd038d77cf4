/*
 * Looks up the parser for a resource type, failing with ParserException.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

public interface ParserFactory {
	Parser<?> getParser(Class<?> resourceType) throws ParserException;
}
