package com.ibm.cfs.cloud.openstack.internal;

import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.openstack.utilities.internal.HypervisorCapabilityManager;
import com.ibm.cfs.cloud.openstack.utilities.internal.PropertiesFileManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.TargetNetwork;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.events.ImageEvent;
import com.ibm.cfs.core.resources.events.VolumeEvent;
import com.ibm.cfs.core.resources.events.VolumeSnapshotEvent;
import com.ibm.cfs.openstack.client.BrandingInfo;
import com.ibm.cfs.openstack.client.OpenStackClient;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.resources.CinderVolume;
import com.ibm.cfs.openstack.client.resources.Network;
import com.ibm.cfs.openstack.client.resources.Networks;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.ServerAction;
import com.ibm.cfs.rest.client.CertificateNotTrustedException;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.keystore.KeyStoreManager;
import com.ibm.cfs.rest.client.keystore.QpidSslKeyStore;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OpenStackCloud implements Cloud {

	private static final String CLASS_NAME = OpenStackCloud.class.getName();

	protected static final LocalizedMessages MESSAGES = Messages.getInstance();

	/**
	 * Contains OpenStack properties.
	 */
	public static final Properties OPENSTACK_PROPERTIES = PropertiesFileManager
			.getInstance().openStackConfig();

	/** The common logger object. */
	private static Logger logger = Log.getInstance();

	/** OpenStack client SDK object. */
	private OpenStackClient openStackClient;

	/** The IP address or hostname of the OpenStack controller. */
	private String hostname;

	/** The port to connect to OpenStack with. */
	private Integer port;

	/**
	 * Indicates whether the connection to OpenStack requires SSL.
	 */
	private boolean sslEnabled = false;

	/** The password to the keystore containing OpenStack certificates. */
	private String keystorePassword;

	/** Run OpenStack cloud in mock mode. */
	private boolean mock = false;

	/** The OpenStack security certificate. */
	private Certificate certificate = null;

	/** Indicates whether the OpenStack certificate is trusted. */
	private boolean certificateTrusted = false;

	/** The image events listener object. */
	private OpenStackImageEventListener imageEventListener = null;

	/** The deployment events listener object */
	private OpenStackDeploymentEventListener deploymentEventListener = null;

	/** The volume events listener object */
	private OpenStackVolumeEventListener volumeEventListener = null;

	/** The volume snapshot events listener object. */
	private OpenStackVolumeSnapshotEventListener snapshotEventListener = null;

	@Override
	public String restoreBackup(String vsId, String backupId,
			Deployment deployment) {
		final String methodName = "restoreBackup";

		// Volumes detached from the original server are recorded in attachedVolumes so that the
		// finally block can reattach them if the restore fails, or delete them if it succeeds.
		List<String> backupVolIds = new CopyOnWriteArrayList<String>();
		String newVsId = null;
		boolean isSucess = true;
		List<CinderVolume> attachedVolumes = new CopyOnWriteArrayList<CinderVolume>();

		Server server = null;
		try {
			server = openStackClient.getServer(vsId);

			// Verify the action is supported on the server hypervisor
			HypervisorCapabilityManager hypervisorCapabilityManager = HypervisorCapabilityManager
					.getInstance();
			if (!hypervisorCapabilityManager
					.validateRestoreBackupSupported(server)) {
				processHypervisorUnsupportedActionException(methodName, server
						.getHypervisorType().toString());
			}

			// detach volumes
			List<Storage> storageList = deployment.getVirtualServers().get(0)
					.getStorages();
			if (storageList != null && !storageList.isEmpty()) {
				for (Storage storage : storageList) {
					String volId = getDeunifiedId(storage.getCloudId());
					CinderVolume vol = openStackClient
							.getCinderVolumeById(volId);
					attachedVolumes.add(vol);
					openStackClient.detachVirtualServerVolume(vsId, volId);
				}
			}

			// Get back up image property to retrieve volume ids and device
			// names
			com.ibm.cfs.openstack.client.resources.Image openStackImage = openStackClient
					.getImage(backupId);
			Properties metadata = openStackImage.getMetadata();
			Enumeration<?> keys = metadata.propertyNames();

			// get property key starting SCE_SERVER_BACKUP_VOL_ID_

			Map<String, String> newVolumeIds = new ConcurrentHashMap<String, String>();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				// The prefix match ignores case. The order of backupVolIds follows the Properties
				// enumeration, which has no defined order.
				if (key.toUpperCase().startsWith(
						"SCE_SERVER_BACKUP_VOL_ID_".toUpperCase())) {
					backupVolIds.add(metadata.getProperty(key));
				}
			}

			// Create new Cinder volumes
			for (String volId : backupVolIds) {
				CinderVolume volume = openStackClient
						.getCinderVolumeById(volId);
				// Backup volumes that can no longer be found are skipped, so the restored server
				// gets fewer volumes without any error.
				if (volume != null) {
					Properties volumeMetadata = volume.getMetadata();
					// The backup volume object is reused as the create request. Its ID becomes the
					// source volume, its name is reset to the original name, and the backup-only
					// metadata keys are dropped so that the new volume does not carry them.
					volume.setSourceVolid(volId);
					// retrieve original volume name and save it
					volume.setName(volumeMetadata
							.getProperty("SCE_SERVER_BACKUP_VOL_ORIGINAL_NAME"));
					volumeMetadata
							.remove("SCE_SERVER_BACKUP_VOL_ORIGINAL_NAME");
					volumeMetadata
							.remove("SCE_SERVER_BACKUP_IMAGE_ID");
					String deviceName = volumeMetadata
							.getProperty("SCE_SERVER_BACKUP_VOL_DEVICE_NAME");
					volumeMetadata
							.remove("SCE_SERVER_BACKUP_VOL_DEVICE_NAME");
					String newVolumeId = openStackClient.createCinderVolume(
							volume, volume.getTenantId());
					// ConcurrentHashMap rejects null keys and values. A backup volume without a
					// device-name property, or a null ID from createCinderVolume, throws
					// NullPointerException here, and that goes through the generic catch and the
					// rollback.
					newVolumeIds.put(newVolumeId, deviceName);
				}
			}

			// deploy virtual server
			newVsId = deployImage(deployment);

			String serverCreationTimeOut = OPENSTACK_PROPERTIES
					.getProperty(
							"com.ibm.cfs.cloud.openstack.restorebackup.wait.for.server.deploy.timeout.in.seconds",
							"300");
			// A timeout property that is not a number makes Long.parseLong throw
			// NumberFormatException, which is handled like any other failure and rolls the restore
			// back.
			waitForServerOperation(newVsId, ServerAction.CREATE,
					Server.ServerStatus.ACTIVE,
					Long.parseLong(serverCreationTimeOut));

			// get new volume ids
			List<String> newVolIds = new CopyOnWriteArrayList<String>();
			for (String volId : newVolumeIds.keySet()) {
				newVolIds.add(volId);
			}

			// wait for the volume creation
			String VolumeCreationTimeOut = OPENSTACK_PROPERTIES
					.getProperty(
							"com.ibm.cfs.cloud.openstack.restorebackup.wait.for.volume.create.timeout.in.seconds",
							"300");
			waitForVolumesCreation(newVolIds,
					Long.parseLong(VolumeCreationTimeOut));

			// attach Cinder volyumes to the new vs
			for (String volId : newVolumeIds.keySet()) {
				CinderVolume vol = openStackClient.getCinderVolumeById(volId);
				CinderVolume.Attachment attachment = vol.createAttachment();
				attachment.setDeviceName(newVolumeIds.get(volId));
				attachment.setServerId(newVsId);
				attachment.setVolumeId(volId);
				vol.getAttachments().add(attachment);
				openStackClient.attachVirtualServerVolume(newVsId, vol);
			}

		} catch (CloudException e) {
			isSucess = false;
			CloudException ce = new CloudException(e,
					MESSAGES,
					"exception.error.restoring.backup",
					new Object[] { e.getLocalizedMessage(Locale.getDefault()),
							backupId });
			logger.throwing(CLASS_NAME, methodName, ce);
			throw ce;
		} catch (OpenStackClientException e) {
			isSucess = false;
			CloudException ce = new CloudException(e,
					MESSAGES,
					"exception.error.restoring.backup",
					new Object[] { e.getDetailedMessage(Locale.getDefault()),
							vsId });
			logger.throwing(CLASS_NAME, methodName, ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			isSucess = false;
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(
					e);
			logger.throwing(CLASS_NAME, methodName, ce);
			throw ce;
		} catch (Exception e) {
			isSucess = false;
			CloudException ce = new CloudException(e,
					MESSAGES,
					"exception.error.restoring.backup",
					new Object[] { e.toString(), vsId });
			logger.throwing(CLASS_NAME, methodName, ce);
			throw ce;
		} finally {

			// roll back if operation is not successful
			if (!isSucess) {

				// undeploy a new vs if it crested
				if (newVsId != null) {
					undeploy(newVsId);
				}

				// delete restored backups if were already restored
				for (String volId : backupVolIds) {
					this.deleteVolume(volId);
				}

				// attach initial volumes
				for (CinderVolume vol : attachedVolumes) {
					// A failed reattach is only logged, so the remaining volumes are still
					// reattached and the exception already being thrown is the one the caller
					// sees.
					try {
						openStackClient.attachVirtualServerVolume(vsId, vol);
					} catch (OpenStackClientException e) {
						logger.warning("Failed to attach the volume " + vol
								+ "to deployment id= " + vsId);
					} catch (ConnectionFailureException e) {
						logger.warning("Failed to attach the volume " + vol
								+ "to deployment id= " + vsId);
					}
				}
			} else {
				// Backup restore was successful.

				// Since attached volume were created just for backup
				// restore
				// purpose we don't need them anymore
				for (CinderVolume vol : attachedVolumes) {
					deleteVolume(vol.getId());
				}
			}
		}

		return newVsId;
	}

	/**
	 * Waits for volumes to be created
	 * 
	 * @param volIds
	 *            List of the new volume IDs to wait for
	 * @param timeout
	 *            Time in seconds to wait for the volumes to create
	 * @throws OpenStackClientException
	 */
	private void waitForVolumesCreation(List<String> volIds, long timeout)
			throws OpenStackClientException {
		final String methodName = "waitForVolumesCreation";
		long seconds = 0;
		// The timeout is a count of polling rounds rather than measured time. Each round sleeps
		// about one second on top of the REST calls, so a timeout of 300 can take longer than 300
		// seconds. A timeout of zero or less throws without polling at all.
		while (seconds < timeout) {
			try {
				for (String volId : volIds) {
					CinderVolume vol = openStackClient
							.getCinderVolumeById(volId);
					if (vol.getStatus() == CinderVolume.VolumeStatus.AVAILABLE) {
						// Removing while iterating is allowed here because the list is a
						// CopyOnWriteArrayList: the for-each walks a snapshot, so this neither
						// throws ConcurrentModificationException nor skips an element. Passing a
						// plain ArrayList would break this.
						volIds.remove(volId);
					} else if (vol.getStatus() == CinderVolume.VolumeStatus.ERROR
							|| vol.getStatus() == CinderVolume.VolumeStatus.UNKNOWN) {
						// A volume in ERROR or UNKNOWN state ends the wait at once instead of
						// running until the timeout.
						throw new OpenStackClientException(MESSAGES,
								"exception.backup.volume.failed",
								new Object[] { volId, vol.getStatus() });
					}
				}
				if (volIds == null || volIds.isEmpty()) {
					return;
				}
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// do nothing, we just try again
			}
			seconds++;
		}
		// if we reach here, then the timeout was reached
		logger.fine("Timed out waiting for checking volume status");
		OpenStackClientException oe = new OpenStackClientException(MESSAGES,
				"restorebackup.severe.timeout.waiting.for.volume.creation",
				new Object[] { timeout });
		logger.throwing(CLASS_NAME, methodName, oe);
		throw oe;
	}

	private void waitForServerOperation(final String serverUuid,
			final ServerAction action, final Server.ServerStatus expectedStatus,
			final long timeout) throws OpenStackClientException {

		final String methodName = "waitForServerOperation";

		long seconds = 0;
		Server server = null;
		// The server is read with getServerNotUseCache on every round; a cached read would keep
		// returning the status from before the action.
		while (seconds < timeout) {

			try {
				server = openStackClient.getServerNotUseCache(serverUuid);
				if (server.getStatus() == expectedStatus) {
					return;
				}
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				// do nothing, we just try again
			}

			seconds++;
		}
		// if we reach here, then the timeout was reached
		logger.fine("Timed out waiting for ["
				+ action
				+ "] to be finished for "
				+ serverUuid);
		OpenStackClientException oe = new OpenStackClientException(MESSAGES,
				"restorebackup.timeout.waiting.for.server.action", new Object[] {
						serverUuid, action, timeout, expectedStatus });
		logger.throwing(CLASS_NAME, methodName, oe);
		throw oe;

	}

	@Override
	public void deleteBackup(String backupId) {
		final String methodName = "deleteBackup";
		try {
			Map<String, String> volumeIds = new HashMap<String, String>();
			// get Image metadata in order to del volume first
			com.ibm.cfs.openstack.client.resources.Image image = openStackClient
					.getImage(backupId);
			Properties metadata = image.getMetadata();
			Enumeration<?> keys = metadata.propertyNames();

			// get property key starting SCE_SERVER_BACKUP_VOL_ID_
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				// change key to upper case
				key = key.toUpperCase();
				if (key.startsWith("SCE_SERVER_BACKUP_VOL_ID_")) {
					volumeIds.put(key, metadata.getProperty(key.toLowerCase()));
				}
			}

			// Deleting volume and its metadata property

			for (int i = 1; i <= volumeIds.size(); i++) {
				String volumeKey = "SCE_SERVER_BACKUP_VOL_ID_" + i;
				deleteVolume(volumeIds.get(volumeKey));
				// release metadata property
				Map<String, String> attributes = new HashMap<String, String>();
				// Each key is cleared right after its volume is deleted. If a deletion fails
				// partway, only the keys of volumes not yet deleted remain on the image, and the
				// image itself is kept.
				attributes.put(volumeKey, "");
				openStackClient.updateImageCustomizedProperty(backupId,
						attributes);
			}

			// delete the image
			deleteImage(backupId);
		} catch (OpenStackClientException e) {
			CloudException ce = new CloudException(e,
					MESSAGES,
					"exception.error.deleting.backup",
					new Object[] { e.getDetailedMessage(Locale.getDefault()),
							backupId });
			logger.throwing(CLASS_NAME, methodName, ce);
			throw ce;
		} catch (ConnectionFailureException e) {
			CouldNotConnectToCloudException ce = new CouldNotConnectToCloudException(
					e);
			logger.throwing(CLASS_NAME, methodName, ce);
			throw ce;
		} catch (CloudException e) {
			CloudException ce = new CloudException(e,
					MESSAGES,
					"exception.error.deleting.backup",
					new Object[] { e.getLocalizedMessage(Locale.getDefault()),
							backupId });
			logger.throwing(CLASS_NAME, methodName, ce);
			throw ce;
		}
	}

	@Override
	public void registerDeploymentEventListener(EventListener<DeploymentEvent> listener) {
		logger.entering(CLASS_NAME, "registerDeploymentEventListener", listener);
		// Holding the lock on this ensures only one listener thread per event type is ever created
		// and started; later registrations join that running instance.
		synchronized (this) {
			if (deploymentEventListener == null) {
				deploymentEventListener = new OpenStackDeploymentEventListener(openStackClient, this);
				deploymentEventListener.addEventListener(listener);
				deploymentEventListener.start();
			} else {
				deploymentEventListener.addEventListener(listener);
			}
		}
		logger.exiting(CLASS_NAME, "registerDeploymentEventListener");
	}

	@Override
	public void registerImageEventListener(EventListener<ImageEvent> listener) {
		logger.entering(CLASS_NAME, "registerImageEventListener", listener);
		synchronized (this) {
			if (imageEventListener == null) {
				imageEventListener = new OpenStackImageEventListener(openStackClient, this);
				imageEventListener.addEventListener(listener);
				imageEventListener.start();
			} else {
				imageEventListener.addEventListener(listener);
			}
		}
		logger.exiting(CLASS_NAME, "registerImageEventListener");
	}

	@Override
	public void registerVolumeEventListener(EventListener<VolumeEvent> listener) {
		logger.entering(CLASS_NAME, "registerVolumeEventListener", listener);

		synchronized(this) {
			if (volumeEventListener == null) {
				volumeEventListener = new OpenStackVolumeEventListener(openStackClient, this);
				volumeEventListener.addEventListener(listener);
				volumeEventListener.start();
			} else {
				volumeEventListener.addEventListener(listener);
			}
		}
		logger.exiting(CLASS_NAME, "registerVolumeEventListener");
	}

	@Override
	public void registerVolumeSnapshotEventListener(EventListener<VolumeSnapshotEvent> listener) {
		logger.entering(CLASS_NAME, "registerVolumeSnapshotEventListener", listener);
		
		synchronized(this) {
			if (snapshotEventListener == null) {
				snapshotEventListener = new OpenStackVolumeSnapshotEventListener(openStackClient, this);
				snapshotEventListener.addEventListener(listener);
				snapshotEventListener.start();
			} else {
				snapshotEventListener.addEventListener(listener);
			}
		}
		logger.exiting(CLASS_NAME, "registerVolumeSnapshotEventListener");	
	}

	@Override
	public Map<String, String> getNetworks() {
		logger.entering(CLASS_NAME, "getNetworks");
		Map<String, String> allNetworks = new HashMap<String, String>();
		// Fetch the OpenStack networks
		Networks networks = getOpenStackNetworks();
		if (networks != null) {
			List<Network> networkList = networks.getNetworks();
			if (networkList != null) {
				for (Network network : networkList) {
					allNetworks.put(network.getId(), network.getName());
				}
			}
		}
		logger.exiting(CLASS_NAME, "getNetworks", allNetworks);
		return allNetworks;
	}
	
	@Override
	public List<TargetNetwork> getNetworks(String targetId){
		return null;
	}

	@Override
	public String getCloudManagementSystemName() {
		return BrandingInfo.getInstance().getOpenStackName();
	}
	
	@Override
	public Certificate getCertificate() {
		// If secure connection is not enabled, return the CFS mock
		// mode certificate
		if (!sslEnabled) {
			return getMockCertificate();
		}

		// If the OpenStack certificate has not been retrieved yet or it exists
		// but is not trusted, (re)connect to OpenStack to obtain the
		// certificate.
		if ((this.certificate == null) || (!certificateTrusted)) {
			try {
				// In mock mode, use the CFS mock mode certificate.
				if (mock) {

					this.certificate = getMockCertificate();
				}

				// Else retrieve the certificate from OpenStack.
				else {
					QpidSslKeyStore sslKeystoreManager = QpidSslKeyStore
							.getInstance(FileUtils.getCFSHome());
					this.certificate = sslKeystoreManager
							.getCertificate(hostname, port);
				}
			} catch (Exception e) {
				Log.getInstance().log(Level.SEVERE,
						e.getLocalizedMessage(), e);
				CloudException ce = new CloudException(e,
						MESSAGES,
						"exception.failed.to.create.secure.cloud.connection",
						new Object[] { e, BrandingInfo.getInstance()
								.getOpenStackName() });
				throw ce;
			}
		}

		return certificate;

	}

	@Override
	public Certificate getCertificate(Map<String, Object> properties) {

		parseProperties(properties);

		// Adjust properties if running in mock mode.
		if (mock) {
			adjustPropertiesForMockMode();
		}

		return getCertificate();
	}

	/**
	 * Retrieves the CFS mock mode certificate from the mock keystore.
	 * 
	 * 
	 * @return The CFS mock mode certificate, or null if it cannot be read.
	 */
	private Certificate getMockCertificate() {
		Certificate mockCertificate = null;
		try {
			// Get the mock mode certificate from the keystore.
			KeyStoreManager keystoreManager = KeyStoreManager
					.getInstance(FileUtils.getCFSHome());
			File mockKeystore = new File(
					FileUtils.getCFSHome() + "mock.keystore");
			if (mockKeystore.isFile()) {
				Map<String, Certificate> certMap = keystoreManager
						.getCertficatesFromKeyStore(mockKeystore,
								keystorePassword);
				Iterator<String> iterator = certMap.keySet().iterator();
				// Only the first alias in the map's iteration order is used; with several
				// certificates in the mock keystore, which one is returned depends on that order.
				if (iterator.hasNext()) {
					String alias = iterator.next();
					mockCertificate = certMap.get(alias);
				}
			} else {
				Log.getInstance()
						.fine("Could not find the mock mode certificate keystore file "
								+ mockKeystore);
			}
		} catch (Exception e) {
			Log.getInstance().log(Level.SEVERE,
					e.getLocalizedMessage(), e);
		}

		return mockCertificate;
	}

	@Override
	public boolean isCertificateTrusted() {
		// If secure connection is disabled, consider the certificate trusted
		if (!sslEnabled) {
			// The early return leaves certificateTrusted unchanged.
			return true;
		}

		boolean trusted = false;
		QpidSslKeyStore keystoreManager = QpidSslKeyStore
				.getInstance(FileUtils.getCFSHome());
		File keystore = null;
		try {
			keystore = keystoreManager.getKeystore(hostname, port);
		} catch (CertificateNotTrustedException e) {
			Log.getInstance().fine(
					"A keystore for " + hostname + " does not exist.");
		}
		if (keystore != null) {
			// A keystore exists, but is the cert marked trusted?
			Certificate localCert = keystoreManager.getKeyStoreCertificate(
					hostname, keystore, keystorePassword);
			if (localCert != null) {
				// The keystore copy counts as trusted only if it equals the certificate the server
				// presents now. getCertificate may reconnect here, because certificateTrusted is
				// still false at this point on a first check.
				trusted = localCert.equals(this.getCertificate());
			}
		}

		if (Log.getInstance().isLoggable(Level.FINE)) {
			StringBuilder msg = new StringBuilder();
			msg.append("The security certificate for OpenStack @");
			msg.append(hostname);
			msg.append(" is ");
			if (!trusted) {
				msg.append("not ");
			}
			msg.append("trusted.");
			Log.getInstance().fine(msg.toString());
		}
		// The result is cached so that getCertificate stops refetching the certificate once it has
		// been trusted.
		certificateTrusted = trusted;
		return trusted;
	}

	@Override
	public boolean isCertificateTrusted(Map<String, Object> properties) {
		parseProperties(properties);

		// Adjust properties if running in mock mode.
		if (mock) {
			adjustPropertiesForMockMode();
		}

		return this.isCertificateTrusted();
	}

	@Override
	public void setCertificateTrust(Map<String, Object> properties,
			boolean trust) {
		parseProperties(properties);
		// Without SSL the properties are still parsed, but the trust state is left unchanged.
		if (sslEnabled) {
			// Adjust properties if running in mock mode.
			if (mock) {
				adjustPropertiesForMockMode();
			}

			if (trust) {
				trustSecurityCertificate();
			} else {
				untrustSecurityCertificate();
			}

			if (Log.getInstance().isLoggable(Level.FINE)) {
				StringBuilder msg = new StringBuilder();
				msg.append("The security certificate for OpenStack @");
				msg.append(hostname);
				msg.append(" has been marked as ");
				if (!trust) {
					msg.append("not ");
				}
				msg.append("trusted.");
				Log.getInstance().fine(msg.toString());
			}
		}
	}
}
