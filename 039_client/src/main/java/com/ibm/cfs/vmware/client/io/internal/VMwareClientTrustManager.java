package com.ibm.cfs.vmware.client.io.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.BrandingInfo;
import com.ibm.cfs.vmware.client.impl.internal.Log;
import com.ibm.cfs.vmware.client.impl.internal.Messages;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.logging.Level;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TrustManager implementation for best interest. 
 * Depending on the trust level it accepts all server certificates, only currently valid ones that the
 * JDK's default trust store accepts, or none.
 * Users may override this class to:
 * 	-allow provision of own implementation for a more secure mechanism to configure the trust store
 *  -set global truststore settings with apt keystore implementations
 */
public class VMwareClientTrustManager implements TrustManager, X509TrustManager {
	public static enum TrustLevel { ALL, VALID, JSSE };
	
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	private TrustLevel trustLevel;
	private Collection<X509Certificate> trustedCerts;
	
	public VMwareClientTrustManager(TrustLevel trustLevel) {
		this.trustLevel = trustLevel;
		trustedCerts = new HashSet<X509Certificate>();
	}
	
	/* (non-Javadoc)
	 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
	 */
	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return trustedCerts.toArray(new X509Certificate[trustedCerts.size()]);
	}
	
	/* (non-Javadoc)
	 * @see javax.net.ssl.X509TrustManager#checkClientTrusted(java.security.cert.X509Certificate[], java.lang.String)
	 */
	@Override
	public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {}

    /**
     * Checks the given certificate to match the specified trust level
     * 
     * @param certs  {@link X509Certificate}
     * 
     * @throws CertificateException if the given certificates do NOT meet the specified trust level
     */
	@Override
	public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
		if(TrustLevel.ALL == trustLevel) {
			trustedCerts.addAll(Arrays.asList(certs));
		} else if(TrustLevel.JSSE == trustLevel) {
			//this trust level cannot be satisfied by this trust manager
			CertificateException ce = new CertificateException(
				MESSAGES.getDetailedMessage("exception.certificate.trust.level.cannot.be.satisfied", new Object[]{BrandingInfo.getInstance().getVCenterName()}));
			Log.getInstance().log(Level.SEVERE, ce.getMessage(), ce);
			throw ce;
		} else { defaultTrustManager().checkServerTrusted(certs, authType); for(X509Certificate cert: certs) {
			// checks the certificate validity date of the certificate received from the SSL requests
			cert.checkValidity();
			//added only if the validity check passed
			trustedCerts.add(cert);
		} }
	}

	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for(TrustManager tm : tmf.getTrustManagers()) {
				if(tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch(GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager available");
	}
}
