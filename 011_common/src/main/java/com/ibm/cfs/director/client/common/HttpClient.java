package com.ibm.cfs.director.client.common;

import com.ibm.cfs.rest.client.HttpConnection;

/**
 * Implemented by connection objects supporting the REST API.
 *  
 */
public interface HttpClient {
	
	/**
	 * Gets the connection for transmitting and receiving REST messages.
	 * 
	 * @return The connection.
	 */
	public HttpConnection getConnection();
	
	/**
	 * Closes the connection.
	 */
	public void close();
	
	/**
	 * Identifies the ISDAPIVersion of the server supporting the REST API.
	 * 
	 * @return ISDAPIVersion
	 */
	public ISDAPIVersion getISDAPIVersion();
	
	/**
	 * Identifies whether the connection was created using a mock connection.
	 * 
	 * @return True if mock connection; false otherwise
	 */
	public boolean isMockConnection();
	
	/**
	 * The ISDAPIVersions of the IBM Systems Director servers.
	 */
	public enum ISDAPIVersion {
		
		/**
		 * IBM Systems Director version 6.2.0.
		 */
		V62("6.2.0.0"),
		
		/**
		 * IBM Systems Director version 6.2.1.
		 */
		V621("6.2.1.0"),
		
		/**
		 * IBM Systems Director version 6.3.0.
		 */
		V63("6.3.0.0"),
		
		/**
		 * IBM Systems Director version 6.3.1.
		 */
		V631("6.3.1.0"),
		
		/**
		 * IBM Systems Director version 6.3.2.
		 */
		V632("6.3.2.0"),
		
		/**
		 * IBM Systems Director version 6.3.3.
		 */
		V633("6.3.3.0"),

		/**
		 * IBM Systems Director version 6.3.4.
		 */
		V634("6.3.4.0"),

		/**
		 * IBM Systems Director version 6.3.5.
		 */
		V635("6.3.5.0");


		private String version = null;

		
		/**
		 * The HTTP header for communicating the ISDAPIVersion from the server to client.
		 */
		public static final String HEADER_NAME = "ISDAPIVersion";

		private ISDAPIVersion(final String skcISDAPIVersion) {
			this.version = skcISDAPIVersion;
		}
		
		/**
		 * 
		 * @return The ISDAPIVersion as a string.
		 */
		@Override
		public String toString() {
			// Returns the dotted version, not the constant name, so valueOf(V631.toString())
			// throws. Use parse() to convert back.
			return this.version;
		}
		
		/**
		 * Converts a String representation of a ISDAPIVersion to its ISDAPIVersion enumerated type.
		 * 
		 * @param skcISDAPIVersion - String representation of the ISDAPIVersion.
		 * @return ISDAPIVersion
		 */
		public static ISDAPIVersion parse(final String skcISDAPIVersion) {
			// Only an exact dotted match is accepted, ignoring case. "6.3.1" without the fourth
			// part, an unknown version, or null all return null, so callers must handle null.
			if (V62.toString().equalsIgnoreCase(skcISDAPIVersion)) {
				return V62;
			} 
			if (V621.toString().equalsIgnoreCase(skcISDAPIVersion)) {
				return V621;
			} 

			if (V63.toString().equalsIgnoreCase(skcISDAPIVersion)) {
				return V63;
			} 
			
			if (V631.toString().equalsIgnoreCase(skcISDAPIVersion)) {
				return V631;
			} 
			
			if (V632.toString().equalsIgnoreCase(skcISDAPIVersion)) {
				return V632;
			}
			
			if (V632.toString().equalsIgnoreCase(skcISDAPIVersion)) {
				return V632;
			} 
			
			if (V633.toString().equalsIgnoreCase(skcISDAPIVersion)) {
				return V633;
			} 

			if (V634.toString().equalsIgnoreCase(skcISDAPIVersion)) {
				return V634;
			} 

			if (V635.toString().equalsIgnoreCase(skcISDAPIVersion)) {
				return V635;
			} 
			return null;
		}
	}

}
