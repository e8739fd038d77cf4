/*
 * Unit tests that build VMControl request bodies, parse host and customization JSON, and drive the
 * in-memory mock client; no test shares state with another. Request objects are checked by parsing
 * their toJSONString output back into a JSONObject, so the assertions test keys and values rather
 * than exact text. The mock-backed tests go through VMControlClientFactory with the server name
 * "memory.vmcontrol.server.mock", which must give a VMConMem, and then call list, customize,
 * deploy and workload lookups in that order.
 */
package com.ibm.cfs.director.vmc.v23x.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.client.common.io.MultivaluedProperties;
import com.ibm.cfs.director.v62x.base.client.DirectorClientFactory;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient.VMControlVersion;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.resources.CustomizationProperty;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyList;
import com.ibm.cfs.director.vmc.client.resources.VirtualAppliance;
import com.ibm.cfs.director.vmc.client.resources.Workload;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.HostListParser;
import com.ibm.cfs.director.vmc.v23x.client.http.VMControl22ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.io.parsers.HostParser;
import com.ibm.cfs.director.vmc.v23x.client.mock.VMConMock;
import com.ibm.cfs.director.vmc.v23x.client.mock.VMConMem;
import com.ibm.cfs.director.vmc.v23x.client.requests.DeployWorkload242RequestJSON;
import com.ibm.cfs.director.vmc.v23x.client.requests.UpdateResilient242RequestJSON;
import com.ibm.cfs.director.vmc.v23x.client.requests.VACapture24RequestJSON;
import com.ibm.cfs.director.vmc.v24x.client.io.parsers.CustomizationPropertyParser;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.RequestUtils;

import java.util.Properties;

import org.junit.Test;

public class VMControlRequestsAndMockTest {

    @Test
    public void deployRequestKeepsOptionalSlotsValid() throws Exception {
        Properties props = new Properties();
        props.setProperty("memory.desired", "2048");
        // The fourth argument "high" must appear as "priority", and the null sixth argument must
        // leave "remoteRestart" out; the single property memory.desired=2048 becomes the first
        // entry of the "properties" array with value "2048".
        JSONObject withPriority = new JSONObject(new DeployWorkload242RequestJSON("5", "9", "wl", "high",
                new MultivaluedProperties(props), null).toJSONString());
        assertEquals("high", withPriority.getString("priority"));
        assertFalse(withPriority.has("remoteRestart"));
        assertEquals("5", withPriority.getString("virtualAppliance"));
        assertEquals("2048", withPriority.getJSONArray("properties").getJSONObject(0).getString("value"));

        // This is the reverse case: a null priority drops that key, "true" fills remoteRestart,
        // and empty Properties still give an empty "properties" array rather than no key at all.
        JSONObject plain = new JSONObject(new DeployWorkload242RequestJSON("5", "9", "wl", null,
                new MultivaluedProperties(new Properties()), "true").toJSONString());
        assertFalse(plain.has("priority"));
        assertEquals("true", plain.getString("remoteRestart"));
        assertEquals(0, plain.getJSONArray("properties").length());
    }

    @Test
    public void plainDeployRequestCarriesTheWorkloadName() throws Exception {
        // A one-slot array lets the anonymous subclass hand the captured request back out of its
        // override.
        final Request[] sent = new Request[1];
        // The override records the request and still calls super, so the mock gives its normal
        // response and deployVirtualAppliance completes.
        new VMControl22ByHttp(new VMConMock(VMControlVersion.V22) {
            @Override
            public Response deployVirtualAppliance(Request request) {
                sent[0] = request;
                return super.deployVirtualAppliance(request);
            }
        }).deployVirtualAppliance("5", "9", "wl", new Properties());
        // The body of the captured request must carry the third argument, "wl", as "name".
        assertEquals("wl", new JSONObject(sent[0].getEntity()).getString("name"));
    }

    @Test
    public void hostReadFromItsJSONObjectKeepsItsPowerManagement() throws Exception {
        // Here powerManagement is an array, read by HostParser straight from the object.
        JSONObject host = new JSONObject("{\"oid\":\"1\",\"powerManagement\":[{\"name\":\"pm\"}]}");
        assertEquals("pm", new HostParser(host).parse().getPowerManagement().get(0).getName());
        // In the list form powerManagement is a single object rather than an array, and
        // HostListParser must still give one entry named "pm".
        Response hosts = new Response(200, "{\"hosts\":[{\"oid\":\"1\",\"powerManagement\":{\"name\":\"pm\"}}]}");
        assertEquals("pm", new HostListParser(hosts).parse().get(0).getPowerManagement().get(0).getName());
    }

