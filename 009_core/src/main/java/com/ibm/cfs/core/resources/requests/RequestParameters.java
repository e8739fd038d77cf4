/*
 * Holds a request's named string parameters in a set whose elements are equal by name alone, so
 * each name appears at most once. addParameter replaces a value by removing and then adding.
 * getValue scans the set for a matching name. contains probes the set with a null-valued parameter
 * of that name. The string constants name commonly used parameter keys.
 */
package com.ibm.cfs.core.resources.requests;

import com.ibm.cfs.core.internal.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Parameters for a request
 */

public class RequestParameters {

	public static final String TYPE_PARAMTER = "type";
	public static final String NAME_PARAMETER_SUFFIX = "Name";
	public static String EXPIRATION_DAYS_PROPERTY = "expirationDays";
	public static String USER_NAME = "username";
	public static String NAME = "name";
	public static String PASSWORD = "password";
	public static String EMAIL = "email";
	public static String EMAIL_NOTIFICATIONS = "emailNotifications";
	public static String IS_ADMIN = "isAdmin";
	public static String LOCALE = "locale";
	public static String TIME_ZONE = "timezone";

	/**
	 * Iteration order of a HashSet is undefined, so the order of asCollection and toString output
	 * is unspecified.
	 */
	private Set<RequestParameter> parameters = new HashSet<RequestParameter>();

	public RequestParameters() {
	};

	public RequestParameters(RequestParameter[] parameters) {
		this();
		if (parameters == null) {
			return;
		}
		for (RequestParameter requestParameter : parameters) {
			// A HashSet does not replace an element already present, so if the array holds two
			// parameters with one name, the first wins. For example, [a=1],[a=2] keeps a=1.
			this.parameters.add(requestParameter);
		}
	}

	public void addParameter(String name, String value) {
		this.addParameter(new RequestParameter(name, value));
	}

	public void addParameter(RequestParameter requestParameter) {
		// parameters are equal by name, so this replaces any value with the same name
		this.parameters.remove(requestParameter);
		// Without the remove above, this add would keep the old element, because the new one is
		// equal to it by name.
		this.parameters.add(requestParameter);
	}

	public List<RequestParameter> asCollection() {
		// The copy is a snapshot, so parameters added later do not appear in a list already
		// returned.
		return Collections.unmodifiableList(new ArrayList<RequestParameter>(this.parameters));
	}

	public String getValue(String name) {
		for (RequestParameter parameter : this.parameters) {
			// A null value is returned both for a missing name and for a parameter stored with a
			// null value. A null name never matches.
			if (parameter.getName().equals(name)) {
				return parameter.getValue();
			}
		}
		return null;
	}

	public int size() {
		return this.parameters.size();
	}

	public boolean contains(String parameterName) {
		// This works only because equality ignores the value. A null name throws from the
		// RequestParameter constructor.
		return this.parameters.contains(new RequestParameter(parameterName, null));
	}

	public String toString() {
		return this.parameters.toString();
	}

	public static class RequestParameter {
		private String id;
		private final String name;
		private final String value;

		public RequestParameter(String name, String value) {
			if (name == null) {
				throw new IllegalArgumentException(
						Messages.getInstance().getString("illegal.argument.exception.null.parameter"));
			}
			this.name = name;
			this.value = value;
		}

		public String getId() {
			return this.id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return new StringBuilder().append("[").append(getName()).append("=").append(getValue()).append("]")
					.toString();
		}

		@Override
		public boolean equals(Object object) {
			if (object == this) {
				return true;
			}
			if (object instanceof RequestParameter) {
				RequestParameter p = (RequestParameter) object;
				// Value and id play no part, matching hashCode, which uses the name alone.
				return this.getName().equals(p.getName());
			}
			return false;
		}

		@Override
		public int hashCode() {
			return this.getName().hashCode();
		}
	}
}
