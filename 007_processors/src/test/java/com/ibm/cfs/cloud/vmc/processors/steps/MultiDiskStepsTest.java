/*
 * Every case here except the last starts from one helper deployment. It has a storagemapping
 * property whose options are disks 1 and 2 and whose value assigns disk 2 to pool vg2, plus a
 * poolstorages table offering rootvg and vg2. On PowerVM the initiator adds storagemapping-1 and
 * storagemapping-2, and MultiDiskDeploymentProcessStep writes their chosen pools back as mapping
 * values. The KVM initiator looks for storagepools, so it adds nothing here. The deploy step
 * refuses a virtual-server target. The network and KVM disk steps leave a deployment holding only
 * an empty pool table unchanged.
 */
package com.ibm.cfs.cloud.vmc.processors.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.vmc.VMControlTargetType;
import com.ibm.cfs.cloud.vmc.processors.aix.steps.PowerVirtualNetworkPropertyJoin;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMDiskPropertyInitiator;
import com.ibm.cfs.cloud.vmc.processors.kvm.steps.KVMMultiDiskDeployPropertyInitiator;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;

import org.junit.Test;

/**
 * The per-disk storage properties: made by the initiators, folded back into the mapping at deploy.
 */
public class MultiDiskStepsTest {

    private static Deployment deployment(String hypervisor, VMControlTargetType type) {
        // Only disk 2 is named in the mapping's value, so disk 2 keeps vg2 and disk 1 falls back
        // to the default pool.
        DeploymentProperty mapping = new DeploymentProperty("storagemapping", "[2]=assignedStorage:poolstorages[vg2]");
        mapping.addOption("1", "[{\"description\":\"Disk\",\"value\":\"hdisk1\"}]");
        mapping.addOption("2", "[{\"description\":\"Disk\",\"value\":\"hdisk2\"}]");
        // With no value on the table, the default is the first pool that is not rootvg. rootvg is
        // skipped because the table has two pools, so vg2 is picked.
        DeploymentProperty pools = new DeploymentProperty("poolstorages", (String) null);
        pools.addOption("rootvg", "[{\"description\":\"Name\",\"value\":\"rootvg\"}]");
        pools.addOption("vg2", "[{\"description\":\"Name\",\"value\":\"datavg\"}]");
        DeploymentTarget target = new DeploymentTarget("host1");
        target.setType(type);
        DeploymentDefinition definition = new DeploymentDefinition();
        definition.setTarget(target);
        definition.getDeploymentProperties().add(mapping);
        definition.getDeploymentProperties().add(pools);
        Deployment deployment = new Deployment();
        deployment.setHypervisor(hypervisor);
        deployment.setDeploymentDefinition(definition);
        return deployment;
    }

    @Test
    public void diskPoolsAreOfferedThenFoldedIntoTheMapping() throws Exception {
        Deployment deployment = deployment("PowerVM", VMControlTargetType.HOST);
        DeploymentProperties props = deployment.getDeploymentDefinition().getDeploymentProperties();
        new MultiDiskDeployPropertyInitiator().process(deployment);

        DeploymentProperty disk1 = props.findByName("storagemapping-1");
        assertEquals("vg2", disk1.getValuesString()); // the first pool that is no rootvg
        // The option label is the "value" of the first JSON object of the pool's table entry, here
        // "datavg".
        assertEquals("datavg", disk1.getOptions().get("vg2"));
        assertEquals(DeploymentProperty.PropertyType.SINGLE_SELECTION, disk1.getType());
        assertEquals("vg2", props.findByName("storagemapping-2").getValuesString()); // kept from the mapping
        // Moving disk 2 to rootvg checks that the deploy step reads the per-disk property, not the
        // original mapping value.
        props.findByName("storagemapping-2").setValue("rootvg");

        new MultiDiskDeploymentProcessStep().process(deployment);
        DeploymentProperty mapping = props.findByName("storagemapping");
        // One mapping value per disk, each built from the pool table's name and the chosen pool.
        assertEquals(2, mapping.getValues().size());
        assertEquals(true, mapping.getValues().contains("[1]=assignedStorage:poolstorages[vg2]"));
        assertEquals(true, mapping.getValues().contains("[2]=assignedStorage:poolstorages[rootvg]"));
        // After folding, the per-disk property and the pool table are both marked as not needed in
        // the cloud.
        assertFalse(disk1.isNeededInCloud());
        assertFalse(props.findByName("poolstorages").isNeededInCloud());
    }

    @Test
    public void kvmReadsStoragePoolsOnly() throws Exception {
        Deployment deployment = deployment("KVM", VMControlTargetType.HOST);
        new KVMMultiDiskDeployPropertyInitiator().process(deployment);
        // The KVM pool table name is storagepools, which is absent here, so no per-disk property
        // is made.
        assertNull(deployment.getDeploymentDefinition().getDeploymentProperties().findByName("storagemapping-1"));
    }

    @Test
    public void deployStepRejectsOtherTargets() throws Exception {
        // A VIRTUAL_SERVER target must raise DeploymentPreparationException. fail() runs only if
        // nothing is thrown.
        Deployment deployment = deployment("PowerVM", VMControlTargetType.VIRTUAL_SERVER);
        try {
            new MultiDiskDeploymentProcessStep().process(deployment);
            fail();
        } catch (DeploymentPreparationException expected) {
        }
    }

    @Test
    public void stepsLeaveADeploymentWithoutNetworksOrStorageMapping() throws Exception {
        DeploymentDefinition definition = new DeploymentDefinition();
        definition.getDeploymentProperties().add(new DeploymentProperty("poolstorages", (String) null));
        Deployment deployment = new Deployment();
        deployment.setHypervisor("KVM");
        deployment.setDeploymentDefinition(definition);
        new VirtualNetworkPropertyJoin().process(deployment);
        new PowerVirtualNetworkPropertyJoin().process(deployment);
        new KVMDiskPropertyInitiator().process(deployment);
        // Only the poolstorages property remains, so none of the three steps added anything.
        assertEquals(1, definition.getDeploymentProperties().size());
    }
}
