package com.ibm.cfs.cloud.vmware.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.vmware.utilities.internal.PropertiesFileManager;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.rest.client.CertificateNotTrustedException;
import com.ibm.cfs.rest.client.keystore.KeyStoreManager;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.BrandingInfo;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.VMWareAPIClientConfiguration;
import com.ibm.cfs.vmware.client.VMWareAPIClientService;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.resources.Customizations;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Cloud implementation for a vCenter server. One instance holds one server's connection settings
 * and the trust state of that server's certificate.
 */
public class VMWareCloud implements Cloud {

	private static final String CLASS_NAME = VMWareCloud.class.getName();
	
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();

	private static Logger logger = Log.getInstance();
	
	/**
	 * Shared by every instance. It may be null, so callers check it before use.
	 */
	public static VMWareAPIClientService vmwareService;
	
	private VMWareAPIClient vmwareApiClient;
		
	private String hostname;
	
	private Integer port;
	
	private String userId;
	
	private String password;
	
	private String keystorePassword;
	
	private boolean mock = false;
	
	// cached server certificate, re-read while it is not trusted
	private Certificate certificate = null;
	
	/**
	 * While this is false, getCertificate re-reads the certificate on every call. Once it is true,
	 * the cached copy is returned.
	 */
	private boolean certificateTrusted = false;
	
	private VMWareImageEventListener imageEventListener = null;
	
	private VMWareDeploymentEventListener deploymentEventListener = null;

	/**
	 * A null port becomes -1. The https URL built from it then uses the protocol's default port.
	 */
	private int getPortNum() {
		if ( port != null ) return port.intValue();
		return -1;
	}
	
	/**
	 * Returns null after logging when the host name cannot form a URL.
	 */
	private URL getHostUrl() {
		URL hostUrl = null;
		try {
			hostUrl = new URL("https", hostname, getPortNum(), "");
		} catch (MalformedURLException e) {
			Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
		}	
		return hostUrl;
	}
	
	private File getKeystoreFile() throws CertificateNotTrustedException {
		if ( mock ) {
			// mock mode has no per-host keystore file
			return null;
		}
		KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
		return keystoreManager.getKeystore(hostname, getPortNum());
	}
	
