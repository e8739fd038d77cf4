package com.ibm.cfs.license.sam.util;

import static com.ibm.cfs.license.sam.util.Constants.*;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.license.utils.Log;

import java.io.IOException;
import java.util.Calendar;

import org.apache.commons.codec.binary.Base64;

/**
 * Reads an encrypted SKM license and returns it as a SoftwareKey.
 *
 */
public final class KeyReader
{
    /*
     * The maximum size of a SKM key file
     */
    public final static int FILE_MAX_SIZE = 60 * 1024;

    
    /**
     * Method called to read a key from the encrypted license bytes and validate it.
     * @param inputlicense
     * @param publicKeyEnc
     * @throws IOException
     * @throws KeyCorruptionException
     */
    public final static SoftwareKey read(byte[] inputlicense, byte[] publicKeyEnc) throws IOException, KeyCorruptionException
    {
            return readSKM(inputlicense, publicKeyEnc);
    }

    /**
     * Reads an SKM license
     * @param license
     * @return
     * @throws KeyCorruptionException
     */
    private final static SoftwareKey readSKM(byte[] license, byte[] publicKeyEnc) throws KeyCorruptionException
    {
        try
        {
            byte[] descryptedContent = Utils.decrypt(license);
            String content = new String(descryptedContent);
            SoftwareKey key = parseContent(content);
            if(KeyValidator.checkValidationCode(key,publicKeyEnc))
            {
                return key;
            }
            else
            {
                throw new KeyCorruptionException();
            }
        }
        catch (Exception e)
        {
            Log.getInstance().warning("An exception occurred when reading parse the license file");
            throw new KeyCorruptionException(e);
        }        
    }

    /**
     * Parse the decrypted content into a SoftwareKey instance.
     * @param content
     * @return
     * @throws JSONException 
     */
    private static SoftwareKey parseContent(String content) throws JSONException
    {
        Log.getInstance().fine("The license is :" + content);
        JSONObject dataJson = new JSONObject(content);
        SoftwareKey key = new SoftwareKey();
        key.setProduct(dataJson.getString(PRODUCT_NAME));
        key.setVersion(dataJson.getString(VERSION_NAME));
        key.setRelease(dataJson.getInt(RELEASE_NAME));
        key.setComponent(dataJson.getString(COMPONENT_NAME));
        key.setPlatform(dataJson.getString(PLATFORM_NAME));
        key.setUniquifier(dataJson.getInt(UNIQUIFIER_NAME));
        key.setDuration(dataJson.getInt(DURATION_NAME));
        if(dataJson.getInt(START_DATE_NAME) != -1)
        {
            Calendar startDate = Calendar.getInstance();
            startDate.setTimeInMillis(dataJson.getLong(START_DATE_NAME));
            key.setStartDate(startDate);
        }
        if(dataJson.getInt(STOP_DATE_NAME) != -1)
        {
            Calendar stopDate = Calendar.getInstance();
            stopDate.setTimeInMillis(dataJson.getLong(STOP_DATE_NAME));
            key.setStopDate(stopDate);
        }
        key.setType(dataJson.getInt(TYPE_NAME));
        key.setLicenseVersion(dataJson.getString(LICENSE_VERSION_NAME));
        key.setCustomerName(dataJson.getString(CUSTOMER_NAME));
        key.setValidationCode(dataJson.getString(VALIDATION_CODE_NAME));
        key.setSignature(Base64.decodeBase64(dataJson.getString(SIGNATURE_NAME)));
        return key;
    }

}
