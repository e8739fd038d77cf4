/*
 * Hands out sequence numbers from a store created once from the factory, and passes every fetch,
 * typed or untyped, through a single exclusive lock. Database errors are wrapped in a
 * SequenceException that carries the localized next-number message.
 */
package com.ibm.cfs.services.base.impl.internal;

import com.ibm.cfs.app.services.SequenceService;
import com.ibm.cfs.app.services.exceptions.SequenceException;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.factories.SequenceStoreFactory;
import com.ibm.cfs.persistence.stores.SequenceStore;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.LockableSemaphore;

public class SequenceServiceImpl implements SequenceService
{
	private SequenceStore sequenceStore;
	
	// Exclusive lock so that only one thread at a time fetches the next
	// number from the sequence store
	private static final LockableSemaphore writeLock = new LockableSemaphore();
	
	public SequenceServiceImpl(SequenceStoreFactory sequenceStoreFactory)
	{
		this.sequenceStore = sequenceStoreFactory.newSequenceStore();
	}

	@Override
	public Long nextNumber() throws SequenceException {
		Long nextNumber = null;
		try {
			writeLock.acquireExclusive();
			nextNumber = sequenceStore.nextNumber();
		}
		catch(DatabaseException e) {
			throw new SequenceException(e, Messages.getInstance(), "exception.sequence.next.number");
		} finally {
			// Released in finally, so a fetch that fails with a database error does not leave
			// other callers blocked.
			writeLock.releaseExclusive();
		}
		return nextNumber;
	}

	@Override
	public Long nextNumber(String type) throws SequenceException {
		Long nextNumber = null;
		try {
			writeLock.acquireExclusive();
			// The typed variant takes the same lock, so numbers of different types are not fetched
			// in parallel either.
			nextNumber = sequenceStore.nextNumber(type);
		}
		catch(DatabaseException e) {
			throw new SequenceException(e, Messages.getInstance(), "exception.sequence.next.number");
		} finally {
			writeLock.releaseExclusive();
		}
		return nextNumber;
	}
}
