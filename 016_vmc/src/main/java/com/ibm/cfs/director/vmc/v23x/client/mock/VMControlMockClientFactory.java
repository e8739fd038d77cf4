/*
 * Creates mock VMControl clients of two kinds: an in-memory client (VMConMem) returned directly,
 * and a file-backed raw HTTP mock (VMConMock) wrapped in the version-specific ByHttp adapter for
 * the requested version. The memory path replaces a null version with the default and logs a
 * warning. Callers that want to issue raw HTTP-level requests can take the unwrapped file mock
 * instead.
 */
package com.ibm.cfs.director.vmc.v23x.client.mock;

import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient.VMControlVersion;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.v23x.client.http.VMControl22ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.VMControl2301ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.VMControl231ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.VMControl241ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.VMControl242ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.VMControl244ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.http.VMControl24ByHttp;
import com.ibm.cfs.director.vmc.v23x.client.internal.Log;

public class VMControlMockClientFactory {

	public static final String MEMORY_MOCK_CLIENT = "MEMORY";
	public static final String FILE_MOCK_CLIENT = "FILE";
	
	
	/**
	 * Version given to the memory mock when the caller passes null; it matches the 2.4.1 adapter
	 * that the file path's final else branch builds.
	 */
	public static final VMControlVersion DEFAULT_MOCK_VMC_VERSION = VMControlVersion.V241X;
	
	
	/**
	 * Logs before constructing, so the warning names the version actually used.
	 */
	public static VMControlClient getMemoryBasedMockClient(VMControlVersion vmcVersion) {
		VMControlVersion version = vmcVersion;
		if(vmcVersion == null) {
			version = DEFAULT_MOCK_VMC_VERSION;
			Log.getInstance().warning("Desired " + BrandingInfo.getInstance().getVMControlName() + " mock client version was null, defaulting to " + version);
		}
		return new VMConMem(version);
	}

	public static VMControlClient getFileBasedMockClient(VMControlVersion vmcVersion) {
		VMControlVersion version = vmcVersion;
		// The raw mock gets the caller's version unchanged; only the wrapper below depends on the
		// comparison chain.
		HttpVMControlClient rawClient = new VMConMock(vmcVersion);
		VMControlClient vmc;

		if (version.equals(VMControlVersion.V22)) {
			vmc = new VMControl22ByHttp(rawClient);
		} else if (version.equals(VMControlVersion.V2301)) {
			vmc = new VMControl2301ByHttp(rawClient);
		} else if (version.equals(VMControlVersion.V231X)) {
			vmc = new VMControl231ByHttp(rawClient);
		} else if (version.equals(VMControlVersion.V24)){
			vmc = new VMControl24ByHttp(rawClient);
		} else if (version.equals(VMControlVersion.V242X)) {
			vmc = new VMControl242ByHttp(rawClient);
		} else if (version.equals(VMControlVersion.V244X)) {
			vmc = new VMControl244ByHttp(rawClient);
		} else {
			vmc = new VMControl241ByHttp(rawClient);
		}
		
		return vmc;
	}

	/**
	 * Returns the mock without a version adapter, for callers that work with the HTTP-level
	 * interface directly.
	 */
	public static HttpVMControlClient getFileBasedRawMockClient(VMControlVersion vmcVersion) {
		return new VMConMock(vmcVersion);
	}
}