	/*
	 * Get mock mode certificate from the mock keystore file.
	 */
	private Certificate getMockCertificate() {
		// Stays null when the mock keystore file is missing or cannot be read. Errors are logged,
		// not thrown.
		Certificate mockCertificate = null;
		try {
			KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
			File mockKeystore = new File(FileUtils.getCFSHome()+ "mock.keystore"); //$NON-NLS-1$ 
			if ( mockKeystore.isFile() ) {
				Map<String,Certificate> certMap = keystoreManager.getCertficatesFromKeyStore(mockKeystore, keystorePassword);
				for ( Iterator<String> iterator = certMap.keySet().iterator(); iterator.hasNext(); ) {
					// only the first certificate is used
					String alias = iterator.next();
					mockCertificate = certMap.get(alias);
					break;
				}
			} else {
				logger.fine("Could not find the mock mode certificate keystore file "+mockKeystore);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
		}
		return mockCertificate;
	}
	
	/*
	 * Get the server's certificate.
	 */
	public Certificate getCertificate() {
		// Any read failure is wrapped in a CloudException carrying the vCenter name. The cached
		// certificate is left as it was.
		logger.entering(CLASS_NAME, "getCertificate");
		if ( certificate == null || !certificateTrusted) {
			try {
				if ( mock ) {
					certificate = getMockCertificate();
				} else {
					certificate = KeyStoreManager.getInstance(FileUtils.getCFSHome()).getCertificate(hostname,getPortNum());
				}
			} catch (Exception e) {
				Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
				throw new CloudException(e,
										 MESSAGES, 
										 "exception.unknown.error.failed.create.secure.vmware.connect",  //$NON-NLS-1$
										 new Object[]{e, BrandingInfo.getInstance().getVCenterName()});  
			}
		}
		logger.exiting(CLASS_NAME, "getCertificate", certificate);
		return certificate;
	}
	
	public Certificate getCertificate(Map<String, Object> properties) {
		// The account properties are applied before the mock check, so the certificate read below
		// uses the new settings.
		parseProperties(properties);
		if ( mock ) {
			adjustPropertiesForMockMode();
		}
		return getCertificate();
	}
	
	/*
	 * Create the migrated keystore file in the CFS home directory and
	 * seed it with the certificates accepted by the default trust manager.
	 */
	private void createBackedUpDefaultTrustStore() throws Exception {
		// Runs the migration only while the migrated keystore file is absent. The file is created
		// even when no default trust store exists, so later calls skip this step.
		List<Certificate> certificates = new ArrayList<Certificate>();
		KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
		File backedupDefaultTrustStore = new File(FileUtils.getCFSHome()+ "migrated.keystore"); //$NON-NLS-1$
		if ( ! backedupDefaultTrustStore.isFile() ) {			
			keystoreManager.createKeyStore(backedupDefaultTrustStore, keystorePassword);
			// does an existing trust store exist?
			String defaultTrustStore = System.getProperty("javax.net.ssl.trustStore"); //$NON-NLS-1$
			if ( defaultTrustStore != null && new File(defaultTrustStore).isFile() ) {
				TrustManagerFactory trustManagerFactory = null;
				try {
					trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					// A null keystore makes the factory load the JVM default trust store.
					trustManagerFactory.init((KeyStore) null);
					X509TrustManager trustManager = null;
					for(TrustManager tm : trustManagerFactory.getTrustManagers()) {
						if (tm instanceof X509TrustManager) {
							trustManager = (X509TrustManager) tm; break;
						}
					}
					if( trustManager != null ){
						certificates.addAll(Arrays.asList(trustManager.getAcceptedIssuers()));
					}
				} catch (NoSuchAlgorithmException e) {
					logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
				} catch (KeyStoreException e) {
					logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
				}       
				// Accepted issuers carry no alias, so each gets a random UUID as its alias. This
				// also keeps duplicates from overwriting each other.
				Map<String,Certificate> certMap = new HashMap<String,Certificate>();
				for ( Certificate cert : certificates ) {
					certMap.put(UUID.randomUUID().toString(), cert);
				}			
				keystoreManager.addCertficatesToKeyStore(backedupDefaultTrustStore, certMap, keystorePassword);
			}
		}
	}
	
	/*
	 * Get the certificates held in the migrated keystore file,
	 * creating that file first when it does not exist.
	 */
	private List<Certificate> getBackedUpDefaultTrustStoreCertificates() {
		// Any failure is logged and yields an empty list, which isCertificateTrusted treats as not
		// trusted.
		List<Certificate> certificates = new ArrayList<Certificate>();
		try {
			KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
			File backedupDefaultTrustStore = new File(FileUtils.getCFSHome()+ "migrated.keystore"); //$NON-NLS-1$ 
			if ( ! backedupDefaultTrustStore.isFile() ) {			
				createBackedUpDefaultTrustStore();
			}
			Map<String,Certificate> certMap = keystoreManager.getCertficatesFromKeyStore(backedupDefaultTrustStore, keystorePassword);
			for ( Iterator<String> iterator = certMap.keySet().iterator(); iterator.hasNext(); ) {
				String alias = iterator.next();
				certificates.add(certMap.get(alias));
			}

		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
		}
		return certificates;
	}
	
	/*
	 * Remove a certificate from the migrated keystore file.
	 */
	private void removeBackedUpDefaultTrustStoreCertificate(Certificate cert) {
		try {
			KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
			File backedupDefaultTrustStore = new File(FileUtils.getCFSHome()+ "migrated.keystore"); //$NON-NLS-1$ 
			List<Certificate> certificates = new ArrayList<Certificate>();
			certificates.add(cert);
			keystoreManager.removeCertficatesFromKeyStore(backedupDefaultTrustStore, certificates, keystorePassword);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getLocalizedMessage(), e);
		}
		return;
	}
	
