/*
 * A resource holding an ordered list of child resources that pushes its locale and URI down to
 * each child.
 */
package com.ibm.cfs.api.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ResourceList<T extends Resource<?>> extends Resource<List<T>>
{
    /**
     * The children live here, not in baseObject.
     */
    private List<T> list = new ArrayList<T>();

    public List<T> getResources()
    {
        return list;
    }

    public boolean add(T resource)
    {
        return list.add(resource);
    }
    
    /**
     * Only children present at call time get the locale; children added later keep their own.
     */
    @Override
    public void setLocale(Locale locale)
    {
        super.setLocale(locale);
        for(T resource: list)
            resource.setLocale(locale);
    }

    @Override
    public void setUri(String uri)
    {
        super.setUri(uri);
        // Strip any parameters
        String uriNoParams = getUri().split("\\?")[0];
        for(T resource : list)
        {
            String id = resource.getId();
            if(id != null)
            {
            	// use URL encoded id
            	id = getURLEncodedId(id);
                resource.setUri(uriNoParams + "/" + id);
            }
            else
            {
                // A null id is concatenated as the text "null".
                resource.setUri(uriNoParams + "/" + id);
            }
        }
    }

    @Override
    public String getId()
    {
        // Decimal hash of the list, so it changes whenever the children change.
        return new Integer(list.hashCode()).toString();
    }
}
