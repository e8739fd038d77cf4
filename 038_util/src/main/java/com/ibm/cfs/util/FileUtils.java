package com.ibm.cfs.util;

import com.ibm.cfs.util.internal.Log;
import com.ibm.cfs.util.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Properties;

/**
 * Static helpers for reading and writing files and for finding the configuration home directory.
 * Most read methods log failures instead of throwing, and return null, an empty result or partial
 * content.
 */
public class FileUtils {
	private final static LocalizedMessages MESSAGES = Messages.getInstance();
    private final static String USER_HOME_SYSTEM_PROPERTY = "user.home";
    private final static String SKC_HOME_SYSTEM_PROPERTY = "skc.home";
    
    /**
     * Read once when the class loads. Paths built in this class rely on it to join a directory and
     * a file name.
     */
    public static final String FILE_SEPARATOR = System.getProperty("file.separator"); //$NON-NLS-1$
    public static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
    
    /**
     * The new line character
     */
    private final static String LINE_SEPARATOR = System.getProperty("line.separator");
    
	/**
	 * Path to the directory holding the common CFS configuration files, relative to the user home directory.
	 */
    private final static String SKC_CONFIG = new StringBuilder(".skc").append(FILE_SEPARATOR).toString();

    /**
     * Mode bit that indicates the current owner has read
     * permission for the given resource */
    public static long S_IRUSR = 256L;

    /**
     * Mode bit that indicates the current owner has execute
     * permission for the given resource */
    public static long S_IXUSR = 64L;

	
	/**
	 * Delete the input directory or file recursively.
	 * @param fileOrDir
	 * @return
	 */
	public static boolean delete(File fileOrDir) {
		// Regular files and paths that do not exist go straight to File.delete, which returns
		// false for a missing path.
		if (!fileOrDir.isDirectory()) {
			return fileOrDir.delete();
		}
		
		File [] files = fileOrDir.listFiles();
		// An empty or unlistable directory is removed without recursing.
		if (files == null || files.length == 0) {
			return fileOrDir.delete();
		}

		// The non-short-circuit &= still tries every child after one fails. The result is false if
		// any child could not be deleted.
		boolean success = true;
		for (int i = 0; i < files.length; i++) {
			success &= delete(files[i]);
		}
		// Children go first because File.delete removes only empty directories. The single & means
		// the directory delete is still attempted after a child failure.
		return (success & fileOrDir.delete());
	}
	
	/**
	 * Retrieve the file passed as an argument as a String.  Note that this implementation
	 * is not very efficient.  It isn't intended to be used to read large files.
	 * 
	 * @param fileName the name of the file
	 * @return the file as a String or null if an error occurred reading the file
	 * @throws FileNotFoundException if the file is not found
	 */
	public static String getFileAsString(String fileName) throws FileNotFoundException {
	    return getFileAsString(fileName, FileUtils.class);
	}	
	
