/*
 * Inherits all behaviour from VMControl243ByHttp; the constructor only forwards the client.
 */
package com.ibm.cfs.director.vmc.v23x.client.http;

import com.ibm.cfs.director.vmc.client.HttpVMControlClient;

public class VMControl244ByHttp extends VMControl243ByHttp{

	public VMControl244ByHttp(HttpVMControlClient client) {
		super(client);
	}

}
