package com.ibm.cfs.director.vmc.v23x.client.http;

import com.ibm.cfs.director.vmc.client.HttpVMControlClient;

/**
 * VMControl by HTTP client for VMControl version 245
 *
 */
public class VMControl245ByHttp extends VMControl244ByHttp {

    /**
     * Only hands the client to the 244 implementation; adds no behaviour.
     */
    public VMControl245ByHttp(HttpVMControlClient client) {
        super(client);
    }

}
