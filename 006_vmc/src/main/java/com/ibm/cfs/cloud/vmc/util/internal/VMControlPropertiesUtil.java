/*
 * Supplies the CPU and memory overcommit ratios used for capacity and usage figures, read from the
 * cloud configuration properties. Each value is looked up once per property name and then kept in
 * a static concurrent map, so later calls skip the configuration. When a property is missing or
 * empty, a warning is logged and its default (5.0 for CPU, 1.5 for memory) is used in its place.
 */
package com.ibm.cfs.cloud.vmc.util.internal;

import com.ibm.cfs.cloud.vmc.internal.Log;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.util.PropertiesUtils;
import com.ibm.cfs.util.StringUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Logger;

/**
 * Utility to get the properties associated with the VMControl cloud target.
 */
public class VMControlPropertiesUtil {

    private static final String OVERCOMMIT_CPU_PROPERTY = "com.ibm.cfs.vmc.overcommit.cpu"; //$NON-NLS-1$
    private static final String OVERCOMMIT_MEMORY_PROPERTY = "com.ibm.cfs.vmc.overcommit.memory"; //$NON-NLS-1$
    private static final float DEFAULT_OVERCOMMIT_CPU = 5.0F;
    private static final float DEFAULT_OVERCOMMIT_MEMORY = 1.5F;
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private static Logger LOG = Log.getInstance();
    /**
     * Static cache keyed by property name. Nothing in this class removes entries, so a value stays
     * fixed for the life of the class once it is stored.
     */
    private static Map<String, Float> overCommitMap = new ConcurrentHashMap<String, Float>();
    
    /**
     * Returns the overcommit value to be used for determining capacity/usage for CPU.
     * 
     * @return The overcommit value.
     */
    public static float getCPUOvercommit(){
        return getOvercommitProperty(OVERCOMMIT_CPU_PROPERTY, DEFAULT_OVERCOMMIT_CPU);
    }
    
    /**
     * Returns the overcommit value to be used for determining capacity/usage for memory.
     * 
     * @return The overcommit value.
     */
    public static float getMemoryOvercommit(){
        return getOvercommitProperty(OVERCOMMIT_MEMORY_PROPERTY, DEFAULT_OVERCOMMIT_MEMORY);
    }
    
    private static float getOvercommitProperty(String property, float defaultValue){
        float overCommit;
        String overCommitString = null;
        
        // Two threads that miss at the same time may both read the configuration and both store a
        // result, since the get and put are separate steps.
        if (overCommitMap.get(property) != null) {
            overCommit = overCommitMap.get(property);
        } else { 
            // A null configuration is treated like an absent property, so the default is used.
            Properties properties = ConfigFileManager.getInstance().cloudConfig();
            if (properties != null){
                overCommitString = properties.getProperty(property);    
            }
        
            if (StringUtils.isEmpty(overCommitString)){
                LOG.warning(MESSAGES.getDetailedMessage("log.warning.vmcontrol.cloud.target.overcommit.properties.not.configured",  property, defaultValue));  //$NON-NLS-1$
                // The default passes through the same parse call as configured text. For the
                // memory property, "1.5" is parsed back to 1.5.
                overCommitString = Float.toString(defaultValue);
            }
            
            overCommit = PropertiesUtils.getPropertyFloatValue(MESSAGES, 
                    "log.warning.vmcontrol.cloud.target.overcommit.properties.cannot.parse", property, overCommitString, defaultValue);
            // The parsed result, including any default fallback chosen by the parse helper, is
            // cached under the property name.
            overCommitMap.put(property, new Float(overCommit));
        }
        return overCommit;
    }
}
