package com.ibm.cfs.director.vmc.v23x.client.http;

import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.vmc.client.HttpVMControlClient;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyList;
import com.ibm.cfs.director.vmc.client.resources.Host;
import com.ibm.cfs.director.vmc.client.resources.SystemPool;
import com.ibm.cfs.director.vmc.client.resources.Target;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;
import com.ibm.cfs.director.vmc.client.resources.WorkloadList;
import com.ibm.cfs.director.vmc.v22x.client.io.parsers.CustomizationPropertyListParser;
import com.ibm.cfs.director.vmc.v23x.client.io.parsers.HostParser;
import com.ibm.cfs.director.vmc.v23x.client.io.parsers.SystemPoolParser;
import com.ibm.cfs.director.vmc.v23x.client.io.parsers.TargetListParser;
import com.ibm.cfs.director.vmc.v23x.client.io.parsers.TargetParser;
import com.ibm.cfs.director.vmc.v23x.client.io.parsers.VirtualServerListParser;
import com.ibm.cfs.director.vmc.v23x.client.io.parsers.VirtualServerParser;
import com.ibm.cfs.director.vmc.v23x.client.io.parsers.WorkloadListParser;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.rest.client.io.ParserException;

/**
 * Implementation of the VMControl version 2.3.0.1 client API
 */
public class VMControl2301ByHttp extends VMControl22ByHttp {

	/**
	 * Constructor
	 * @param client VMC client for current connection with VMControl
	 */
	public VMControl2301ByHttp(HttpVMControlClient client) {
		// Declares no fields of its own; every method below goes through the inherited rawClient.
		super(client);
	}
	
	@Override
	public RESTResourceList<Target> getVirtualApplianceCandidateVirtualServers()
			throws ParserException, ConnectionFailureException {
		Response resp = rawClient.getVirtualApplianceCandidateVirtualServers();
		// Candidate virtual servers, candidates and deployment targets are all parsed with
		// TargetListParser, so all three return a list of Target.
		return new TargetListParser(resp).parse();
	}

	@Override
	public RESTResourceList<Target> getVirtualApplianceCandidates()
			throws ParserException, ConnectionFailureException {
		Response resp = rawClient.getVirtualApplianceCandidates();
		return new TargetListParser(resp).parse();
	}

	@Override
	public Host getHost(String oid) throws ParserException,
			ConnectionFailureException {
		Response resp = rawClient.getHost(oid);
		// Single-object lookups use the single-resource parsers, while the list lookups further
		// down use the list parsers.
		return new HostParser(resp).parse();
	}

	@Override
	public SystemPool getSystemPool(String systemPoolOID)
			throws ParserException, ConnectionFailureException {
		Response resp = rawClient.getSystemPool(systemPoolOID);
		return new SystemPoolParser(resp).parse();
	}

	@Override
	public RESTResourceList<Target> getDeploymentTargets(
			String virtualApplianceOID) throws ParserException,
			ConnectionFailureException {
		Response resp = rawClient.getDeploymentTargets(virtualApplianceOID);
		return new TargetListParser(resp).parse();
	}

	@Override
	public Target getDeploymentTarget(String virtualApplianceOID,
			String targetOID) throws ParserException,
			ConnectionFailureException {
		Response resp = rawClient.getDeploymentTarget(virtualApplianceOID,
				targetOID);
		// A deployment target is addressed by both the appliance OID and the target OID, and the
		// appliance OID is passed first.
		return new TargetParser(resp).parse();
	}

	@Override
	public Target getVirtualApplianceCandidate(String candidateOID)
			throws ParserException, ConnectionFailureException {
		Response resp = rawClient.getVirtualApplianceCandidate(candidateOID);
		return new TargetParser(resp).parse();
	}

	@Override
	public VirtualServer getVirtualServer(String oid) throws ParserException,
			ConnectionFailureException {
		Response resp = rawClient.getVirtualServer(oid);
		// Parsed the same way as getVirtualServerInHost; the two differ only in which raw call
		// fetches the server.
		return new VirtualServerParser(resp).parse();
	}

	@Override
	public VirtualServer getVirtualServerInHost(String hostOID, String vsOID)
			throws ParserException, ConnectionFailureException {
		Response resp = rawClient.getVirtualServerInHost(hostOID, vsOID);
		return new VirtualServerParser(resp).parse();
	}

	@Override
	public RESTResourceList<VirtualServer> getVirtualServersInWorkload(
			String workloadOID) throws ParserException,
			ConnectionFailureException {
		// The raw method called here is getVirtualServers, not a method named for workloads; it
		// receives the workload OID and its result is parsed as a virtual server list.
		Response resp = rawClient.getVirtualServers(workloadOID);
		return new VirtualServerListParser(resp).parse();
	}

	@Override
	public RESTResourceList<VirtualServer> getVirtualServersInHost(
			String hostOID) throws ParserException, ConnectionFailureException {
		Response resp = rawClient.getVirtualServersInHost(hostOID);
		return new VirtualServerListParser(resp).parse();
	}

	@Override
	public RESTResourceList<VirtualServer> getVirtualServersInSystemPool(
			String systemPoolOID) throws ParserException,
			ConnectionFailureException {
		Response resp = rawClient.getVirtualServersInSystemPool(systemPoolOID);
		return new VirtualServerListParser(resp).parse();
	}

	@Override
	public WorkloadList getVirtualApplianceCandidateWorkloads()
			throws ParserException, ConnectionFailureException {
		Response resp = rawClient.getVirtualApplianceCandidateWorkloads();
		// Candidate workloads, all workloads and workloads in a system pool share
		// WorkloadListParser and return a WorkloadList rather than a RESTResourceList.
		return new WorkloadListParser(resp).parse();
	}

	@Override
	public WorkloadList getWorkloads() throws ParserException,
			ConnectionFailureException {
		Response resp = rawClient.getWorkloads();
		return new WorkloadListParser(resp).parse();
	}

	@Override
	public WorkloadList getWorkloadsInSystemPool(String systemPoolOID)
			throws ParserException, ConnectionFailureException {
		Response resp = rawClient.getWorkloadsInSystemPool(systemPoolOID);
		return new WorkloadListParser(resp).parse();
	}

	@Override
	public CustomizationPropertyList getExistingVirtualServerCustomization(
			String vsOID) throws ConnectionFailureException, ParserException {
		Response resp = rawClient.getExistingVirtualServerCustomization(vsOID);
		// Uses the v22x CustomizationPropertyListParser, the only parser here from outside the
		// v23x package.
		return new CustomizationPropertyListParser(resp).parse();
	}

}
