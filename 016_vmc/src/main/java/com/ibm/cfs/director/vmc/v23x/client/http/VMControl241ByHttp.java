/*
 * Reports the ISDAPI version for the 2.4.1 client by reading the constant from the matching raw
 * client class.
 */
package com.ibm.cfs.director.vmc.v23x.client.http;

import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient;

public class VMControl241ByHttp extends VMControl24ByHttp {

    public VMControl241ByHttp(HttpVMControlClient client) {
        super(client);
    }

    @Override
    public HttpClient.ISDAPIVersion getISDAPIVersion() {
        return HttpClient.ISDAPIVersion.parse(RawVMControl241ByHttp.ISDAPI_VERSION_HEADER_VALUE);
    }
}
