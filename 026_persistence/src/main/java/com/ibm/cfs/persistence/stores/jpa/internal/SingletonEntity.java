/*
 * Base for types that run their work in transactions on an EntityManager set from outside; each
 * helper does nothing while none is set.
 */
package com.ibm.cfs.persistence.stores.jpa.internal;

import com.ibm.cfs.persistence.jpa.derby.Database;

import javax.persistence.EntityManager;

/**
 * Base Entity
 * 
 */
public abstract class SingletonEntity {

	protected EntityManager database;

	public void setDatabase(EntityManager database) {
		this.database = database;
	}

	protected void begin() {
		if (this.database == null) {
			return;
		}
		if (!database.isOpen()) {
			// A closed manager is replaced with Database.getInstance() before the transaction
			// starts.
			setDatabase(Database.getInstance());
		}

		database.getTransaction().begin();
	}

	protected void commit() {
		if (this.database == null) {
			return;
		}
		database.getTransaction().commit();
	}

	protected void deleteAndCommit(Object object) {
		if (this.database == null) {
			return;
		}
		database.remove(object);
		commit();
	}
}
