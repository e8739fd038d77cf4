package com.ibm.cfs.util;

import com.ibm.cfs.util.internal.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Properties;

/**
 * A simple subclass of Properties that allows multiline values.
 */
public class MultilineProperties extends Properties {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Default constructor
	 */
	public MultilineProperties() {
		super();
	}
	
	/**
	 * Contructor that allows for inheriting a value from a parent Properties
	 * 
	 * @param defaults a parent Properties object
	 */
	public MultilineProperties(Properties defaults) {
		super(defaults);
	}

	/**
	 * @see java.util.Properties#load(InputStream)
	 * 
	 * Reads the entire InputStream into a String, then parses it into the properties.
	 * 
	 * @param inStream a properties file as an input stream
	 * 
	 * @throws IOException
	 */
	@Override
	public void load(InputStream inStream) throws IOException {
		// wrap the inStream in an InputStreamReader, convert it to a string, then process
		parseProperties(toString(new InputStreamReader(inStream)));
	}
	
	/**
	 * @see java.util.Properties#load(Reader)
	 * 
	 * Reads the entire Reader into a String, then parses it into the properties.
	 * 
	 * @param reader a properties file as a reader
	 * 
	 * @throws IOException
	 */
	@Override
	public void load(Reader reader) throws IOException {
		// convert the reader to a string, then process
		parseProperties(toString(reader));
	}
	
	/**
	 * Load a properties file into this instance.
	 *
	 * @param properties the file to load
	 * 
	 * @throws FileNotFoundException if the properties file cannot be found
	 * @throws IOException if an error occurs reading the file
	 */
	public void load(File properties) 
		throws FileNotFoundException, IOException {
		// convert the File to a stream
		InputStream in = new FileInputStream(properties);
		try {
			load(in);
		} finally {
			in.close();
		}
	}
		
	/**
	 * Convert the reader into a String.  Each line is followed by a newline so that the lines
	 * can be split again when processing them in parseProperties. 
	 * 
	 * @param reader the reader to convert
	 * @return a string representation of the reader
	 * @throws IOException if an error occurs reading through the reader
	 */
	protected String toString(Reader reader) 
		throws IOException {
		
    // Each line gets "\n" appended. On an over-long line, reading stops and the text read so far
    // is returned. The reader is not closed here.
    ReaderProxy in = new ReaderProxy(reader);
		
		// parse all meaningful lines
		String buffer = "";
		String line = null;
	
        try {
            while ((line = in.readLineWithLengthLimit()) != null) {
                buffer += (line + "\n");
            }
        } catch (ReaderProxy.StringLengthOutOfMaxSizeException e) {
            Log.getInstance().warning("The line length exceeds max size when reading the content of reader and maybe casue an OutOfMemory exception");
        }
	
		
		return buffer;
	}
	
	/**
	 * Converts the entire properites file and parses what is found, which allows for multiline values.
	 * Comment lines (starting with #) are skipped.  If a line has an '=', a new value is started.
	 * If not, a newline and then the line are appended to the value being accumulated.
	 * 
	 * @param fileContents a properties file as a string
	 */
	protected void parseProperties(String fileContents) {
		if (fileContents == null) return;
		
		// dummy line to force old value to set in property after loop
		String eof = "$$EOF$$";   
		// The sentinel has no '=' and adds nothing to the value being collected.
		fileContents += (eof + "\n");
		
		// use the string.split() to do the line splitting for us  
		
		String key = null;
		String val = "";				// default to blank, not null as combining a null with something results "null"
		boolean collecting = false;
		
		// split drops trailing empty strings, so blank lines at the very end produce no entries.
		String[] lines = fileContents.split("\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			
			// 4 cases
			//	1) line is a comment, just skip
			//	2) new property:  line contains an '=' but is not a comment
			//  3) continuation line with no '='
			// 	4) EOF line
			
			if (line.trim().startsWith("#")) continue;
			
			// Any line with '=' starts a new property, even inside a multiline value. Lines before
			// the first '=' line are ignored.
			if (line.contains("=")) {
				if (key != null) {
					setProperty(key, val);
				}
				// The split is at the first '=' and nothing is trimmed. "a = b=c" gives key "a "
				// and value " b=c".
				key = line.substring(0, line.indexOf("="));
				val = line.substring(line.indexOf("=") + 1);
				collecting = true;
			} else {
				if (collecting && !line.startsWith(eof)) {
					// A blank line adds only a newline, which keeps the gaps inside a multiline
					// value.
					if (line.trim().length() == 0) {
						val += ("\n");  // still need to maintain blank lines in the body of a string
					} else {
						val += ("\n" + line);  // continuation line goes after a newline
					}
				}
			}
			
		}
		
		// set the final property
		if (key != null) {
			setProperty(key, val);
		}
	}
	
	/**
	 * Some custom to string routine.
	 * 
	 * @return a properties string
	 */
	@Override
	public String toString() {
		// The format is "{(a=1)\n(b=2)}", in hashtable order, with no trailing newline. Keys must
		// be Strings or the cast fails.
		String rep = "{";
		Enumeration<?> keys = this.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String val = this.getProperty(key);
			String s = "(" + key + "=" + val + ")";
			rep += s;
			
			if (keys.hasMoreElements()) {
				rep += "\n";
			}
		}
		rep += "}";
		
		return rep;
	}
}
