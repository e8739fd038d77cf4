/*
 * Checked exception that carries only a message, raised for null arguments or templates that fail
 * to parse.
 */
package com.ibm.cfs.ovf.io;

public class OVFException extends Exception {
	private static final long serialVersionUID = 1L;

	public OVFException(String msg) {
		super(msg);
	}

}
