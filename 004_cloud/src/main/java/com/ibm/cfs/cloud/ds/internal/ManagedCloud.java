/*
 * Pairs a registered cloud with its type, id and bundle name. Equality and hashing use only the
 * type, so two entries with the same type but different ids or clouds count as the same key in a
 * hash-based collection.
 */
package com.ibm.cfs.cloud.ds.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Locale;

class ManagedCloud {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	private final Cloud cloud;
	private final String type;
	private final String id;
	private final String bundle;

	public ManagedCloud(Cloud cloud, String type, String id, String bundle) {
		this.cloud = cloud ;
		this.type = type;
		this.id = id;
		this.bundle = bundle;
	}

	public Cloud getCloud() {
		return cloud;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getBundle() {
		return bundle;
	}

	@Override
	public int hashCode() {
		// Hashes the type alone to stay consistent with equals; a null type throws
		// NullPointerException here.
		return type.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		if (object == this)
			return true;
		if (object instanceof ManagedCloud) {
			ManagedCloud mc = (ManagedCloud) object;
			return type.equals(mc.getType());
		}
		return false;
	}

	@Override
	public String toString() {
		return MESSAGES.getString(Locale.getDefault(),
				"ManagedCloud.toString", new Object[] { type, bundle });
	}
}
