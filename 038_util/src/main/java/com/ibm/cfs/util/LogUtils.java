package com.ibm.cfs.util;

import java.lang.reflect.Array;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging utilities.
 * 
 */
public class LogUtils
{
    // Levels for entering and leaving a method.
    public static final Level ENTRY_LEVEL = Level.FINER;
    public static final Level EXIT_LEVEL = Level.FINER;
    
    // The delimiter used for serializing arrays, both start and end delimiters.
    public static final String ARRAY_START = "[";
    public static final String ARRAY_END = "]";
    public static final String ARRAY_DELIMITER = ", ";
    
    /**
     * Gets the string representation of an array, using the delimiter constants.  
     * Nested arrays are processed recursively.
     * 
     * @param array the array to print out
     * 
     * @return a delimited string version of the array
     */
    private static String arrayToString(Object array) {
        // Examples: int[]{1, 2} gives "[1, 2]", {{1}, {2}} gives "[[1], [2]]", and both null and
        // an empty array give "[]". Array.get boxes primitive elements.
        StringBuilder builder = new StringBuilder(ARRAY_START);
        
        if (array != null) {
            int length = Array.getLength(array);
            for (int i = 0; i < length; i++) {
                Object object = Array.get(array, i);
                
                // compensate for a nested array
                if (object != null && object.getClass().isArray()) {
                    object = arrayToString(object);
                }
                
                builder.append(object);
                
                if (i < length - 1) {
                    builder.append(ARRAY_DELIMITER);
                }
            }
        }
        
        return builder.append(ARRAY_END).toString();
    }
    
    /**
     * A wrapper for the Logger.entering method.  Also handles arrays.
     * 
     * @param logger the logger
     * @param source the source class name
     * @param method the method name
     * @param objects the arguments
     */
    public static void entering(Logger logger, String source, String method, Object... objects) {
        // Arrays are converted only when the entry level is loggable, so a disabled logger costs
        // only this check.
        if (isEntryEnabled(logger)) {
            // compensate for arrays
            if (objects != null) {
                for (int i = 0; i < objects.length; i++) {
                    if (objects[i] != null && objects[i].getClass().isArray()) {
                        // This writes into the varargs array itself. A caller that passes an
                        // explicit Object[] sees its elements replaced by strings.
                        objects[i] = arrayToString(objects[i]);
                    }
                }
            }
            
            // log it if we have to
            logger.entering(source, method, objects);
        }
    }
    
    /**
     * A wrapper for the Logger.exiting method.  Also handles arrays.
     * 
     * @param logger the logger
     * @param source the source class name
     * @param method the method name
     * @param result the result
     */
    public static void exiting(Logger logger, String source, String method, Object result) {
        if (isExitEnabled(logger)) {
            // compensate for arrays
            if (result != null && result.getClass().isArray()) {
                result = arrayToString(result);
            }
            
            // log it if we have to
            logger.exiting(source, method, result);
        }
    }
    
    /**
     * Returns true if the entry level is loggable.
     * 
     * @param logger the logger
     * 
     * @return true if the entry level is loggable, otherwise false
     */
    public static boolean isEntryEnabled(Logger logger) {
        // A null logger counts as disabled, which makes entering and exiting no-ops.
        boolean entryEnabled = false;
        if (logger != null) {
            entryEnabled = logger.isLoggable(ENTRY_LEVEL);
        }
        return entryEnabled;
    }
    
    /**
     * Returns true if the exit level is loggable.
     * 
     * @param logger the logger
     * 
     * @return true if the exit level is loggable, otherwise false
     */
    public static boolean isExitEnabled(Logger logger) {
        boolean exitEnabled = false;
        if (logger != null) {
            exitEnabled = logger.isLoggable(EXIT_LEVEL);
        }
        return exitEnabled;
    }
   
}
