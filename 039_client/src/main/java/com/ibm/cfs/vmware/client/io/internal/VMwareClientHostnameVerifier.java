package com.ibm.cfs.vmware.client.io.internal;

import com.ibm.cfs.util.IPAddressUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.BrandingInfo;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.impl.internal.Log;
import com.ibm.cfs.vmware.client.impl.internal.Messages;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.auth.x500.X500Principal;

/**
 * HostnameVerifier implementation for best interest. 
 * Users may override this class to:
 * 	-allow provision of own implementation for a more secure mechanism to verify the hostnames
 *  -avoid hostname verification till it's guaranteed that the server cert is valid and this very check is being left to the client (at own risk)
 */
public class VMwareClientHostnameVerifier implements HostnameVerifier {
	public static enum VerificationLevel { NONE, HOSTNAME, FQDN, JSSE };
	
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();
	private VerificationLevel verificationLevel;
	
	public VMwareClientHostnameVerifier(VerificationLevel verificationLevel) {
		this.verificationLevel = verificationLevel;
	}
	
	/* (non-Javadoc)
	 * @see javax.net.ssl.HostnameVerifier#verify(java.lang.String, javax.net.ssl.SSLSession)
	 */
	@Override
	public boolean verify(String hostname, SSLSession session) {
		if(VerificationLevel.NONE == verificationLevel) return true;
		
		//Fetch the default JSSE implementation first, if need be...
		if(VerificationLevel.JSSE == verificationLevel) {
			HostnameVerifier javaHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			if(javaHostnameVerifier == null || javaHostnameVerifier instanceof VMwareClientHostnameVerifier) {
				//there is no other implementation except this one
				VMWareAPIClientException e = 
					new VMWareAPIClientException(MESSAGES, "exception.jsse.hostname.verifier.not.available",
						hostname, BrandingInfo.getInstance().getVCenterName());
				Log.getInstance().log(Level.SEVERE, e.getMessage(), e);
				return false;
			} else return javaHostnameVerifier.verify(hostname, session);
		}
		
		//hostname verifier started here...
		try {
			Certificate[] certs = session.getPeerCertificates();
			if(certs != null && certs.length > 0) {
				Certificate cert = certs[0]; //the server's own certificate
				if(cert instanceof X509Certificate) {
					X509Certificate x509Cert = (X509Certificate)cert;
					if(verify(hostname, x509Cert)) return true;
				}
			}
		} catch (SSLPeerUnverifiedException e) {
			Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
		}
		
		return false;
	}
    
	/**
	 * Verifies the hostname is same as the names stored in the certificate.
	 * 
	 * Name verification is checked with both Subject Alternative Names and Subject Common Names
	 * 
	 * @param hostname
	 * @param cert
	 * @return true, if verification succeeded; or false, otherwise.
	 */
    public boolean verify(final String hostname, final X509Certificate cert) {
    	if(hostname == null || cert == null) return false;
    	
    	try {
    		//If the verification level is FQDN but the hostname is not a FQDN, a warning is logged
    		//and verification falls back to the HOSTNAME level.
    		VerificationLevel level = verificationLevel;
    		if(VerificationLevel.FQDN == verificationLevel && !isFullyQualifiedDomainName(hostname)) {
    			Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.server.fqdn.not.being.used", new Object[]{hostname}));
    			level = VerificationLevel.HOSTNAME; //fall back to hostname verification
    		}
	    		
    		//names collected for the log message when verification fails
    		StringBuilder allSubjAltNames = new StringBuilder();
    		allSubjAltNames.append("SubjectAlternativeNames[");
    		List<SubjectAlternativeName> subjAltNames = getSubjectAlternativeNames(cert);
			int index = 0;
			if(subjAltNames != null) {
				for(SubjectAlternativeName subjAltName: subjAltNames) {
					if(subjAltName != null) {
						if(index > 0) allSubjAltNames.append(", ");
						allSubjAltNames.append(subjAltName);
						//check if the name in the certificate matches the incoming hostname
						if(isNamesMatch(hostname, subjAltName.getValue())) return true; //success
        				index++;		
					}
				}
			} allSubjAltNames.append("]");

			StringBuilder allCommonNames = new StringBuilder();
			allCommonNames.append("CommonNames[");
			List<String> commonNames = getSubjectCommonNames(cert);
			index = 0;
			if(commonNames != null) {
				for(String commonName: commonNames) {
					if(commonName != null) {
						if(index > 0) allCommonNames.append(", ");
						allCommonNames.append(commonName);
						//check if the name in the certificate matches the incoming hostname
						if(isNamesMatch(hostname, commonName)) return true; //success
						index++;
					}
				}
			} allCommonNames.append("]");
						
			if(Log.getInstance().isLoggable(Level.FINE)) {
				StringBuilder msg = new StringBuilder();
				msg.append("The hostname '").append(hostname);
				msg.append("' could not be verified with the SSL certificates received from the server. ");
				msg.append("The hostname verification level was '").append(level.name()).append("'. ");   
				msg.append(allSubjAltNames); msg.append(", "); msg.append(allCommonNames);
				Log.getInstance().fine(msg.toString());
			}
    	} catch(Exception e) {
    		Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
    	}
		return false;
	}
    
    private boolean isFullyQualifiedDomainName(final String serverURL) {
    	if(serverURL != null && !serverURL.startsWith(".") && (serverURL.indexOf(".") != -1)) return true;
    	else return false;
    }
    
