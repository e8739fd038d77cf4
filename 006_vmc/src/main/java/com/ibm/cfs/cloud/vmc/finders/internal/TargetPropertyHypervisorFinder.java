/*
 * Classifies a deployment target as KVM or PowerVM by fetching it from VMControl. A host is judged
 * by which vendor property keys it carries, and a system pool by its type string. The name of the
 * matching Deployable.Hypervisor constant is returned and stored in a static map keyed by target
 * ID, shared across instances. A stored UNKNOWN is not trusted and is recomputed on each call.
 */
package com.ibm.cfs.cloud.vmc.finders.internal;

import com.ibm.cfs.cloud.vmc.VMControlTargetType;
import com.ibm.cfs.cloud.vmc.internal.Log;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.resources.Host;
import com.ibm.cfs.director.vmc.client.resources.SystemPool;
import com.ibm.cfs.rest.client.io.ParserException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class TargetPropertyHypervisorFinder
{
    private static final String KVM_VENDORINFO_NAME = "Vendorinfo.VendorName";
    private static final String POWER_VENDORINFO_RESOURCETYPE = "Vendorinfo.ResourceType";
    /**
     * Pool type strings that mark a system pool as PowerVM; toString returns the string that is
     * compared, ignoring case, with the pool's type.
     */
    public enum PowerSystemPoolType
    {
        POWERHMC ("PowerHMC"),
        POWERIVM ("PowerIVM"),
        POWERDPSM ("PowerDPSM");

        private String systemPoolType;

        private PowerSystemPoolType(String systemPoolType)
        {
            this.systemPoolType = systemPoolType;
        }

        public String toString()
        {
            return systemPoolType;
        }
    }

    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private VMControlClient vmcontrol;
    /**
     * Maps target ID to hypervisor name; UNKNOWN entries are written but treated as a miss on
     * read.
     */
    private static final Map<String, String> CACHE = new HashMap<String, String>(); // to cache hypervisor

    public TargetPropertyHypervisorFinder(VMControlClient vmcontrol)
    {
        this.vmcontrol = vmcontrol;
    }

    /**
     * gets the hypervisor information for the host or system pool targetID
     * @param target the DeploymentTarget for getting its hypervisor information (host, systempool, or systempool-host mapping)
     * @return Hypervisor.KVM or Hypervisor.PowerVM; Hypervisor.UNKNOWN if unable to determine
     */
    public String getHypervisor(DeploymentTarget target)
    {
        String hypervisor = CACHE.get(target.getId());
        // Only a known hypervisor returns early, so a target that could not be classified is
        // fetched again on the next call.
        if (hypervisor != null && !Deployable.Hypervisor.UNKNOWN.name().equals(hypervisor))
            return hypervisor;

        Host host = null;
        SystemPool systemPool = null;

        // Default for targets that are neither HOST nor SYSTEM_POOL, and for any lookup that
        // matches nothing or fails to parse.
        hypervisor = Deployable.Hypervisor.UNKNOWN.name();

        // for getting hypervisor from Host
        if (target.getType() == VMControlTargetType.HOST)
        {
            try
            {
                host = vmcontrol.getHost(target.getId());

                Properties properties = host.getProperties();
                // Only the presence of a key decides; the values are just logged. The KVM key is
                // tested first, so a host carrying both keys is KVM.
                if ((properties.containsKey(KVM_VENDORINFO_NAME))) 
                {
                    Log.getInstance().finest("Vendorinfo.VendorName is: " + properties.getProperty(KVM_VENDORINFO_NAME));
                    hypervisor = Deployable.Hypervisor.KVM.name();
                } 
                else if (properties.containsKey(POWER_VENDORINFO_RESOURCETYPE))
                {
                    Log.getInstance().finest("Vendorinfo.ResourceType is: " + properties.getProperty(POWER_VENDORINFO_RESOURCETYPE));
                    hypervisor = Deployable.Hypervisor.PowerVM.name();
                } 

            }
            catch (ParserException e)
            {
                Log.getInstance().severe(
                        MESSAGES.getDetailedMessage("log.severe.exception.parsing.host", new Object[] {e.getMessage(), target.getId()}));
            }
        } 
        // for getting hypervisor from System Pool
        else if (target.getType() == VMControlTargetType.SYSTEM_POOL)
        {
            try
            {
                systemPool = vmcontrol.getSystemPool(target.getId());
                String systemPoolType = systemPool.getType();

                // A type equal to "KVM" ignoring case gives KVM; otherwise it must match one of
                // the pool type strings, e.g. "powerivm" matches PowerIVM and gives PowerVM, while
                // any other type leaves UNKNOWN.
                if (!(Deployable.Hypervisor.KVM.name().equalsIgnoreCase(systemPoolType))) 
                {
                    for (PowerSystemPoolType poolType : PowerSystemPoolType.values())
                    {
                        if (poolType.toString().equalsIgnoreCase(systemPoolType))
                        {
                            hypervisor = Deployable.Hypervisor.PowerVM.name();
                            break;
                        }
                    }   
                } 
                else
                {
                    hypervisor = Deployable.Hypervisor.KVM.name();
                }
            }
            catch (ParserException e)
            {
                // A ParserException is logged and the method goes on to return UNKNOWN; other
                // exceptions from the client are not caught here.
                Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.exception.parsing.systempool", new Object[] {e.getMessage(), target.getId()}));
            }
        }
        // Stored even when UNKNOWN; the early-return check above makes such an entry act as a
        // miss.
        CACHE.put(target.getId(), hypervisor);
        return hypervisor;
    }
}
