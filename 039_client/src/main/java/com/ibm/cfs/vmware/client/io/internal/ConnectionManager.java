/*
 * Hands out one ServerConnection per client configuration, creating it on first request and
 * caching it in a concurrent map. Before it creates a connection, it installs a JVM-wide default
 * HTTPS socket factory. At a non-JSSE trust level that factory wraps a single
 * VMwareClientTrustManager. At the JSSE level it wraps a shared composite trust manager, to which
 * each configuration's keystore-derived managers are added. Trust and hostname verification levels
 * are read from vmware.properties once, when the singleton is built. Destroying a connection
 * disconnects it and withdraws that configuration's managers from the composite.
 */
package com.ibm.cfs.vmware.client.io.internal;

import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.BrandingInfo;
import com.ibm.cfs.vmware.client.VMWareAPIClientConfiguration;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.impl.internal.Log;
import com.ibm.cfs.vmware.client.impl.internal.Messages;
import com.vmware.vim25.VimService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Singleton that maintains a map of ServerConnection objects
 */

public class ConnectionManager
{

	protected static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final Logger logger = Log.getInstance();
	/**
	 * Guards only singleton creation; getServerConnection and destroyServerConnection synchronize
	 * on the instance instead.
	 */
	private static final Object lock = new Object();
	/**
	 * Lookup uses VMWareAPIClientConfiguration's equals and hashCode, so two equal configurations
	 * share one cached connection.
	 */
	private Map<VMWareAPIClientConfiguration, ServerConnection> connectionMap;

	private VMwareClientTrustManager.TrustLevel trustLevel;
	private VMwareClientHostnameVerifier.VerificationLevel verificationLevel;

	/**
	 * Static, but assigned only in init, so it stays null until the first getInstance call;
	 * isInitialized relies on that.
	 */
	private static VimService serviceLocator;
	private static ConnectionManager instance = null;
	/**
	 * The only trust manager in each context built by setupConnectionWithDefaultTrust, so managers
	 * added here later are also honoured by socket factories that were already installed.
	 */
	private MyTrustManager<X509TrustManager> trustMgr;
	/**
	 * Records exactly which managers were added for each configuration, so destroyServerConnection
	 * can remove those and no others.
	 */
	private Map<VMWareAPIClientConfiguration, X509TrustManager[]> trustMgrMap = new ConcurrentHashMap<VMWareAPIClientConfiguration, X509TrustManager[]>();

	private static final String VMWARE_CERT_TRUST_LEVEL = "com.ibm.vmware.client.ssl.certificate.trust.level";
	private static final String VMWARE_HOSTNAME_VERIFICATION_LEVEL = "com.ibm.vmware.client.ssl.hostname.verification.level";

	/**
	 * Used when the properties file is missing, the key is absent or the value is not a known
	 * level name.
	 */
	private static final VMwareClientTrustManager.TrustLevel DEFAULT_TRUST_LEVEL =
			VMwareClientTrustManager.TrustLevel.JSSE;

	private static final VMwareClientHostnameVerifier.VerificationLevel DEFAULT_HOSTNAME_VERIFICATION_LEVEL =
			VMwareClientHostnameVerifier.VerificationLevel.JSSE;

	/**
	 * Private constructor. Use getInstance() to get this class
	 */

	private ConnectionManager()
	{
		// Created before init so the map exists even if reading the properties fails.
		connectionMap = new ConcurrentHashMap<VMWareAPIClientConfiguration, ServerConnection>();
		init();
	}

    /**
     * Get ConnectionManager singleton
     * @return ConnectionManager singleton
     */
    
	public static ConnectionManager getInstance()
	{
		// Holding the lock for both the null check and the construction means racing first callers
		// build only one instance.
		synchronized (lock)
		{
			if (instance == null) {
				instance = new ConnectionManager();
			}
		}
		return instance;
	}

	private void init()
	{
		logger.fine("Initializing the server connection objects...");
		trustLevel = getTrustLevel();
		verificationLevel = getVerificationLevel();

		serviceLocator = new VimService();
		trustMgr = new MyTrustManager<X509TrustManager>();
	}

