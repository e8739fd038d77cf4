package com.ibm.cfs.core.resources.util;

import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.regex.Pattern;

/**
 * This class verifies if a deployment property matches the given deployment property pattern.
 */
public class DeploymentPropertyMatcher {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	/**
	 * Verifies if the given deployment property matches the given deployment property pattern.
	 * The given deployment property pattern can be a full name, or regular expression.
	 * @param property the deployment property
	 * @param namePattern the pattern to be matched
	 * @throws IllegalArgumentException if the given deployment property is <code>null</code>
	 * @throws IllegalArgumentException if the given deployment property name pattern is <code>null</code>
	 * @return <code>true</code> if the given deployment property matches the given pattern; <code>false</code> otherwise
	 */
	public boolean matches(DeploymentProperty property, String namePattern) {
		if(property==null) throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.null.deployment.property"));
		if(namePattern==null) throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.null.property.name.pattern"));
		String name = property.getName();
		// try to match by equality; if this comparison fails, we compare by regular expression
		if(namePattern.equals(name)) return true;
		// The equality check above lets a literal name containing regex characters, such as
		// "disk[0]", match itself. Pattern.matches must cover the whole name, so "cpu.*" matches
		// "cpu.count" but "cpu" does not. A pattern that is not valid regex throws
		// PatternSyntaxException.
		return Pattern.matches(namePattern, name);		
	}

}
