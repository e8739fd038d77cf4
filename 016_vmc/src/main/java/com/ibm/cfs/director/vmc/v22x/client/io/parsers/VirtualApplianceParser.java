/*
 * Builds one VirtualAppliance either from a whole response or from one array element handed over
 * by VirtualApplianceListParser. After unwrapping an optional "virtualAppliance" key it copies the
 * flat text values, such as identifiers, revision, trunk and specification data, plus the uri of
 * the nested ovf and targets objects onto the resource.
 */
package com.ibm.cfs.director.vmc.v22x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.director.vmc.client.resources.VirtualAppliance;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

public class VirtualApplianceParser extends AbstractParser<VirtualAppliance> {

    public VirtualApplianceParser(Response response) throws ParserException {
        super(response);
    }

    public VirtualApplianceParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public VirtualAppliance parse() throws ParserException {
        // Null only when there is neither a response nor JSON to read.
        if (response == null && json == null) return null;

        VirtualAppliance va = new VirtualAppliance();
        va.setResponse(response);
        // A failed response gives a VirtualAppliance that carries only the response.
        if (response != null && !response.isSuccessful()) return va;
        
        // The json null check comes first because a successful response may reach here, and the
        // object is unwrapped before any field is read so both wrapped and bare forms give the
        // same fields.
        if (json != null && getObject("virtualAppliance") != null) {
            json = getObject("virtualAppliance");
        }

        va.setApplianceID(getProperty("applianceID"));
        va.setChangedDate(getProperty("changedDate"));
        va.setDescription(getProperty("description"));
        va.setId(getProperty("oid"));
        va.setName(getProperty("name"));
        // The OVF and targets locations come from the "uri" key of nested objects, not from flat
        // properties.
        va.setOvfUri(getSingleValInObject("ovf", "uri"));
        va.setRepository(getProperty("repository"));
        va.setRevision(getProperty("revision"));
        va.setRevisionComments(getProperty("revisionComments"));
        va.setSpecificationVersion(getProperty("specificationVersion"));
        va.setTargetsUri(getSingleValInObject("targets", "uri"));
        va.setTrunkID(getProperty("trunkID"));
        va.setTrunkName(getProperty("trunkName"));
        va.setSpecificationID(getProperty("specificationID"));
        va.setURI(getProperty("uri"));

        return va;
    }
}