	/**
     * Retrieve the file passed as an argument as a String.  Note that this implementation
     * is not very efficient.  It isn't intended to be used to read large files.
     * 
     * @param fileName the name of the file
     * @param clazz the class to load as a resource
     * @return the file as a String or null if an error occurred reading the file
     * @throws FileNotFoundException if the file is not found
     */
    public static String getFileAsString(String fileName, Class<?> clazz) throws FileNotFoundException {
        // Class.getResourceAsStream resolves a name without a leading slash relative to the
        // class's package. The prefix makes it absolute from the classpath root, for example
        // "conf/a.txt" becomes "/conf/a.txt".
        if (!fileName.startsWith("/"))
        {
        	fileName = new StringBuilder("/").append(fileName).toString();
        }

        StringBuilder string = new StringBuilder();
        // The lookup goes through clazz, so callers can reach resources visible to their own
        // class.
        InputStream fis = clazz.getResourceAsStream(fileName);
        if (fis == null) {
            throw new FileNotFoundException(MESSAGES.getString("common.file.not.found", fileName)); //$NON-NLS-1$
        }

        // With no charset given, InputStreamReader decodes with the platform default.
        ReaderProxy buffer = new ReaderProxy(new InputStreamReader(fis));
        String line = null;
        try {
            // Every line gets LINE_SEPARATOR appended, including the last one.
            while ((line = buffer.readLineWithLengthLimit()) != null) {
                string.append(new StringBuilder(line).append(LINE_SEPARATOR).toString());
            }
        }catch (IOException e) {
        	Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.fileutils.error.reading.file", fileName, e));
        	// A read error returns null, while an over-length line below returns the text read so
        	// far.
        	return null;
		}catch (ReaderProxy.StringLengthOutOfMaxSizeException e) {
	        Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.fileuitls.exceed.maxsize.reading.file", fileName, e));
		} finally {
        	if (buffer != null){
        		try {
					buffer.close();
				} catch (IOException ioe) {
					Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.fileuitls.unable.close.reader", fileName, ioe));
				}
        	}
        }
        
        return string.toString();
    }
	
	/**
     * Retrieve the file passed as an argument as a String.  Note that this implementation
     * is not very efficient.  It isn't intended to be used to read large files.
     * 
     * @param file the file to read
     * @return the file as a String or null if an error occurred reading the file
     * @throws FileNotFoundException if the file is not found
     */
    public static String getFileAsString(File file) throws FileNotFoundException {
        StringBuilder string = new StringBuilder();
		
        // Checked first so a missing file gets the localized not-found message.
        if (!file.exists()) {
            throw new FileNotFoundException(MESSAGES.getString("common.file.not.found", file.getAbsolutePath())); //$NON-NLS-1$
        }

        // FileReader decodes with the platform default charset.
        ReaderProxy buffer = new ReaderProxy(new FileReader(file));
        String line = null;
        try {
            while ((line = buffer.readLineWithLengthLimit()) != null) {
                string.append(new StringBuilder(line).append(LINE_SEPARATOR).toString());
            }
        } catch (IOException e) {
        	Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.fileutils.error.reading.file", file.getAbsolutePath(), e));
        	return null;
		}catch (ReaderProxy.StringLengthOutOfMaxSizeException e) {
	        Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.fileuitls.exceed.maxsize.reading.file", file.getAbsolutePath(), e));
		} finally {
        	if (buffer != null){
        		try {
        			buffer.close();
				} catch (IOException ioe) {
					Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.fileuitls.unable.close.reader", file.getAbsolutePath(), ioe));
				}
        	}
        }
        
        return string.toString();
    }
    
