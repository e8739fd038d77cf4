/*
 * Builds a DirectorResource from a Director response or from one JSON object, as
 * DirectorResourceListParser does for each array element. parse first applies the null-source and
 * failed-response checks shared with the other parsers. It then copies the scalar fields and hands
 * the nested Properties object to collectJSONProperties. It reads RelatedServices through
 * parseRelatedServices, which accepts either a single value or an object of named services.
 */
package com.ibm.cfs.director.v62x.base.client.io;

import com.ibm.cfs.director.base.client.resources.DirectorResource;
import com.ibm.cfs.director.base.client.resources.SingleValueOrProperty;
import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

import java.util.Iterator;

/**
 * DirectorResourceParser takes a Response from a Director applaince and creates a DirectorResource object
 */
public class DirectorResourceParser extends AbstractParser<DirectorResource> {

    public DirectorResourceParser(Response response) throws ParserException {
        super(response);
    }

    public DirectorResourceParser(JSONObject jsonObj) {
        super(jsonObj);
    }

    @Override
    public DirectorResource parse() throws ParserException {
        if (response == null && json == null)
            return null;

        DirectorResource obj = new DirectorResource();
        obj.setResponse(response);

        if (response != null && !response.isSuccessful())
            return obj;

        obj.setId(getProperty("OID"));
        obj.setName(getProperty("Name"));
        obj.setRelatedServicesURIs(parseRelatedServices());
        obj.setResourceDefinitionURI(getProperty("ResourceDefinition"));
        obj.setURI(getProperty("uri"));
        obj.setObjectType(getProperty("ObjectType"));
        obj.setRelatedSystemOID(getProperty("RelatedSystemOID"));
        obj.setRelatedSystemName(getProperty("RelatedSystemName"));
        obj.setRelatedSystemURI(getProperty("RelatedSystem"));

        // Properties is a nested object, so it is read from the json field directly rather than as
        // a single property.
        JSONObject properties = json.optJSONObject("Properties");
        obj.setProperties(collectJSONProperties(properties));

        return obj;
    }

    /**
     * Returns an empty SingleValueOrProperty, not null, when RelatedServices is absent. A plain
     * value is stored with setValue. An object such as {Inventory: {uri: /a}} adds the property
     * Inventory with value /a.
     */
    protected SingleValueOrProperty parseRelatedServices() {

        SingleValueOrProperty services = new SingleValueOrProperty();

        if ( !json.has("RelatedServices") )
            return services;

        JSONObject servicesObj = getObject("RelatedServices");

        // A null from getObject is treated as the single-value form.
        if (servicesObj == null) { // single element
            services.setValue( getProperty("RelatedServices") );
            return services;
        }

        Iterator<?> keys = servicesObj.keys();

        while (keys.hasNext()) {
            String service = (String) keys.next();

            JSONObject uriObj = servicesObj.optJSONObject(service);

            // A service whose value is not an object is skipped.
            if (uriObj == null)
                continue;

            String uri = uriObj.has("uri") ? uriObj.optString("uri") : null;

            // A service object without a uri key is left out.
            if (uri != null) {
                services.addProperty(service, uri);
            }
        }

        return services;
    }

}
