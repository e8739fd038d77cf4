/*
 * Hands out SequenceServiceImpl objects over a SequenceStoreFactory held per instance; the getter
 * exposes the same factory that newSequenceService passes on.
 */
package com.ibm.cfs.services.base.factories.impl.internal;

import com.ibm.cfs.app.services.SequenceService;
import com.ibm.cfs.app.services.SequenceServiceFactory;
import com.ibm.cfs.persistence.factories.SequenceStoreFactory;
import com.ibm.cfs.services.base.impl.internal.SequenceServiceImpl;

public class SequenceServiceFactoryImpl implements SequenceServiceFactory {

    private SequenceStoreFactory sequenceStoreFactory;

    /**
     * @return the sequenceStoreFactory
     */
    public SequenceStoreFactory getSequenceStoreFactory() {
    	return sequenceStoreFactory;
    }

    /**
     * @param sequenceStoreFactory the sequenceStoreFactory to set
     */
    public void setSequenceStoreFactory(SequenceStoreFactory sequenceStoreFactory) {
    	this.sequenceStoreFactory = sequenceStoreFactory;
    }
    
    public SequenceService newSequenceService() {
	    // Makes a new service on each call from whatever factory was set, which is null until the
	    // setter runs.
	    return new SequenceServiceImpl(this.sequenceStoreFactory);
    }
}
