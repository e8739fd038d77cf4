package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.utils.PackageUtils;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReflectiveMarshallerFactory implements MarshallerFactory {

	/** A map of all the known marshallers */
	private static Map<Type, Class<?>> KNWON_MARSHALLERS = new HashMap<Type, Class<?>>();

	/** The name of the package containing the marshallers */
	private static final String MARSHALLERS_PACKAGE_NAME = "com.ibm.cfs.api.marshallers";

	static {
		loadMarshallers();
	}

	/**
	 * Loads all the marshallers
	 */
	private static void loadMarshallers() {
		List<Class<?>> classes = PackageUtils.getClasses(MARSHALLERS_PACKAGE_NAME);

		for (Class<?> clazz : classes) {
			Type[] types = clazz.getGenericInterfaces();

			for (Type interfaze : types) {
				if (interfaze instanceof ParameterizedType) {
					ParameterizedType parameterizedTpe = (ParameterizedType) interfaze;

					Type rawType = parameterizedTpe.getRawType();
					String typeName = rawType.toString();
					String marshallerTypeName = Marshaller.class.toString();

					if (typeName.equals(marshallerTypeName)) {
						Type resource = parameterizedTpe.getActualTypeArguments()[0];

						KNWON_MARSHALLERS.put(resource, clazz);
						Log.getInstance().finest("Found marshaller for resource: " + resource + " -> " + clazz.getSimpleName());
					}
				}
			}
		}
	}

	/**
	 * Returns an instance of an marshaller for the given resource
	 * 
	 * @param type
	 *            The type of resource that the marshaller marshalls
	 * @return An instance of a marshaller that can marshall the given type
	 * @throws MarshallerException
	 */
	@SuppressWarnings({ "rawtypes" })
	public Marshaller<?> getMarshaller(Class<?> type) throws MarshallerException {
		Class marshaller = KNWON_MARSHALLERS.get(type);

		if (marshaller == null) {
			return null;
		}

		return newMarshaller(marshaller);
	}

	/**
	 * Creates a new instance of a marshaller from the given marshaller class
	 * 
	 * @param clazz
	 *            The marshalller class to instantiate
	 * @return An instance of the marshaller from the given class
	 * @throws MarshallerException
	 */
	private static Marshaller<?> newMarshaller(Class<?> clazz) throws MarshallerException {
		try {
			return (Marshaller<?>) clazz.newInstance();
		} catch (IllegalAccessException e) {
			throw new MarshallerException(e, Messages.getInstance(), "error.could.not.instantiate.marshaller");
		} catch (InstantiationException e) {
			throw new MarshallerException(e, Messages.getInstance(), "error.could.not.instantiate.marshaller");
		}
	}

}
