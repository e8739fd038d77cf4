package com.ibm.cfs.license.sam.util;

import com.ibm.cfs.license.sam.vo.OfferingInfo;
import com.ibm.cfs.license.utils.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

/**
 * Utility functions used by SAMService.
 * 
 */
public final class SAMServiceUtils
{

    /**
     * The last time a check was run
     */
    private Calendar     lastCheckTime   = null;
    /**
     * The last value returned
     */
    private SoftwareKey[] lastSetReturned = null;

    /**
     * The postfix for known keyfiles.
     */
    private static final String LIC_FILE_POSTFIX = ".lic";

    /**
     * Reads all the keys from the directory
     * 
     * @param directory
     *            directory to read from
     * @return the software keys in this directory
     */
    public final SoftwareKey[] readAllFromDirectory(File directory, byte[] encodedPublicKey)
    {
        Vector<SoftwareKey> softwarekeys = new Vector<SoftwareKey>();
        //if it looks like a directory
        if (directory.isDirectory())
        {
            //find all the files
            File[] allfiles = directory.listFiles();
            //and loop through them
            for (File f : allfiles)
            {
                //if it is the license file attempt to read it as a software key
                if (f.getName().equals(KeyWriter.LICENSE_FILE_NAME))
                {
                    FileInputStream filein = null;
                    try
                    {
                        //create a new stream
                        filein = new FileInputStream(f);
                        //find the file size - the method used doesn't
                        //mark the InputStream and doesn't always work
                        int fileLength = filein.available() > KeyReader.FILE_MAX_SIZE ? KeyReader.FILE_MAX_SIZE
                                                                                     : filein.available();
                        // read the entire stream as bytes. This necessitates
                        // that we cap it to prevent memory misuse.
                        byte[] license = new byte[fileLength];
                        filein.read(license);
                        //attempt to read a key
                        SoftwareKey sk = KeyReader.read(license, encodedPublicKey);
                        //if we have a key
                        if (sk != null)
                        {
                            //add it to the results
                            caculateStartAndStopDate(sk, f);
                            Log.getInstance().fine(sk.toString());
                            softwarekeys.add(sk);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        if(filein != null)
                        {
                            try
                            {
                                filein.close();
                            }
                            catch(IOException e){}
                        }
                    }
                }
                
            }
        }
        
        //create the software key array list to return
        SoftwareKey[] toReturn = new SoftwareKey[softwarekeys.size()];
        softwarekeys.copyInto(toReturn);
        lastSetReturned = toReturn;
        lastCheckTime = Calendar.getInstance();
        sortByValue(toReturn);
        return toReturn;
    }
    
    /**
     * Checks the last time the files were checked in the directory. If any of them
     * have changed to after the time we checked them then we need to refresh our keys.
     * 
     * @param directory the directory to check.
     * 
     * @return true if the keys need to be refreshed.
     */
    public boolean needRefresh(File directory)
    {
        //if we haven't checked yet then we need to refresh
        if (lastCheckTime == null)
        {
            return true;
        }
        
        //otherwise go through all the files
        File[] allfiles = directory.listFiles();
        //and loop through them
        if (allfiles != null)
        {
            for (File f : allfiles)
            {
                //only the license file is checked
                if (f.getName().equals(KeyWriter.LICENSE_FILE_NAME))
                {
                    //if this file is newer then we also need to refresh
                    if (lastCheckTime != null && f.lastModified() > lastCheckTime.getTimeInMillis())
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void caculateStartAndStopDate(SoftwareKey key, File licenseFile)
    {
        if (key.getStartDate() == null || key.getStopDate() == null)
        {
            if (key.getStartDate() == null)
            {
                Calendar startday = Calendar.getInstance();
                startday.set(Calendar.HOUR_OF_DAY, 0); // min hr is 0
                startday.set(Calendar.MILLISECOND, 1); // min milli is 1 milisecond
                startday.set(Calendar.SECOND, 0); // min sec is 0
                startday.set(Calendar.MINUTE, 0); // min minute is 0
                key.setStartDate(startday);
            }
            if (key.getStopDate() == null)
            {
                Calendar stopday = Calendar.getInstance();
                if (key.getDuration() == SoftwareKey.DURATION_UNLIMITED)
                {
                    stopday.add(Calendar.DAY_OF_MONTH, Integer.MAX_VALUE);
                }
                else
                {
                    stopday.add(Calendar.DAY_OF_MONTH, key.getDuration());
                }
                stopday.set(Calendar.HOUR_OF_DAY, 23); // max hr is 23
                stopday.set(Calendar.MILLISECOND, 900); // max millis 900
                stopday.set(Calendar.SECOND, 59); // max sec is 59
                stopday.set(Calendar.MINUTE, 59); // max min is 59
                key.setStopDate(stopday);
            }
            KeyWriter.write(key, licenseFile.getParentFile());
        }
    }

    /**
     * Sort the keys list by the soft key compareTo method.
     * 
     * @param keys
     *            the keys to sort
     */
    private final void sortByValue(SoftwareKey[] keys)
    {
        Arrays.sort(keys);
    }

    /**
     * Returns the keys for the specified product, sorted.
     * 
     * @param oi
     *            the information on the product.
     * @param directory
     * @return
     */
    public final SoftwareKey[] getKeysForProduct(OfferingInfo oi, File directory, byte[] encodedPublicKey)
    {
        Vector<SoftwareKey> keys = new Vector<SoftwareKey>();
        //if the directory that the keys are in needs to be refreshed then
        //go refresh them
        if(needRefresh(directory))
        {
            readAllFromDirectory(directory,encodedPublicKey);
        }
        
        //loop through all the keys
        for (int i = 0; i < lastSetReturned.length; i++)
        {
            //if the product matches then return it.
            if (matches(lastSetReturned[i], oi))
            {
                keys.add(lastSetReturned[i]);
            }
        }
        
        //return all matching keys and return them in the order of their specificity
        SoftwareKey[] toReturn = new SoftwareKey[keys.size()];
        keys.copyInto(toReturn);
        sortByValue(toReturn);
        return toReturn;
    }

    /**
     * Checks if a software key matches an offering info.
     * 
     * @param key
     *            the key to return.
     * @param oi
     *            the offeringinfo
     * @return true if this key grants this offering the right to run;
     */
    private final boolean matches(SoftwareKey key, OfferingInfo oi)
    {
        //every key currently matches any offering
        return true;
    }


    /**
     * Deploy a new key to a ddirectory. This will validate the key and install it for use.
     * 
     * @param licenseFile the encrypted license bytes to write to the file.
     * @param directory the directory it goes to.
     * @throws IOException
     * @throws KeyCorruptionException
     * 
     */
    public void deployKey(byte[] licenseFile, File directory, byte[] publicKey) throws IOException, KeyCorruptionException
    {
        //read the key
        SoftwareKey key = KeyReader.read(licenseFile,publicKey);
        //if the directory already exists and already has a key file then delete it
        if (directory.isDirectory())
        {
            //find all the files
            File[] allfiles = directory.listFiles();
            //and loop through them
            for (File f : allfiles)
            {
                //if they end with .lic delete them
                if (f.getName().endsWith(LIC_FILE_POSTFIX))
                {
                    f.delete();
                }
            }
        }
        if(key.getStopDate() != null && key.getStopDate().before(Calendar.getInstance())){
            Log.getInstance().warning("The expired date is not validated");
            throw new KeyCorruptionException();
        }else
        {
            KeyWriter.write(key, directory);
            //set this to null so that the directory is read again.
            lastCheckTime = null;
        }

    }
}
