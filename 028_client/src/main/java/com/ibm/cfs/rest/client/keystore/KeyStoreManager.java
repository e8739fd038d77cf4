package com.ibm.cfs.rest.client.keystore;

import com.ibm.cfs.rest.client.CertificateNotTrustedException;
import com.ibm.cfs.rest.client.internal.Log;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class KeyStoreManager {

  private String keystoreDir;
  
  private static final String KEYSTORE_SUFFIX = ".jks";
  
  private static Map <String, KeyStoreManager> managers = new HashMap<String, KeyStoreManager>();
  
  private static final String DEFAULT_KS_DIR = System.getProperty("java.io.tmpdir");
  
  private KeyStoreManager(String keystoreDirectory) {
    this.keystoreDir = keystoreDirectory; 
  }
  
  public static synchronized KeyStoreManager getInstance(String keystoreDir) {
    KeyStoreManager instance = managers.get(keystoreDir);
    if (instance == null) {
      Log.getInstance().finer("Creating KeyStoreManager for " + keystoreDir);
      instance = new KeyStoreManager(keystoreDir);
      managers.put(keystoreDir, instance);
    }
    return instance;
  }
  
  public static KeyStoreManager getInstance() {
    return getInstance(DEFAULT_KS_DIR);
  }
  
  public String getKeystoreDirectory() {
    return this.keystoreDir;
  }
  
  public boolean keystoreExists(URL hostUrl) {
    return toFile(hostUrl).exists();
  }
  
  public boolean deleteKeystore(URL hostUrl) {
    if(!keystoreExists(hostUrl))
      return true;
    
    File keystore = toFile(hostUrl);
    Log.getInstance().fine("Deleting keystore " + keystore);
    return keystore.delete();
  }
  
  public boolean deleteKeystore(String host, int port) {
    URL hostUrl = null;
    try {
      hostUrl = new URL("https", host, port, "");
    } catch (MalformedURLException e) {}
    return deleteKeystore(hostUrl);
  }
  
  private File toFile(URL hostUrl) {  
    String hostname = hostUrl.getHost();
    return new File(this.keystoreDir + File.separator + hostname + KEYSTORE_SUFFIX);
  }
  
  public synchronized File getKeystore(URL hostUrl) throws CertificateNotTrustedException {
    File keystore = toFile(hostUrl);
    if (keystore.exists())
      return keystore;
    throw new CertificateNotTrustedException(hostUrl);
  } 
  
  public synchronized File getKeystore(String host, int port) throws CertificateNotTrustedException {
    try {
      return getKeystore(new URL("https", host, port, ""));
    } catch (MalformedURLException e) {
      Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
    }
    return null;
  }
  
  /**
   * Return the certificate for the requested host
   * @param host - the host
   * @param port - the port
   * @return the certificate
   * @throws Exception
   */
  public Certificate getCertificate(String host, int port ) throws Exception {
    return SSLKeyStore.getCertificate(new URL("https", host, port, ""));
  }
  
  /**
   * Return the certificate for the requested host
   * @param hostUrl - the host URL for the certificate
   * @return the certificate
   * @throws Exception
   */
  public Certificate getCertificate(URL hostUrl ) throws Exception {
    return SSLKeyStore.getCertificate(hostUrl);
  }
  
  /**
   * Get the certificate for the supplied alias attribute of the supplied keystore
   * @param keystore the keystore to query
   * @param alias the alias of the cert to query
   * @param password the keystore password
   * @return the certificate from the supplied keystore matching the supplied alias
   */
  public Certificate getKeyStoreCertificate(File keystore, String alias, String password) {
    Log.getInstance().fine("Obtaining SSL certificate from keystore "+ ((keystore == null || !keystore.isFile()) ? "Unknown" : keystore.getAbsolutePath()));
    return SSLKeyStore.getKeyStoreCertificate(alias, keystore, password);
  }
  
  public void trust(String host, int port, String password) throws Exception {
	URL hostUrl = null;
    try {
      hostUrl = new URL("https", host, port, "");
    } catch (MalformedURLException e) {}
    
    File keystore = toFile(hostUrl);
    Log.getInstance().fine("Obtaining SSL certificate for " + hostUrl);
    SSLKeyStore.createKeyStore(hostUrl, keystore, password);
    Log.getInstance().fine("Creating keystore " + keystore);
  }
  
  public void trust(String host, int port, String password, Certificate cert) throws Exception {
    URL hostUrl = null;
    try {
      hostUrl = new URL("https", host, port, "");
    } catch (MalformedURLException e) {}
    
    File keystore = toFile(hostUrl);
    SSLKeyStore.createKeyStore(cert, hostUrl, keystore, password);
    Log.getInstance().fine("Creating keystore " + keystore);
  }
  
  /**
   * Creates an empty keystore
   * 
   * @param keystoreFile the new keystore to create
   * @param password the password for the new keystore
   */
  public void createKeyStore(File keystoreFile, String password) throws Exception {
    SSLKeyStore.createKeyStore(keystoreFile, password);
  }
  
  /**
   * Add a new certificate or certificates to an existing keystore
   *
   * @param keystoreFile the keystore to update
   * @param certificates a map of certificate name to certificate
   * @param password keystore password
   */
  public void addCertficatesToKeyStore(File keystoreFile, Map<String,Certificate> certificates, String password) {
    SSLKeyStore.addKeyStoreCertificates(certificates, keystoreFile, password);
  }
  
  /**
   * Remove an existing certificate or certificates from an existing keystore
   *
   * @param keystoreFile the keystore to update
   * @param certificates a list of certificates to remove
   * @param password keystore password
   */
  public void removeCertficatesFromKeyStore(File keystoreFile, List<Certificate> certificates, String password) {
    SSLKeyStore.removeKeyStoreCertificates(certificates, keystoreFile, password);
  }
  
  /**
   * Returns a map of the certificates from the supplied keystore
   *
   * @param keystoreFile the keystore to query
   * @param password keystore password
   * @return Map of certificate alias to certificates in the keystore
   */
  public Map<String,Certificate> getCertficatesFromKeyStore(File keystoreFile, String password) {
    return SSLKeyStore.getKeyStoreCertificates(keystoreFile, password);
  }
  
  @Override
  public String toString() {
    return "KeystoreManager for " + keystoreDir;
  }
}
