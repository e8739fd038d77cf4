/*
 * Builds a registry from resource type to Parser class by scanning the parsers package once when
 * the class loads, then answers getParser lookups from it. Each lookup creates a new parser
 * instance through the parser's no-argument constructor. A type with no registered parser yields
 * null rather than an error.
 */
package com.ibm.cfs.api.parsers;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.utils.PackageUtils;
import com.ibm.cfs.util.io.Parser;
import com.ibm.cfs.util.io.ParserException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReflectiveParserFactory implements ParserFactory {

	/**
	 * Filled only by the static initializer. When two scanned classes parse the same type, the
	 * class scanned later replaces the earlier entry.
	 */
	private static Map<Type,  Class<?>> KNWON_PARSERS = new HashMap<Type, Class<?>>();
	private static final String PARSERS_PACKAGE_NAME = "com.ibm.cfs.api.parsers";

	
	static {
		loadParsers();
		
	}

	private static void loadParsers() {
		List<Class<?>> classes = PackageUtils.getClasses(PARSERS_PACKAGE_NAME);
		for(Class<?> clazz : classes) {
			// getGenericInterfaces lists only interfaces declared directly on the class, so a
			// parser that inherits Parser from a superclass is not registered.
			for(Type interfaze : clazz.getGenericInterfaces()) {
		        if(interfaze instanceof ParameterizedType) {
		            ParameterizedType parameterizedTpe = (ParameterizedType) interfaze;
		            Type rawType = parameterizedTpe.getRawType();
		            String typeName = rawType.toString();
		            String parserTypeName = Parser.class.toString();
		            if(typeName.equals(parserTypeName)) {
			            // For Parser<VolumeResource> this key is VolumeResource.class, which
			            // matches the Class passed to getParser.
			            Type resource = parameterizedTpe.getActualTypeArguments()[0];
						KNWON_PARSERS.put(resource, clazz);
						Log.getInstance().finest("Found parser for resource: "+resource+" -> "+clazz.getSimpleName());
		            }
		        }
			}
		}
		
	}

	public ReflectiveParserFactory() {
	}
	

	@SuppressWarnings("rawtypes")
	@Override
	public Parser<?> getParser(Class<?> type) throws ParserException {
		Class<?> parser = KNWON_PARSERS.get(type);
		if(parser == null) {
			return null;
		}
		else {
			return newParser(parser);
		}
	}



	private static Parser<?> newParser(Class<?> clazz) throws ParserException {
		try {
			return (Parser<?>) clazz.newInstance();
		} catch (IllegalAccessException e) {
			throw new ParserException(e, Messages.getInstance(), "error.could.not.instantiate.parser");
		} catch (InstantiationException e) {
			throw new ParserException(e, Messages.getInstance(), "error.could.not.instantiate.parser");
		}
	}




}