	/**
	 * Check if the connection manager is initialized
	 */
	public static boolean isInitialized()
	{
		// Becomes true once any ConnectionManager has been constructed, because init sets
		// serviceLocator.
		if (serviceLocator != null) {
			return true;
		}
		return false;
	}

    /**
     * Get ServerConnection object that  maps to a specific VMWareAPIClientConfiguration object
     * @param clientConfig     the vCenter client configuration object
     * @return                 the ServerConnection object
     */
    
	public synchronized ServerConnection getServerConnection(VMWareAPIClientConfiguration clientConfig)
	{
		ServerConnection serverConnection = connectionMap.get(clientConfig);

		if (serverConnection == null) {
			try {
				// Trust setup runs only for a configuration that is not cached yet; at a non-JSSE
				// level each new configuration installs a fresh default socket factory.
				if (trustLevel != VMwareClientTrustManager.TrustLevel.JSSE) {
					trustVCenterServerHttpsCertificates(trustLevel);
				} else {
					setupConnectionWithDefaultTrust(clientConfig);
				}
			} catch (Exception e) {
				// Setup failures, such as a bad keystore password, are only logged; the connection
				// is still created and cached, and whatever default socket factory was installed
				// before stays in effect.
				Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
			}
			// At the JSSE level the JVM's current default hostname verifier is left unchanged.
			if (verificationLevel != VMwareClientHostnameVerifier.VerificationLevel.JSSE) {
				HttpsURLConnection.setDefaultHostnameVerifier(new VMwareClientHostnameVerifier(verificationLevel));
			}
			// The new connection is not yet logged in; callers must call connect on it.
			serverConnection = new ServerConnection(serviceLocator, clientConfig);
			connectionMap.put(clientConfig, serverConnection);
		}
		return serverConnection;
	}

    /**
     * Destroy a vCenter ServerConnection object for the supplied VMWareAPIClientConfiguration object.
     * This will logout and destroy the vCenter session. The supplied VMWareAPIClientConfiguration object
     * will no longer be associated with a ServerConnection object 
     * @param clientConfig     the vCenter client configuration object
     */
    
	
	public synchronized void destroyServerConnection(VMWareAPIClientConfiguration clientConfig)
	{
		// The entry is removed before disconnecting, so a later getServerConnection builds a fresh
		// connection even if disconnect fails.
		ServerConnection serverConnection = connectionMap.remove(clientConfig);
		if (serverConnection != null) {
			try {
				serverConnection.disconnect();
			} catch (VMWareAPIClientException e) {
				// The exception is dropped, but the finally block still runs and removes this
				// configuration's trust managers before the method returns.
				return;
			} finally {
				X509TrustManager[] tms = trustMgrMap.remove(clientConfig);
				if (tms != null) {
					trustMgr.removeTrustManagers(Arrays.asList(tms));
				}
			}
		}
	}

	/**
	 * check if the property is set to change the certificate trust level
	 *
	 * @return TrustLevel ALL, VALID or JSSE
	 */
	private VMwareClientTrustManager.TrustLevel getTrustLevel()
	{
		// Matching ignores case, e.g. "valid" gives VALID, while an unknown value such as "strict"
		// leaves the JSSE default.
		VMwareClientTrustManager.TrustLevel trustLevel = DEFAULT_TRUST_LEVEL;

		// check for a property "com.ibm.vmware.client.ssl.certificate.trust.level"
		// in the properties file - if set to ALL - disable ssl, if set to VALID
		// enable default trust manager

		Properties properties = FileUtils.readPropertiesFile("vmware.properties");

		if (properties != null) {
			String property = (String) properties.get(VMWARE_CERT_TRUST_LEVEL);

			if (property != null) {
				if (property.equalsIgnoreCase(VMwareClientTrustManager.TrustLevel.ALL.name())) {
					trustLevel = VMwareClientTrustManager.TrustLevel.ALL;
				} else if (property.equalsIgnoreCase(VMwareClientTrustManager.TrustLevel.VALID.name())) {
					trustLevel = VMwareClientTrustManager.TrustLevel.VALID;
				} else if (property.equalsIgnoreCase(VMwareClientTrustManager.TrustLevel.JSSE.name())) {
					trustLevel = VMwareClientTrustManager.TrustLevel.JSSE;
				}
			}
		}
		return trustLevel;
	}

