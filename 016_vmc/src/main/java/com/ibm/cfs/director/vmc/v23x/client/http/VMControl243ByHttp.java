/*
 * Adds nothing to VMControl242ByHttp; the constructor only passes the client upward.
 */
package com.ibm.cfs.director.vmc.v23x.client.http;

import com.ibm.cfs.director.vmc.client.HttpVMControlClient;

public class VMControl243ByHttp extends VMControl242ByHttp{

	public VMControl243ByHttp(HttpVMControlClient client) {
		super(client);
	}

}
