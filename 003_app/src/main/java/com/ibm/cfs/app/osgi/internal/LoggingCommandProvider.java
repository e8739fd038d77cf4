/*
 * Adds "log" and "cfslog" console commands to the Equinox OSGi console, which calls public methods
 * whose names start with an underscore. The "log" command delegates to "cfslog", which reads the
 * action word and sends it to help, list or setlevel. Each failure is raised as a
 * LocalizableException and printed as message, explanation and response lines. Level changes go
 * straight to JDK loggers found through the global LogManager. After each change, the full list of
 * set levels is logged through the root logger.
 */
package com.ibm.cfs.app.osgi.internal;

import com.ibm.cfs.app.impl.internal.Messages;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.util.nls.LocalizableException;

import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;

public class LoggingCommandProvider implements CommandProvider {

    private static String HELP_ACTION = "help";
    private static String QUESTION_MARK_ACTION = "?";
    private static String SETLEVEL_ACTION = "setlevel";
    private static String LIST_ACTION = "list";

    /**
     * The root logger's real name is the empty string; users see and type "default" for it.
     */
    private static String DEFAULT_LOGGER_DISPLAY_NAME = "default";
    private static String DEFAULT_LOGGER_NAME = "";
    
    private static String LOGGER_SEP_CHAR = ";";

    public LoggingCommandProvider() {
    }

    /**
     * Builds "name=LEVEL" pairs joined by ";", such as "default=INFO;com.ibm.cfs.app=FINE", and
     * lists only loggers with a level set explicitly.
     */
    public static void logCurrentLevels() {
        LogManager logManager = LogManager.getLogManager();
        Enumeration<String> s = logManager.getLoggerNames();
        StringBuilder b = new StringBuilder(256);

        while (s.hasMoreElements()) {
            // getLogger can return null for a name that is still listed, because the LogManager
            // may have let the logger be collected.
            Logger l = logManager.getLogger(s.nextElement());
            if (l != null) {
                String loggerName = l.getName();
                if (DEFAULT_LOGGER_NAME.equals(loggerName)) {
                    loggerName = DEFAULT_LOGGER_DISPLAY_NAME;
                }
                if (l.getLevel() != null) {
                    if (b.length() > 0) {
                        b.append(LOGGER_SEP_CHAR);
                    }
                    b.append(loggerName + "=" + l.getLevel());
                }
            }
        }
        // The summary is logged at INFO on the root logger, so a root level above INFO hides it.
        LogManager.getLogManager().getLogger(DEFAULT_LOGGER_NAME).info(Messages.getInstance().getString("log.current.levels",b));
    }
    
    public String getHelp() {
        StringBuilder strBuilder = new StringBuilder(256);
        strBuilder.append(Messages.getInstance().getString("log.command.help.header", ProductInfo.getInstance().getShortname()));
        strBuilder.append("\n\t");
        strBuilder.append(Messages.getInstance().getString("log.command.help.1"));
        strBuilder.append("\n\t");
        strBuilder.append(Messages.getInstance().getString("log.command.help.2"));
        strBuilder.append("\n\t");
        strBuilder.append(Messages.getInstance().getString("log.command.help.3"));
        strBuilder.append("\n\t\t");
        strBuilder.append(Messages.getInstance().getString("log.command.help.4"));
        strBuilder.append("\n\t\t");
        strBuilder.append(Messages.getInstance().getString("log.command.help.5"));
        strBuilder.append("\n");
        return strBuilder.toString();
    }

    public void _log(CommandInterpreter ci) throws URISyntaxException {
        _cfslog(ci);
    }

    /**
     * LocalizableException is caught here and printed, so user errors never reach the console as a
     * stack trace.
     */
    public void _cfslog(CommandInterpreter ci) throws URISyntaxException {
        try {
            runAction(ci);
        } catch (LocalizableException le) {
            printError(ci, le);
        }
    }

