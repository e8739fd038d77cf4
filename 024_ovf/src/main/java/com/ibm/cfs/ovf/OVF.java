/*
 * Top-level model of an OVF document with four parts: references, disk section, network section
 * and virtual system collection, any of which may be null. The string constructor hands the text
 * to OVFParser and copies the four parts of the returned object into this one by reference, so
 * both objects share the same section instances. toString prints each part, or a placeholder
 * naming the part when it is null.
 */
package com.ibm.cfs.ovf;

import com.ibm.cfs.ovf.io.OVFException;
import com.ibm.cfs.ovf.io.OVFParser;

public class OVF
{
    private References references;
    private DiskSection diskSection;
    private NetworkSection networkSection;
    private VirtualSystemCollection virtualSystemCollection;

    public OVF()
    {
    }

    public OVF(String ovfString) throws OVFException
    {
        // Throws OVFException if the input OVF has any invalid content 	
    	OVFParser parser = new OVFParser();
    	// A parse failure throws OVFException before any field is copied, so the constructor never
    	// returns a partly filled object.
    	OVF ovf = parser.parse(ovfString);

        // copy
        setReferences(ovf.getReferences());
        setDiskSection(ovf.getDiskSection());
        setNetworkSection(ovf.getNetworkSection());
        setVirtualSystemCollection(ovf.getVirtualSystemCollection());
    }

    public References getReferences()
    {
        return references;
    }

    public void setReferences(References references)
    {
        this.references = references;
    }

    public DiskSection getDiskSection()
    {
        return diskSection;
    }

    public void setDiskSection(DiskSection diskSection)
    {
        this.diskSection = diskSection;
    }

    public NetworkSection getNetworkSection()
    {
        return networkSection;
    }

    public void setNetworkSection(NetworkSection networkSection)
    {
        this.networkSection = networkSection;
    }

    public VirtualSystemCollection getVirtualSystemCollection()
    {
        return virtualSystemCollection;
    }

    public void setVirtualSystemCollection(VirtualSystemCollection virtualSystemCollection)
    {
        this.virtualSystemCollection = virtualSystemCollection;
    }

    @Override
    public String toString()
    {
        StringBuilder buff = new StringBuilder();
        
        buff.append("OVF[\n");
        // A null part prints as Name=null, so every part keeps its own bullet in the output even
        // when unset.
        buff.append("- " + ((references == null) ? "References=null" : references) + "\n");
        buff.append("- " + ((diskSection == null) ? "DiskSection=null" : diskSection) + "\n");
        buff.append("- " + ((networkSection ==null) ? "NetworkSection=null" : networkSection) + "\n");
        buff.append("- " + ((virtualSystemCollection == null) ? "VirtualSystemCollection=null" : virtualSystemCollection) + "\n");
        buff.append("]");

        return buff.toString();
    }
}
