/*
 * Builds the JSON body of a virtual appliance capture request by filling named placeholders in a
 * request template. The workload OID, repository OID, name and description are stored as
 * replacements as soon as each is set. The appliance properties are kept in a Properties object
 * and are only rendered into the VA_PROPERTIES placeholder when toJSONString runs. Each property
 * key and its values become a run of name/value objects, so callers may keep adding properties
 * until the request is serialized.
 */
package com.ibm.cfs.director.vmc.v23x.client.requests;

import com.ibm.cfs.director.client.common.io.GenericRequestJSON;
import com.ibm.cfs.director.client.common.io.MultivaluedProperties;
import com.ibm.cfs.director.client.common.io.Replacement;
import com.ibm.cfs.director.client.common.util.RequestUtils;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;

public class VACapture24RequestJSON extends GenericRequestJSON
{
    protected static final String REQUEST_FILE_NO_DISK = "vaCapture.json"; //$NON-NLS-1$
    protected static final String REQUEST_FILE = "vaCaptureWithDiskProperties.json"; //$NON-NLS-1$
    /**
     * Name written into every rendered property object, except for the ostypecapture key.
     */
    protected static final String CAPTURE_DISK_KEY = "capturedisks"; //$NON-NLS-1$

    protected static final String WL_OID_SUB           = "WORKLOAD_OID"; //$NON-NLS-1$
    protected static final String REPOS_OID_SUB        = "REPOSITORY_OID"; //$NON-NLS-1$
    protected static final String VA_NAME_SUB          = "VA_NAME"; //$NON-NLS-1$
    protected static final String VA_DESCRIPTION_SUB   = "VA_DESCRIPTION"; //$NON-NLS-1$
    protected static final String VA_PROPERTIES_SUB    = "VA_PROPERTIES"; //$NON-NLS-1$

    /**
     * Rendered only when toJSONString runs, and replaced wholesale, not copied, by
     * setVirtualApplianceProperties.
     */
    protected Properties vaProperties = new Properties();
    
    public VACapture24RequestJSON()
    {
        super(REQUEST_FILE, VACapture24RequestJSON.class);
    }

    public VACapture24RequestJSON(String wlOID, String reposOID,
                                  String vaName, String vaDesc, Properties vaProps)
    {
        // Loads the template that has the disk-properties placeholder before any replacement is
        // set.
        this();
        setWorkloadOID(wlOID);
        setRepositoryOID(reposOID);
        setVirtualApplianceName(vaName);
        setVirtualApplianceDescription(vaDesc);
        setVirtualApplianceProperties(vaProps);
        // vaProps must not be null, since isEmpty is called on it directly. With no properties,
        // the template name without the disk placeholder is passed to update.
        if (vaProps.isEmpty())
        {
            // don't create disk properties replacement
            update(REQUEST_FILE_NO_DISK, VACaptureRequestJSON.class);
        }
    }

    public boolean addVirtualApplianceProperty(String name, String val)
    {
        vaProperties.setProperty(name, val);
        return true;
    }
    
    public Properties getVirtualApplianceProperties()
    {
        return vaProperties;
    }
    
    public boolean setVirtualApplianceProperties(Properties props)
    {
        // Keeps the caller's object itself, so later changes to it, or through
        // addVirtualApplianceProperty, show up in the next toJSONString.
        vaProperties = props;
        return true;
    }

    public String getVirtualApplianceDescription()
    {
        return getReplacementValue(VA_DESCRIPTION_SUB);
    }

    public boolean setVirtualApplianceDescription(String desciption)
    {
        return addReplacement(new Replacement(VA_DESCRIPTION_SUB, desciption), true);
    }

    public String getVirtualApplianceName()
    {
        return getReplacementValue(VA_NAME_SUB);
    }

    public boolean setVirtualApplianceName(String name)
    {
        return addReplacement(new Replacement(VA_NAME_SUB, name), true);
    }

    public String getRepositoryOID()
    {
        return getReplacementValue(REPOS_OID_SUB);
    }

    public boolean setRepositoryOID(String oid)
    {
        return addReplacement(new Replacement(REPOS_OID_SUB, oid), true);
    }

    public boolean setWorkloadOID(String oid)
    {
        return addReplacement(new Replacement(WL_OID_SUB, oid), true);
    }

    public String getWorkloadOID()
    {
        return getReplacementValue(WL_OID_SUB);
    }

    public boolean addPropertiesReplacement(String replacementName, Properties replacementProps, String commonKey)
    {
        return addPropertiesReplacement(replacementName,
                                        new MultivaluedProperties(replacementProps),
                                        commonKey);
    }
    
    @SuppressWarnings("boxing")
    public boolean addPropertiesReplacement(String replacementName,
                                            MultivaluedProperties replacementProps,
                                            String commonKey)
    {
        // if replacement is empty, leave the replacement in the file
        // with its value set to empty string
        if (replacementProps.isEmpty())
        {
            return addReplacement(new Replacement(replacementName, ""), true); // $NON-NLS-1$
        }
        
        Enumeration<Object> keys = replacementProps.keys();
        StringBuilder buffer = new StringBuilder();
        buffer.append("{"); //$NON-NLS-1$
        // Each value of each key becomes one object: a name, then a value, both quoted by
        // RequestUtils.encloseString. Objects are joined by a closing brace, comma, newline and
        // opening brace, and the outer braces are added once around the whole run. For example,
        // key a with values x and y and commonKey capturedisks gives two objects, both named
        // capturedisks, with values x and y.
        while (keys.hasMoreElements())
        {
            String key = (String)keys.nextElement();
            Iterator<Object> vals = replacementProps.getList(key).iterator();
            
            while (vals.hasNext())
            {
                Object val = vals.next();
                // For ostypecapture the key itself is used as the name, so that entry is not
                // merged under commonKey.
                if ("ostypecapture".equalsIgnoreCase(key)) //$NON-NLS-1$
                    buffer.append(RequestUtils.encloseString("name", "\"") + ":" + RequestUtils.encloseString(key, "\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$  
                else
                    buffer.append(RequestUtils.encloseString("name", "\"") + ":" + RequestUtils.encloseString(commonKey, "\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ 
                buffer.append(","); //$NON-NLS-1$
                buffer.append(RequestUtils.encloseString("value", "\"") + ":" + RequestUtils.encloseString(val.toString(), "\"")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
                if (vals.hasNext())
                    buffer.append("},\n    {"); //$NON-NLS-1$
            }
            // The separator between keys is only written when another key follows, so the run
            // never ends with an empty object.
            if (keys.hasMoreElements())
                buffer.append("},\n    {"); //$NON-NLS-1$
        }
        buffer.append("}"); //$NON-NLS-1$
        
        return addReplacement(new Replacement(replacementName, buffer.toString()), true);
    }

    @Override
    public String toJSONString()
    {
        // Renders the current properties right before serialization, so every call reflects the
        // latest contents of vaProperties.
        addPropertiesReplacement(VA_PROPERTIES_SUB, vaProperties, CAPTURE_DISK_KEY);
        return super.toJSONString();
    }
}
