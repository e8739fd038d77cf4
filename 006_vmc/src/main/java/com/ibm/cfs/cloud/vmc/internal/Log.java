package com.ibm.cfs.cloud.vmc.internal;

import com.ibm.cfs.util.nls.CommonMessages;

import java.util.Locale;
import java.util.logging.Logger;

/**
 * Wrapper for the VMControl cloud adapter logger. This is a wrapper
 * around {@link Logger#getLogger(String)} with the VMControl adapter
 * bundle name as the parameter. This is useful for maintenance and
 * for consistency.
 */
public class Log 
{	
	/*******************************************************************************
	 * Class Data 
	 *******************************************************************************/
	
	// The bundle name, used as the logger name
	private static final String BUNDLE_NAME = "com.ibm.cfs.cloud.vmc";
	
	// The only logger for the bundle.
	private static Logger logger;
	
	/*******************************************************************************
	 * Methods 
	 *******************************************************************************/
	
	/**
	 * Gets the {@link Logger} for this bundle.
	 */
	public static Logger getInstance()
	{
		// Lazy and unsynchronized. A race still ends with one logger, because Logger.getLogger
		// returns the existing logger for the same name.
		if (logger == null)
			logger = Logger.getLogger(BUNDLE_NAME);
		
		return logger;
	}

	/**
	 * Logs a static exception message with no replacement values. These must have
	 * an exception prefix (ie. EXCEPTION A.1:) and the keys must also have an 
	 * "exception." prefix to correctly register the message in the nls.messages file.
	 * 
	 * @param exceptionType the exception type to log (i.e. InvalidCloudCredentialsException)
	 * @param messageKey exception key name to pass in
	*/
	public static void exception(Class<? extends Throwable> exceptionType, 
			String messageKey) 
	{
		// The cast passes null as the varargs array itself, not as a one-element array holding
		// null.
		exception(exceptionType, messageKey, (Object[]) null);
	}

	/**
	 * Logs a static exception message. These must have an exception prefix 
	 * (ie. EXCEPTION A.1:) and the keys must also have an "exception." prefix to 
	 * correctly register the message in the nls.messages file.
	 * 
	 * @param exceptionType the exception type to log (i.e. InvalidCloudCredentialsException)
	 * @param messageKey exception key name to pass in
	 * @param replacements Arguments to the replacement parameters in the message
	 */
	public static void exception(Class<? extends Throwable> exceptionType, 
			String messageKey, 
			Object... replacements) 
	{	
		// The message is formatted in the JVM default locale. It is logged as the exception
		// prefix, then the simple class name, then " - " and the text, e.g. prefix +
		// "InvalidCloudCredentialsException - " + msg.
		String msg = Messages.getInstance().getString(Locale.getDefault(), messageKey, replacements);
		Log.getInstance().severe(CommonMessages.EXCEPTION_PREFIX + exceptionType.getSimpleName() + " - " + msg);
	}
}