    /**
     * Retrieve the file passed as an argument as a String.  Note that this implementation
     * is not very efficient.  It isn't intended to be used to read large files.
     *
     * @param file the file to read
     * @param encoding the encoding of the file, UTF-8 if null or empty
     * @return the file as a String or null if an error occurred reading the file
     * @throws FileNotFoundException if the file is not found
     */
    public static String getFileAsEncodingString(File file, String encoding) throws FileNotFoundException {
    	// A null or empty encoding falls back to UTF-8.
    	if (encoding == null || "".equals(encoding)) {
    		encoding = UTF_8;
    	}
        StringBuilder string = new StringBuilder();

        if (!file.exists()) {
            throw new FileNotFoundException(MESSAGES.getString("common.file.not.found", file.getAbsolutePath())); //$NON-NLS-1$
        }

        String line = null;
        ReaderProxy buffer = null;
        FileInputStream fis = new FileInputStream(file);
        try {
            buffer = new ReaderProxy(new InputStreamReader(fis, encoding));
        } catch (UnsupportedEncodingException e) {
        	Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.fileutils.error.reading.file", file.getAbsolutePath(), e));
        	try {
        		fis.close();
        	} catch (IOException ioe) {
        		Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.fileuitls.unable.close.reader", file.getAbsolutePath(), ioe));
        	}
        	return null;
		}
        try {
            while ((line = buffer.readLineWithLengthLimit()) != null) {
                string.append(new StringBuilder(line).append(LINE_SEPARATOR).toString());
            }
		} catch (IOException e) {
        	Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.fileutils.error.reading.file", file.getAbsolutePath(), e));
        	return null;
		}catch (ReaderProxy.StringLengthOutOfMaxSizeException e) {
	        Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.fileuitls.exceed.maxsize.reading.file", file.getAbsolutePath(), e));
		} finally {
        	if (buffer != null){
        		try {
        			buffer.close();
				} catch (IOException ioe) {
					Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.fileuitls.unable.close.reader", file.getAbsolutePath(), ioe));
				}
        	}
        }
        
        return string.toString();
    }    
    
    
    /**
     * Retrieve the file passed as an argument as a String.  This method uses bytes to retrieve
     * content rather then lines which helps with efficiency.
     * 
     * @param file the file to read
     * @return the file as a String, or the content read so far if an error occurred reading the file
     * @throws FileNotFoundException if the file is not found
     */
    public static String getFileBytesToString(File file) throws FileNotFoundException{
    	if (!file.exists()) {
            throw new FileNotFoundException(MESSAGES.getString("common.file.not.found", file.getAbsolutePath())); //$NON-NLS-1$
        }
    	StringBuilder stringBuilder = new StringBuilder(1024);
    	
    	FileInputStream fileInputStream = null;
    	try{
			// The file is read in 1024-character chunks, decoded with the platform default
			// charset by one reader so characters split across chunks stay whole.
			char[] chars = new char[1024];
			fileInputStream = new FileInputStream(file);
			InputStreamReader reader = new InputStreamReader(fileInputStream);
			
			int bytesRead = -1;
			do{
				bytesRead = reader.read(chars);
				if (-1 != bytesRead) {
					stringBuilder.append(chars, 0, bytesRead);
				}
			}while(-1 != bytesRead);
		}catch (IOException e) {
			// On a read error, the content read so far is returned, not null.
			Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.fileutils.error.reading.file", file.getAbsolutePath(), e));
		}finally{
			if (fileInputStream != null){
				try {
					fileInputStream.close();
				} catch (IOException e) {
					Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.fileuitls.unable.close.reader", file.getAbsolutePath(), e));
				}
			}
		}
		return stringBuilder.toString();
    }
    
    /**
     * Read a properties file from Cloud Factory's configuration directory as
     * properties. Cloud Factory's configuration directory is $home/{@link #SKC_CONFIG}
     * unless overridden by the skc.home system property.
     *
     * @param fileName name of file (w/o path) to load
     * @return the loaded properties
     */
    public static Properties readPropertiesFile(String fileName){
    	return readPropertiesFile(getCFSHome(), fileName);
    }
    