    private String getHostname(final String serverURL) {
    	if(null == serverURL || serverURL.startsWith(".")) return null;
    	else return isFullyQualifiedDomainName(serverURL) ? serverURL.substring(0, serverURL.indexOf('.')) : serverURL;
    }
    
    private boolean isNamesMatch(String hostname, String nameFromCert) {
    	if(hostname == null || nameFromCert == null) return false;
		hostname = hostname.toLowerCase(); //case insensitive comparison
		nameFromCert = nameFromCert.toLowerCase();
		//exact match (ignoring case) of the hostname and the name set in the certificate
		if(verificationLevel != VerificationLevel.JSSE && hostname.equals(nameFromCert)) return true;
		
		//IP addresses are only accepted on an exact match
		if(IPAddressUtils.isIpAddressValid(hostname)) return false;
		
		VerificationLevel level = (VerificationLevel.FQDN == verificationLevel && !isFullyQualifiedDomainName(hostname))
				? VerificationLevel.HOSTNAME : verificationLevel;
		//now the Hostname is not an IP address... continue.
		if(VerificationLevel.HOSTNAME == level) {
			String hostNameOfHostname = getHostname(hostname);
			String hostNameOfNameFromCert = getHostname(nameFromCert);
			if(hostNameOfHostname != null && hostNameOfNameFromCert != null) {
				return isNameComponentsMatch(hostNameOfHostname, hostNameOfNameFromCert);
			}
		} else if(VerificationLevel.FQDN == level) {
			StringTokenizer hostnameComponents = new StringTokenizer(hostname, ".");
			StringTokenizer nameFromCertComponents = new StringTokenizer(nameFromCert, ".");
			if(hostnameComponents.countTokens() == nameFromCertComponents.countTokens()) {
				while(hostnameComponents.hasMoreTokens()) {
					if(!isNameComponentsMatch(hostnameComponents.nextToken(), nameFromCertComponents.nextToken())) {
						return false; //either hostname or domain names mismatched
					}
				} return true;
			}
		}
		return false;
    }
    
    /**
     * Matches a single name component; an asterisk (*) in the certificate's component
     * denotes a wildcard, e.g. vm*, vm*ware, *vm, *vm*
     * @param hostnameComponent
     * @param nameFromCertComponent
     * @return true, if the components match; or false, otherwise.
     */
    private boolean isNameComponentsMatch(String hostnameComponent, String nameFromCertComponent) {
    	//without a wildcard the components must be equal
		if(!nameFromCertComponent.contains("*")) return hostnameComponent.equals(nameFromCertComponent);
		
		StringTokenizer chunks = new StringTokenizer(nameFromCertComponent, "*");
		int chunkCount = chunks.countTokens();
		if(chunkCount == 0) return true; //the component consists of wildcards only
		
		boolean mustStartWithFirstChunk = !nameFromCertComponent.startsWith("*");
		boolean mustEndWithLastChunk = !nameFromCertComponent.endsWith("*");
		
		int start = 0, index = 0;
		while(chunks.hasMoreTokens()) {
			String chunk = chunks.nextToken();
			if(index == 0 && mustStartWithFirstChunk && !hostnameComponent.startsWith(chunk)) return false; //hostname must start with the 1st chunk
			if(!chunks.hasMoreTokens() && mustEndWithLastChunk) return hostnameComponent.endsWith(chunk) && hostnameComponent.length() - chunk.length() >= start; 
			int chunkIndex = hostnameComponent.indexOf(chunk, start);
			if(chunkIndex == -1) return false; //chunk not found in the hostname component
			start = chunkIndex + chunk.length();
			index++;
		} return true;
    }

	private List<SubjectAlternativeName> getSubjectAlternativeNames(X509Certificate cert) throws CertificateParsingException {
		List<SubjectAlternativeName> subjAltNames = new ArrayList<SubjectAlternativeName>();
		
		if(cert == null || cert.getSubjectAlternativeNames() == null) return subjAltNames;
    	
		Collection<List<?>> altNames = cert.getSubjectAlternativeNames();
    	if(altNames != null && altNames.size() > 0) {
    		for(List<?> item : altNames) {
	    		if(item != null && item.size() > 1) {
	    			Object typeObj = item.get(0);
	    			if (typeObj instanceof Integer) {
	    				int type = ((Integer) typeObj).intValue();
	    				Object value = item.get(1);
	    				if(value instanceof String && type < SubjectAlternativeName.Type.values().length) 
	    					subjAltNames.add(new SubjectAlternativeName(SubjectAlternativeName.Type.values()[type], (String)value));
	    			}
	    		}
    		}
    	}
    	
    	return subjAltNames;
	}
    
    /**
	 * Get the Subject common name list of the {@link X509Certificate certificate}.
	 * 
	 * @param cert  {@link X509Certificate true X509Certificate}
	 * @return list of common names found; 
	 * 		   or an empty list is returned if there aren't any
	 */
	private List<String> getSubjectCommonNames(X509Certificate cert) {
		List<String> commonNames = new ArrayList<String>();
		
		X500Principal principal = cert.getSubjectX500Principal();
		if(principal == null) return commonNames;
		
		String distinguishedName = principal.getName();
		if(distinguishedName == null) return commonNames;
		
		String[] names = distinguishedName.split(",");
		for(String name : names) {
			if(name.startsWith("CN=") || name.startsWith("CN=".toLowerCase())) //Common Name...
				commonNames.add(name.substring("CN=".length()));
		}
		return commonNames;
	}
}
