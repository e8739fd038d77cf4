/*
 * Turns a REST response into a CustomizationPropertyList. The list's uri, name and description
 * come from top-level fields, and each object in the customizationProperties array is parsed by
 * CustomizationPropertyParser and added in array order.
 */
package com.ibm.cfs.director.vmc.v24x.client.io.parsers;

import com.ibm.cfs.director.client.common.io.parsers.AbstractParser;
import com.ibm.cfs.director.vmc.client.resources.CustomizationProperty;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyList;
import com.ibm.cfs.json.JSONArray;
import com.ibm.cfs.json.JSONException;
import com.ibm.cfs.json.JSONObject;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

public class CustomizationPropertyListParser extends AbstractParser<CustomizationPropertyList>
{
    public CustomizationPropertyListParser(Response response) throws ParserException
    {
        super(response);
    }

    @SuppressWarnings("boxing")
    @Override
    public CustomizationPropertyList parse() throws ParserException
    {
        // No response gives null rather than an empty list.
        if (response == null)
            return null;

        CustomizationPropertyList list = new CustomizationPropertyList();
        list.setResponse(response);
        // A failed response still returns a list carrying that response, so the caller keeps it,
        // but no fields are read.
        if (!response.isSuccessful())
            return list;

        list.setURI(getProperty("uri")); //$NON-NLS-1$
        list.setName(getProperty("name")); //$NON-NLS-1$
        list.setDescription(getProperty("description")); //$NON-NLS-1$

        // customization properties will be an array of objects
        JSONArray array = json.optJSONArray("customizationProperties"); //$NON-NLS-1$
        // A missing array leaves the list empty but still returns it with its uri, name and
        // description.
        if (array != null)
        {
            for (int i=0; i<array.length(); ++i)
            {
                JSONObject gObj;
                try {
                    gObj = array.getJSONObject(i);
                }
                catch (JSONException e)
                {
                    // An element that is not a JSON object aborts the whole parse instead of being
                    // skipped.
                    throw new ParserException(e, MESSAGES, "exception.parser", new Object[] {e.getMessage()}); //$NON-NLS-1$
                }
                CustomizationPropertyParser parser = new CustomizationPropertyParser(gObj);
                CustomizationProperty cp = parser.parse();
                // Elements the child parser returns as null are dropped, so the list may be
                // shorter than the array.
                if (cp != null)
                {
                    list.addCustomizationProperty(cp);
                }
            }
        }
            
        return list;
    }
}