    /**
     * Read a properties file from the specified directory as properties.
     * 
     * The format of the SKC properties file follows the standard java properties
     * file format. That is properties are specified as key=value pairs, one per
     * line. Any line starting with a # is treated as a comment and is ignored.
     * 
     * @param configHome  the full path up the the directory where
     *                    the properties file is located
     * @param fileName name of file (w/o path) to load
     * @return the loaded properties
     */
    public static Properties readPropertiesFile(String configHome, String fileName) {
    	final Properties defaultProperties = new Properties();
    	Log.getInstance().finest(new StringBuilder("Reading properties file ").append(fileName).append("...").toString());
 
        // load the configuration properties from a file in the given directory.
        String orignial = loadConfigurationFileAsString(configHome, fileName);
        if (orignial == null) {
        	Log.getInstance().finest("Properties file does not exist or is a directory.");
        	// The result is never null. A missing file or a read error gives empty or partial
        	// Properties.
        	return defaultProperties;
        }

        ReaderProxy reader = new ReaderProxy(new StringReader(orignial));
        String line = null;
        // Ignore lines in the properties file starting with #. That is, treat
        // them as comments. Treat everything up to the first = as the key and
        // everything after the first = sign as the value. Trim whitespace of
        // the line and of the value.
        try {
            while ((line = reader.readLineWithLengthLimit()) != null) {
                line = line.trim();
                if (!line.startsWith("#") && line.length() != 0) {
                    // The limit of 2 splits only at the first '='. For example, "url=a=b" gives
                    // key "url" and value "a=b". The key is not trimmed, so "k = v" gives key "k "
                    // and value "v". Lines without '=' are dropped. Escapes, ':' separators and
                    // line continuations are not handled.
                    String[] splitLine = line.split("=", 2);
                    if (splitLine.length > 1)
                        defaultProperties.put(splitLine[0], splitLine[1].trim());
                }
            }
        } catch (IOException e) {
        	Log.getInstance().finest(new StringBuilder("Error reading properties file ").append(fileName).append(": ").append(e).toString());
        	return defaultProperties;
        } catch (ReaderProxy.StringLengthOutOfMaxSizeException e) {
            // Properties parsed before the over-length line are kept.
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.fileuitls.exceed.maxsize.reading.file", fileName, e));
		}
        Log.getInstance().finest(new StringBuilder("Read properties file ").append(fileName).append(".").toString());

    	return defaultProperties;
    }

    /**
     * Load the specified file from the directory holding the SKC configuration files 
     * (defaults to $home/{@link #SKC_CONFIG} directory unless overridden)
     * 
     * @param fileName the name of the file in the configuration directory
     * @return an input stream to the specified configuration file or null if the file is not found
     */
    public static InputStream loadConfigurationFileAsStream(String fileName) {
        return loadConfigurationFileAsStream(getCFSHome(), fileName);
    }

    /**
     * Load the specified file from the specified directory
     * 
     * @param configHome the full path to the directory where the file is located
     * @param fileName the name of the file
     * @return an input stream to the specified configuration file or null if the file is not found
     */
    public static InputStream loadConfigurationFileAsStream(String configHome, String fileName) {
    	
    	// configHome is joined with no separator, so it must end with one. getCFSHome guarantees
    	// this.
    	String configFile = new StringBuilder(String.valueOf(configHome)).append(fileName).toString();
    	Log.getInstance().finest(new StringBuilder("Reading configuration file: ").append(configFile).toString());
    	
    	FileInputStream configFileStream = null;
    	try {
			// A missing file throws FileNotFoundException, an IOException, so it ends up returning
			// null.
			configFileStream = new FileInputStream(configFile);
			
			// remove the UTF8 BOM if present
	    	if (removeBOM(configFileStream)) {
	    		Log.getInstance().finest(new StringBuilder("Reading configuration file: ").append(configFile).append(" has BOM.").toString());
	    	}	    	
	    	// The caller owns the returned stream and must close it. It is positioned just past
	    	// the BOM if there was one.
	    	return configFileStream;
		} catch (IOException e) {
			Log.getInstance().fine(new StringBuilder("Error reading properties file ").append(configFile).append(": ").append(e).toString());
			if (configFileStream != null) {
				try {
					configFileStream.close();
				} catch (IOException e1) {
					Log.getInstance().fine(new StringBuilder("Error reading properties file ").append(configFile).append(": ").append(e).toString());
				}
			}
			return null;
		} 
    }
    
