/*
 * Turns a REST response into a list of VirtualAppliance resources by reading the
 * "virtualAppliances" array straight off json and passing each element to VirtualApplianceParser's
 * JSON-object constructor. Unlike TargetListParser there is no wrapper object around the array.
 */
package com.ibm.cfs.director.vmc.v22x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractListParser;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.vmc.client.resources.VirtualAppliance;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

public class VirtualApplianceListParser extends AbstractListParser<RESTResourceList<VirtualAppliance>> {
    public VirtualApplianceListParser(Response response) throws ParserException {
        super(response);
    }

    @Override
    public RESTResourceList<VirtualAppliance> parse() throws ParserException {
        // No response yields null; callers must tell this apart from an empty list.
        if (response == null) return null;

        RESTResourceList<VirtualAppliance> vaList = new RESTResourceList<VirtualAppliance>();
        vaList.setResponse(response);
        // A failed response returns an empty list that still carries the response for error
        // handling.
        if (!response.isSuccessful()) return vaList;

        // When this yields null the loop is skipped and the list stays empty.
        JSONArray array = json.optJSONArray("virtualAppliances");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj;
                try {
                    obj = array.getJSONObject(i);
                } catch (JSONException e) {
                    // A non-object element aborts the parse and discards appliances already built.
                    throw new ParserException(e, MESSAGES, "exception.parser", new Object[]{e.getMessage()});
                }
                VirtualApplianceParser parser = new VirtualApplianceParser(obj);
                VirtualAppliance va = parser.parse();
                // Appliances the item parser returns as null are left out.
                if (va != null)
                    vaList.add(va);
            }
        }

        return vaList;
    }
}