	/*
	 * Is the server's certificate trusted, i.e. does it match the
	 * certificate stored in the server's keystore file?
	 */
	public boolean isCertificateTrusted() {
		logger.entering(CLASS_NAME,"isCertificateTrusted");

		// assume the certificate from the server is not trusted
		boolean trusted = false;
		
		KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
		File keystore = null;
		int portNum = getPortNum();
		try {
			// A missing per-host keystore is signalled by CertificateNotTrustedException. That
			// sends the check to the migrated certificates instead.
			keystore = keystoreManager.getKeystore(hostname, portNum);
		} catch (CertificateNotTrustedException e) {
			Log.getInstance().fine("A keystore for "+hostname+" does not exist.");
		}
		
		if ( keystore != null ) {
			Certificate localCert = keystoreManager.getKeyStoreCertificate(keystore, hostname, keystorePassword);
			if ( localCert != null ) {
				// compare the stored copy with the server's certificate
				trusted = localCert.equals(getCertificate());
			}
		} else {
			// look for the server's certificate among the migrated certificates
			List<Certificate> localCerts = getBackedUpDefaultTrustStoreCertificates();
			if ( localCerts.size() > 0 ) {
				Certificate serverCert = getCertificate();
				for ( Iterator<Certificate> iteratorCerts = localCerts.iterator(); iteratorCerts.hasNext(); ) {
					Certificate cert = iteratorCerts.next();
					if ( cert != null ) {
						if ( cert.equals(serverCert) ) {
							// store the trust in the server's own keystore file
							trustSecurityCertificate();
							trusted = true;
							// The match is moved out of the migrated store, so each migrated
							// certificate is promoted to a per-host keystore at most once.
							removeBackedUpDefaultTrustStoreCertificate(cert);
							break;
						}
					}
				}
			}
		}
		if ( Log.getInstance().isLoggable(Level.FINE) ) {
			StringBuilder msg = new StringBuilder();
			msg.append("The security certificate for vCenter server ");
			msg.append(hostname);
			msg.append(" is ");
			if ( ! trusted ) msg.append("not "); 
			msg.append("trusted."); 
			Log.getInstance().fine(msg.toString());
		}
		// This flag also decides whether getCertificate uses its cache on later calls.
		certificateTrusted = trusted;
		logger.exiting(CLASS_NAME,"isCertificateTrusted",trusted);
		return trusted;
	}

	/*
	 * Is the server's certificate trusted for the provided account's properties?
	 */
	public boolean isCertificateTrusted(Map<String, Object> properties) {
		parseProperties(properties);
		if ( mock ) {
			adjustPropertiesForMockMode();
		}
		return isCertificateTrusted();
	}
	
	/*
	 * Store the server's security certificate into the
	 * [hostname]:[portnumber] keystore file.
	 */
	private void trustSecurityCertificate() throws CloudException {
		// The flag is set before getCertificate is called. A non-null cached certificate is
		// therefore the one stored, with no re-read. On failure the flag is rolled back.
		certificateTrusted = true;
		KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
		try {
			keystoreManager.trust(hostname,getPortNum(),keystorePassword,getCertificate());
		} catch (CloudException e) {
			certificateTrusted = false;
			throw e;
		} catch (Exception e) {
			certificateTrusted = false;
			throw new CloudException(e,
									 MESSAGES, 
									 "exception.could.not.set.certiticate.trust",  //$NON-NLS-1$
									 new Object[]{e});
		}
	}
	
