package com.ibm.cfs.services.cloud.openstack.utils;

import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.StringUtils;

/**
 * Builder used to build a new OpenStack compliant expression replacing an existing one.
 * 
 * <pre>
 * OpenstackAPIResponseReplacementBuilder builder = OpenstackAPIResponseReplacementBuilder.getInstance();
 * String replacement = builder.scheme(scheme).cloudId(cloudId).authority(ohsAuthority).pathSegment(pathSegment).resURI(taskResURI).endpointId(optionsBean.getEndpointId()).build();
 * </pre>
 * 
 */

public class OpenstackAPIResponseReplacementBuilder {

	/** cloud id **/
	private String cloudId = null;
	/** res uri **/
	private String resURI = null;
	/** endpoint id **/
	private String endpointId = null;
	/** authority string **/
	private String authority = null;
	/** scheme string **/
	private String scheme = null;
	/** path segment **/
	private String pathSegment = null;

	// private constructor
	private OpenstackAPIResponseReplacementBuilder() {

	}

	/**
	 * Fixed prefix placed between the authority and the cloud id.
	 */
	private final static String CLOUD_URI = "/cloud/api/openstack";
	private static String SLASH = "/";

	/**
	 * <pre>
	 * OpenstackAPIResponseReplacementBuilder builder = OpenstackAPIResponseReplacementBuilder.getInstance();
	 * String replacement = builder.scheme(scheme).cloudId(cloudId).authority(ohsAuthority).pathSegment(pathSegment).resURI(taskResURI).endpointId(optionsBean.getEndpointId()).build();
	 * </pre>
	 * 
	 * @return a new instance of {@link OpenstackAPIResponseReplacementBuilder}
	 */
	public static OpenstackAPIResponseReplacementBuilder getInstance() {
		// Each call gives a separate builder, since setters change this instance.
		return new OpenstackAPIResponseReplacementBuilder();
	}

	/**
	 * Set the authority part (host and path, no protocol)
	 * 
	 * @param authority
	 * @return builder
	 */
	public OpenstackAPIResponseReplacementBuilder authority(String authority) {
		this.authority = authority;
		return this;
	}

	/**
	 * Set the scheme (e.g. the protocol part - http or https)
	 * 
	 * @param scheme
	 * @return builder
	 */
	public OpenstackAPIResponseReplacementBuilder scheme(String scheme) {
		this.scheme = scheme;
		return this;
	}

	/**
	 * Set the cloud id (part of the cloud uri)
	 * 
	 * @param cloudId
	 * @return builder
	 */
	public OpenstackAPIResponseReplacementBuilder cloudId(String cloudId) {
		this.cloudId = cloudId;
		return this;
	}

	/**
	 * Set the actual resource URI to be appended to the rest of the URI (/foo/task/1)
	 * 
	 * @param resURI
	 * @return builder
	 */
	public OpenstackAPIResponseReplacementBuilder resURI(String resURI) {
		this.resURI = resURI;
		return this;
	}

	/**
	 * Set the endpoint id (part of the cloud uri)
	 * 
	 * @param endpointId
	 * @return builder
	 */
	public OpenstackAPIResponseReplacementBuilder endpointId(String endpointId) {
		this.endpointId = endpointId;
		return this;
	}

	/**
	 * Set the end point path segment
	 * 
	 * @param pathSegment
	 * @return builder
	 */
	public OpenstackAPIResponseReplacementBuilder pathSegment(String pathSegment) {
		this.pathSegment = pathSegment;
		return this;
	}

	public String build() {
		// Scheme and endpointId are not checked; string concatenation writes a null one as "null".
		if (StringUtils.isEmpty(authority) || StringUtils.isEmpty(cloudId) || StringUtils.isEmpty(resURI) || StringUtils.isEmpty(pathSegment)) {
			throw new IllegalStateException(Messages.getInstance().getDetailedMessage("error.check.builder.state"));
		}
		StringBuilder sb = new StringBuilder(scheme + "://");
		// No separators are added around pathSegment or resURI, so they must carry their own.
		sb.append(authority).append(CLOUD_URI).append(SLASH).append(cloudId).append(pathSegment).append(SLASH).append(endpointId).append(resURI);
		return sb.toString();
	}
}
