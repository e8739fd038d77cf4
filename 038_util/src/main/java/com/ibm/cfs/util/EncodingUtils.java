package com.ibm.cfs.util;

import java.io.UnsupportedEncodingException;

public class EncodingUtils {

    /**
     * Decodes a hexadecimal encoded string back to a normal string
     * 
     * @param encodedStr
     *            string to decode
     * @return decoded string
     */
    public static String decode(String encodedStr) {
        byte[] decodedBytes = new byte[encodedStr.length() / 2];
        int j = 0;
        for (int i = 0; i < encodedStr.length(); i += 2) {
            String y = encodedStr.substring(i, i + 2);
            short tempB = Short.parseShort(y, 16);
            decodedBytes[j] = (byte) tempB;
            j++;
        }
        String decodedStr = null;
        try {
            decodedStr = new String(decodedBytes, "utf-8");
        }
        catch (UnsupportedEncodingException e) {
            // Should not happen
            e.printStackTrace();
        }
        return decodedStr;
    }

    /**
     * Encodes a string to a hexadecimal notation
     * 
     * @param sourcePlainText
     *            string to encode
     * @return encoded string
     */
    public static String encode(String sourcePlainText) {

        byte[] sourceBytes = null;

        try {
            sourceBytes = sourcePlainText.getBytes("utf-8");
        }
        catch (UnsupportedEncodingException e) {
            // Should not happen
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();
        String byteHexStr;

        for (int j = 0; j < sourceBytes.length; j++) {
            byte b = sourceBytes[j];
            int c = 0xFF & b;
            byteHexStr = Integer.toHexString(c).toUpperCase();

            if (byteHexStr.length() == 1) {
                byteHexStr = "0" + byteHexStr;
            }
            sb.append(byteHexStr);
        }

        String encodedStr = sb.toString();
        sb.setLength(0);

        return encodedStr;
    }
}
