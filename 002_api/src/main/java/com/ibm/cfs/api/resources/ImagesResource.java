/*
 * Builds a list of ImageResource wrappers, one per image in input order, plus a separate total
 * count.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.Image;

import java.util.List;

public class ImagesResource extends ResourceList<ImageResource>
{
    /**
     * Set only through setTotal and never derived from the list size, so it stays 0 unless a
     * caller sets it.
     */
    private int total;
    public ImagesResource()
    {
        super();
    }

    public ImagesResource(List<Image> baseList)
    {
        super();
        for (Image image : baseList)
            add(new ImageResource(image));
    }
    
    public void setTotal(int total)
    {
        this.total = total;
    }
    
    public int getTotal()
    {
      return total;
    }
}
