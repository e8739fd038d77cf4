package com.ibm.cfs.license.sam.util;

import java.io.File;
import java.io.Serializable;
import java.security.PublicKey;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * An individual license to a particular entitlement.
 * 
 */
public class SoftwareKey implements Serializable, Comparable<SoftwareKey>
{
    private static final long serialVersionUID = 1L;
    
    public static final int DURATION_UNLIMITED= -1;

    public static final String UNSPECIFIED= "";

    public static final int TYPE_PERMANENT = 1;
    public static final int TYPE_TRIAL_MODE_DURATION = 2;
    public static final int TYPE_TRIAL_MODE_EXPIRITION_DATE = 3;

    /**
     * The name of the product entitled to run.
     */
    private String product= UNSPECIFIED;

    /**
     * The particular feature granted by this key.
     */
    private String feature= UNSPECIFIED;

    /**
     * The particular component the key applies to. It defaults to 
     * unspecified.
     */
    private String component= UNSPECIFIED;

    /**
     * The platform the key applies to.
     */
    private String platform= UNSPECIFIED;

    /**
     * The version of the software the key applies to.
     */
    private String version= UNSPECIFIED;

    /**
     * The particular release of the version.
     */
    private int release= 0;

    private String customerName = UNSPECIFIED;
    
    private String licenseVersion;
    
    private String validationCode= UNSPECIFIED;
    
    private byte[] signature = new byte[0];

    private PublicKey publickey= null;

    private Calendar startDate= null;

    private Calendar stopDate= null;
    
    private int duration = DURATION_UNLIMITED;

    private File physicalFile = null;
    
    private int uniquifier= 0;
    
    public static final String[] VALCODE_IGNORE = {  "validationCode", "signature", "publickey", "startDate", "stopDate" ,"physicalFile","type", "customerName","licenseVersion"  };
    
    /**
     * Indicates which of the TYPE_ constants the license uses
     */
    private int type;

    /**
     * No argument constructor.
     */
    public SoftwareKey(){}
    
    /**
     * Constructs a key with no validity on the release,platform or feature.
     * @param product the name of the product
     * @param version the version of the software to apply it to.
     */
    public SoftwareKey(String product, String version)
    {
        this.product = product;
        this.version = version;
    }
    
    /**
     * Constructs a key with no validity on the platform or feature.
     * @param product the name of the product
     * @param version the version of the software to apply it to.
     * @param release the release to apply to.
     */
    public SoftwareKey(String product, String version,int release)
    {
        this.product = product;
        this.version = version;
        this.release = release;
    }
    
    /**
     * Constructs a key with no validity on the release or platform.
     * @param product the name of the product
     * @param version the version of the software to apply it to.
     * @param feature the particular feature to apply it to.
     */
    public SoftwareKey(String product, String version,String feature)
    {
        this.product = product;
        this.version = version;
        this.feature = feature;
    }
    
    /**
     * Constructs a key with no validity on the platform.
     * @param product the name of the product
     * @param version the version of the software to apply it to.
     * @param release the release to apply to.
     * @param feature the particular feature to apply it to.
     */
    public SoftwareKey(String product, String version,int release,String feature)
    {
        this.product = product;
        this.version = version;
        this.release = release;
        this.feature = feature;
    }
    
       
    /**
     * Constructs a key for a particular feature and component.
     * @param product the name of the product
     * @param version the version of the software to apply it to.
     * @param release the release to apply to.
     * @param feature the particular feature to apply it to.
     * @param component the particular component to apply it to.
     */
    public SoftwareKey(String product, String version,int release,String feature,String component)
    {
        this.product = product;
        this.version = version;
        this.release = release;
        this.feature = feature;
        this.component = component;
    }

    public String getProduct()
    {
        return product;
    }

    public void setProduct(String product)
    {
        this.product = product;
    }

    public String getFeature()
    {
        return feature;
    }

    public void setFeature(String feature)
    {
        this.feature = feature.replace(",", "_");
    }
    
    public String getCustomerName()
    {
        return customerName;
    }

    public void setCustomerName(String customerName)
    {
        this.customerName = customerName;
    }
    
    public String getLicenseVersion()
    {
        return licenseVersion;
    }

    public void setLicenseVersion(String licenseVersion)
    {
        this.licenseVersion = licenseVersion;
    }

    public String getComponent()
    {
        return component;
    }

    public void setComponent(String component)
    {
        this.component= component.replace(",", "_");
    }

    public String getPlatform()
    {
        return platform;
    }

    public void setPlatform(String platform)
    {
        this.platform = platform;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }
    
    public int getRelease()
    {
        return release;
    }

    public void setRelease(int release)
    {
        this.release= release;
    }
    
    public String getValidationCode()
    {
        return validationCode;
    }

    public void setValidationCode(String validationCode)
    {
        this.validationCode = validationCode;
    }

    public PublicKey getPublickey()
    {
        return publickey;
    }

    public void setPublickey(PublicKey publickey)
    {
        this.publickey = publickey;
    }

    public byte[] getSignature()
    {
        return signature;
    }

    public void setSignature(byte[] signature)
    {
        this.signature = signature;
    }

    public Calendar getStartDate()
    {
        return startDate;
    }

    public void setStartDate(Calendar startDate)
    {
        this.startDate = startDate;
    }

    public Calendar getStopDate()
    {
        return stopDate;
    }

