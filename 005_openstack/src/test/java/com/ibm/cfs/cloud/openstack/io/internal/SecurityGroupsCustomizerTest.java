/*
 * Checks that a security group name containing double quotes comes back unchanged. The group goes
 * into the deployment property SecurityGroupsCustomizer builds, and both of its lookups then read
 * the name back.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import static org.junit.Assert.assertEquals;

import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.openstack.client.resources.SecurityGroup;
import com.ibm.cfs.openstack.client.resources.SecurityGroups;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Test;

public class SecurityGroupsCustomizerTest {

    @Test
    public void aSelectedGroupWhoseNameHasQuotesKeepsItsName() {
        SecurityGroup group = new SecurityGroup();
        group.setId("sg-1");
        group.setName("web \"public\"");
        SecurityGroups groups = new SecurityGroups();
        groups.setSecurityGroups(Arrays.asList(group));
        DeploymentProperty property = SecurityGroupsCustomizer.getSecurityGroupsDeploymentProperty(groups, Locale.US);
        // The value selects the group by its id, sg-1, yet both lookups below must answer with the
        // group's name.
        property.setValue("sg-1");
        DeploymentProperties properties = new DeploymentProperties();
        properties.add(property);
        assertEquals(Arrays.asList("web \"public\""), SecurityGroupsCustomizer.findSelectedSecurityGroups(properties));
        // findAllSecurityGroups lists the one group too, with its quotes intact.
        assertEquals(Arrays.asList("web \"public\""), SecurityGroupsCustomizer.findAllSecurityGroups(properties));
    }
}
