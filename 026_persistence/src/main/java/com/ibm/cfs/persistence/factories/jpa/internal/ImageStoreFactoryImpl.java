/*
 * Supplies image stores; every newImageStore call builds a new ImageStoreImpl, so callers never
 * share an instance through this factory.
 */
package com.ibm.cfs.persistence.factories.jpa.internal;

import com.ibm.cfs.persistence.factories.ImageStoreFactory;
import com.ibm.cfs.persistence.stores.ImageStore;
import com.ibm.cfs.persistence.stores.jpa.internal.ImageStoreImpl;

public class ImageStoreFactoryImpl implements ImageStoreFactory {

    /**
     * return a new ImageStore object.
     *
     * @return ImageStore object.
     */
    @Override
    public ImageStore newImageStore() {
        return new ImageStoreImpl();
    }
}