	/*
	 * Remove the trust to the server's security certificate
	 * by deleting its keystore file.
	 */
	private void untrustSecurityCertificate() throws CloudException {
		KeyStoreManager keystoreManager = KeyStoreManager.getInstance(FileUtils.getCFSHome());
		int portNum = getPortNum();
		try {
			// When no keystore exists, this throws CertificateNotTrustedException and the delete
			// is skipped. The flag is still cleared.
			File keystore = keystoreManager.getKeystore(hostname,portNum);
			// retry the delete about once a second
			final int totalAttempts = 60;
			Log.getInstance().fine("Attempting to delete "+
								   keystore+
								   " in "+totalAttempts+" attempts or less.");
			int remainingAttempts = totalAttempts;
			boolean deleted = keystoreManager.deleteKeystore(hostname,portNum);
			// One attempt before the loop plus 59 inside makes 60, with 1 s sleeps in between. The
			// decrement runs even after a success, so the count logged below is right. Success on
			// the first try logs 1; success on the second logs 2.
			while ( --remainingAttempts > 0 && ! deleted ) {
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException ie) {
					// Nothing
				}
				deleted = keystoreManager.deleteKeystore(hostname,portNum);				
			}
			// When the delete fails, the exception leaves certificateTrusted unchanged.
			if ( ! deleted ) {
				Log.getInstance().fine("Could not delete the keystore "+keystore+" in "+totalAttempts+" attempts!");
				throw new CloudException(MESSAGES, 
						 "exception.could.not.remove.certiticate.trust",    //$NON-NLS-1$
						 new Object[]{keystore});
			} else {
				Log.getInstance().fine("Deleted the keystore "+keystore+" in "+(totalAttempts-remainingAttempts)+" attempts.");
			}
		} catch (CertificateNotTrustedException e) {
			// no keystore file exists, so there is nothing to delete
		}
		certificateTrusted = false;
	}
	
	/*
	 * Set or remove the trust to the server's security certificate.
	 */
	public void setCertificateTrust(Map<String, Object> properties, boolean trust) {
		logger.entering(CLASS_NAME,"setCertificateTrusted",trust);
		parseProperties(properties);
		if ( mock ) {
			adjustPropertiesForMockMode();
		}
		if ( trust ) {
			trustSecurityCertificate();
		} else {
			// If this throws, the client below is not destroyed.
			untrustSecurityCertificate();
			// drop any client connected to this vCenter
			if ( vmwareService != null ) {
				// The configuration is built from the same host, user, password and port, so it
				// matches the client connected to this vCenter.
				vmwareService.destroyClient(new VMWareAPIClientConfiguration(hostname, 
						  													 userId, 
						  													 password, 
						  													 port));
			}
		}
		if ( Log.getInstance().isLoggable(Level.FINE) ) {
			StringBuilder msg = new StringBuilder();
			msg.append("The security certificate for vCenter server ");
			msg.append(hostname);
			msg.append(" has been marked as ");
			if ( ! trust ) msg.append("not ");; 
			msg.append("trusted."); 
			Log.getInstance().fine(msg.toString());
		}
		logger.exiting(CLASS_NAME,"setCertificateTrusted");
	}
	
	/*
	 * Should server SSL certificates be automatically trusted or not?
	 * 
	 * The property is re-read on each call.
	 */
	private boolean isAutoCertificateTrust() {
		boolean autoTrust = false;
		// A missing cloud configuration, or a missing property, means no automatic trust.
		Properties properties = ConfigFileManager.getInstance().cloudConfig();
		if ( properties != null ) {
			autoTrust = Boolean.parseBoolean(properties.getProperty("com.ibm.cfs.cloud.trust.security.certificate","false"));
		}
		return autoTrust;
	}
	
	/**
     * Stop any event listeners and release any resources used by the cloud implementation
     */
	public void shutdown() {
		if( deploymentEventListener != null ) {
			deploymentEventListener.clearDeploymentEventListeners();
			// Clearing the references makes a second shutdown call a no-op.
			deploymentEventListener = null;
		}
		if( imageEventListener != null ) {
			imageEventListener.clearImageEventListeners();
			imageEventListener = null;
		}
	}

	/**
     * Tells the cloud that it's configuration has been changed, allowing it to do any specific
     * processing it needs to do to react to the updates
     */
	public void update(CloudConfiguration config) {
		// Nothing to do for this provider.
    }

	public void updateVirtualServerHostname(VirtualServer updatedVS) {
		// Nothing to do for this provider.
    }
	
	public boolean doCapturePrerequisite(Deployment deployment, Locale locale) throws CloudException {
		return true;
	}

	public LocalizedMessages getLocalizedMessages(String resCloudId) {
		return Messages.getInstance();
	}
	
	@Override
	public void suspendDeployment(String deploymentId) {
		logger.entering(CLASS_NAME, "suspendDeployment", deploymentId);
		if ( deploymentId == null ) {
			processIllegalArgumentException("suspendDeployment", "log.severe.deployment.id.is.null", Locale.getDefault());
		}
		try {
			// Only client errors are translated into CloudException. The finally block logs the
			// exit on every path.
			vmwareApiClient.suspendVirtualMachine(deploymentId);
		} catch (VMWareAPIClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.suspending.deployment", new Object[] {e.getLocalizedMessage()});
			logger.throwing(CLASS_NAME, "suspendDeployment", ce);
			throw ce;
		} finally {
			logger.exiting(CLASS_NAME, "suspendDeployment");
		}
	}

	@Override
	public void resumeDeployment(String deploymentId) {
		logger.entering(CLASS_NAME, "resumeDeployment", deploymentId);
		if ( deploymentId == null ) {
			processIllegalArgumentException("resumeDeployment", "log.severe.deployment.id.is.null", Locale.getDefault());
		}
		try {
			vmwareApiClient.resumeVirtualMachine(deploymentId);
		} catch (VMWareAPIClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.resuming.deployment", new Object[] {e.getLocalizedMessage()});
			logger.throwing(CLASS_NAME, "resumeDeployment", ce);
			throw ce;
		} finally {
			logger.exiting(CLASS_NAME, "resumeDeployment");
		}
	}
	
	@Override
	public void pinDeployment(Deployment deployment, VirtualServer virtualServer) {
		// No-op
	}

	@Override
	public void unpinDeployment(Deployment deployment, VirtualServer virtualServer) {
		// No-op
	}

	@Override
	public String[] deployMultiDeployment(Deployment[] deployments) {
		// A null or empty array is rejected before any deployment starts.
		if (null == deployments || 0 == deployments.length) {
			throw new CloudException(MESSAGES, "multi.deployment.empty.definition.vmware"); //$NON-NLS-1$
		}
		
		String[] cloudIds = new String[deployments.length];
		String cloudId;
		int index = 0;
		
		//If there is a failure, record it and keep going. Only if all of them fail is an exception thrown.
		int failedNum = 0;
		
		for (Deployment deployment : deployments) {
			try {
				// Any exception marks only this entry as failed, and its cause is discarded.
				cloudId = deployImage(deployment);
			} catch (Exception e) {
				cloudId = null;
				failedNum++;
			}
			// Result entries keep the input order, and null marks a failed deployment. For 3
			// deployments where the second fails, the result is [id, null, id].
			cloudIds[index++] = cloudId;
		}
		// The method throws only when every deployment failed. In that case index equals the array
		// length.
		if (failedNum == index) {
			throw new CloudException(MESSAGES, "multi.deployment.all.failed"); //$NON-NLS-1$			
		}
		
		return cloudIds;
	}

	@Override
	public DeploymentDefinition getTargetlessVirtuallizationProperties(
			String imageId, Locale locale) {
		// No-op
		return null;
	}
	
	/*
	 * Return the VM's hostname prefix from the customization definition
	 */
	private String getVMHostnamePrefixFromCustomizations (Customizations customizations) {
		String hostnamePrefix = null;
		
		// The customizations must be non-null. An empty host name counts as unset, and operating
		// system types other than Windows and Linux fall through to the default.
		Map<String, String> properties = customizations.getProperties();
		if (properties != null) {
			String osType = properties.get("operatingSystemType");
			if (osType != null) {
				if(osType.equals(VirtualMachine.OperatingSystemType.WINDOWS.toString())) {
					String winComputerName = properties.get("windows.computername");
					if (winComputerName != null && winComputerName.length() > 0) {
						hostnamePrefix = winComputerName;
					}
				}
				else if (osType.equals(VirtualMachine.OperatingSystemType.LINUX.toString())) {
					String linuxHostName = properties.get("linux.hostname");
					if (linuxHostName != null && linuxHostName.length() > 0) {
						hostnamePrefix = linuxHostName;
					}
				}
			}
		}
		
		// If hostnamePrefix is not specified, use the default.
		if (hostnamePrefix == null) {
			hostnamePrefix = "skc-vm";
		}
		
		return hostnamePrefix;
	}
	
	/*
	 * Wait for virtual machine started
	 */
	private void waitDeployedVMStarted(String uuid,
									   String vmName,
									   Customizations cust,
									   boolean originalToolInstalled) throws CloudException {
		
		// default max seconds for wait image deployed started
        int maxStartWaitTimeInSeconds = 45*60; // 45 minutes (ie: 2700 seconds)
		int currentStartWaitTimeInSeconds = 0;// current wait time for started
		try {
			Properties vmwareProperties = PropertiesFileManager.getInstance().vmwareConfig();
			if (vmwareProperties != null) {
				String startWaitTimePropString = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.deployed.vm.start.wait.time");
				logger.finest("The deploy image start wait time: " + startWaitTimePropString);
				if (startWaitTimePropString != null && startWaitTimePropString.length() > 0) {
					try {
						int startWaitTimePropInt = Integer.valueOf(startWaitTimePropString).intValue();
						if (startWaitTimePropInt > 0) {
							// Zero, negative and non-integer values keep the default of 2700 s.
							maxStartWaitTimeInSeconds = startWaitTimePropInt;
						}
					} catch (NumberFormatException e) {
						logger.fine("The deploy image start wait time is not a valid integer value.");
					}
				}
			}
			String vmHostnamePrefix = getVMHostnamePrefixFromCustomizations(cust);
			// Polls every 5 s, so the default limit allows 540 polls. Only sleep time is counted,
			// not the time the status calls take, so the real wait can be longer. A limit of 7 s
			// ends once the counter reaches 10.
			while (!vmwareApiClient.isDeployedVMStarted(uuid, vmHostnamePrefix, originalToolInstalled) && currentStartWaitTimeInSeconds < maxStartWaitTimeInSeconds) {
				try {
					Thread.sleep(5000);
					// An interrupted sleep adds nothing to the counter, so interrupts lengthen the
					// wait.
					currentStartWaitTimeInSeconds += 5;
				} catch (InterruptedException ie) {
					// Nothing
				}
			}
		} catch (VMWareAPIClientException e) {
			// Exception for check deployed VM started
			logger.severe(MESSAGES.getDetailedMessage("exception.error.wait.deployed.vm.started", //$NON-NLS-1$
					  								  new Object[] {
														  vmName,
														  e.getDetailedMessage(Locale.getDefault()),
														  e.getExplanation()}));
			CloudException ce = new CloudException(e,
												   MESSAGES,
				  								   "exception.error.wait.deployed.vm.started", //$NON-NLS-1$
				  								   new Object[] {
													   vmName,
													   e.getDetailedMessage(Locale.getDefault()),
													   e.getExplanation()});
			throw ce;
		} catch (Exception e) {
			// Some other exception for check deployed VM started
			String errorMessageExplanation = (e.getCause() != null) ? e.getCause().getLocalizedMessage() : null;
			logger.severe(MESSAGES.getDetailedMessage("exception.error.wait.deployed.vm.started", //$NON-NLS-1$
					  								  new Object[] {
														  vmName,
														  e.getLocalizedMessage(),
														  errorMessageExplanation}));
			CloudException ce = new CloudException(e,
												   MESSAGES,
				  								   "exception.error.wait.deployed.vm.started", //$NON-NLS-1$
				  								   new Object[] {
													   vmName,
													   e.getLocalizedMessage(),
													   errorMessageExplanation});
			throw ce;
		}

		// The timeout is judged from the counter, not from a final status call.
		if (currentStartWaitTimeInSeconds >= maxStartWaitTimeInSeconds) {
			// The deployed VM has not been started in max wait time
			logger.severe(MESSAGES.getDetailedMessage("log.severe.wait.deployed.vm.started",  //$NON-NLS-1$
					  								  new Object[] {vmName,Integer.valueOf(maxStartWaitTimeInSeconds)}));
			CloudException ce = new CloudException(MESSAGES, 
												   "log.severe.wait.deployed.vm.started", //$NON-NLS-1$
												   new Object[] {vmName,Integer.valueOf(maxStartWaitTimeInSeconds)});
			throw ce;
		} else {
			// The new deployed VM has been started
			logger.finest("New virtual machine " + vmName + " started. Wait time=" + currentStartWaitTimeInSeconds + " seconds.");
		}
	}

	@Override
	public void updateDeploymentPriority(String deploymentId, String priority) {
		// No-op
	}
	
}