    @Test
    public void resilientAndCaptureRequestsFollowTheirBranches() throws Exception {
        // With "true" and true, both remoteRestart and liveVirtualServerRelocation come out as
        // booleans; with "false" and false, remoteRestart is absent.
        JSONObject kvm = new JSONObject(new UpdateResilient242RequestJSON("true", true).toJSONString());
        assertTrue(kvm.getBoolean("remoteRestart"));
        assertTrue(kvm.getBoolean("liveVirtualServerRelocation"));
        assertFalse(new JSONObject(new UpdateResilient242RequestJSON("false", false).toJSONString()).has("remoteRestart"));

        Properties disks = new Properties();
        disks.setProperty("disk0", "hdisk0");
        // A non-empty disk map must produce a first property named "capturedisks"; an empty map
        // keeps the image name but gives an empty properties array.
        JSONObject capture = new JSONObject(new VACapture24RequestJSON("1", "2", "img", "desc", disks).toJSONString());
        assertEquals("capturedisks", capture.getJSONArray("properties").getJSONObject(0).getString("name"));
        JSONObject noDisks = new JSONObject(new VACapture24RequestJSON("1", "2", "img", "desc", new Properties()).toJSONString());
        assertEquals("img", noDisks.getString("name"));
        assertEquals(0, noDisks.getJSONArray("properties").length());
    }

    @Test
    public void memoryMockDeploysWhatTheCloudAsksFor() throws Exception {
        // With a null version the memory mock must report V241X.
        VMControlClient vmc = new VMControlClientFactory().createClient(null, "memory.vmcontrol.server.mock", null, "u", "p", null, null);
        assertTrue(vmc instanceof VMConMem);
        assertEquals(VMControlVersion.V241X, vmc.getVMControlVersion());

        VirtualAppliance va = vmc.getVirtualAppliances().get(0);
        // The target is the first deployment target of the first appliance, so the mock must list
        // at least one of each.
        String target = vmc.getDeploymentTargets(va.getId()).get(0).getId();
        CustomizationPropertyList customization = vmc.getDeploymentCustomization(va.getId(), target);
        assertTrue(customization.getCustomizationPropertyByName("deploymentplanid").getValues().get(0)
                .getContent().startsWith("autogenerated-"));
        assertNotNull(customization.getCustomizationPropertyByName("targetSpecificProperty"));

        Properties values = new Properties();
        values.setProperty("cpushu", "0.5");
        values.setProperty("memsize", "512");
        Response deployed = vmc.deployVirtualAppliance(va.getId(), target, "wl", values);
        // The deploy response carries a Location header; the OID parsed from it fetches the
        // workload, which must be in state "Deploying" right after the deploy.
        Workload workload = vmc.getWorkload(RequestUtils.parseOIDFromLocationHeader(deployed.getLocation()));
        assertTrue(workload.getResponse().isSuccessful());
        assertEquals("Deploying", workload.getState());
    }

    @Test
    public void directorClientFollowsTheMockVMControlVersion() throws Exception {
        VMControlClient vmc = new VMControlClientFactory().createClient("2.4.4.x", "memory.vmcontrol.server.mock", null, "u", "p", null, null);
        DirectorClient director = new DirectorClientFactory().createClient(vmc);
        assertEquals("2.4.4.0", director.getRestCompatibilities().find("VMControl").getInstalledVersion());
        // V231X counts as below 2.4, and V24 does not.
        assertTrue(VMControlVersion.V231X.lessThanVMC24());
        assertFalse(VMControlVersion.V24.lessThanVMC24());
    }

    @Test
    public void valuesObjectWrappingOneValueIsParsed() throws Exception {
        // "values" holds an object wrapping one "value" object instead of an array; the parser
        // must still give a one-element list whose id is v1 and whose property value is x.
        JSONObject json = new JSONObject("{\"name\":\"p\",\"values\":{\"value\":{\"id\":\"v1\","
                + "\"property\":[{\"description\":\"d\",\"value\":\"x\"}]}}}");
        CustomizationProperty property = new CustomizationPropertyParser(json).parse();
        assertEquals("v1", property.getValues().get(0).getId());
        assertEquals("x", property.getValues().get(0).getProperties().get(0).getValue());
    }
}
