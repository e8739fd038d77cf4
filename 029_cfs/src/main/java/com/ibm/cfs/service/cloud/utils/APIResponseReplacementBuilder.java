package com.ibm.cfs.service.cloud.utils;

import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.StringUtils;

public class APIResponseReplacementBuilder {
	private String cloudId = null;
	private String resURI = null;
	private String service = null;
	private String authority = null;
	private String scheme = null;

	private static final String CLOUD_ADMIN_URI = "/cloud/admin"; //$NON-NLS-1$

	private static String SLASH = "/"; //$NON-NLS-1$

	private APIResponseReplacementBuilder() {
	}

	public static APIResponseReplacementBuilder getInstance() {
		return new APIResponseReplacementBuilder();
	}

	public APIResponseReplacementBuilder authority(String authority) {
		this.authority = authority;
		return this;
	}

	public APIResponseReplacementBuilder scheme(String scheme) {
		this.scheme = scheme;
		return this;
	}

	public APIResponseReplacementBuilder cloudId(String cloudId) {
		this.cloudId = cloudId;
		return this;
	}

	public APIResponseReplacementBuilder resURI(String resURI) {
		this.resURI = resURI;
		return this;
	}

	public APIResponseReplacementBuilder service(String service) {
		this.service = service;
		return this;
	}

	public String build() {

		// authority, cloudId, resURI and service must all be non-empty. scheme is not among the
		// checked parts.
		if (StringUtils.isEmpty(authority) || StringUtils.isEmpty(cloudId) || StringUtils.isEmpty(resURI) || StringUtils.isEmpty(service))
			throw new IllegalStateException(Messages.getInstance().getDetailedMessage("error.check.builder.state")); //$NON-NLS-1$

		StringBuilder sb = new StringBuilder(scheme + "://"); //$NON-NLS-1$
		sb.append(authority).append(CLOUD_ADMIN_URI).append(SLASH).append(cloudId).append(SLASH).append(service).append(resURI);
		return sb.toString();
	}
}
