package com.ibm.cfs.api.marshallers;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.resources.SecurityCertificateResource;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.util.io.Marshaller;
import com.ibm.cfs.util.io.MarshallerException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import javax.security.auth.x500.X500Principal;

/**
 * Specialized marshaller used to convert a {@link com.ibm.cfs.api.resources.SecurityCertificateResource SecurityCertificateResource}
 * object into a JSON object.
 */
public class SecurityCertificateResourceMarshaller implements Marshaller<SecurityCertificateResource> {
    
    /**
     * X509 certificate distinguished name (DN) components.
     */
    private static final String[] RDNAMES = new String[] { "CN=", "EMAILADDRESS=", "OU=", "O=", "STREET=", "L=", "ST=", "C=" };
    
    /**
     * Character array used to convert bytes to readable hexadecimal equivalents.
     */
    private static final char[] HEX_CHARS = new char[] {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };
    
    /**
     * SHA-1 algorithm name.
     */
    private static final String SHA1 = "SHA-1";
    
    /**
     * MD5 algorithm name.
     */
    private static final String MD5 = "MD5";
    
    /* (non-Javadoc)
     * @see com.ibm.cfs.util.io.Marshaller#marshal(java.lang.Object)
     */
    @Override
    public String marshal(SecurityCertificateResource certificateResource) throws MarshallerException {
        // Read outside the try, so a failure getting it is not wrapped.
        Certificate cert = certificateResource.getBaseObject();
        try {
            JSONObject jsonCert = new JSONObject();
            // Only X509 certificates get field-by-field output. Any other non-null type is written
            // through toString, and a null certificate yields only "trusted".
            if (cert instanceof X509Certificate) {
                X509Certificate x509Cert = (X509Certificate)cert;
                // putJsonValue leaves out fields that come out null or as an empty string, so a
                // key is present only when the certificate has that value.
                putJsonValue(jsonCert, "issuedTo", listToString(getSubjectCommonNames(x509Cert)));
                putJsonValue(jsonCert, "subject", listToString(getSubjectNames(x509Cert)));
                putJsonValue(jsonCert, "subjectAlternativeNames", listToString(getSubjectAlternativeNames(x509Cert)));
                putJsonValue(jsonCert, "issuer", listToString(getIssuerNames(x509Cert)));
                // toByteArray is two's complement and may start with 0x00. For example, serial 128
                // gives bytes {0x00, 0x80} and "00:80".
                putJsonValue(jsonCert, "serialNumber", x509Cert.getSerialNumber() != null ? toHexString(x509Cert.getSerialNumber().toByteArray()) : null);
                // The validity bounds are epoch milliseconds.
                putJsonValue(jsonCert, "validFrom", x509Cert.getNotBefore().getTime());
                putJsonValue(jsonCert, "validTo", x509Cert.getNotAfter().getTime());
                // A digest that cannot be computed is null, so its key is omitted.
                putJsonValue(jsonCert, "sha1Fingerprint", generateDigest(SHA1, x509Cert));
                putJsonValue(jsonCert, "md5Fingerprint", generateDigest(MD5, x509Cert));
            } 
            else if (cert != null) {
                jsonCert.put("certificate", cert.toString());
            }
            // Always written, whatever the certificate type.
            jsonCert.put("trusted", certificateResource.isTrusted());
            return jsonCert.toString();
        } 
        catch (Exception e) {
            throw new MarshallerException(e, Messages.getInstance(), "marshalling.error", new Object[] { e.getMessage() });
        }
    }
    
    /**
     * Add a value to the specified JSON object.
     * 
     * @param jsonCert JSON object to which to add the value.
     * @param label label to use for the value being added.
     * @param value value to be added.
     * 
     * @throws JSONException if there is a problem adding the property value.
     */
    private void putJsonValue(JSONObject jsonCert, String label, Object value) throws JSONException {
        // Skips null and empty strings so absent values never show up as empty keys. Other types,
        // numbers included, are always written.
        if (value != null) {
            if (value instanceof String) {
                if (((String)value).length() == 0) {
                    return;
                }
            }
            jsonCert.put(label, value);
        }
    }
    
    /**
     * Convert a <code>List</code> of <code>String</code> values to
     * single comma-delimited <code>String</code>.
     * 
     * @param list a <code>List</code> of <code>String</code> values.
     * 
     * @return a comma-delimited <code>String</code> containing the
     * values contained in the input <code>List</code>.
     */
    private String listToString(List<String> list) {
        // Null and empty entries are dropped without leaving separators. ["a", "", "b"] gives "a,
        // b", and an empty list gives "".
        StringBuilder values = new StringBuilder();
        for (String val : list) {
            if (val != null && val.length() > 0) {
                if (values.length() > 0) {
                    values.append(", ");
                }
                values.append(val);
            }
        }
        return values.toString();
    }
    
