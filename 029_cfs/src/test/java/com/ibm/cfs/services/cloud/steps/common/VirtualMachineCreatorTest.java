/*
 * Checks how VirtualMachineCreator fills the computer-name property for an adapter on DHCP, using
 * proxies for the network patterns, the network pool and the sequence service. The patterns tell
 * which deployment properties are DHCP flags, IP addresses and the computer name. The pool
 * supplies the prefix and the sequence supplies the number, and the test asserts the joined name
 * after process runs.
 */
package com.ibm.cfs.services.cloud.steps.common;

import static org.junit.Assert.assertEquals;

import com.ibm.cfs.app.services.SequenceService;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.services.network.NetworkPatterns;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.junit.Test;

/** A machine on a DHCP adapter is named from its pool's prefix and the next number of the "vm" sequence. */
public class VirtualMachineCreatorTest {

    /**
     * Every call on the proxy goes to the handler, which must return a value of the method's
     * return type, or null for object types.
     */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler);
    }

    private static DeploymentProperty property(String name, String value, String group) {
        DeploymentProperty property = new DeploymentProperty(name, value);
        property.setGroup(group);
        return property;
    }

    @Test
    public void aLongPrefixKeepsTheWholeSequenceNumberInTheComputerName() throws Exception {
        NetworkPatterns patterns = fake(NetworkPatterns.class, (p, m, a) -> {
            switch (m.getName()) {
            // The numbered patterns match per-adapter properties such as usedhcp.1 and ip.1, while
            // the computer-name pattern matches a single property.
            case "getIPAddressPattern": return Pattern.compile("ip\\.\\d+");
            case "getUseDHCPPattern": return Pattern.compile("usedhcp\\.\\d+");
            case "getComputerNamePattern": return Pattern.compile("computername");
            default: return null;
            }
        });
        NetworkConfiguration pool = fake(NetworkConfiguration.class,
                (p, m, a) -> m.getName().equals("getComputerNamePrefix") ? "webserver" : null);
        // Every call returns 123456, whichever sequence is asked for, so the number in the name is
        // fixed.
        SequenceService sequence = fake(SequenceService.class, (p, m, a) -> Long.valueOf(123456));
        DeploymentDefinition definition = new DeploymentDefinition();
        // Adapter 1 is marked DHCP with an empty IP, both in group 1; the computer name starts
        // empty and has no group.
        definition.setDeploymentProperty(property("usedhcp.1", "true", "1"));
        definition.setDeploymentProperty(property("ip.1", "", "1"));
        definition.setDeploymentProperty(property("computername", "", null));
        Deployment deployment = new Deployment(definition);
        deployment.setCloudInfo(new CloudGroup("c1", "VMware", "5.0"));

        // The single pool in the list is the one whose prefix webserver is expected in the name.
        new VirtualMachineCreator(true, patterns, Arrays.asList(pool), sequence).process(deployment);

        // 16 characters, past the 15 that are kept whole, but a 6-digit number is not shortened
        assertEquals("webserver-123456", definition.getDeploymentProperty("computername"));
    }
}
