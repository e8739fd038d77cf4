package com.ibm.cfs.api.utils;

import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.IPAddressUtils;
import com.ibm.cfs.util.io.ParserException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.List;

public class IPAddressResourceUtils {
    private static int MAX_NUMBER_OF_IPS = 512;
    /**
     * This is static and set by the most recent constructor. The static JSON range conversion
     * reads it for the locale of the too-many-IPs error.
     */
    private static CFSContext context;
    
    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    public IPAddressResourceUtils(CFSContext context) {
        IPAddressResourceUtils.context = context;
    }

    public static boolean isValidIPRangeJson(JSONArray jsonIPArray) {
        // True only for exactly one entry that carries ipAddressRange.
        if (jsonIPArray.length() <= 1 && jsonIPArray.length() != 0) {
            JSONObject ipRangeJson = jsonIPArray.optJSONObject(0);
            if (ipRangeJson != null && ipRangeJson.has("ipAddressRange")) { // a single entry holding an IP range
                return true; //logic is up to the caller, it can have isUsed and hostname props that are needed downstream
            } else { // we have no IP range here
                return false;
            }
        } else {
            return false;
        }
    }
    
    public static JSONArray convertIPRangeToIPs(JSONArray jsonIPArray) throws JSONException, ParserException {
        JSONObject ipInfoJson = jsonIPArray.optJSONObject(0); //IP info
        JSONObject ipRangeJson = ipInfoJson.getJSONObject("ipAddressRange");
        JSONArray jsonIPsArray = new JSONArray();
        List<String> ipAddresses = new ArrayList<String>();
        // The size check runs before any address is generated, so a huge range is rejected without
        // building the list. NumberFormatException is an IllegalArgumentException, so a
        // non-numeric octet also ends up as this ParserException.
        try{
            if(isExceedPresetMaxNumberOfIPs(ipRangeJson.getString("start"), ipRangeJson.getString("end"))){
                throw new WebServicesException(context.getLocale(),"the.number.of.ips.generated.by.IP.range.exceeded",MAX_NUMBER_OF_IPS);
            }
            ipAddresses = calculateIPsFromRange(ipRangeJson.getString("start"), ipRangeJson.getString("end"));
        } catch (IllegalArgumentException e) {
            throw new ParserException(e, Messages.getInstance(),"start.ip.should.lower.than.end.ip");
        }
        for (String ipAddress:ipAddresses) {
            JSONObject jsonIP = new JSONObject();
            jsonIP.put("ipAddress", ipAddress);
            // Every generated address copies isUsed, hostname and isBlocked from the single input
            // entry.
            if (ipInfoJson.has("isUsed")) {
                jsonIP.put("isUsed", ipInfoJson.getBoolean("isUsed"));
            }
            if (ipInfoJson.has("hostname")) {
                jsonIP.put("hostname", ipInfoJson.getString("hostname"));
            }
            if (ipInfoJson.has("isBlocked")) {
                jsonIP.put("isBlocked", ipInfoJson.getBoolean("isBlocked"));
            }
            jsonIPsArray.put(jsonIP);
        }
        
        return jsonIPsArray;
    }

    public static List<String> convertIPRangeToIPs(String ipRange) throws IllegalArgumentException {
        // Expects "start-end" with no spaces. Without a "-", reading index 1 throws
        // ArrayIndexOutOfBoundsException.
        String[] ipStartAndEnd = ipRange.split("-");
        return calculateIPsFromRange(ipStartAndEnd[0], ipStartAndEnd[1]);
    }

    /*Convert the IP address String to IP address Number
     * e.g 192.168.1.10 -> receive as a string: "192","168","1","10"
     * 	converted as 11000000101010000000000100001010 ->
     * 	 which is a 32 bits' binary number,convert the above binary number
     * 	  to an unsigned long number as the result
     */
    public static long convertIPStringToIPNumber(String ipAddressString){
        String[] ipAddressParts=ipAddressString.split("\\.");
        String ipAddressNumber="";

        for(String element:ipAddressParts){
            String paddingZeros="";
            String ipAddressPartNumber=Integer.toBinaryString(Integer.parseInt(element));

            // Each octet is left-padded to 8 bits, so 1 becomes 00000001 and the 32-bit
            // concatenation keeps every octet in place.
            for(int j=1;j<=8-ipAddressPartNumber.length();j++){
                paddingZeros=paddingZeros+"0";
            }
            ipAddressNumber=ipAddressNumber+paddingZeros+ipAddressPartNumber;
        }

        return Long.valueOf(ipAddressNumber, 2);
    }

