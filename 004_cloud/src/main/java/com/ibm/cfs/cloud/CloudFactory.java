package com.ibm.cfs.cloud;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.core.resources.CloudConfiguration;

import java.security.cert.Certificate;
import java.util.List;

/**
 * An interface that defines a CloudFactory.  Implementations of this interface are responsible
 * for creating instances of Cloud.
 */
public interface CloudFactory {

	/**
	 * Construct a new {@link Cloud} based on the provided {@link CloudConfiguration}
	 * @param configuration describing the Cloud to construct
	 * @return the new initialized {@link Cloud} reference
	 * @throws CloudException
	 */
	public Cloud newCloud(CloudConfiguration configuration) throws CloudException ;
	
	
	/**
	 * To set the trust for the cloud certificate
	 * @param configuration of the cloud for which we want to set the certificate trust
	 * @param trusted true if certificate is trusted, false otherwise
	 */
	public void setCloudSecurityCertificateTrust(CloudConfiguration configuration, boolean trusted);
	
	/**
	 * To get the SSL certificate of the Cloud
	 * @param configuration of the cloud whose certificate is requested
	 * @return certificate the certificate created or existing one
	 */
	public Certificate getCloudSecurityCertificate(CloudConfiguration configuration);

	/**
	 * To know if a certificate has been given for security communication
	 * @param configuration of the cloud for which we may have a certificate
	 * @return true if a certificate is present, false otherwise
	 */
	public boolean isCloudSecurityCertificateTrusted(CloudConfiguration configuration);
	
	/**
	 * To get the type of the Cloud
	 * @return the cloud type (e.g. custom,flat, cloudImage, etc.)
	 */
	public String getCloudType();
	
	/**
	 * Returns a list of the available versions of the Cloud.
	 * 
	 * @return a non-null list of available versions.
	 */
	public List<String> getCloudVersions();

	/**
	 * Upper bound, as an int, on clouds of the type named by getCloudType. It sits beside
	 * getCloudVersions, so a caller can check both the count and the version before calling
	 * newCloud.
	 */
	public int getMaxClouds();
}
