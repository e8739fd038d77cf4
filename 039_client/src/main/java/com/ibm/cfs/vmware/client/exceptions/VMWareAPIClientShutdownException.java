/*
 * Gives a client exception with no cause whose message always comes from one fixed key in this
 * package's message bundle.
 */
package com.ibm.cfs.vmware.client.exceptions;

import com.ibm.cfs.vmware.client.impl.internal.Messages;

/**
 * Thrown when the VMWare Client is shutdown.
 */
public class VMWareAPIClientShutdownException extends VMWareAPIClientException {

	private static final long serialVersionUID = 1L;

	public VMWareAPIClientShutdownException() {
		super(Messages.getInstance(), "exception.vmware.client.shutdown");
	}

}