    /*Convert the IP address Number to IP address String
     * e.g 11000000101010000000000100001010 -> which is a 32 bits' binary
     * 	 number,convert the above binary number to an unsigned long number as the parameter
     * 	-> conver as following : 
     * 			11111111,11111111,11111111,00000000-> 255.255.255.0
     */
    public static String convertIPNumberToIPString(long ipAddressNumber){
        String ipAddressNumberInString=Long.toBinaryString(ipAddressNumber);
        String paddingZeros="";
        // Padding to 32 bits lets each octet be cut at a fixed 8-bit offset. For example, 10
        // becomes 0.0.0.10.
        for(int i=1;i<=32-ipAddressNumberInString.length();i++){
            paddingZeros=paddingZeros+"0";
        }
        String ipAddressStringWithPaddingZeros=paddingZeros+ipAddressNumberInString;
        String ipAddressString="";
        for(int i=0;i<4;i++){       
            ipAddressString=ipAddressString+Integer.parseInt(ipAddressStringWithPaddingZeros.substring(i*8, (i+1)*8),2)+".";
        }

        return ipAddressString.substring(0, ipAddressString.length()-1);
    }

    private static List<String> calculateIPsFromRange(String startIP, String endIP) throws IllegalArgumentException{
        List<String> ipAddresses = new ArrayList<String>();
        long startIPNumber = convertIPStringToIPNumber(startIP);
        long endIPNUmber = convertIPStringToIPNumber(endIP);

        // An equal start and end is rejected too, so a range must span at least two addresses.
        if(startIPNumber >= endIPNUmber){
            throw new IllegalArgumentException(MESSAGES.getString("start.ip.should.lower.than.end.ip"));
        }

        for (long i = startIPNumber; i<= endIPNUmber; i = i + 1 ) {
            ipAddresses.add(convertIPNumberToIPString(i));
        }

        return ipAddresses;
    }

    //tells if the IP parameter is a String in the form of "IP1,IP2,IP3" or "IP1,IP2-IP3" or  "IP1,IP2-IP3,IP4" 
    //If the one IP in an IP range is invalid then this is also invalid
    public static boolean isValidIPParameter(String ipParameter){
        // String.split drops trailing empty strings, so "IP1,IP2," is checked as "IP1,IP2".
        String [] ipParameterParts = ipParameter.split(",");

        for(String element:ipParameterParts){
            if(!(isValidIP(element) || isValidIPRange(element)))
                return false;
        }

        return true;
    }

    public static boolean isValidIP(String ip){
        return IPAddressUtils.isIpAddressValid(ip);
    }

    public static boolean isValidIPRange(String ipRange){
        ipRange = ipRange.trim();

        //check for format first
        String[] parts = ipRange.split("-");
        //Check if the IP range string is separated by "-" into two parts
        if(parts.length != 2){
            return false;
        }
        //Check if both parts in the IP range string are valid
        for(String element:parts){
            if(!isValidIP(element))
                return false;
        }

        return true;
    }

    public static boolean isSingleIPAddress(String ipString){
        if(ipString.contains(","))
            return false;
        else if (isValidIPRange(ipString))
            return false;
        else if(isValidIP(ipString))
            return true;
        else
            return false;
    }

    private static boolean isExceedPresetMaxNumberOfIPs(String startIP, String endIP){
        long startIPNumber = convertIPStringToIPNumber(startIP);
        long endIPNUmber = convertIPStringToIPNumber(endIP);
        
        if( (endIPNUmber - startIPNumber) >= MAX_NUMBER_OF_IPS ){
            return true;
        }
        return false;
    }
}
