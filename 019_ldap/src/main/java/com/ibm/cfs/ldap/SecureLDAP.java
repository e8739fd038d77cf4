/*
 * Upgrades an LDAP connection to TLS with StartTLS, checking the server against certificates held
 * in a keystore in the CFS home. One shared instance is built from the first properties passed to
 * getInstance, and its flag decides whether startTLS does anything. Each startTLS call loads the
 * keystore afresh, builds trust managers from it, wraps them in a new SSL context and negotiates
 * the session, so a changed keystore path applies to the next call. Failures surface as
 * SecureLDAPException.
 */
package com.ibm.cfs.ldap;

import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.naming.ldap.LdapContext;
import javax.naming.ldap.StartTlsRequest;
import javax.naming.ldap.StartTlsResponse;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SecureLDAP {
	
	private static final String LDAP_KEYSTORE_FILENAME = "ldapserver.jks";

	private static final String LDAP_KEYSTORE_PASSWORD = "<keystore-password>";

	/**
	 * Exposed only through getKeyEnSecureConn; the constructor reads the flag from the properties
	 * object instead.
	 */
	private static final String KEY_ENABLE_SECURE_CONNECTION = "ldap.enable.secure.connection";

	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final String SSL_PROTOCOL = "TLS";
	private static SecureLDAP instance;
	private String keystorePath;
	private boolean enableSecureConnection;

	private SecureLDAP(LdapAuthenticationProperties ldapAuth) throws LDAPException {
		String enableSecureConnectionStr = ldapAuth.getSecureConn();
		// Only a case-insensitive "true" enables TLS; null or any other text disables it.
		if (enableSecureConnectionStr != null && enableSecureConnectionStr.equalsIgnoreCase(Boolean.TRUE.toString())) {
			enableSecureConnection = true;
		} else {
			enableSecureConnection = false;
		}
		this.keystorePath = FileUtils.getCFSHome() + File.separator + LDAP_KEYSTORE_FILENAME;
	}

	/**
	 * Synchronized so that concurrent first calls create one instance. Once it exists the argument
	 * is ignored, so later settings reach it only through its setters.
	 */
	public static synchronized SecureLDAP getInstance(LdapAuthenticationProperties ldapAuth) throws LDAPException {
		if (instance == null) {
			instance = new SecureLDAP(ldapAuth);
		}
		return instance;
	}

	public void startTLS(LdapContext ldapContext) throws LDAPException {
		// With TLS off, the context stays on its plain connection and no keystore is read.
		if (!enableSecureConnection) {
			Log.getInstance().finest("Secure connection is manually disabled.");
			return;
		}
		try {
			// Asks the server to start TLS over the existing connection; the response then runs
			// the handshake with the keystore-based factory.
			StartTlsResponse tlsResponse = (StartTlsResponse) ldapContext.extendedOperation(new StartTlsRequest());
			SSLSession session = tlsResponse.negotiate(getSSLSocketFactory());
			Log.getInstance().finest("TLS session established for LDAP authentication:" + session);
		} catch (Exception e) {
			// Every failure, including a missing keystore, is wrapped here, so callers see one
			// exception type.
			throw new SecureLDAPException(MESSAGES.getString("ldapexception.secureldap.error.starttls.fail"), e);
		}
	}

	private SSLSocketFactory getSSLSocketFactory() throws LDAPException {
		try {
			SSLContext sslContext = SSLContext.getInstance(SSL_PROTOCOL);
			// Null key managers mean no client certificate is offered; a null random source
			// selects the default one.
			sslContext.init(null, getTrustManagers(), null);
			return sslContext.getSocketFactory();
		} catch (NoSuchAlgorithmException nsae) {
			throw new RuntimeException(nsae);
		} catch (KeyManagementException kme) {
			throw new RuntimeException(kme);
		}
	}

	private TrustManager[] getTrustManagers() throws LDAPException {
		List<TrustManager> trustManagers = new ArrayList<TrustManager>();
		TrustManagerFactory trustManagerFactory = getTrustManagerFactory();
		for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
			if (trustManager instanceof X509TrustManager) {
				trustManagers.add(trustManager);
			}
		}
		// The debug manager goes after the keystore managers, and only when FINEST logging is on,
		// so that the chain the server presents gets logged.
		if (Log.getInstance().isLoggable(Level.FINEST)) {
			trustManagers.add(new DebugX509TrustManager());
		}
		return trustManagers.toArray(new TrustManager[0]);
	}

	private TrustManagerFactory getTrustManagerFactory() throws LDAPException {
		try {
			Log.getInstance().finest("loading keystore under path: " + keystorePath);
			File keystoreFile = new File(keystorePath);
			if (!keystoreFile.exists()) {
				throw new SecureLDAPException(MESSAGES.getString("ldapexception.secureldap.error.keystore.not.exist", new Object[] { keystorePath}));
			}
			// The keystore type is the JVM default, not one inferred from the file name.
			KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			FileInputStream certificateStream = new FileInputStream(keystoreFile);
			// The stream is closed even when loading fails, for example on a wrong password.
			try {
				keystore.load(certificateStream, LDAP_KEYSTORE_PASSWORD.toCharArray());
			} finally {
				certificateStream.close();
			}
			TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// Certificates in the keystore become the trust anchors against which the server's
			// chain is checked.
			trustManagerFactory.init(keystore);
			return trustManagerFactory;
		} catch (SecureLDAPException e) {
			throw e;
		} catch (Exception e) {
			throw new SecureLDAPException(MESSAGES.getString("ldapexception.secureldap.error.trustmanager.init.fail", new Object[] { keystorePath}), e);
		}
	}

	public String getKeystorePath() {
		return keystorePath;
	}

	/**
	 * Takes effect on the next startTLS, since the keystore is reloaded on each call.
	 */
	public void setKeystorePath(String keystorePath) {
		this.keystorePath = keystorePath;
	}

	public boolean isEnableSecureConnection() {
		return enableSecureConnection;
	}

	public void setEnableSecureConnection(boolean enableSecureConnection) {
		this.enableSecureConnection = enableSecureConnection;
	}

	public static String getKeyEnSecureConn(){
		return KEY_ENABLE_SECURE_CONNECTION;
	}
	
	/**
	 * Records and logs each certificate chain it is shown but never accepts one, since
	 * checkServerTrusted always throws.
	 */
	private static class DebugX509TrustManager implements X509TrustManager {

		private List<X509Certificate> certs = new ArrayList<X509Certificate>();

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// allows every client to be trusted
		}

		@Override
		public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
			Log.getInstance().finest("Received the following certificate chain from LDAP server");
			for (X509Certificate cert : certs) {
				this.certs.add(cert);
				Log.getInstance().finest(cert.toString());
			}
			throw new CertificateException("debug manager does not vote for the server to be trusted.");
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			// Returns every certificate collected from earlier server checks, duplicates included.
			return certs.toArray(new X509Certificate[0]);
		}

	}

}
