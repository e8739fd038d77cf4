/*
 * Extends the version 244 raw HTTP client so that it sends the V635 ISDAPI version as a global
 * header and reports VMControl version V245X.
 */
package com.ibm.cfs.director.vmc.v23x.client.http;

import com.ibm.cfs.director.client.common.HttpClient;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient;
import com.ibm.cfs.rest.client.HttpConnection;

/**
 * VMControl by HTTP client for VMControl version 245
 *
 */
public class RawVMControl245ByHttp extends RawVMControl244ByHttp {

    protected final static String ISDAPI_VERSION_HEADER_VALUE = HttpClient.ISDAPIVersion.V635.toString();
    private final static HttpVMControlClient.VMControlVersion VMCONTROL_VERSION = HttpVMControlClient.VMControlVersion.V245X;

    public RawVMControl245ByHttp(HttpVMControlClient.VMControlVersion vmcVersion, HttpConnection connection) {
        super(vmcVersion, connection);
        addGlobalHeader("ISDAPIVersion", ISDAPI_VERSION_HEADER_VALUE);
    }

    @Override
    public HttpVMControlClient.VMControlVersion getVMControlVersion() {
        // Returns the fixed constant whatever vmcVersion was passed to the constructor.
        return VMCONTROL_VERSION;
    }

    @Override
    public HttpClient.ISDAPIVersion getISDAPIVersion() {
        // Parsing the header string keeps the reported version identical to the one sent.
        return HttpClient.ISDAPIVersion.parse(ISDAPI_VERSION_HEADER_VALUE);
    }
}
