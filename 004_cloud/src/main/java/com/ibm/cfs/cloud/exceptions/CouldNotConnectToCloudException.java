/*
 * Reports a failed cloud connection using one fixed key with no arguments, optionally wrapping the
 * underlying cause.
 */
package com.ibm.cfs.cloud.exceptions;

import com.ibm.cfs.cloud.internal.Messages;

public class CouldNotConnectToCloudException  extends CloudException {

	private static final long serialVersionUID = 1L;

	public CouldNotConnectToCloudException() {
		super(Messages.getInstance(), "exception.could.not.connect.clound");
	}

	public CouldNotConnectToCloudException(Throwable e) {
		super(e, Messages.getInstance(), "exception.could.not.connect.clound");
	}

}
