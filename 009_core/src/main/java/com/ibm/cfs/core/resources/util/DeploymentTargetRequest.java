/*
 * Carries the filters and paging settings for a query of deployment targets, assembled through the
 * nested builder. A caller takes a fresh builder from getBuilder, sets any subset of values with
 * the chained build methods, then calls buildGetTargetsRequest to get the request. String fields
 * left unset stay null and includeUndeployable stays false. After building, only the pagination
 * can be changed.
 */
package com.ibm.cfs.core.resources.util;

import com.ibm.cfs.core.resources.Pagination;

public class DeploymentTargetRequest {
	private String cloudGroupIdFilter;
	private String architectureFilter;
	private String targetTypeFilter;
	private Pagination pagination;
	private String hypervisorFilter;
	private String parentTargetId;
	private String vsId;
	private String targetIdFilter;
	private boolean includeUndeployable;

	/**
	 * Private, so requests can only be created through the builder's buildGetTargetsRequest, which
	 * passes its values in this parameter order.
	 */
	private DeploymentTargetRequest(String cloudGroupIdFilter, String architecture, String targetType, Pagination pagination, 
			String hypervisorFilter, String parentTargetId, String vsId, String targetIdFilter, boolean includeUndeployable) {
		this.cloudGroupIdFilter = cloudGroupIdFilter;
		this.architectureFilter = architecture;
		this.targetTypeFilter = targetType;
		this.pagination = pagination;
		this.hypervisorFilter = hypervisorFilter;
		this.parentTargetId = parentTargetId;
		this.vsId = vsId;
		this.targetIdFilter = targetIdFilter;
		this.includeUndeployable = includeUndeployable;
	}

	public String getCloudGroupIdFilter() {
		return cloudGroupIdFilter;
	}

	public String getArchitectureFilter() {
		return architectureFilter;
	}

	public String getTargetTypeFilter() {
		return targetTypeFilter;
	}

	public Pagination getPagination() {
		return pagination;
	}

	/**
	 * The only setter on the request; it replaces the paging on an already built request while
	 * every other field stays as the builder set it.
	 */
	public void setPagination(Pagination pagination) {
		this.pagination = pagination;
	}
	
	public String getHypervisorFilter() {
		return hypervisorFilter;
	}

	public String getParentTargetId() {
		return parentTargetId;
	}

	public String getVsId() {
		return vsId;
	}

	public String getTargetIdFilter() {
		return targetIdFilter;
	}

	public boolean isIncludeUndeployable() {
		return includeUndeployable;
	}

	/**
	 * Each call returns a new builder, so values set for one request never leak into another built
	 * from a different builder.
	 */
	public static DeploymentTargetRequestBuilder getBuilder() {
		return DeploymentTargetRequestBuilder.getInstance();
	}

	public static class DeploymentTargetRequestBuilder {
		private String cloudGroupIdFilter;
		private String architectureFilter;
		private String targetTypeFilter;
		private Pagination pagination;
		private String hypervisorFilter;
		private String parentTargetId;
		private String vsId;
		private String targetIdFilter;
		private boolean includeUndeployable;

		/**
		 * Private, so getInstance is the only way to get a builder.
		 */
		private DeploymentTargetRequestBuilder() {
		}

		public static DeploymentTargetRequestBuilder getInstance() {
			return new DeploymentTargetRequestBuilder();
		}

		public DeploymentTargetRequestBuilder buildCloudGroupIdFilter(String cloudGroupIdFilter) {
			this.cloudGroupIdFilter = cloudGroupIdFilter;
			return this;
		}

		public DeploymentTargetRequestBuilder buildArchitectureFilter(String architecture) {
			this.architectureFilter = architecture;
			return this;
		}

		public DeploymentTargetRequestBuilder buildTargetTypeFilter(String targetFilter) {
			this.targetTypeFilter = targetFilter;
			return this;
		}

		public DeploymentTargetRequestBuilder buildPagination(Pagination pagination) {
			this.pagination = pagination;
			return this;
		}
		
		/**
		 * The method name differs from the field it sets, hypervisorFilter.
		 */
		public DeploymentTargetRequestBuilder buildHypervisor(String hypervisorFilter) {
			this.hypervisorFilter = hypervisorFilter;
			return this;
		}

		public DeploymentTargetRequestBuilder buildParentTargetId(String parentTargetId) {
			this.parentTargetId = parentTargetId;
			return this;
		}

		public DeploymentTargetRequestBuilder buildVsId(String vsId) {
			this.vsId = vsId;
			return this;
		}

		public DeploymentTargetRequestBuilder buildTargetIdFilter(String targetIdFilter) {
			this.targetIdFilter = targetIdFilter;
			return this;
		}

		/**
		 * Left uncalled, the flag keeps the boolean default of false.
		 */
		public DeploymentTargetRequestBuilder buildIncludeUndeployable(boolean includeUndeployable) {
			this.includeUndeployable = includeUndeployable;
			return this;
		}

		/**
		 * Copies the builder's current values, so later build calls on this builder do not change
		 * requests already returned, though the Pagination object itself is passed by reference,
		 * not copied.
		 */
		public DeploymentTargetRequest buildGetTargetsRequest() {
			return new DeploymentTargetRequest(cloudGroupIdFilter, architectureFilter, targetTypeFilter, pagination, hypervisorFilter, parentTargetId, vsId, targetIdFilter, includeUndeployable);
		}

	}
}