    /**
     * The action word is matched ignoring case; "help" and "?" do the same thing, and a missing or
     * unknown action throws.
     */
    private void runAction(CommandInterpreter ci) throws LocalizableException {

        String action = ci.nextArgument();

        if (action == null) {
            throw new LocalizableException(Messages.getInstance(), "log.command.no.action.specified");
        }

        if (HELP_ACTION.equalsIgnoreCase(action) || QUESTION_MARK_ACTION.equalsIgnoreCase(action)) {
            ci.println(getHelp());
        } else if (LIST_ACTION.equalsIgnoreCase(action)) {
            listLoggers(ci);
        } else if (SETLEVEL_ACTION.equalsIgnoreCase(action)) {
            setLoggerLevel(ci);
        } else {
            throw new LocalizableException(Messages.getInstance(), "log.command.action.not.valid", action);
        }
    }

    private void listLoggers(CommandInterpreter ci) {
        LogManager logManager = LogManager.getLogManager();
        Enumeration<String> s = logManager.getLoggerNames();

        while (s.hasMoreElements()) {
            Logger l = logManager.getLogger(s.nextElement());
            if (l != null) {
                String loggerName = l.getName();
                if (DEFAULT_LOGGER_NAME.equals(loggerName)) {
                    loggerName = DEFAULT_LOGGER_DISPLAY_NAME;
                }
                // A logger with no level of its own prints "null", which means it inherits its
                // parent's level.
                ci.println(loggerName + "=" + l.getLevel());
            }
        }

    }

    /**
     * Only the first argument must be non-blank. Every remaining argument is then handled as a
     * separate name=level pair, so "setlevel default=fine com.ibm.cfs.app=FINEST" changes two
     * loggers.
     */
    private void setLoggerLevel(CommandInterpreter ci) throws LocalizableException {
        String loggerArg = ci.nextArgument();
        if (loggerArg == null || loggerArg.trim().length() == 0) {
            throw new LocalizableException(Messages.getInstance(), "log.command.setlevel.no.logger");
        }
        while (loggerArg != null) {
            try {
                // Splitting drops trailing empty strings, so "a=" gives one part and "a=b=c" gives
                // three, and both are rejected; "=FINE" gives "" and "FINE", which targets the
                // root logger.
                String[] args = loggerArg.split("\\=");
                if (args.length != 2) {
                    throw new LocalizableException(Messages.getInstance(), "log.command.setlevel.format.not.valid", loggerArg);
                }
                String loggerName = args[0];
                String levelName = args[1];

                changeLoggerLevel(loggerName, levelName);
                ci.println(Messages.getInstance().getString("log.command.setlevel.success",loggerName,levelName));
                LogManager.getLogManager().getLogger(DEFAULT_LOGGER_NAME).info(Messages.getInstance().getString("log.command.setlevel.success",loggerName,levelName));
                logCurrentLevels();
            } catch (LocalizableException le) {
                printError(ci, le);
            }
            loggerArg = ci.nextArgument();
        }

    }

    private void changeLoggerLevel(String loggerName, String levelName) throws LocalizableException {
        // "default" is turned back into the empty root name; any other unknown name throws
        // logger-not-found.
        Logger l = LogManager.getLogManager().getLogger(DEFAULT_LOGGER_DISPLAY_NAME.equals(loggerName) ? DEFAULT_LOGGER_NAME : loggerName);
        if (l == null) {
            throw new LocalizableException(Messages.getInstance(), "log.command.setlevel.logger.not.found", loggerName);
        }
        if (levelName == null || levelName.trim().length() == 0) {
            throw new LocalizableException(Messages.getInstance(), "log.command.setlevel.level.missing");
        }
        try {
            // Upper-casing lets "fine" match FINE; Level.parse also takes numbers, so "800" gives
            // INFO, while anything else throws IllegalArgumentException.
            l.setLevel(Level.parse(levelName.toUpperCase()));
        } catch (IllegalArgumentException e) {
            throw new LocalizableException(Messages.getInstance(), "log.command.setlevel.level.not.valid", levelName);
        }
    }

    /**
     * PrintError will print error message, explanation and response strings for LocalizableException to command line.
     * 
     * @param ci - the command interpreter to print to
     * @param le - the exception to print
     */
    private void printError(CommandInterpreter ci, LocalizableException le) {
        // Prints the message, then the explanation, then the response, each on its own line,
        // followed by a blank line to separate errors.
        ci.println(le.getLocalizedMessage());
        ci.println(le.getExplanation());
        ci.println(le.getResponse());
        ci.println();
    }

}
