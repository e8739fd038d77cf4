/*
 * Answers licensing questions and installs new licenses by delegating to one SAMServiceUtils
 * instance, using the license directory and public key from the AppSpecificLayer.
 * setAppSpecificLayer must run before any other method, since the others dereference appLayer
 * without a null check. isEntitled and getEntitlement both judge only the first key of the sorted
 * array that getKeysForProduct returns. updateLicense hands raw bytes to deployKey and converts
 * its failures into a localized InvalidateLicenseException.
 */
package com.ibm.cfs.license.sam.impl;

import com.ibm.cfs.license.sam.AppSpecificLayer;
import com.ibm.cfs.license.sam.InvalidateLicenseException;
import com.ibm.cfs.license.sam.SAMService;
import com.ibm.cfs.license.sam.util.KeyCorruptionException;
import com.ibm.cfs.license.sam.util.SAMServiceUtils;
import com.ibm.cfs.license.sam.util.SoftwareKey;
import com.ibm.cfs.license.sam.vo.Entitlement;
import com.ibm.cfs.license.sam.vo.OfferingInfo;
import com.ibm.cfs.license.utils.Log;
import com.ibm.cfs.license.utils.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.IOException;

/**
 * SAMService backed by license files in the directory given by the AppSpecificLayer.
 */
public class SAMServiceImpl implements SAMService
{

    private static final LocalizedMessages MESSAGES   = Messages.getInstance();

    private AppSpecificLayer               appLayer;

    /**
     * Holds the cached key set and last read time, so its state persists across calls on this
     * service.
     */
    private SAMServiceUtils                serviceUtils;

    public SAMServiceImpl()
    {
        serviceUtils = new SAMServiceUtils();

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.cfs.license.sam.SAMService#isEntitled(com.ibm.cfs.license.sam.vo.OfferingInfo)
     */
    public boolean isEntitled(OfferingInfo oi)
    {
        // The directory is reread only when needRefresh reports a change or deployKey has cleared
        // the cache; otherwise the cached keys are reused, and matches accepts every key.
        SoftwareKey[] keys = serviceUtils.getKeysForProduct(oi, appLayer.getLicenseDirectory(), appLayer.getPublicKey());

        //
        // if there are no keys
        if (keys.length == 0)
        {
            return false;
        }
        else // there is at least one so determine if it's ok
        {
            // compareTo orders unlimited keys before limited ones, so any unlimited key in the set
            // lands at index 0.
            if (keys[0].getDuration() == SoftwareKey.DURATION_UNLIMITED)
            {
                return true;
            }
            else
            // if it's not unlimited then
            {
                // Returns 0 once today is past the stop date, or the raw duration when both dates
                // are null; a stop date three days ahead in the same year gives 3, which counts as
                // entitled.
                int remainingdays = keys[0].calculateRemainingDays();
                if (remainingdays > 0)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.cfs.license.sam.SAMService#getEntitlement(com.ibm.cfs.license.sam.vo.OfferingInfo)
     */
    public Entitlement getEntitlement(OfferingInfo oi)
    {
        SoftwareKey[] keys = serviceUtils.getKeysForProduct(oi, appLayer.getLicenseDirectory(), appLayer.getPublicKey());
        if (keys.length == 0)
        {
            // Null rather than an exception means no readable license.
            return null;
        }
        {
            // Dates may be ones filled in and written back during the directory read when the file
            // lacked them.
            Entitlement entitlement = new Entitlement(keys[0].getProduct(),
                                                      keys[0].getVersion(),
                                                      keys[0].getStartDate(),
                                                      keys[0].getStopDate(),
                                                      keys[0].getDuration(),
                                                      keys[0].getType(),
                                                      keys[0].getCustomerName());
            return entitlement;
        }
        
    }

    /**
     * fileName only feeds the error messages; deployKey always writes the fixed name license.lic.
     */
    public void updateLicense(byte[] license, String fileName) throws InvalidateLicenseException
    {
        try
        {
            serviceUtils.deployKey(license, appLayer.getLicenseDirectory(), appLayer.getPublicKey());
        }
        catch (IOException e)
        {
            // Unlike the corruption case, this message also carries the cause's localized text.
            InvalidateLicenseException ie = new InvalidateLicenseException(e, MESSAGES, "exception.io.error.upload.license", fileName, e.getLocalizedMessage());
            Log.getInstance().throwing(this.getClass().toString(), "updateLicense", e);
            throw ie;
        }
        catch (KeyCorruptionException e)
        {
            InvalidateLicenseException ie = new InvalidateLicenseException(e, MESSAGES, "exception.license.invalidate", fileName);
            Log.getInstance().throwing(this.getClass().toString(), "updateLicense", e);
            throw ie;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.cfs.license.sam.SAMService#setAppSpecificLayer(com.ibm.cfs.license.sam.AppSpecificLayer)
     */
    public void setAppSpecificLayer(AppSpecificLayer appLayer)
    {
        this.appLayer = appLayer;
        // Primes the cache and lastCheckTime; the returned array is discarded because the utils
        // keep it themselves.
        serviceUtils.readAllFromDirectory(appLayer.getLicenseDirectory(), appLayer.getPublicKey());
    }

}
