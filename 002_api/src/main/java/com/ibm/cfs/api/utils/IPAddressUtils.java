package com.ibm.cfs.api.utils;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.ParserException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class for IP address
 * 
 */
public class IPAddressUtils {
	private static int MAX_NUMBER_OF_IPS = 512;
	private static CFSContext context;
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	/**
	 * Sets the shared static context. An instance must be built before
	 * convertIPRangeToIPs(JSONArray) can report an oversized range.
	 */
	public IPAddressUtils(CFSContext context) {
		IPAddressUtils.context = context;
	}
	
	/**
	 * Validate IP range json
	 * 
	 * @param jsonIPArray
	 * 						
	 * @return true if IP range
	 * 			false if not IP range
	 */
	public static boolean isValidIPRangeJson(final JSONArray jsonIPArray) {
		// Returns true only when the array has exactly one element and that element has an
		// ipAddressRange key.
		if (jsonIPArray.length() > 1 || jsonIPArray.length() == 0)// only a single range is supported
			return false;
		
		final JSONObject ipRangeJson = jsonIPArray.optJSONObject(0);
		if (ipRangeJson != null && ipRangeJson.has("ipAddressRange"))
			return true;
		else 
			return false;	
	}
	
	/**
	 * Convert IP range to IPs
	 * 
	 * @param jsonIPArray
	 * @return JSON array with one object per IP in the range
	 */
	public static JSONArray convertIPRangeToIPs(final JSONArray jsonIPArray) throws JSONException, ParserException {
		// Reads only the first element, which callers are expected to have checked with
		// isValidIPRangeJson.
		final JSONObject ipInfoJson = jsonIPArray.optJSONObject(0);
		final JSONObject ipRangeJson = ipInfoJson.getJSONObject("ipAddressRange");
		final JSONArray jsonIPsArray = new JSONArray();
		List<String> ipAddresses = new ArrayList<String>();
		
		// The size check runs before any list is built, so an oversized range never allocates its
		// addresses.
		try{// check number of ips here
			if (isExceedPresetMaxNumberOfIPs(ipRangeJson.getString("start"), ipRangeJson.getString("end")))
				throw new WebServicesException(context.getLocale(), "the.number.of.ips.generated.by.IP.range.exceeded", MAX_NUMBER_OF_IPS);
			ipAddresses = calculateIPsFromRange(ipRangeJson.getString("start"), ipRangeJson.getString("end"));
		} catch (IllegalArgumentException e) {
			// Raised when start is not strictly lower than end.
			throw new ParserException(e, Messages.getInstance(), "start.ip.should.lower.than.end.ip");
		}

		for (String ipAddress : ipAddresses) {
			final JSONObject jsonIP = new JSONObject();
			jsonIP.put("ipAddress", ipAddress);
			// isUsed, hostname and isBlocked are siblings of ipAddressRange and are copied onto
			// every generated address.
			if (ipInfoJson.has("isUsed"))
				jsonIP.put("isUsed", ipInfoJson.getBoolean("isUsed"));
			if (ipInfoJson.has("hostname"))
				jsonIP.put("hostname", ipInfoJson.getString("hostname"));
			if (ipInfoJson.has("isBlocked"))
				jsonIP.put("isBlocked", ipInfoJson.getBoolean("isBlocked"));
			jsonIPsArray.put(jsonIP);
		}
		
		return jsonIPsArray;
	}
	
	/**
	 * Convert IP range to IPs
	 * @param ipRange
	 * 			start ip - end IP
	 * @return List of IPs
	 * @throws IllegalArgumentException 
	 */
	public static List<String> convertIPRangeToIPs(String ipRange) throws IllegalArgumentException{
		final String[] ipStartAndEnd = ipRange.split("-");
		return calculateIPsFromRange(ipStartAndEnd[0].trim(), ipStartAndEnd[1].trim());
	}
	
	/**
	 * Convert IP string to IP number
	 * 
	 * @param ipAddressString
	 * 
	 * @return IP number
	 */
	public static long convertIPStringToIPNumber(final String ipAddressString) {
		final String[] ipAddressParts = ipAddressString.split("\\."); // split into the four dotted parts
		String ipAddressNumber = "";
		
		for (final String element : ipAddressParts) {
			String paddingZeros = "";
			final String ipAddressPartNumber = Integer.toBinaryString(Integer.parseInt(element)); // for example: part 138 is converted to the binary string 10001010
			for (int k = 1; k <= 8 - ipAddressPartNumber.length(); k++) {//padding zeros
				paddingZeros += "0";
			}
			ipAddressNumber += paddingZeros + ipAddressPartNumber;
		}
		
		return Long.valueOf(ipAddressNumber, 2);
	}
	
