/*
 * Reads messaging settings from the messaging config file, each with a built-in default, and
 * assembles them into a MessagingConfiguration with id default plus QPID-specific extras. The
 * enabled flag can also come from a system property, which takes precedence over the file.
 * Separate helpers fetch a server's certificate over SSL, using a trust manager that records the
 * presented chain, and write a certificate into a new JKS keystore file, so the two can be used in
 * turn to build a keystore.
 */
package com.ibm.cfs.messaging.internal;

import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.messaging.MessagingConfiguration;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class MessagingUtils {

	private static final String MESSAGING_ENABLED = "com.ibm.cfs.messaging.enabled";
	private static final String MESSAGING_ENABLED_DEFAULT = "false";

	private static final String MESSAGING_HOSTNAME = "com.ibm.cfs.messaging.hostname";
	private static final String MESSAGING_HOSTNAME_DEFAULT = "localhost";

	private static final String MESSAGING_USERNAME = "com.ibm.cfs.messaging.username";
	private static final String MESSAGING_USERNAME_DEFAULT = "admin";

	private static final String MESSAGING_PASSWORD = "com.ibm.cfs.messaging.password";
	private static final String MESSAGING_PASSWORD_DEFAULT = "";

	private static final String MESSAGING_SSL_ENABLED = "com.ibm.cfs.messaging.ssl.enabled";
	private static final String MESSAGING_SSL_ENABLED_DEFAULT = "true";

	private static final String MESSAGING_PORT = "com.ibm.cfs.messaging.port";
	private static final int MESSAGING_PORT_DEFAULT = 5672;

	private static final String MESSAGING_TOPIC = "com.ibm.cfs.messaging.topic";
	private static final String MESSAGING_TOPIC_DEFAULT_PREFIX = "sce.";

	private static final String MESSAGING_QPID_VIRTUAL_HOST = "com.ibm.cfs.messaging.qpid.virtualhost";
	private static final String MESSAGING_QPID_VIRTUAL_HOST_DEFAULT = "test";

	private static final String MESSAGING_QPID_CLIENT_ID = "com.ibm.cfs.messaging.qpid.clientid";
	private static final String MESSAGING_QPID_CLIENT_ID_DEFAULT = "sce_messaging";

	private static final String KEY_STORE_TYPE = "JKS";

	public static MessagingConfiguration getMessagingConfiguration() {

		// The id default is the key under which DSMessageQueueManager stores the resulting queue.
		MessagingConfiguration configuration = new MessagingConfiguration("default", getHostName(), getPort(), getUserName(), getPassword(), isSslEnabled(), getTopic());
		addSpecialConfigurationQPID(configuration);

		return configuration;
	}

	private static void addSpecialConfigurationQPID(MessagingConfiguration configuration) {
		// Both extras are stored under their full property names as keys, e.g.
		// com.ibm.cfs.messaging.qpid.virtualhost maps to test when the file does not set it.
		configuration.addSpecialConfigurationProperty(MESSAGING_QPID_VIRTUAL_HOST, getStringConfigruation(MESSAGING_QPID_VIRTUAL_HOST, MESSAGING_QPID_VIRTUAL_HOST_DEFAULT));
		configuration.addSpecialConfigurationProperty(MESSAGING_QPID_CLIENT_ID, getStringConfigruation(MESSAGING_QPID_CLIENT_ID, MESSAGING_QPID_CLIENT_ID_DEFAULT));
	}

	public static boolean isEventsEnabled() {

		// A system property, if set at all, decides alone and the file is not read. For example,
		// -Dcom.ibm.cfs.messaging.enabled=yes gives false, since parseBoolean accepts only true,
		// ignoring case.
		String enabledFromSystem = System.getProperty(MESSAGING_ENABLED);
		boolean enabled;
		if (enabledFromSystem != null) {
			enabled = Boolean.parseBoolean(enabledFromSystem.trim());
		} else {
			// The config file is consulted only when the system property is absent, and the result
			// defaults to false.
			String enabledFromConfig = ConfigFileManager.getInstance().messagingConfig().getProperty(MESSAGING_ENABLED, MESSAGING_ENABLED_DEFAULT);
			enabled = Boolean.parseBoolean(enabledFromConfig.trim());
		}

		return enabled;
	}

	private static String getTopic() {

		String hostString;
		try {
			// The default topic embeds the local host name, e.g. sce.node1 on host node1. The
			// lookup runs even when the topic property is set, because the default is built before
			// getProperty is called.
			InetAddress host = InetAddress.getLocalHost();
			hostString = host.getHostName();
		} catch (UnknownHostException e) {
			// Falls back to a fixed name so a topic is still produced when the local host cannot
			// be resolved.
			hostString = "unknowhost";
		}

		return ConfigFileManager.getInstance().messagingConfig().getProperty(MESSAGING_TOPIC, MESSAGING_TOPIC_DEFAULT_PREFIX + hostString);
	}

	private static String getHostName() {
		return ConfigFileManager.getInstance().messagingConfig().getProperty(MESSAGING_HOSTNAME, MESSAGING_HOSTNAME_DEFAULT);
	}

	private static String getUserName() {
		return ConfigFileManager.getInstance().messagingConfig().getProperty(MESSAGING_USERNAME, MESSAGING_USERNAME_DEFAULT);
	}

	private static String getPassword() {
		return ConfigFileManager.getInstance().messagingConfig().getProperty(MESSAGING_PASSWORD, MESSAGING_PASSWORD_DEFAULT);
	}

	private static boolean isSslEnabled() {
		// SSL is on unless the file says otherwise, and trim lets a padded value such as " false "
		// still parse.
		String config = ConfigFileManager.getInstance().messagingConfig().getProperty(MESSAGING_SSL_ENABLED, MESSAGING_SSL_ENABLED_DEFAULT);
		return Boolean.parseBoolean(config.trim());
	}

	private static Integer getPort() {
		return getIntConfiguration(MESSAGING_PORT, MESSAGING_PORT_DEFAULT);
	}

	private static String getStringConfigruation(String key, String defaultValue) {
		return ConfigFileManager.getInstance().messagingConfig().getProperty(key, defaultValue);
	}

	private static Integer getIntConfiguration(String propertyName, int defaultValue) {
		// Uses the one-argument getProperty so that an absent key can be told apart from an
		// unparsable value.
		String intString = ConfigFileManager.getInstance().messagingConfig().getProperty(propertyName);
		if (intString == null) {
			return defaultValue;
		} else {
			int interval = -1;
			try {
				interval = Integer.parseInt(intString.trim());
			} catch (Exception e) {
				return defaultValue;
			}

			// Non-numbers and negatives both fall back to the default: for the port, abc or -1
			// gives 5672, 5671 gives 5671, and 0 is accepted.
			return (interval >= 0) ? new Integer(interval) : new Integer(defaultValue);
		}
	}

	/**
	 * Creates a JKS keystore file holding the given certificate under the given alias, protected by the given
	 * password. Does nothing if the file already exists.
	 * 
	 * @throws KeyStoreException
	 * @throws NoSuchAlgorithmException
	 * @throws CertificateException
	 * @throws IOException
	 */
	public static void createKeyStore(Certificate cert, File keystoreFile, String alias, String password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		BufferedOutputStream bufferedOutStream = null;
		FileOutputStream fileOutStream = null;
		try {
			// An existing file is left untouched even if it holds a different certificate or
			// password, so repeated calls keep the first keystore.
			if (keystoreFile.exists()) {
				return;
			}
			char[] cPassword = password.toCharArray();
			// create the key store
			KeyStore keyStore = KeyStore.getInstance(KEY_STORE_TYPE);
			// Loading from a null stream creates an empty keystore, which must happen before
			// entries can be added.
			keyStore.load(null, cPassword);
			keyStore.setCertificateEntry(alias, cert);
			fileOutStream = new FileOutputStream(keystoreFile);
			bufferedOutStream = new BufferedOutputStream(fileOutStream);
			keyStore.store(bufferedOutStream, cPassword);
		} finally {
			// Closing the buffered stream flushes it and closes the file stream as well. The
			// explicit file close covers a failure between opening the file and wrapping it.
			if (bufferedOutStream != null) {
				bufferedOutStream.close();
			}
			if (fileOutStream != null) {
				fileOutStream.close();
			}
		}
	}

	/**
	 * Connects to the given host and returns the first certificate of the chain the server presents, or null if none
	 * was received.
	 */
	public static Certificate getCertificate(String host, int port, String algorithm) throws NoSuchAlgorithmException, KeyManagementException, UnknownHostException, IOException {
		// The SavingTrustManager is handed to the SSL context, so during the handshake it receives
		// the server's chain and keeps it for reading after the socket is closed.
		X509TrustManager[] trustAllCerts = new SavingTrustManager[] { new SavingTrustManager() };
		SSLContext sslContext = SSLContext.getInstance(algorithm);
		sslContext.init(null, trustAllCerts, new SecureRandom());
		SSLSocketFactory factory = sslContext.getSocketFactory();
		SSLSocket socket = (SSLSocket) factory.createSocket(host, port);
		try {
			// Handshake errors are only printed. A chain recorded before the failure is still
			// returned; otherwise the result is null.
			socket.startHandshake();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		SavingTrustManager stm = (SavingTrustManager) trustAllCerts[0];
		X509Certificate[] chain = stm.getChain();
		// No chain arrives if the handshake failed before the server's certificates were passed to
		// the trust manager.
		if (chain == null || chain.length == 0) {
			return null;
		}
		// Index 0 is the server's own certificate, and its issuers follow it in the chain.
		return chain[0];
	}

	/**
	 * Records the certificate chain presented by the server during the handshake.
	 */
	private static class SavingTrustManager implements X509TrustManager {

		private X509Certificate[] cert;

		public X509Certificate[] getChain() {
			return cert;
		}

		public SavingTrustManager() {
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			throw new UnsupportedOperationException();
		}

		@Override
		public void checkClientTrusted(X509Certificate[] cert, String authType) throws CertificateException {
			throw new UnsupportedOperationException();
		}

		@Override
		public void checkServerTrusted(X509Certificate[] cert, String authType) throws CertificateException {
			// Keeps the chain and returns normally, which lets the handshake continue so that
			// getCertificate can read the chain afterwards.
			this.cert = cert;
		}
	}
}