    /**
     * Generate a message digest from an X509Certficate using the specified
     * message digest algorithm.
     * 
     * @param algorithm message digest algorithm to use (SHA1, MD5, etc.)
     * @param cert X509Certificate from which to generate the message digest.
     * 
     * @return a <code>String</code> containing the message digest value.
     */
    private static String generateDigest(String algorithm, Certificate cert) {
        String digest = null;
        try {
            // Hashes the encoding from getEncoded. Failures are logged at FINE and yield null, not
            // an exception.
            MessageDigest md = MessageDigest.getInstance(algorithm);
            md.update(cert.getEncoded());
            digest = toHexString(md.digest());
        } 
        catch (NoSuchAlgorithmException e) {
            Log.getInstance().log(Level.FINE, e.getLocalizedMessage(), e);
        } 
        catch (CertificateEncodingException e) {
            Log.getInstance().log(Level.FINE, e.getLocalizedMessage(), e);
        }
        return digest;
    }
    
    /**
     * Helper method used to transform the specified byte array into
     * a hexadecimal <code>String</code> value.
     * 
     * @param data byte array to be transformed into a hexadecimal <code>String</code>.
     * 
     * @return a <code>String</code> containing the hexadecimal
     * <code>String</code> equivalent of the input parameters.
     */
    private static String toHexString(byte[] data) {
        // Upper-case hex pairs joined by ':', e.g. {0x01, 0xAB} gives "01:AB". Null or empty input
        // gives "".
        StringBuilder buffer = new StringBuilder();
        if (data != null && data.length > 0) {
            int i = 0;
            // The 0x0F masks undo sign extension of negative bytes. 0xAB is -85; -85 >> 4 is -6
            // and -6 & 0x0F is 10 ('A'); -85 % 16 is -5 and -5 & 0x0F is 11 ('B').
            buffer.append(HEX_CHARS[(data[i] >> 4) & 0x0F]);
            buffer.append(HEX_CHARS[data[i] % 0x10 & 0x0F]);
            for (i = 1; i < data.length; i++) {
                buffer.append(':');
                buffer.append(HEX_CHARS[(data[i] >> 4) & 0x0F]);
                buffer.append(HEX_CHARS[data[i] % 0x10 & 0x0F]);
            }
        }
        return buffer.toString();
    }
    
    /**
     * Helper method used to extract the first subject alternative name from the
     * specified X509Certificate.
     * 
     * @param certificate X509Certificate from which to retrieve the subject
     * alternative names.
     * 
     * @return a <code>List</code> of <code>String</code> values representing the
     * subject alternative names contained in the certificate.  <code>List</code>
     * is empty if there are no subject alternative names in the certificate.
     * 
     * @throws CertificateParsingException if there is a problem parsing the X509
     * certificate.
     */
    private static List<String> getSubjectAlternativeNames(X509Certificate certificate) throws CertificateParsingException {
        List<String> subjAltNames = new ArrayList<String>();
        // Only the first entry is used. Each entry is a list of an Integer type and a value;
        // values that are not strings, such as byte arrays, are skipped.
        if (certificate != null && certificate.getSubjectAlternativeNames() != null) {
            Collection<List<?>> altNames = certificate.getSubjectAlternativeNames();
            if (altNames != null && altNames.size() > 0) {
                List<?> item = altNames.iterator().next();
                if (item != null && item.size() > 1) {
                    Object typeObj = item.get(0);
                    if (typeObj instanceof Integer) {
                        Object value = item.get(1);
                        if (value instanceof String) {
                            subjAltNames.add((String)value);
                        }
                    }
                }
            }
        }
        return subjAltNames;
    }
    
    /**
     * Helper method used to retrieve the subject's common names from the
     * specified X509Certificate.
     * 
     * @param cert X509Certificate from which to retrieve the subject's
     * common names.
     * 
     * @return a <code>List</code> of <code>String</code> values representing the
     * subject's common names.  Returned <code>List</code> is empty if 
     * there are no common names in the certificate.
     */
    private List<String> getSubjectCommonNames(X509Certificate cert) {
        List<String> commonNames = new ArrayList<String>();
        X500Principal principal = cert.getSubjectX500Principal();
        if (principal != null) {
            // The RFC1779 form is parsed, falling back to the default format if it is null.
            String distinguishedName = principal.getName(X500Principal.RFC1779);
            if (distinguishedName == null) {
                distinguishedName = principal.getName();
            }
            if (distinguishedName != null) {
                // RDNAMES[0] must stay "CN=" for this lookup.
                commonNames.addAll(findRDNValues(distinguishedName, RDNAMES[0]));
            }
        }
        return commonNames;
    }
    