	/**
	 * Convert IP number to IP string
	 * 
	 * @param ipAddressNumber
	 * 						IP number with long type
	 * @return IP string
	 */
	public static String convertIPNumberToIPString(final long ipAddressNumber) {
		final String ipAddressNumberInString = Long.toBinaryString(ipAddressNumber);
		String paddingZeros = "";
		
		// Pads to 32 bits so that the fixed 8-bit substrings below line up with the octets.
		for (int i = 1; i <= 32 - ipAddressNumberInString.length(); i++) {
			paddingZeros += "0";
		}
		final String ipAddressStringWithPaddingZeros = paddingZeros + ipAddressNumberInString; // left-padded to 32 bits
				
		String ipAddressString = "";
		for (int i = 0; i < 4; i++) {// 4 is the number of splits --> 4 parts
			ipAddressString += Integer.parseInt(ipAddressStringWithPaddingZeros.substring(i * 8, (i + 1) * 8), 2) + ".";//8 is the length of each part of octets --> 8 bits --> 8 
		}

		return ipAddressString.substring(0, ipAddressString.length() - 1);// drop the trailing dot
	}
	
	/**
	 * Both ends are inclusive. A range whose start equals its end is rejected, so at least two
	 * addresses are always returned.
	 */
	private static List<String> calculateIPsFromRange(String startIP, String endIP) throws IllegalArgumentException{
		final List<String> ipAddresses = new ArrayList<String>();
		final long startIPNumber = convertIPStringToIPNumber(startIP);
		final long endIPNUmber = convertIPStringToIPNumber(endIP);
		if(startIPNumber >= endIPNUmber)
			throw new IllegalArgumentException(MESSAGES.getString("start.ip.should.lower.than.end.ip"));//the caller will catch this exception
				
		for (long i = startIPNumber; i <= endIPNUmber; i++) {
			ipAddresses.add(convertIPNumberToIPString(i));
		}
		
		return ipAddresses;
	}
	
	/**
	 * Validate IP list
	 * 
	 * @param ipParameter
	 * @return true if valid
	 */
	public static boolean isValidIPParameter(final String ipParameter){
		String[] ipParameterParts = ipParameter.split(",");
		for(String element : ipParameterParts){
			if (!(isValidIP(element) || isValidIPRange(element)))
				return false;
		}
		return true;
	}
	
	/**
	 * Validate IP
	 * 
	 * @param ip
	 * @return true if valid
	 */
	public static boolean isValidIP(String ip) {
		// Leading and trailing spaces are accepted, which also lets isValidIPRange allow spaces
		// around the dash.
		ip = ip.trim();
        String[] parts = ip.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }

        for (String part : parts) {
        	int ipart;
			try {
				ipart = Integer.parseInt(part);
			} catch (NumberFormatException e) {
				return false;
			}
            if (ipart < 0 || ipart > 255)
                return false;
        }
        
        return true;
	}
	
	/**
	 * validate IP Range
	 * 
	 * @param ipRange
	 *            format: start_IP - end_IP
	 * @return true if valid
	 */
	public static boolean isValidIPRange(String ipRange) {
		// Checks the format only; it does not require start to be lower than end.
		ipRange = ipRange.trim();
		final String[] parts = ipRange.split("-");
		if (parts.length != 2)
			return false;
		
		for(String element : parts) {
			if (!isValidIP(element))
				return false;
		}
		
		return true;
	}
	
	/**
	 * True: single IP
	 * False: multiple IPs
	 * @param ipString
	 * @return true if the string is a single IP address
	 */
	public static boolean isSingleIPAddress(String ipString){
		// The order matters: a comma or a valid range is ruled out before the single-IP check.
		if(ipString.contains(","))
			return false;
		if(isValidIPRange(ipString))
			return false;
		if(isValidIP(ipString))
			return true;
		else
			return false;
	}
	
	private static boolean isExceedPresetMaxNumberOfIPs(String startIP, String endIP) {
		long startIPNumber = convertIPStringToIPNumber(startIP);
		long endIPNUmber = convertIPStringToIPNumber(endIP);
		if (endIPNUmber - startIPNumber + 1 > MAX_NUMBER_OF_IPS)
			return true;
		
		return false;
	}
}