    /**
     * Remove the UTF8 BOM from an input stream created from a file
     * 
     * @param fileInputStream the input stream create from a file
     * @return true if the BOM was removed, false if no BOM existed in the stream
     * @throws IOException thrown if an io error occurs
     */
    public static boolean removeBOM (FileInputStream fileInputStream) throws IOException {
    	// Takes a FileInputStream because rewinding needs its channel position, which plain
    	// InputStream lacks.
    	int bomLength = 3;
    	boolean isBOM = false;
    	byte[] bytes = new byte[bomLength];
    	// A file shorter than 3 bytes leaves zeros in the array. Those do not match the BOM, so
    	// the stream is rewound.
    	fileInputStream.read(bytes);
    	
    	if (bytes[0] == (byte)0xEF && bytes[1] == (byte)0xBB && bytes[2] == (byte)0xBF) {
    		isBOM = true;
    	} else {
    		// Rewinds so the bytes just read are seen again by the caller.
    		fileInputStream.getChannel().position(0);
    		isBOM = false;
    	}
		return isBOM;
    }
    
    /**
     * Load the specified file from the specified directory
     * 
     * @param configHome the full path to the directory where the file is located
     * @param fileName the name of the file
     * @return a string containing the contents of the specified file or null if the file is not found
     */
    public static String loadConfigurationFileAsString(String configHome, String fileName) {

    	InputStream fis = loadConfigurationFileAsStream(configHome, fileName);
    	if (fis == null) {
    		return null;
    	}

		byte[] bytes;
		try {
			// The array is sized to available(), the bytes left after any BOM. It is decoded at
			// the return with the platform default charset.
			bytes = new byte[fis.available()];
			fis.read(bytes);
    	} catch (IOException e) {
    		Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.fileuitls.error.reading.properties.file", new StringBuilder(String.valueOf(configHome)).append(fileName).toString(), e));
    		return null;
		} finally {
			if (fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warnig.fileuitls.error.close.inputstream", new StringBuilder(String.valueOf(configHome)).append(fileName).toString(), e));
				}
			}
		}
		
