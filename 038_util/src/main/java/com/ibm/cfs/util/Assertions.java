package com.ibm.cfs.util;

import com.ibm.cfs.util.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class Assertions {
    private static LocalizedMessages MESSAGES = Messages.getInstance();

    /**
     * Helper method to convert a null string to a default message.
     *
     * @param msg
     * @return msg if not null; else, "parameter"
     * 
     */
    private static String toMessage(String msg) {
        return (msg != null) ? msg : "parameter";
    }

    /**
     * Asserts that a given object argument is not null.
     * 
     * @param type
     *            the context class
     * @param argName
     *            the parameter name
     * @param arg
     *            the parameter to assess
     * @throw NullPointerException if arg is null
     */
    public static void assertNotNull(Class<?> type, String argName, Object arg) {
        if (arg == null) {
            throw new NullPointerException(MESSAGES.getDetailedMessage("exception.null.argument.passed", type.getSimpleName(), argName));
        }
    }

    /**
     * Asserts that none of the given arguments is null. If typeMsg is
     * null, then use a default message.
     *
     * @param typeMsg
     * @param args
     * @throw NullPointerException if one or more arguments is null
     * @deprecated use assertNotNull(Class<?> type, String name, Object arg) 
     * to ensure Locale bundles are used.
     */
    @Deprecated
    public static void assertNotNull(String typeMsg, Object... args) {

        for (Object arg : args) {
            if (arg == null) {
                throw new NullPointerException(String.format("A %s is required but was not specified.", toMessage(typeMsg)));
            }
        }
    }

    /**
     * Asserts that the given number is not negative:
     *  number >= 0.0
     *
     * @param argName readable name
     * @param number value to assert
     * 
     */
    public static void assertPositiveNumber(String argName, Number number) {
        if (number.doubleValue() < 0) {
            throw new IllegalArgumentException(MESSAGES.getDetailedMessage("exception.negative.number.argument.passed", number, argName));
        }
    }

    public static class Stateful {
        /**
         * Asserts that a given object argument is not null.
         * 
         * @param type
         *            the context class
         * @param argName
         *            the parameter name
         * @param arg
         *            the parameter to assess
         * @throw IllegalStateException if arg is null
         */
        public static void assertNotNull(Class<?> type, String argName, Object arg) {
            if (arg == null) {
                throw new IllegalStateException(MESSAGES.getDetailedMessage("exception.null.argument.passed", type.getSimpleName(), argName));
            }
        }

        /**
         * Asserts that none of the given arguments is null. If typeMsg is
         * null, then use a default message.
         *
         * @param typeMsg
         * @param args
         * @throw IllegalStateException if one or more arguments is null
         * @deprecated use assertNotNull(Class<?> type, String name, Object arg) 
         * to ensure Locale bundles are used.
         */
        @Deprecated
        public static void assertNotNull(String typeMsg, Object... args) {

            try {
                Assertions.assertNotNull(typeMsg, args);
            }
            catch (NullPointerException e) {
                throw new IllegalStateException(String.format("The operation cannot be completed due to missing '%s'(s).", toMessage(typeMsg)));
            }
        }

        /**
         * A simple assertion to ensure that the current state of an object is valid.
         * @param argName name of the checked condition, used in the message
         * @param arg must be true
         * @throws IllegalStateException when arg is false
         */
        public static void assertTrue(String argName, boolean arg) {
            if (arg == false) {
                throw new IllegalStateException(MESSAGES.getDetailedMessage("exception.false.condition.detected", argName));
            }
        }
    }
}