    /**
     * Helper method used to retrieve all subject names from the
     * specified X509Certificate.
     * 
     * @param cert X509Certificate from which to retrieve the subject names.
     * 
     * @return a <code>List</code> of <code>String</code> values representing the
     * subject names.  Returned <code>List</code> is empty if there
     * are no subject names in the certificate.
     */
    private List<String> getSubjectNames(X509Certificate cert) {
        List<String> subjectNames = new ArrayList<String>();
        X500Principal principal = cert.getSubjectX500Principal();
        if (principal != null) {
            String distinguishedName = principal.getName(X500Principal.RFC1779);
            if (distinguishedName == null) {
                distinguishedName = principal.getName();
            }
            if (distinguishedName != null) {
                // Values come out grouped in RDNAMES order, not in DN order. Components not listed
                // in RDNAMES are left out.
                for (String dnName : RDNAMES) {
                    subjectNames.addAll(findRDNValues(distinguishedName, dnName));
                }
            }
        }
        return subjectNames;
    }
    
    /**
     * Helper method used to retrieve the issuer names from the specified
     * X509Certificate.
     * 
     * @param cert X509Certificate from which to retrieve the issuer names.
     * 
     * @return a <code>List</code> of <code>String</code> values representing
     * the issuer names.  Returned <code>List</code> is empty if there are no
     * issuer names in the certificate.
     */
    private List<String> getIssuerNames(X509Certificate cert) {
        List<String> issuerNames = new ArrayList<String>();
        X500Principal principal = cert.getIssuerX500Principal();
        if (principal != null) {
            String distinguishedName = principal.getName(X500Principal.RFC1779);
            if (distinguishedName == null) {
                distinguishedName = principal.getName();
            }
            if (distinguishedName != null) {
                for (String dnName : RDNAMES) {
                    issuerNames.addAll(findRDNValues(distinguishedName, dnName));
                }
            }
        }
        return issuerNames;
    }

    /**
     * Helper method used to extract the values of the RDN component of the
     * specified distinguished name.
     * 
     * @param distinguishedName RFC1779 formatted distinguished name containing
     * an RDN component in the format 'CN=&lt;rdn value&gt;,EMAILADDRESS=&lt;rdn value&gt;', etc.
     * @param name name of the target RDN component <code>String</code>.
     * 
     * @return a <code>List</code> containing the values of the target RDN component.
     * Returned <code>List</code> is empty if the RDN component is not present
     * in the distinguished name.
     */
    private List<String> findRDNValues(String distinguishedName, String name) {
        // Component names are matched ignoring case, in place, so values are cut from the
        // original string at the matching offsets.
        int start = 0;
        int end = -1;
        List<String> rdnValues = new ArrayList<String>();
        if (distinguishedName != null && distinguishedName.length() > 0) {
            while ((start = indexOfIgnoreCase(distinguishedName, name, start)) > -1) {
                // Moving past the name on each match guarantees the loop ends.
                start += name.length();
                if ((end = findEndOfRDNValue(distinguishedName.substring(start))) > -1) {
                    // A quoted value is returned without its quotes. Example: for 'CN="a, b",O=x'
                    // the end is 4 and the value is "a, b", comma included.
                    if (distinguishedName.startsWith("\"", start)) {
                        start += 1;
                    }
                    String rdnValue = distinguishedName.substring(start, start+end);
                    if (rdnValue != null && rdnValue.length() > 0) {
                        rdnValues.add(rdnValue);
                    }
                }
            }
            return rdnValues;
        }
        return rdnValues;
    }
    
    /**
     * Find the first index at or after from where name occurs in str, ignoring case.
     */
    private static int indexOfIgnoreCase(String str, String name, int from) {
        for (int i = Math.max(from, 0); i <= str.length() - name.length(); i++) {
            if (str.regionMatches(true, i, name, 0, name.length())) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Helper method used to find the end of the RDN value in the specified distinguished
     * name.  This is accomplished by finding the ',' at the next RDN component, or
     * the end of the string if this is the last RDN element.
     * 
     * @param value <code>String</code> containing the distinguished name.
     * 
     * @return an <code>int</code> containing the 0-based index of the next ',' char,
     * or the length of the <code>String</code> if this is the last RDN element in
     * the distinguished name.  Returns -1 if the input value is <code>null</code>
     * or empty.
     */
    private int findEndOfRDNValue(String value) {
        // Offsets are relative to the trimmed text. A quoted value gives the closing quote index
        // minus 1 (its content length). Otherwise the result is the next comma, else the whole
        // length. The result is -1 for null, blank or an unclosed quote.
        int end = -1;
        try {
            if (value != null && value.trim().length() > 0) {
                value = value.trim();
                int dq = value.indexOf("\"");
                if (dq == 0) {
                    if ((end = value.indexOf("\"", dq+1)) > -1) {
                        end -= 1;
                    }
                } else {
                    int c = value.indexOf(",");
                    if (c > -1) {
                        end = c;
                    } else {
                        end = value.length();
                    }
                }
            }
        } catch (Exception e) {
            Log.getInstance().log(Level.FINE, e.getLocalizedMessage(), e);
        }
        return end;
    }
}