    	return new String(bytes);
    }
    
    /**
     * Load the specified file from the main directory used to read configuration info
     * (uses the skc.home system property if set, defaults to $home/.skc) directory
     * 
     * @param fileName the name of the file in the configuration directory
     * @return a string containing the contents of the specified file or null if the file is not found
     */
    public static String loadConfigurationFileAsString(String fileName) {

    	
    	InputStream fis = loadConfigurationFileAsStream(fileName);
    	if (fis == null) {
    		return null;
    	}

		byte[] bytes;
		try {
			// Same as the two-argument version, but uses the default home directory.
			bytes = new byte[fis.available()];
			fis.read(bytes);
    	} catch (IOException e) {
    		Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.fileuitls.error.reading.properties.file", fileName, e));
    		return null;
		} finally {
			if (fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warnig.fileuitls.error.close.inputstream", fileName, e));
				}
			}
		}
		
    	return new String(bytes);
    }    
    
    /**
     * Get the full path to the directory where Cloud Factory Server files are stored.
     * The default value is $home/{@link #SKC_CONFIG} but can be overriden using
     * the system property skc.home.
     * 
     * @return the cfsHome full path to the base of the cfsHome directory
     */
    public static String getCFSHome(){
    	return getSKCHome();
    }
    
    /**
     * Cached after the first call. Later changes to skc.home or user.home are not seen.
     */
    private static String skcHome;
    private static synchronized String getSKCHome(){
    	if (null != skcHome){
    		return skcHome;
    	}
    	
		// The first call resolves the directory and may create it.
		synchronized (FileUtils.class) {
	    	skcHome = System.getProperty(SKC_HOME_SYSTEM_PROPERTY);
	    	
	    	if (skcHome == null){
	    		skcHome = System.getProperty(USER_HOME_SYSTEM_PROPERTY);
	    		// For example, user.home "/home/u" gives "/home/u/.skc/". SKC_CONFIG already ends
	    		// with a separator.
	    		skcHome = new StringBuilder(skcHome).append(skcHome.endsWith("/") ? "" : FILE_SEPARATOR).append(SKC_CONFIG).toString();
	    	}else{
	    		// skc.home is set.  make sure it ends with a separator
	    		skcHome =  new StringBuilder(skcHome).append(skcHome.endsWith("/") ? "" : FILE_SEPARATOR).toString() ;
	    	}

	    	Log.getInstance().fine(new StringBuilder("Using home directory: ").append(skcHome).toString());
			
	    	/* Check that the home directory exists. If it doesn't, warn the user
	    	 * and try to create it.
	    	 */
			
			File configDir = new File(skcHome);
			// A missing directory is created. If creation fails, that is only logged and the path
			// is still returned.
			if (!configDir.exists()) {
				Log.getInstance().warning(MESSAGES.getDetailedMessage("cfs.missing.home.dir"));
				try {
					if (configDir.mkdirs()) {
						Log.getInstance().info(MESSAGES.getString("cfs.created.home.dir", skcHome, configDir.getAbsolutePath()));
					} else {
						Log.getInstance().severe(MESSAGES.getDetailedMessage("cfs.unknown.problem.creating.home.dir", configDir.getAbsolutePath()));
					}
				} catch (SecurityException e) {  // the current security manager does not allow one to create the home directory
					Log.getInstance().severe(MESSAGES.getDetailedMessage("cfs.problem.creating.home.dir", e.getMessage()));
				}												
			}
			
		}
		
    	return skcHome;
    }
	/**
	 * Copy file to the SKC home directory.
	 *
	 * @param srcPath source PATH
	 * @param destName destination file name
	 * @return true if success, otherwise false
	 */
	public static boolean copyFileToCskConfigDir(String srcPath, String destName) {
		// destName is a file name inside the home directory. An existing file is overwritten.
		String destPath = new StringBuilder(getCFSHome()).append(destName).toString();
		FileInputStream fin = null;
		FileOutputStream fout = null;
		try {
			fin = new FileInputStream(srcPath);
			// The whole source is read into memory, sized by available().
			byte[] buff = new byte[fin.available()];
			fin.read(buff);
			
			fout = new FileOutputStream(destPath);
			fout.write(buff);
		} catch (IOException ioe) {
			Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.fileuitls.unable.copy.file", srcPath, destPath, ioe.getMessage()));
			// Any I/O failure returns false. The destination may already exist, partly written.
			return false;
		} finally {
			try {
				if (fin != null){
					fin.close();
				}
				if (fout != null){
					fout.close();
				}
			} catch (IOException e) {
				Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.fileuitls.unable.close.stream", srcPath, destPath, e.getMessage()));
			}
		}
		return true;
	}    
	
	/**
	 * One 500000-byte buffer is shared by all toFile calls. Each chunk's read and write happen
	 * under its lock, so concurrent copies take turns chunk by chunk.
	 */
	private final static byte[] buffer = new byte[500000];
	
	/**
	 * Save an InputStream as a file
	 * 
	 * @param inputStream the input stream to be saved
	 * @param output the file that the input stream will be written to
	 * @throws IOException thrown if an i/o error occurs
	 */
	public static void toFile(InputStream inputStream, File output) throws IOException 
	{
		// The output is created or truncated before anything is read.
		OutputStream out = new FileOutputStream(output);
		try {
			while (true) {
				synchronized(buffer)
				{
					int amountRead = inputStream.read(buffer);
					if (amountRead == -1) {
						break;
					}
					out.write(buffer, 0, amountRead);
				}
			}
		} finally {
			// The caller's input stream is closed here too, so it cannot be reused afterwards.
			if(inputStream != null) {
				inputStream.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}
	
	/**
	 * Append string to file
	 * 
	 * @param content content of the string to be appended after the existing stuff
	 * @param file the file to which to append the string
	 * @throws IOException
	 */
	public static void appendStringToFile(String content, File file) throws IOException{
		// The true flag appends, and the file is created if missing. Text is encoded with the
		// platform default charset.
		FileWriter fw = new FileWriter(file, true);
		try {
			fw.append(content);
			fw.append(LINE_SEPARATOR);
			fw.flush();
		} finally {
			fw.close();
		}
	}

	/**
	 * Append string to file
	 * 
	 * @param content content of the string to be appended after the existing stuff
	 * @param file the file to which to append the string
	 * @param charset UTF-8 for example
	 * @throws IOException
	 */
	public static void appendStringToFile(String content, File file, Charset charset) throws IOException {
		OutputStreamWriter writer = null;
		try {
			// Appends using the given charset instead of the platform default.
			writer = new OutputStreamWriter(new FileOutputStream(file, true), charset);
			writer.append(content);
			writer.append(LINE_SEPARATOR);
		} finally {
			if (writer != null) {
				writer.flush();
				writer.close();
			}
		}
	}	
	
	/**
	 * Update configuration property in a config  file within SKC_HOME directory
	 * @param fileName Name of the file to be modified
	 * @param configProperty Property to be modified
	 * @param replacementValue Value to replace 
	 */
	public static void updateConfigurationProperty(String fileName, String configProperty, String replacementValue){
		try{
			// The file name is resolved against the configuration home directory.
			final ReaderProxy reader = new ReaderProxy(new FileReader(new StringBuilder(getCFSHome()).append(fileName).toString()));
			String property;
			final StringBuilder builder = new StringBuilder();
			try {
				while((property = reader.readLineWithLengthLimit()) != null){
					final String[] split = property.split("=");
					// The trimmed text before the first '=' must equal the key, so "port = 1" is
					// rewritten as "port=value". Every matching line is
					// replaced. A property not in the file is never added.
					if (split[0].trim().equals(configProperty)){
						property = new StringBuilder(configProperty).append("=").append(replacementValue).toString();
					}
					builder.append(property).append(LINE_SEPARATOR);
				}
			} finally {
				// The reader is closed before the same file is reopened for writing, which truncates
				// it.
				reader.close();
			}
			// The whole file is rewritten, with every line ending in the platform separator.
			final BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(new StringBuilder(getCFSHome()).append(fileName).toString()));
			try {
				bufferedWriter.append(builder.toString());
			} finally {
				bufferedWriter.close();
			}
		}catch (IOException e) {
        	Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.fileutils.error.updating.property"));
		}catch (ReaderProxy.StringLengthOutOfMaxSizeException e) {
	        Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.fileuitls.exceed.maxsize.reading.file", fileName, e));
		}
	}	
	
	/**
     * Write a String to a file, replacing any existing content
     * 
	 * @param content content of the string to be written
     * @param filename name of the file to write
     * @param filePath the path of the directory holding the file, created if missing
     * @return created file, or null if it could not be written
     */
    public static File writeStringToFile(String content, String filename, String filePath) {
        if (!createFolderIfNotExist(filePath)) {
        	return null;
        }
        
		File file = new File(filePath, filename);
		
		BufferedWriter bw = null;
		try{
			try{
				// FileWriter truncates any existing file.
				bw = new BufferedWriter(new FileWriter(file));
				bw.write(content);
			}finally{
				if(bw != null){
					bw.close();
				}
			}
		}catch(Exception e){
			file = null;
        	Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.fileutils.error.writing.file.property"));
		}
		
		return file;
    }
    
    /**
     * Returns true when something already exists at the path, even a regular file. Otherwise it
     * returns the result of mkdirs.
     */
    public static boolean createFolderIfNotExist(String folderPath) {
    	File folder = new File(folderPath);
		boolean folderCreated = true;

		if (!folder.exists()) {
			folderCreated = folder.mkdirs();
		}
		return folderCreated;
    }
	
	/**
	 * Returns true if the path is an existing directory, false otherwise
	 */
	public static boolean isExistsDirectory(final String path) {
		File f = new File(path);
		// Returns false for missing paths and for regular files.
		return f.isDirectory();
	}    
}
