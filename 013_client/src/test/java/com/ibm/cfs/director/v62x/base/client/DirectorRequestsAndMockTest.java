/*
 * Tests the v62x director client's requests and its mock. The access, inventory and discover
 * request classes render JSON bodies that are parsed back and checked field by field. A factory
 * asked for a mock host name returns a director that answers from prepared data, including
 * compatibilities and a completed inventory job. The last test shows that a discover request
 * rendered again includes an address added after the first rendering.
 */
package com.ibm.cfs.director.v62x.base.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.base.client.resources.Job;
import com.ibm.cfs.director.base.client.resources.RestCompatibilities;
import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.v62x.base.client.requests.AccessRequestJSON;
import com.ibm.cfs.director.v62x.base.client.requests.DiscoverRequestJSON;
import com.ibm.cfs.director.v62x.base.client.requests.InventoryRequestJSON;
import com.ibm.cfs.json.JSONObject;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class DirectorRequestsAndMockTest {

    @Test
    public void requestTemplatesRenderTheFilledValuesAsJson() throws Exception {
        // The two constructor arguments appear under the keys "userid" and "password".
        JSONObject access = new JSONObject(new AccessRequestJSON("admin", "secret").toJSONString());
        assertEquals("admin", access.getString("userid"));
        assertEquals("secret", access.getString("password"));

        JSONObject inventory = new JSONObject(new InventoryRequestJSON("Collect OS").toJSONString());
        assertEquals("Collect OS", inventory.getString("DisplayName"));

        // A list of two addresses and one resource type render as JSON arrays in the given order,
        // with each type written as its enum name.
        JSONObject discover = new JSONObject(new DiscoverRequestJSON(Arrays.asList("10.0.0.1", "10.0.0.2"),
                Collections.singleton(DirectorResourceType.OperatingSystem)).toJSONString());
        assertEquals(2, discover.getJSONArray("ipaddresses").length());
        assertEquals("10.0.0.2", discover.getJSONArray("ipaddresses").getString(1));
        assertEquals("OperatingSystem", discover.getJSONArray("resourcetypes").getString(0));
    }

    @Test
    public void mockDirectorIsChosenByHostnameAndAnswersByVersion() throws Exception {
        DirectorClientFactory factory = new DirectorClientFactory();
        // The host name given here makes the factory return the mock director, whose answers are
        // chosen by the requested version.
        DirectorClient director = factory.createClient(DirectorClient.DirectorVersion.V632, "director.server.mock", "u", "p");

        RestCompatibilities compatibilities = director.getRestCompatibilities();
        assertTrue(compatibilities.getResponse().isSuccessful());
        // The mock reports a successful response and an installed VMControl version.
        assertEquals("2.4.2.0", compatibilities.find("VMControl").getInstalledVersion());

        // an inventory collection is followed to its job, which the mock reports complete
        Job job = director.collectResourceInventory(DirectorResourceType.OperatingSystem,
                com.ibm.cfs.director.base.client.HttpDirectorClient.DefaultInventoryProfile.ALL, "12");
        // The collection is followed through to its job, which comes back with an id and status
        // "Complete".
        assertTrue(job.getId() != null);
        assertEquals("Complete", job.getStatus());
    }

    @Test
    public void discoverRequestRenderedAgainCarriesAnAddedAddress() throws Exception {
        DiscoverRequestJSON discover = new DiscoverRequestJSON("10.0.0.1");
        // Rendering once before adding checks that a later rendering reflects the new address
        // rather than a body kept from the first call.
        discover.toJSONString();
        discover.addHostOrIP("10.0.0.2");
        assertEquals(2, new JSONObject(discover.toJSONString()).getJSONArray("ipaddresses").length());
    }
}
