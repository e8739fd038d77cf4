/*
 * Reads and rewrites plain key=value configuration files and turns property strings into numbers
 * with fallbacks. Both updateProperty methods read the whole file through ReaderProxy's
 * length-limited reader and rewrite each line whose trimmed text is a given key followed by
 * optional spaces and '='. They close the reader, and only then overwrite the file with the
 * collected text. Keys absent from the file are not added, and failures are logged and reported as
 * false instead of thrown. The numeric helpers log a warning and return the caller's default when
 * a value is malformed or not positive.
 */
package com.ibm.cfs.util;

import com.ibm.cfs.util.internal.Log;
import com.ibm.cfs.util.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

public class PropertiesUtils {
    
    private final static LocalizedMessages MESSAGES = Messages.getInstance();
    
    private final static String LINE_SEPARATOR = System.getProperty("line.separator");
    
    private final static String EQUAL_CHAR = "=";
    
    /**
     * A missing key returns the default silently; a present value is trimmed first, so " 42 "
     * gives 42 while "4x" logs at FINE and gives the default.
     */
    public static int getOptionalInt(
            final Properties properties,
            final String key,
            final int defaultValue)
    {
        final String valueString = properties.getProperty(key);
        if (valueString == null)
        {
            return defaultValue;
        }
        try
        {
            return Integer.parseInt(valueString.trim());
        }
        catch (Exception e)
        {
        	Log.getInstance().fine("Unable to parse value of property '" + key + "', using the default value " + defaultValue + ".");
            return defaultValue;
        }
    }
    
    public static Boolean updateProperty(String configFilePath, String key, String value) {
        ReaderProxy reader = null;
        try {
            reader = new ReaderProxy(new FileReader(configFilePath));
        } catch (FileNotFoundException e) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("common.file.not.found", configFilePath));
            return false;
        }
        StringBuilder builder = new StringBuilder();
        try {
            String line;
            try {
                while((line = reader.readLineWithLengthLimit()) != null) {
                    String newLine = line.trim();
                    // With key "port", the line "  port = 80" matches because the rest after the
                    // key, " = 80", trims to a leading '='; "portal=1" does not, and "#port=1"
                    // fails the startsWith check.
                    if(newLine.startsWith(key) && newLine.substring(key.length()).trim().startsWith(EQUAL_CHAR)) {
                        // The rewritten line drops the original indentation and any spacing around
                        // '='.
                        line = key + EQUAL_CHAR + value;
                    }
                    // Every line, changed or not, is re-emitted with the platform line separator,
                    // so the file's separators are normalized on write.
                    builder.append(line).append(LINE_SEPARATOR);
                }
            } finally {
                reader.close();
            }
            // FileWriter truncates the file, so this runs only after the whole file has been read
            // and the reader closed; an over-long line returns false before this point and leaves
            // the file untouched.
            BufferedWriter writer = new BufferedWriter(new FileWriter(configFilePath));
            try {
                writer.append(builder.toString());
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.fileutils.error.updating.property"));
            return false;
        } catch (ReaderProxy.StringLengthOutOfMaxSizeException e) {
            Log.getInstance().warning(
                    MESSAGES.getDetailedMessage("log.warning.fileuitls.exceed.maxsize.reading.file", configFilePath, e));
            return false;
        }
        return true;
    }

    public static Boolean updateProperty(String configFilePath, Properties props) {
        ReaderProxy reader = null;
        try {
            reader = new ReaderProxy(new FileReader(configFilePath));
        } catch (FileNotFoundException e) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("common.file.not.found", configFilePath));
            return false;
        }
        StringBuilder builder = new StringBuilder();

        Enumeration<Object> keys = null;
        String key = null;
        String value = null;

        try {
            String line;
            try {
                while ((line = reader.readLineWithLengthLimit()) != null) {
                    String newLine = line.trim();
                    // The keys are re-enumerated for every line and each is tested against the
                    // original trimmed text, so a line is rewritten by the last key that matches
                    // it.
                    keys = props.keys();
                    while(keys.hasMoreElements()) {
                        key = (String) keys.nextElement();
                        value = props.getProperty(key);
                        if (newLine.startsWith(key) && newLine.substring(key.length()).trim().startsWith(EQUAL_CHAR)) {
                            line = key + EQUAL_CHAR + value;
                        }
                    }
                    builder.append(line).append(LINE_SEPARATOR);
                }
            } finally {
                reader.close();
            }
            BufferedWriter writer = new BufferedWriter(new FileWriter(configFilePath));
            try {
                writer.append(builder.toString());
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.fileutils.error.updating.property"));
            return false;
        } catch (ReaderProxy.StringLengthOutOfMaxSizeException e) {
            Log.getInstance().warning(
                    MESSAGES.getDetailedMessage("log.warning.fileuitls.exceed.maxsize.reading.file", configFilePath, e));
            return false;
        }
        return true;
    }

    /**
     * Properties.load reads the stream as ISO 8859-1; a missing or unreadable file is logged and
     * leaves the Properties empty, so the result is null just as for an absent key.
     */
    public static String getPropertyByName(String configFilePath, String key) {
        Properties prop = new Properties();
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(configFilePath));
            prop.load(in);
        } catch (FileNotFoundException e) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("common.file.not.found", configFilePath));
        } catch (IOException e) {
            Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.fileutils.error.updating.property"));
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing more to do once the properties are loaded
                }
            }
        }
        return prop.getProperty(key);
    }
    
    public static int getPropertyIntValue(LocalizedMessages msg, String msgKey, String key, String value, int defaultValue) {
        try {
            int valueInt = Integer.parseInt(value);
            // Only strictly positive values pass: "8" gives 8, while "0", "-3", "x" or null log
            // the message with key and default and give the default, since parseInt throws
            // NumberFormatException for null too.
            if(valueInt > 0) {
                return valueInt;
            } else {
                Log.getInstance().warning(msg.getDetailedMessage(msgKey, key, defaultValue));
            }
        } catch (NumberFormatException e) {
            Log.getInstance().warning(msg.getDetailedMessage(msgKey, key, defaultValue));
        }
        return defaultValue;
    }
    
    public static float getPropertyFloatValue(LocalizedMessages msg, String msgKey, String key, String value, float defaultValue) {
        try {
            float valueFloat = Float.parseFloat(value);
            // The negated test also accepts NaN, because NaN <= 0 is false; Float.parseFloat
            // throws NullPointerException on null, which the multi-catch turns into the default.
            if(!(valueFloat <= 0)) {
                return valueFloat;
            } else {
                Log.getInstance().warning(msg.getDetailedMessage(msgKey, key, defaultValue));
            }
        } catch (NumberFormatException | NullPointerException e) {
            Log.getInstance().warning(msg.getDetailedMessage(msgKey, key, defaultValue));
        }
        return defaultValue;
    }
}