	/**
	 * check if the property is set to change hostname verification
	 * 
	 * @return VerificationLevel NONE|HOSTNAME|FQDN|JSSE
	 */

	private VMwareClientHostnameVerifier.VerificationLevel getVerificationLevel()
	{
		// Same lookup as getTrustLevel: e.g. "fqdn" gives FQDN, and any unrecognised value keeps
		// JSSE.
		VMwareClientHostnameVerifier.VerificationLevel verificationLevel = DEFAULT_HOSTNAME_VERIFICATION_LEVEL;

		// check for a property
		// "com.ibm.vmware.client.ssl.hostname.verification.level" property in
		// the properties
		// file - if set to NONE - disable hostname verification

		Properties properties = FileUtils.readPropertiesFile("vmware.properties");

		if (properties != null) {
			String property = (String) properties.get(VMWARE_HOSTNAME_VERIFICATION_LEVEL);

			if (property != null) {
				if (property.equalsIgnoreCase(VMwareClientHostnameVerifier.VerificationLevel.NONE.name())) {
					verificationLevel = VMwareClientHostnameVerifier.VerificationLevel.NONE;
				} else if (property.equalsIgnoreCase(VMwareClientHostnameVerifier.VerificationLevel.HOSTNAME.name())) {
					verificationLevel = VMwareClientHostnameVerifier.VerificationLevel.HOSTNAME;
				} else if (property.equalsIgnoreCase(VMwareClientHostnameVerifier.VerificationLevel.FQDN.name())) {
					verificationLevel = VMwareClientHostnameVerifier.VerificationLevel.FQDN;
				} else if (property.equalsIgnoreCase(VMwareClientHostnameVerifier.VerificationLevel.JSSE.name())) {
					verificationLevel = VMwareClientHostnameVerifier.VerificationLevel.JSSE;
				}
			}

		}

		return verificationLevel;
	}

	/**
	 * With no keystore file or password, the factory is initialised with a null keystore, which
	 * makes it use the JVM's default trust material; either way the resulting managers join the
	 * shared composite.
	 */
	private void setupConnectionWithDefaultTrust(VMWareAPIClientConfiguration clientConfig)
			throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException, CertificateException,
			IOException

