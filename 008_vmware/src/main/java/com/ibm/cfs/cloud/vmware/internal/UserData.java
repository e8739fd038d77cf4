/*
 * Holds one raw user data string and pulls embedded payloads out of it: either a whole sysprep
 * document or the OVF parameter part of a multipart body. Each extraction passes the string
 * through getBase64DecodedUserData and then scans the resulting text. Nothing is cached, so every
 * contains and get call decodes and scans again.
 */
package com.ibm.cfs.cloud.vmware.internal;

import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Base64;

public class UserData {

	private static Logger logger = Log.getInstance();
	
	private static final String BOUNDARY_KEY = "boundary=";
	private static final String QUOTE = "\"";
	private static final String OVF_CONTENT_TYPE = "application/ovf_parameters";

	private static final String END_BRACKET = ">";
	private static final String SYSPREP_DOCUMENT_ELEMENT_TAG = "<sysprep>";
	
	private String rawUserData;
	
	public UserData() {
		
	}
	
	public UserData(String rawUserData) {
		this.rawUserData = rawUserData;
	}
	
	public String getRawUserData() {
		return rawUserData;
	}
	
	public boolean containsRawData() {
		if (this.rawUserData == null || this.rawUserData.trim().isEmpty()) {
			return false;
		}
		return true;
	}
	
	public boolean containsEmbeddedOvfEnvXmlData() {
		if (this.getEmbeddedOvfEnvFileFromUserData() != null) {
			return true;
		}
		return false;
	}

	public boolean containsEmbeddedSysprepData() {
		if (this.getEmbeddedSysprepData() != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Decoding happens only when isArrayByteBase64 accepts every byte. Text such as "<sysprep>..."
	 * fails the check on its angle brackets and is returned as is, while plain text made only of
	 * Base64 characters passes and is decoded. Any failure is logged and the raw string is
	 * returned.
	 */
	public String getBase64DecodedUserData() {
		if (this.rawUserData == null) {
			return null;
		}
		try {

			// decode the base64 data if it is encoded
			byte [] userDataValueBytes = this.rawUserData.getBytes("UTF-8"); 
			if (Base64.isArrayByteBase64(userDataValueBytes)) {
				
				byte [] base64DecodedBytes = Base64.decodeBase64(userDataValueBytes);
				return new String(base64DecodedBytes , "UTF-8");		
			}
			

		}catch(Exception e){			
			logger.log(Level.FINE,"User data is not Base64 encoded, decode error: " + e.getLocalizedMessage(), e );
		}
		return this.rawUserData;
		
	}
	
	/**
	 * The inverse of the decoder: a string that already passes the Base64 check is returned
	 * unchanged instead of being encoded again.
	 */
	public String getBase64EncodedUserData() {
		if (this.rawUserData == null) {
			return null;
		}
		try {

			// encode the data unless it is already base64
			byte [] userDataValueBytes = this.rawUserData.getBytes("UTF-8"); 
			if (!Base64.isArrayByteBase64(userDataValueBytes)) {
				
				byte [] base64EncodedBytes = Base64.encodeBase64(userDataValueBytes);
				return new String(base64EncodedBytes , "UTF-8");		
			}
			

		}catch(Exception e){			
			logger.log(Level.FINE,"User data could not be Base64 encoded, encode error: " + e.getLocalizedMessage(),e);
		}
		return this.rawUserData;		
	}
	
	
	public String getEmbeddedOvfEnvFileFromUserData() {
	
		return parseUserDataForOvfEnvData(getBase64DecodedUserData());
		
	}
	
	public String getEmbeddedSysprepData() {
	
		return parseUserDataForSysprepData(getBase64DecodedUserData());
		
	}
	
	/**
	 * The boundary starts one character past boundary=, skipping the opening quote, and runs to
	 * the next quote, so boundary="XYZ" gives XYZ. The text is then split on that literal
	 * boundary. In the first part that names the OVF content type, the result runs from one
	 * character past the content type up to and including the last >. Any parsing exception is
	 * logged and yields null.
	 */
	private String parseUserDataForOvfEnvData(String decodedUserData) {
		
		String ovfEnvParms = null;
		if (decodedUserData != null && decodedUserData.trim().length() > 0) {
			
			// extract the ovf parameters part from the multipart user data
			if (decodedUserData.indexOf(OVF_CONTENT_TYPE) > 0) {
				
				try {
					int boundaryStart = decodedUserData.indexOf(BOUNDARY_KEY);
					String boundaryBeginning = decodedUserData.substring(boundaryStart + BOUNDARY_KEY.length() + 1);
					String boundary = boundaryBeginning.substring(0, boundaryBeginning.indexOf(QUOTE));
					
					 Scanner scanner = new Scanner(decodedUserData).useDelimiter(Pattern.quote(boundary));
					 while (scanner.hasNext()) {
						 String part = scanner.next();
						 if (part.indexOf(OVF_CONTENT_TYPE) > 0) {
							 ovfEnvParms = part.substring(part.indexOf(OVF_CONTENT_TYPE) + OVF_CONTENT_TYPE.length() + 1 , part.lastIndexOf(END_BRACKET) + 1);
							 // only the first ovf parameters part is used
							 break;
						 }
					 }
							
				}catch(Exception e){
					logger.fine("Error parsing user data for ovf parms:"+ e.getMessage());
					
				}
				
			}
			
		}
		return ovfEnvParms;
		
	}
	
	/**
	 * When the exact tag <sysprep> occurs anywhere, the whole decoded text is returned, not just
	 * that element. A tag carrying attributes does not match.
	 */
	private String parseUserDataForSysprepData(String decodedUserData) {
		
		if (decodedUserData != null && decodedUserData.trim().length() > 0) {
			
			if (decodedUserData.indexOf(SYSPREP_DOCUMENT_ELEMENT_TAG) >= 0) {
				
				return decodedUserData;
			
			}
			
		}
		return null;
		
	}
	
}