    public void setStopDate(Calendar stopDate)
    {
        this.stopDate = stopDate;
    }
    
    public int getDuration()
    {
        return duration;
    }

    public void setDuration(int duration)
    {
        this.duration = duration;
    }
    
    
    
    public File getPhysicalFile()
    {
        return physicalFile;
    }

    public void setPhysicalFile(File physicalFile)
    {
        this.physicalFile = physicalFile;
    }

    public int getUniquifier()
    {
        return uniquifier;
    }

    public void setUniquifier(int uniquifier)
    {
        this.uniquifier = uniquifier;
    }

    

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        StringBuilder s = new StringBuilder(
             "Product:\t" + product + "\n"+
             "Version:\t" + version + "\n"+
             "Feature:\t");
        if(feature.equals(UNSPECIFIED))
        {
           s.append("ALL");
        }
        else
        {
            s.append(feature);
        }
        
        s.append("\n"+
                "Component:\t");
        if(component.equals(UNSPECIFIED))
        {
           s.append("ALL");
        }
        else
        {
            s.append(component);
        }
        s.append("\n");
        
        s.append("Duration:\t");
        if(duration == DURATION_UNLIMITED)
        {
            s.append("UNLIMITED");
        }
        else
        {
            s.append(duration);
        }
        s.append("\n");
        
        s.append("Start:    \t");
        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        if (startDate == null)
        {
            s.append("UNSPECIFIED");
        }
        else
        {
            s.append(df.format(startDate.getTime()));
        }
        s.append("\n");
        
        s.append("Stop:     \t");
        if (stopDate == null)
        {
            s.append("UNSPECIFIED");
        }
        else
        {
            s.append(df.format(stopDate.getTime()));
        }
        return s.toString();
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(SoftwareKey that) throws ClassCastException
    {
        int toreturn;
        
        //if we're unlimited we are always lower
        if(getDuration() == DURATION_UNLIMITED)
        {
            //if we're both unlimited compare by specificty
            if(that.getDuration() == DURATION_UNLIMITED)
            {
                toreturn = specificity() - that.specificity();
            }
            //otherwise we are lower
            else
            {
                toreturn = -1;
            }
        }
        
        //if that is unlimited that's always higher
        else if(that.getDuration() == DURATION_UNLIMITED)
        {
            toreturn = 1;
        }
        else //if it wasn't for some reason we return the next soonest expiration date
        {
            //if only we have a stop date we are lower
            if(getStopDate()!= null && that.getStopDate() == null)
            {
                toreturn = -1;
            }
            //if only that one has a stop date that one is lower
            else if(getStopDate()== null && that.getStopDate() != null)
            {
                toreturn = 1;
            }
            //if both or neither have a stop date
            else
            {
                //if we are more specific
                if(specificity() > that.specificity())
                {
                    toreturn = 1;
                }
                //if we're less specific we are lower
                else if(specificity() < that.specificity())
                {
                    toreturn = -1;
                }
                //if they are the same
                else
                {
                    // return soonest expiration date.
                    toreturn = that.calculateRemainingDays() - this.calculateRemainingDays();
                }
            }
        }
        
        return toreturn;
    }
    
    /**
     * Calculates the remaining days on this key.
     * @return the number of days left, Integer.MAX_VALUE if unlimited.
     */
    public int calculateRemainingDays()
    {
        if(duration == DURATION_UNLIMITED)
        {
            return Integer.MAX_VALUE;
        }
		if(this.startDate == null && this.stopDate == null){
			return duration;
		}
        Calendar today = Calendar.getInstance();

        //if we've already expired then there is 0 days left
        if (today.after(stopDate))
        {
            return 0;
        }
        else
        {
            today.set(Calendar.MILLISECOND, 999);
            today.set(Calendar.HOUR_OF_DAY, 23);
            today.set(Calendar.SECOND, 59);
            today.set(Calendar.MINUTE, 59);
        }
        
        int daysToAddForYears = 0;
        GregorianCalendar cal = new GregorianCalendar();
        
        for(int i = today.get(Calendar.YEAR); i < stopDate.get(Calendar.YEAR);i++)
        {
            if(cal.isLeapYear(i))
            {
                daysToAddForYears += 366;
            }
            else
            {
                daysToAddForYears += 365;
            }
        }
        return stopDate.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) + daysToAddForYears;
    }

    /**
     * Calculates the specificity of a key based on which parts of the key have 
     * values in it. The order goes component>feature>neither
     * @return the specificity value
     * 
     */
    private int specificity()
    {
        if(!this.component.equals(UNSPECIFIED))
        {
            return 100;
        }
        else if(!this.feature.equals(UNSPECIFIED))
        {
            return 10;
        }
        else
        {
            return 1;
        }
    }
    
    /**
     * Get the type of the license
     * 
     * @return - one of the follwoing:
     *  TYPE_PERMANENT
     *  TYPE_TRIAL_MODE_DURATION
     *  TYPE_TRIAL_MODE_EXPIRITION_DATE
     */
    public int getType()
    {
        return type;
    }

    /**
     * Set the type of the license
     * @param type - one of the follwoing:
     *  TYPE_PERMANENT
     *  TYPE_TRIAL_MODE_DURATION
     *  TYPE_TRIAL_MODE_EXPIRITION_DATE
     *  
     */
    public void setType(int type)
    {
        this.type = type;
    }

}