	{

		KeyStore keystore = null;
		File keystoreFile = clientConfig.getKeystoreFile();
		String keystorePassword = clientConfig.getKeystorePassword();
		if (keystoreFile != null && keystorePassword != null) {
			keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			// Try-with-resources closes the stream even when load fails; a wrong password or
			// unreadable file propagates to getServerConnection, which logs it.
			try (FileInputStream certificateStream = new FileInputStream(clientConfig.getKeystoreFile())) {
				keystore.load(certificateStream, clientConfig.getKeystorePassword().toCharArray());
			}
		}

		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory
				.getDefaultAlgorithm());
		trustManagerFactory.init(keystore);
		TrustManager[] tms = trustManagerFactory.getTrustManagers();
		List<X509TrustManager> castedMgrs = new ArrayList<X509TrustManager>();
		// Managers that are not X509TrustManager fail the cast and are skipped with a warning
		// rather than aborting setup.
		for (TrustManager mgr : tms) {
			try {
				castedMgrs.add((X509TrustManager) mgr);
			} catch (ClassCastException e) {
				logger.log(Level.WARNING, e.getLocalizedMessage(), e);
			}
		}
		// Stored as an array snapshot so the same manager objects can later be removed from the
		// composite.
		trustMgrMap.put(clientConfig, castedMgrs.toArray(new X509TrustManager[] {}));
		SSLContext sc = SSLContext.getInstance("SSL");
		SSLSessionContext sslsc = sc.getServerSessionContext();
		// A server session timeout of zero means no time limit on cached sessions.
		sslsc.setSessionTimeout(0);
		// Appending to the shared composite widens trust for every configuration's connections,
		// because all JSSE-level factories consult the same composite.
		trustMgr.addTrustManagers(castedMgrs);
		sc.init(null, new TrustManager[] { trustMgr }, null);

		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

	}

	/**
	 * This method tries to intialize certificate based on the trust level
	 * 
	 * @param trustLevel
	 *            ALL or VALID
	 */

	private void trustVCenterServerHttpsCertificates(VMwareClientTrustManager.TrustLevel trustLevel)
			throws NoSuchAlgorithmException,

			KeyManagementException

	{
		TrustManager[] vmwareClientTrustManagers = new TrustManager[1];
		// The composite is not used here, so keystore managers registered for other configurations
		// play no part in this factory.
		TrustManager tm = new VMwareClientTrustManager(trustLevel);

		vmwareClientTrustManagers[0] = tm;

		SSLContext sc = SSLContext.getInstance("SSL");
		SSLSessionContext sslsc = sc.getServerSessionContext();
		sslsc.setSessionTimeout(0);
		sc.init(null, vmwareClientTrustManagers, null);

		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

	}

	/*
	 * Wrapper class that iterates through a list of X509 trust mangers and
	 * checks each manager until a trust has been validated
	 */
	private static class MyTrustManager<T extends X509TrustManager>
			implements X509TrustManager
	{
		/**
		 * Copy-on-write lets handshakes iterate while other threads add or remove managers;
		 * duplicates are kept, and remove drops one matching element per call.
		 */
		private List<T> mgrs = new CopyOnWriteArrayList<T>();

		public MyTrustManager()
		{
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException
		{

			boolean trusted = false;
			// The first manager that accepts the chain ends the search and each rejection is
			// silently skipped; with an empty list nothing accepts, so the exception below is
			// thrown.
			for (X509TrustManager mgr : mgrs) {
				try {
					mgr.checkClientTrusted(chain, authType);
					trusted = true;
					break;
				} catch (CertificateException e) {
				}
			}
			if (!trusted) {
				// The same keystore message is used for any rejection, not only for a missing
				// keystore.
				throw new CertificateException(MESSAGES.getDetailedMessage("exception.keystore.not.exist",
						new Object[] { BrandingInfo.getInstance().getVCenterName() }));
			}
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException
		{
			// Same first-acceptor rule as checkClientTrusted, applied to server chains during the
			// HTTPS handshake.
			boolean trusted = false;
			for (X509TrustManager mgr : mgrs) {
				try {
					mgr.checkServerTrusted(chain, authType);
					trusted = true;
					break;
				} catch (CertificateException e) {
				}
			}
			if (!trusted) {
				throw new CertificateException(MESSAGES.getDetailedMessage("exception.keystore.not.exist",
						new Object[] { BrandingInfo.getInstance().getVCenterName() }));
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers()
		{
			// Returns null when no managers are registered; otherwise concatenates in list order,
			// e.g. managers with 2 and 3 issuers give one array of 5.
			X509Certificate[] ret = null;
			X509Certificate[] tmp = null;
			for (X509TrustManager mgr : mgrs) {
				if (ret == null) {
					ret = mgr.getAcceptedIssuers();
				} else {
					int size = ret.length + mgr.getAcceptedIssuers().length;
					tmp = new X509Certificate[size];
					System.arraycopy(ret, 0, tmp, 0, ret.length);
					System.arraycopy(mgr.getAcceptedIssuers(), 0, tmp, ret.length, mgr
							.getAcceptedIssuers().length);
					ret = tmp;
				}
			}
			return ret;
		}

		public void addTrustManagers(List<T> newMgrs)
		{
			// Order of addition decides which manager is tried first in the trust checks.
			for (T mgr : newMgrs) {
				mgrs.add(mgr);
			}

		}

		public void removeTrustManagers(List<T> expiredMgrs)
		{
			for (T mgr : expiredMgrs) {
				// Removal uses equals, so only managers equal to the given ones are dropped, one
				// occurrence each.
				mgrs.remove(mgr);
			}

		}

	}
}
