/*
 * Makes a VMControl cloud through the cloud factory on the in-memory mock host and pings it. It
 * then deploys an image of the mock's first virtual appliance onto that appliance's first
 * deployment target and looks the new workload up by the returned id. A second test checks the
 * architecture finders: "KVM" gives x86, "powervm" and "PowerVM" give Power, and both "Hyper_V"
 * and an image handed to the deployment finder give "unknown".
 */
package com.ibm.cfs.cloud.vmc.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ibm.cfs.cloud.vmc.finders.internal.DeploymentArchitectureFinder;
import com.ibm.cfs.cloud.vmc.finders.internal.ImageArchitectureFinder;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.director.v62x.base.client.DirectorClientFactory;
import com.ibm.cfs.director.v62x.metrics.client.LiveMetricsClientFactory;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.resources.VirtualAppliance;
import com.ibm.cfs.director.vmc.v23x.client.VMControlClientFactory;

import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A VMControl cloud made by the cloud factory on the program's in-memory VMControl mock.
 */
public class MockCloudDeployTest {

    @BeforeClass
    public static void home() throws Exception {
        // The cloud is given a fresh temporary skc.home, ending in a separator, before it is made.
        System.setProperty("skc.home", Files.createTempDirectory("skc").toString() + "/");
    }

    @Test
    public void mockCloudPingsAndDeploys() throws Exception {
        // All three client services are set on the factory before newCloud builds the cloud from
        // the configuration.
        CloudFactoryImpl factory = new CloudFactoryImpl();
        factory.setVMControlClientService(new VMControlClientFactory());
        factory.setDirectorClientService(new DirectorClientFactory());
        factory.setLiveMetricsClientService(new LiveMetricsClientFactory());
        CloudConfiguration config = new CloudConfiguration();
        config.setId("vmc1");
        // This host name routes the cloud to the in-memory VMControl mock.
        config.setHostname("memory.vmcontrol.server.mock");
        config.setVersion("2.4.1.x");
        config.setUsername("u");
        config.setPassword("p");
        VMControlCloud cloud = (VMControlCloud) factory.newCloud(config);
        assertEquals(CloudConfiguration.CloudState.OK, cloud.ping().getCloudState());

        VMControlClient vmc = cloud.getVMControlClient();
        VirtualAppliance va = vmc.getVirtualAppliances().get(0);
        Image image = new Image();
        image.setCloudId(va.getId());
        image.setName("img");
        DeploymentDefinition dd = new DeploymentDefinition();
        dd.setImage(image);
        // The target is not hard-coded. It is the first deployment target the mock offers for the
        // chosen appliance.
        dd.setTarget(new DeploymentTarget(vmc.getDeploymentTargets(va.getId()).get(0).getId()));
        dd.getDeploymentProperties().add(new DeploymentProperty("memsize", "512"));
        dd.getDeploymentProperties().add(new DeploymentProperty("cpushu", "0.5"));
        Deployment d = new Deployment();
        d.setName("wl");
        d.setDeploymentDefinition(dd);

        // deployImage returns the workload id. The mock must then hold a workload with that id
        // named after the deployment.
        String id = cloud.deployImage(d);
        assertNotNull(vmc.getWorkload(id));
        assertEquals("wl", vmc.getWorkload(id).getName());
    }

    @Test
    public void architectureFollowsTheHypervisor() {
        Image image = new Image();
        image.setHypervisor("KVM");
        assertEquals("x86", new ImageArchitectureFinder().getArchitecture(image));
        image.setHypervisor("powervm");
        assertEquals("Power", new ImageArchitectureFinder().getArchitecture(image));
        image.setHypervisor("Hyper_V");
        assertEquals("unknown", new ImageArchitectureFinder().getArchitecture(image));
        Deployment deployment = new Deployment();
        deployment.setHypervisor("PowerVM");
        assertEquals("Power", new DeploymentArchitectureFinder().getArchitecture(deployment));
        // The deployment finder, given an Image rather than a Deployment, answers "unknown".
        assertEquals("unknown", new DeploymentArchitectureFinder().getArchitecture(image));
    }
}
