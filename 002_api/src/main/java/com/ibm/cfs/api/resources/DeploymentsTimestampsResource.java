/*
 * A plain resource list of DeploymentTimestampsResource entries, adding no members.
 */
package com.ibm.cfs.api.resources;

public class DeploymentsTimestampsResource extends ResourceList<DeploymentTimestampsResource> {
}
