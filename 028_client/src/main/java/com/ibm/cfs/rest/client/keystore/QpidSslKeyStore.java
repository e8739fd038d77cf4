/*
 * Fetches a server's TLS certificate and stores it in a JKS keystore file named after the host and
 * port, inside one directory. The getCertificate method does a throwaway handshake with
 * SavingTrustManager, which records whatever chain the server sends without rejecting it, then
 * returns the leaf certificate. createKeyStore writes that certificate, under the host name as
 * alias, into a fresh file. The getKeystore methods only look the file up, so trust(host, port,
 * password) first creates the file and then calls getKeystore to turn a missing file into
 * CertificateNotTrustedException. A single shared instance is kept, tied to the directory of the
 * latest getInstance call.
 */
package com.ibm.cfs.rest.client.keystore;

import com.ibm.cfs.rest.client.CertificateNotTrustedException;
import com.ibm.cfs.rest.client.internal.Log;
import com.ibm.cfs.rest.client.internal.Messages;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.logging.Level;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public class QpidSslKeyStore {
  
  private static final String KEY_STORE_TYPE = "JKS";
  private static final String KEYSTORE_SSL_ALGORITHM = "TLS";
  private static final String QPID_KEYSTORE_SUFFIX =".jks";
  
  private String keystoreDir;
  
  /**
   * Shared by all callers; getInstance replaces it when a different directory is requested, and
   * anyone holding the old object keeps using the old directory.
   */
  private static QpidSslKeyStore instance = null;
  
  /**
   * Trust manager that records the server certificate chain presented during the handshake
   */
  private static class SavingTrustManager implements X509TrustManager {    
    /**
     * Holds the chain from the last checkServerTrusted call; it stays null if the handshake never
     * reached that point, for example when the connection was refused.
     */
    private X509Certificate[] cert;
    public SavingTrustManager() {};
    
    public X509Certificate[] getChain() {
      return this.cert;
    }
    
    @Override
    public X509Certificate[] getAcceptedIssuers() {
      throw new UnsupportedOperationException();
    }
    @Override
    public void checkClientTrusted(X509Certificate[] cert, String authType)
        throws CertificateException {
      throw new UnsupportedOperationException();
    }
    @Override
    public void checkServerTrusted(X509Certificate[] cert, String authType)
        throws CertificateException {
      // The chain is stored and no exception is thrown, so the handshake completes against any
      // server, self-signed ones included, and the chain can be read afterwards.
      this.cert = cert;      
    }
  }
  
  private QpidSslKeyStore(String keystoreDir) {
    this.keystoreDir = keystoreDir;
  }
  
  public static synchronized QpidSslKeyStore getInstance(String keystoreDir) {
    // The null-aware comparison keeps the instance only for an equal directory: getInstance("/a")
    // twice returns one object, then getInstance("/b") or getInstance(null) builds a new one.
    if(instance == null || (keystoreDir == null ? instance.keystoreDir != null : !keystoreDir.equals(instance.keystoreDir))) {
      Log.getInstance().finer("Creating Qpid KeyStoreManager for " + keystoreDir);
      instance = new QpidSslKeyStore(keystoreDir);
    }
    return instance;
  }
  
  /**
   * Creates a new keystore containing the supplied certificate
   * 
   * @param cert the certificate to store in the new keystore
   * @param keystoreFile the output file for the new keystore
   * @param alias alias to identify the generated keystore
   * @param password the keystore password
   * 
   * @throws IOException 
   */
  public void createKeyStore(Certificate cert, File keystoreFile, String alias, String password) throws IOException {
    BufferedOutputStream bufferedOutStream = null;
    FileOutputStream fileOutStream = null;
    try {
      if (cert == null) {
        // No certificate was fetched (unreachable host or failed handshake): no keystore is
        // written, and the caller's connection test reports the cause.
        Log.getInstance().severe("No certificate available for " + alias);
        return;
      }
      char[] cPassword = password.toCharArray();
      KeyStore keyStore = KeyStore.getInstance(KEY_STORE_TYPE);
      // Loading from a null stream initialises an empty in-memory keystore instead of reading an
      // existing file.
      keyStore.load(null, cPassword);

      keyStore.setCertificateEntry(alias, cert);
      
      // Creates or truncates the target file; its parent directory must already exist or this
      // throws and is rethrown below as IOException.
      fileOutStream = new FileOutputStream(keystoreFile);
      bufferedOutStream = new BufferedOutputStream(fileOutStream);
      keyStore.store(bufferedOutStream, cPassword);
      
    } catch (Exception e) {
      e.printStackTrace();
      Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
      // Every failure is logged and then rethrown as IOException, so callers see one checked
      // exception type.
      throw new IOException(e.getLocalizedMessage(), e);
    } finally {
      if(bufferedOutStream != null) {
        bufferedOutStream.close();
      }
      if(fileOutStream != null) {
        fileOutStream.close();
      }
    }
  }
  
  public Certificate getCertificate(String host, int port) {
    
    SSLSocketFactory factory = null;
    SSLSocket socket = null;
    // Kept in a local array because SSLContext.init takes a TrustManager array and the same object
    // must be read after the handshake.
    SavingTrustManager[] trustAllCerts = {new SavingTrustManager()};
    try {
      SSLContext sslContext = SSLContext.getInstance(KEYSTORE_SSL_ALGORITHM);
      // No key managers are given, so the client presents no certificate of its own.
      sslContext.init(null, trustAllCerts, new SecureRandom());
      factory = sslContext.getSocketFactory();
      socket = (SSLSocket) factory.createSocket(host, port);
      // Forces the handshake now, so checkServerTrusted runs before the socket is closed.
      socket.startHandshake();
      
    } catch(Exception e) {
      e.printStackTrace();
      Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
    } finally {
      if (socket != null) {
        try {
          socket.close();
        } catch (IOException e) {
          Log.getInstance().log(Level.FINE, e.getLocalizedMessage(), e);
        }
      }
    }
    
    SavingTrustManager stm = trustAllCerts[0];
    
    X509Certificate[] chain = stm.getChain();
    if(chain == null || chain.length==0) {
      return null;
    }
    // In TLS the server sends its own certificate first, so index 0 is the host's certificate and
    // not an issuer.
    return chain[0];
    
  }
  
  
  public void createKeyStore(String hostname, int port, String password) {
   
    try {      
      
      URL hostUrl = new URL("https", hostname, port, "");
      File keystoreFile = toFile(hostUrl);
      
      // An existing file is kept as is, so a changed server certificate is not fetched again until
      // deleteKeystore removes the file.
      if(keystoreExists(hostUrl)) {
        Log.getInstance().log(Level.INFO, "QPID SSL connection keystore file already exists.");
        return;
      }
      
      Log.getInstance().log(Level.INFO, "Starts to create QPID SSL connection keystore file.");
      // getCertificate may return null; createKeyStore then writes nothing, and trust detects this
      // through getKeystore.
      createKeyStore(getCertificate(hostname, port), keystoreFile, hostname, password);
      Log.getInstance().log(Level.INFO, "Finish creating QPID SSL connection keystore file.");
      
    } catch (IOException e) {
      e.printStackTrace();
      Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
    }
    return;
  }
  
  private File toFile(URL hostUrl) {    
    String hostname = hostUrl.getHost();
    String port = String.valueOf(hostUrl.getPort());
    // For host "broker" and port 5671 this gives keystoreDir/broker_5671.jks, so each port of a
    // host gets its own file.
    return new File(this.keystoreDir + File.separator + hostname + "_" + port + QPID_KEYSTORE_SUFFIX);
  }
  
  public boolean keystoreExists(URL hostUrl) {
    return toFile(hostUrl).exists();
  }
  
  /**
   * Returns true when no file exists, so true means nothing is left behind; false only when
   * File.delete fails.
   */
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
  
  /**
   * A file's existence is what counts as trusting the host; its contents are not checked here.
   */
  public synchronized File getKeystore(URL hostUrl) throws CertificateNotTrustedException {
    File keystore = toFile(hostUrl);
    if (keystore.exists())
      return keystore;
    throw new CertificateNotTrustedException(hostUrl);
  } 
  
  /**
   * Returns null only when the URL cannot be built; a missing file still throws.
   */
  public synchronized File getKeystore(String host, int port) throws CertificateNotTrustedException {
    try {
      return getKeystore(new URL("https", host, port, ""));
    } catch (MalformedURLException e) {
      Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
    }
    return null;
  }
  
  /**
   * Creates a Qpid keystore for a new SSL connection 
   * 
   * @param host - the host
   * @param port - the port
   * @param password - password for keystore
   */
  public void trust(String host, int port, String password) throws Exception {    
    createKeyStore(host, port, password);
    // Called only for its exception: it turns the silent failures of createKeyStore into
    // CertificateNotTrustedException for the caller.
    getKeystore(host, port);
  }
  
  public void trust(String host, int port, String password, Certificate cert) throws Exception {    
    URL hostUrl = null;
    try {
      hostUrl = new URL("https", host, port, "");
    } catch (MalformedURLException e) {}
        
    File keystore = toFile(hostUrl);
    // Unlike the three-argument trust, this overwrites any existing file with the supplied
    // certificate.
    createKeyStore(cert, keystore, host, password);
    Log.getInstance().fine("Creating keystore " + keystore);
    
  }
  
  /**
   * Get the certificate for the supplied alias attribute of the supplied keystore
   * @param alias the alias of the cert to query
   * @param keystoreFile the keystore to query
   * @param password the keystore password
   * @return the certificate from the supplied keystore matching the supplied alias
   */
  public Certificate getKeyStoreCertificate(String alias, File keystoreFile, String password) {
    // Checked before opening the file, so a null password fails fast instead of inside
    // KeyStore.load.
    if (password == null) {
      throw new IllegalArgumentException(Messages.getInstance().getString("exception.illegal.argument.null.keystore.password"));
    }
    Certificate cert = null;
    InputStream in = null;
    try {
      in = new FileInputStream(keystoreFile);
      KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
      ks.load(in, password.toCharArray());
      // Yields null when the alias is absent; the method also returns null after any logged
      // failure, including a missing file.
      cert = ks.getCertificate(alias);
    } catch (FileNotFoundException e) {
      Log.getInstance().fine("A keystore file was not found for " + alias);
      Log.getInstance().log(Level.FINE, e.getLocalizedMessage(), e);
    } catch (KeyStoreException e) {
      Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
    } catch (NoSuchAlgorithmException e) {
      Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
    } catch (CertificateException e) {
      Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
    } catch (IOException e) {
      Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
        }
      }
    }
    return cert;
  }
  
}
