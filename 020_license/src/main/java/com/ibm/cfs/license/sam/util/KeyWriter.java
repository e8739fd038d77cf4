package com.ibm.cfs.license.sam.util;

import static com.ibm.cfs.license.sam.util.Constants.*;

import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.license.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;

/**
 * Writes a SoftwareKey to disk as an encrypted SKM license file.
 */
public final class KeyWriter
{    
    /**
     * The name of the file to store the license in
     */
    public final static String LICENSE_FILE_NAME = "license.lic";

    /**
     * Writes a key to disk.
     * 
     * @param key the key to write.
     * @param outputdir the place to write it.
     * @return the file it wrote the key too.
     */
    public final static File write(SoftwareKey key, File outputdir)
    {
        final String filename = LICENSE_FILE_NAME;
        
        File outputFile = new File(outputdir, filename);
        key.setPhysicalFile(outputFile);

        //if the files exists delete it.
        if (outputFile.exists())
        {
            outputFile.delete();
        }

        //make sure the directories to the file exists
        outputFile.getParentFile().mkdirs(); 
        FileOutputStream fileout = null;
        try
        {
            //generate the content 
            String content = generateContent(key);
            fileout = new FileOutputStream(outputFile);
            //write the content
            byte[] encryptedContent = Utils.encrypt(content.getBytes());
            fileout.write(encryptedContent);
            fileout.close();
        }
        catch (Exception e) //if something bad happens it might throw an exception so catch it.
        {
            Log.getInstance().throwing(KeyWriter.class.toString(), "write", e);
        }
        finally
        {
            if(fileout != null)
            {
                //close everything into oblivion.
                try
                {
                    fileout.close();
                }
                catch (IOException e){}
            }
        }
        //return the file
        return outputFile;
    }
    
    private static String generateContent(SoftwareKey key) throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put(PRODUCT_NAME, key.getProduct());
        json.put(VERSION_NAME, key.getVersion());
        json.put(RELEASE_NAME, key.getRelease());
        json.put(COMPONENT_NAME, key.getComponent());
        json.put(PLATFORM_NAME, key.getPlatform());
        json.put(UNIQUIFIER_NAME, key.getUniquifier());
        json.put(DURATION_NAME, key.getDuration());
        if(key.getStartDate() != null)
        {
            json.put(START_DATE_NAME, key.getStartDate().getTimeInMillis());
        }
        else
        {
            json.put(START_DATE_NAME, -1);
        }
        if(key.getStopDate() != null)
        {
        json.put(STOP_DATE_NAME, key.getStopDate().getTimeInMillis());
        }
        else
        {
            json.put(STOP_DATE_NAME, -1);   
        }
        json.put(TYPE_NAME, key.getType());
        json.put(LICENSE_VERSION_NAME, key.getLicenseVersion());
        json.put(CUSTOMER_NAME, key.getCustomerName());
        json.put(VALIDATION_CODE_NAME, key.getValidationCode());
        json.put(SIGNATURE_NAME, Base64.encodeBase64String(key.getSignature()));
        Log.getInstance().fine(json.toString());
        return json.toString();
    }

}
