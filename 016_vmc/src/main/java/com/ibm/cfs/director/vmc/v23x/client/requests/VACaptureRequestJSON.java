/*
 * Builds the JSON body of a virtual appliance capture request from the vaCapture.json template,
 * filling placeholders for the workload OID, repository OID, appliance name and description as
 * each setter is called. Appliance properties are held in a Properties object and handed to the
 * inherited addPropertiesReplacement only when toJSONString runs, so properties added after
 * construction still reach the output.
 */
package com.ibm.cfs.director.vmc.v23x.client.requests;

import com.ibm.cfs.director.client.common.io.GenericRequestJSON;
import com.ibm.cfs.director.client.common.io.Replacement;

import java.util.Properties;

public class VACaptureRequestJSON extends GenericRequestJSON
{
    protected static final String REQUEST_FILE = "vaCapture.json"; //$NON-NLS-1$
    
    protected static final String WL_OID_SUB           = "WORKLOAD_OID"; //$NON-NLS-1$
    protected static final String REPOS_OID_SUB        = "REPOSITORY_OID"; //$NON-NLS-1$
    protected static final String VA_NAME_SUB          = "VA_NAME"; //$NON-NLS-1$
    protected static final String VA_DESCRIPTION_SUB   = "VA_DESCRIPTION"; //$NON-NLS-1$
    protected static final String VA_PROPERTIES_SUB    = "VA_PROPERTIES"; //$NON-NLS-1$
    
    protected Properties vaProperties = new Properties();
    
    public VACaptureRequestJSON()
    {
        // Loads the template before any setter runs, since every setter writes a replacement
        // against it.
        super(REQUEST_FILE, VACaptureRequestJSON.class);
    }

    public VACaptureRequestJSON(String wlOID, String reposOID,
                              String vaName, String vaDesc, Properties vaProps)
    {
        // The setters run after this() so their replacements apply to the loaded template; the
        // given Properties is stored as is, without a copy.
        this();
        setWorkloadOID(wlOID);
        setRepositoryOID(reposOID);
        setVirtualApplianceName(vaName);
        setVirtualApplianceDescription(vaDesc);
        setVirtualApplianceProperties(vaProps);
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
        // Assigns the caller's object, so later changes to it, or through
        // addVirtualApplianceProperty, are seen at serialization.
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

    @Override
    public String toJSONString()
    {
        // Uses the two-argument form from the base class, unlike the 24 variant, which renders
        // through its own commonKey-based builder.
        addPropertiesReplacement(VA_PROPERTIES_SUB, vaProperties);
        return super.toJSONString();
    }
}
