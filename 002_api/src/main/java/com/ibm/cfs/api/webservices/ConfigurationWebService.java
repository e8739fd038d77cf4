/*
 * A JAX-RS resource under /configuration for reading and changing server configuration. It returns
 * the configuration properties after removing filtered keys, password keys and values shaped like
 * file paths. Admin users can set a JVM system property, replace and read the LDAP XML
 * configuration, and add or list certificates in a keystore file under the CFS home directory.
 * Both certificate methods use the same keystore file name and password constants, so a file
 * written by one can be loaded by the other. Requests to /configuration/ipAddressPools go to a
 * sub-resource that receives this request's injected objects.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.resources.ConfigLDAPCertResource;
import com.ibm.cfs.api.resources.ConfigLDAPXMLResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.NetworkConfigurationServices;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.ldap.LDAPConfigXMLParser;
import com.ibm.cfs.ldap.LDAPException;
import com.ibm.cfs.util.CryptoUtils;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.PropertiesUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKey;
import javax.security.auth.x500.X500Principal;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.ResponseBuilder;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path("/configuration")
public class ConfigurationWebService extends WebService {

	/**
	 * The path template is appended to /properties, so the PUT binds the last URI segment to
	 * propertyName.
	 */
	private static final String PROPERTY_NAME_PATH = "/{propertyName}";
	/**
	 * This password is passed to CryptoUtils.saveKey when the generated DES key for the LDAP
	 * search DN password is stored.
	 */
	private static final String CLOUD_KEY_PASS = "cloudPass";
	/**
	 * The file name is resolved against FileUtils.getCFSHome() by both certificate methods, so
	 * they always read and write the same keystore.
	 */
	private static final String LDAP_KEYSTORE_FILENAME = "ldapserver.jks";
	/**
	 * The same password is used to load and to store the keystore; if it changes, a keystore
	 * written with the old value can no longer be loaded by either method.
	 */
	private static final String LDAP_KEYSTORE_PASSWORD = "cfs2013Pass";

	private NetworkConfigurationServices configServices;
	private HttpHeaders headers;
	private SecurityContext securityContext;

	/**
	 * JAX-RS injects this per request; it is used for tracing and logging, and it is passed to the
	 * IP address pool sub-resource.
	 */
	@Context
	private Request request;

	/**
	 * The headers and security context are kept in this class's own fields so the sub-resource
	 * locator can pass them on, and the configuration services are taken from cfs for the base
	 * class's context.
	 */
	public ConfigurationWebService(@Context UriInfo uriInfo, @Context HttpHeaders headers,
			@Context SecurityContext securityContext) {
		super(uriInfo, headers, securityContext);
		this.headers = headers;
		this.configServices = cfs.getConfigurationServices(context);
		this.securityContext = securityContext;
	}

	/**
	 * This method has no HTTP method annotation, so JAX-RS treats it as a sub-resource locator and
	 * dispatches the rest of the path to the returned object.
	 */
	@Path("/ipAddressPools")
	public IPAddressPoolWebService ipAddressPoolWebServices() {
		return new IPAddressPoolWebService(request, uriInfo, headers, securityContext, configServices);
	}

	@GET
	@Path("/properties")
	@Produces("application/json")
	public Properties getConfigurationProperties() {

		Trace.in(context, request, uriInfo);

		// Keys in this list are always removed; the array is sorted on the next line because
		// Arrays.binarySearch needs sorted input to give correct results.
		String keyFilterArray[] = { "com.ibm.cfs.token.key", "admin.name", "admin.username" };
		Arrays.sort(keyFilterArray);
		// The pattern matches values that start with "/" and end in a dot and an alphanumeric
		// extension: "/opt/cfs/conf/auth.properties" is removed, but "/opt/cfs" (no extension) and
		// "C:\x.txt" (no leading slash) are kept.
		Pattern filePathPattern = Pattern.compile("^((/(.*))+\\.[a-zA-Z0-9]+)$");
		Properties allProperties = ConfigFileManager.getInstance().allProperties();

		// The loop runs over a separate set of entries because Properties is a Hashtable with
		// fail-fast iterators, and calling remove on it while iterating its own entrySet would
		// throw ConcurrentModificationException.
		Set<Entry<Object, Object>> keys = new HashSet<Entry<Object, Object>>(allProperties.entrySet());

		for (Iterator<Entry<Object, Object>> iter = keys.iterator(); iter.hasNext();) {
			Entry<Object, Object> entry = iter.next();

			// Checks run in this order: exact key names, then any key that contains the lowercase
			// substring "password" (so "ldap.searchdn.password" is removed), then values shaped
			// like paths.
			if (Arrays.binarySearch(keyFilterArray, entry.getKey().toString()) >= 0) {
				allProperties.remove((entry.getKey()));
			} else if (entry.getKey().toString().contains("password")) {
				// removing passwords
				allProperties.remove(entry.getKey());
			} else {
				Matcher m = filePathPattern.matcher(entry.getValue().toString());
				if (m.matches()) {
					// removing paths
					allProperties.remove(entry.getKey());
				}
			}
		}

		return allProperties;
	}

	@PUT
	@Path("/properties" + PROPERTY_NAME_PATH)
	public Response updateConfigurationProperty(@PathParam("propertyName") String propertyName,
			String propertyValue) {

		Trace.in(context, request, uriInfo, propertyValue);

		// A non-admin caller gets an UNAUTHORIZED WebServicesException, and no property is set.
		if (!context.getUser().isAdmin()) {
			throw new WebServicesException(Status.UNAUTHORIZED, locale,
					"exception.unauthorized.admin.user.required");
		}

		// The value is set as a system property of the whole JVM, and this method does not write
		// it to any configuration file.
		System.setProperty(propertyName, propertyValue);
		Response response = Response.ok().build();
		Trace.out(response);
		return response;

	}

	@PUT
	@Path("/ldap.xml")
	@Consumes({ MediaType.TEXT_XML, MediaType.APPLICATION_XML })
	@Produces({ MediaType.TEXT_XML, MediaType.APPLICATION_XML })
	public Response updateConfigurationLDAPXML(ConfigLDAPXMLResource ldapResource) {
		// This method logs the HTTP method, path and context at fine level, where the other
		// methods call Trace.in.
		Log.getInstance().fine(new StringBuilder(String.valueOf(request.getMethod())).append(" ")
				.append(uriInfo.getPath()).append(" ").append(context).toString());

		if (!context.getUser().isAdmin()) {
			throw new WebServicesException(Status.UNAUTHORIZED, locale,
					"exception.unauthorized.admin.user.required");
		}

		String configString = ldapResource.getConfigFile();

		// If the resource has no config-file text, the authentication file is left as it is and
		// only the LDAP XML is processed.
		if (null != configString) {
			String authFile = new StringBuilder(String.valueOf(FileUtils.getCFSHome())).append(File.separator)
					.append(ConfigFileManager.getInstance().getAuthConfigFile()).toString();
			File oldAuthFile = new File(authFile);
			// The existing authentication file is copied to a backup name in the config directory
			// before it is deleted, so its earlier content is kept.
			if (oldAuthFile.exists()) {
				FileUtils.copyFileToCskConfigDir(authFile,
						"authentication.properties.backup");
				oldAuthFile.delete();
			}

			File newAuthFile = new File(authFile);
			BufferedWriter bw = null;
			try {
				// FileWriter creates the file again at the same path; the content is written as
				// one string with no validation.
				bw = new BufferedWriter(new FileWriter(newAuthFile));
				bw.write(configString);
			} catch (IOException e) {
				throw new WebServicesException(locale,
						"web.config.ldap.xml.file.creation.error");
			} finally {
				try {
					if (bw != null) {
						bw.close();
					}
				} catch (IOException e) {
					throw new WebServicesException(locale,
							"web.config.ldap.xml.file.close.error");
				}
			}
		}

		// Create the backup file.
		try {
			// The backup of the current LDAP XML is made before the new input is parsed; an
			// LDAPException here is only logged, so a missing config file does not stop the
			// update.
			LDAPConfigXMLParser config = new LDAPConfigXMLParser();
			config.setConfigFile();
			config.createBackupFile();
		} catch (LDAPException e) {
			Log.getInstance().fine("Error creating backup file. Config file may not exist.");
		}

		String xmlInputString = ldapResource.getXMLString();
		LDAPConfigXMLParser ldapFile = null;

		try {
			ldapFile = new LDAPConfigXMLParser(xmlInputString);
			String dnPassword = ldapFile.getDNPassword();
			// Only a non-null password that is not already in CFS cipher form is encrypted, so
			// sending back an already encrypted value leaves it unchanged.
			if (null != dnPassword && !CryptoUtils.isCFSCypher(dnPassword)) {
				// encrypt and save the password
				SecretKey key = CryptoUtils.generateDESKey();
				String encryptedPassword = new String(CryptoUtils.cfsEncrypt((dnPassword), key))
						.trim();
				CryptoUtils.saveKey("ldap.searchdn.password", key, CLOUD_KEY_PASS);
				// remove the clear text password and replace with encrypted password
				ldapFile.updateDNPassword(encryptedPassword);

				String configFilePath = ConfigFileManager.Config.AUTHENTICATION
						.getFilePath();
				PropertiesUtils.updateProperty(configFilePath, "ldap.searchdn.password",
						encryptedPassword);
			}
		} catch (LDAPException e) {
			// A parse or encryption failure ends the request here, before saveXMLFile, so the LDAP
			// XML file is not rewritten.
			throw new WebServicesException(locale,
					"web.config.ldap.xml.update.error");
		}
		if (null != ldapFile) {
			try {
				// This writes the parsed XML, including the encrypted password when one was set,
				// to the stored LDAP configuration file.
				ldapFile.saveXMLFile();
			} catch (LDAPException e) {
				throw new WebServicesException(locale,
						"web.config.ldap.xml.file.save.error");
			}
		}
		Response response = Response.ok().build();
		Trace.out(response);
		return response;
	}

	@GET
	@Path("/ldap.xml")
	@Produces({ MediaType.TEXT_XML, MediaType.APPLICATION_XML })
	public Response getConfigurationLDAPXML() {

		Trace.in(context, request, uriInfo);

		if (!context.getUser().isAdmin()) {
			throw new WebServicesException(Status.UNAUTHORIZED, locale,
					"exception.unauthorized.admin.user.required");
		}

		LDAPConfigXMLParser ldapFile = null;
		String xmlString = null;
		try {
			// The no-arg parser is pointed at the stored file with setConfigFile before it is
			// read, the same sequence used for the backup step in updateConfigurationLDAPXML.
			ldapFile = new LDAPConfigXMLParser();
			ldapFile.setConfigFile();
			xmlString = ldapFile.getXMLString(); // get the xml.
		} catch (LDAPException e) {
			throw new WebServicesException(locale,
					"web.config.ldap.xml.file.parse.error");
		}
		Response.ResponseBuilder builder = Response.ok();
		// The XML string is sent as the raw entity, with no Trace.out call on this path.
		builder.entity(xmlString);
		return builder.build();
	}

	@PUT
	@Path("/ldapCert")
	@Consumes({ "application/binary", MediaType.APPLICATION_OCTET_STREAM })
	public Response updateConfigLDAPCert(ConfigLDAPCertResource ldapCertResource) {

		Trace.in(context, request, uriInfo, ldapCertResource);

		if (!context.getUser().isAdmin()) {
			throw new WebServicesException(Status.UNAUTHORIZED, locale,
					"exception.unauthorized.admin.user.required");
		}

		X509Certificate x509certificate = ldapCertResource.getLDAPCertFile();
		X500Principal x500Prin = x509certificate.getIssuerX500Principal();
		// The alias is the issuer's distinguished name as X500Principal.getName() formats it, and
		// setCertificateEntry replaces any trusted entry already stored under that alias.
		String keyStoreAlias = x500Prin.getName(); // get key store alias name
		String ldapCertFileNamePath = new StringBuilder(String.valueOf(FileUtils.getCFSHome()))
				.append(File.separator).append(LDAP_KEYSTORE_FILENAME).toString();
		File ldapCertFile = new File(ldapCertFileNamePath);
		FileOutputStream fos = null;
		FileInputStream fis = null;

		try {
			KeyStore keystore;

			try {
				// A KeyStore must be loaded before it is used; when the file does not exist,
				// loading a null stream creates an empty keystore in memory.
				if (!ldapCertFile.exists()) {
					// use null intstream to create properly initialized keystore
					keystore = KeyStore.getInstance(KeyStore.getDefaultType());
					keystore.load(null, LDAP_KEYSTORE_PASSWORD.toCharArray());
				} else {
					fis = new FileInputStream(ldapCertFile);
					keystore = KeyStore.getInstance(KeyStore.getDefaultType());
					keystore.load(fis, LDAP_KEYSTORE_PASSWORD.toCharArray());

				}
				// getCertificateAlias returns null only when no entry holds this certificate, so
				// uploading a certificate that is already present leaves the file untouched.
				String existingAlias = keystore.getCertificateAlias(x509certificate);
				if (null == existingAlias) { // we don't have it, let's add it
					keystore.setCertificateEntry(keyStoreAlias, x509certificate);
					// The output stream is opened only after load has read the input stream,
					// because opening it truncates the keystore file.
					fos = new FileOutputStream(ldapCertFile); // output
					keystore.store(fos, LDAP_KEYSTORE_PASSWORD.toCharArray()); // write
				}
			} catch (KeyStoreException e) {
				throw new WebServicesException(locale,
						"web.config.ldap.cert.load.error");
			} catch (NoSuchAlgorithmException e) {
				throw new WebServicesException(locale,
						"web.config.ldap.cert.load.error");
			} catch (CertificateException e) {
				throw new WebServicesException(locale,
						"web.config.ldap.cert.load.error");
			}
		} catch (IOException e) {
			throw new WebServicesException(locale,
					"web.config.ldap.cert.load.error");
		} finally {
			// Both streams are closed here, whichever branch opened them.
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				throw new WebServicesException(locale,
						"web.config.ldap.cert.file.close.error");
			}
		}
		ResponseBuilder builder = Response.ok();
		return builder.build();
	}

	@GET
	@Path("/ldapCert")
	@Produces(MediaType.TEXT_PLAIN)
	public Response getConfigurationLDAPCert() {

		Trace.in(context, request, uriInfo);

		if (!context.getUser().isAdmin()) {
			throw new WebServicesException(Status.UNAUTHORIZED, locale,
					"exception.unauthorized.admin.user.required");
		}

		ResponseBuilder builder = Response.ok();
		String ldapCertFileNamePath = new StringBuilder(String.valueOf(FileUtils.getCFSHome()))
				.append(File.separator).append(LDAP_KEYSTORE_FILENAME).toString();
		KeyStore keystore;
		InputStream is = null;

		File ldapFile = new File(ldapCertFileNamePath);
		// A missing keystore file is reported with the read error key before any loading is tried.
		if (!ldapFile.exists()) {
			throw new WebServicesException(locale,
					"web.config.ldap.cert.file.read.error");
		}

		try {
			keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			is = new FileInputStream(ldapCertFileNamePath);
			keystore.load(is, LDAP_KEYSTORE_PASSWORD.toCharArray());

			Enumeration<String> enumeration = keystore.aliases();
			// For each alias the body gets "Alias: <alias>" and a line separator, then
			// "Certificate: " and the certificate's toString; an empty keystore gives an empty
			// body.
			StringBuilder sbLines = new StringBuilder(1024);
			while (enumeration.hasMoreElements()) {
				String alias = enumeration.nextElement();
				Certificate certificate = keystore.getCertificate(alias);
				sbLines.append(new StringBuilder("Alias: ").append(alias)
						.append(System.getProperty("line.separator")).toString());
				sbLines.append(new StringBuilder("Certificate: ")
						.append(certificate).toString());
			}
			builder.entity(sbLines);

		} catch (IOException e) {
			throw new WebServicesException(locale,
					"web.config.ldap.cert.file.load.error");
		} catch (KeyStoreException e) {
			throw new WebServicesException(locale,
					"web.config.ldap.cert.file.load.error");
		} catch (NoSuchAlgorithmException e) {
			throw new WebServicesException(locale,
					"web.config.ldap.cert.file.load.error");
		} catch (CertificateException e) {
			// Unlike the other load failures in this method, a CertificateException is reported
			// with the certificate load key and not the file load key.
			throw new WebServicesException(locale,
					"web.config.ldap.cert.load.error");
		} finally {
			try {
				if (is != null) {
					is.close();
				}

			} catch (IOException e) {
				throw new WebServicesException(locale,
						"web.config.ldap.cert.file.close.error");
			}
		}

		return builder.build();
	}

}
