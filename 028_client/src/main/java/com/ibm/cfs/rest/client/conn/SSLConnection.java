package com.ibm.cfs.rest.client.conn;

import com.ibm.cfs.rest.client.RESTClientException;
import com.ibm.cfs.rest.client.internal.Messages;
import com.ibm.cfs.rest.client.keystore.KeyStoreManager;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Adds an https scheme to the shared pool inherited from BasicAuthConnection. The scheme is backed
 * by an SSLContext built from a JKS keystore, and that one keystore supplies both the key managers
 * and the trust managers.
 */
public class SSLConnection extends BasicAuthConnection {

    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    private static final String HTTPS_SCHEME = "https";
    private static final String TLS_ALGORITHM = "TLS";
    private static final String IBM_X509_ALGORITHM = "IBMX509";
    private static final String SUN_X509_ALGORITHM = "SUNX509";
    private static final String KEY_STORE_TYPE = "JKS";

    private KeyStore keyStore;
    private SSLContext sslContext;
    private String protocol;

    /**
     * Constructor.
     *
     * @param hostname  The hostname of the server.
     * @param port      The https port number.
     * @param username  The username to authenticate with.
     * @param password  The password to authenticate with.
     * @param keystoreFile        The KeyStore file (can be null).
     * @param keystorePassword    The KeyStore file password.
     */
    public SSLConnection(String hostname, int port,
                         String username, String password,
                         File keystoreFile,
                         String keystorePassword) throws RESTClientException {

        // Order matters. protocol must be set before initializeSSLContext reads it, the keystore
        // must be loaded before the context is built from it, and the context must exist before
        // registerHttpsPort wraps it in a socket factory.
        super(hostname, port, username, password);
        this.protocol = TLS_ALGORITHM;
        if (keystoreFile == null) {
            // With no keystore file, the KeyStoreManager picks one for this connection's https
            // URL.
            this.initializeKeyStore(com.ibm.cfs.rest.client.keystore.KeyStoreManager.getInstance(), keystorePassword);
        } else {
            this.initializeKeyStore(keystoreFile, keystorePassword);
        }
        this.initializeSSLContext(keystorePassword);
        registerHttpsPort(port);
    }

    /**
     * Constructor.
     *
     * @param hostname  The hostname of the server.
     * @param port      The https port number.
     * @param username  The username to authenticate with.
     * @param password  The password to authenticate with.
     * @param keystoreStream       The KeyStore stream (can be null).
     * @param keystorePassword     The KeyStore password.
     */
    public SSLConnection(String hostname, int port,
                         String username, String password,
                         InputStream keystoreStream,
                         String keystorePassword) throws RESTClientException {

        super(hostname, port, username, password);
        this.protocol = TLS_ALGORITHM;
        if (keystoreStream == null) {
            this.initializeKeyStore(com.ibm.cfs.rest.client.keystore.KeyStoreManager.getInstance(), keystorePassword);
        } else {
            // The caller's stream is read but not closed here, so the caller keeps ownership of
            // it.
            this.initializeKeyStore(keystoreStream, keystorePassword);
        }

        this.initializeSSLContext(keystorePassword);
        registerHttpsPort(port);
    }

    /**
     * Constructor.
     *
     * @param hostname  The hostname of the server.
     * @param port      The https port number.
     * @param username  The username to authenticate with.
     * @param password  The password to authenticate with.
     * @param keystoreFile        The KeyStore file (can be null).
     * @param keystorePassword    The KeyStore file password.
     * @param timeout   The connection timeout, in seconds
     */
    public SSLConnection(String hostname, int port,
                         String username, String password,
                         File keystoreFile,
                         String keystorePassword,
                         Integer timeout) throws RESTClientException {

        this(hostname, port, username, password, keystoreFile, keystorePassword);

        this.setTimeout(timeout);
    }

    /**
     * Constructor.
     *
     * @param hostname         The hostname of the server.
     * @param port             The https port number.
     * @param username         The username to authenticate with.
     * @param password         The password to authenticate with.
     * @param keystoreFile     The KeyStore file (can be null).
     * @param keystorePassword The KeyStore file password.
     * @param timeout          The connection timeout, in seconds
     * @param protocol         TLS version (for example, TLSv1, TLSv1.2)
     */
    public SSLConnection(String hostname, int port,
                         String username, String password,
                         File keystoreFile, String keystorePassword,
                         Integer timeout, String protocol) throws RESTClientException {

        super(hostname, port, username, password);

        // This value is passed to SSLContext.getInstance. A name the JVM does not support makes
        // construction fail with a RESTClientException.
        this.protocol = protocol;
        if (keystoreFile == null) {
            this.initializeKeyStore(com.ibm.cfs.rest.client.keystore.KeyStoreManager.getInstance(), keystorePassword);
        } else {
            this.initializeKeyStore(keystoreFile, keystorePassword);
        }
        this.initializeSSLContext(keystorePassword);
        registerHttpsPort(port);

        this.setTimeout(timeout);
    }

    /**
     * Constructor.
     *
     *
     * @param hostname            The hostname of the server.
     * @param port                The https port number.
     * @param username            The username to authenticate with.
     * @param password            The password to authenticate with.
     * @param keystorePassword    The KeyStore file password.
     */
    public SSLConnection(String hostname, int port, String username,
                         String password, String keystorePassword) throws RESTClientException {

        super(hostname, port, username, password);
        this.protocol = TLS_ALGORITHM;
        this.initializeKeyStore(com.ibm.cfs.rest.client.keystore.KeyStoreManager.getInstance(), keystorePassword);
        this.initializeSSLContext(keystorePassword);
        registerHttpsPort(port);
    }

    /**
     * Constructor.
     *
     * @param hostname            The hostname of the server.
     * @param port                The https port number.
     * @param username            The username to authenticate with.
     * @param password            The password to authenticate with.
     * @param keystorePassword    The KeyStore file password.
     * @param keystoreManager     The KeyStore manager
     */
    public SSLConnection(String hostname, int port, String username, String password,
                         String keystorePassword, KeyStoreManager keystoreManager) throws RESTClientException {
        super(hostname, port, username, password);
        this.protocol = TLS_ALGORITHM;
        this.initializeKeyStore(keystoreManager, keystorePassword);
        this.initializeSSLContext(keystorePassword);
        registerHttpsPort(port);
    }

    /**
     * Initialize the keystore.
     *
     * @param keystorePassword    The KeyStore file password.
     */
    private void initializeKeyStore(KeyStoreManager keystoreManager, String keystorePassword) throws RESTClientException {

        File keystoreFile = null;

        try {
            // Any failure from the manager, including a runtime exception, is wrapped together
            // with its original cause.
            keystoreFile = keystoreManager.getKeystore(this.getURL());
        } catch (Exception e) {
            throw new RESTClientException(MESSAGES.getString("exception.rest.client.error.obtaining.ssl",
                    new Object[] { e.getMessage() }), e);
        }
        this.initializeKeyStore(keystoreFile, keystorePassword);
    }

    private void initializeKeyStore(File keystoreFile,
                                    String keystorePassword) throws RESTClientException {

        FileInputStream certificateStream = null;

        try {
            keyStore = KeyStore.getInstance(KEY_STORE_TYPE);
            certificateStream = new FileInputStream(keystoreFile);
            // A null keystorePassword throws here and is reported through the generic branch as a
            // trust store loading error.
            keyStore.load(certificateStream, keystorePassword.toCharArray());
        } catch (KeyStoreException e) {
            throw new RESTClientException(MESSAGES.getString("exception.rest.client.error.obtaining.keystore",
                    new Object[] { KEY_STORE_TYPE }));
        } catch (FileNotFoundException e) {
            throw new RESTClientException(MESSAGES.getString("exception.rest.client.certificate.not.found",
                    new Object[] { keystoreFile }));
        } catch (Exception e) {
            throw new RESTClientException(MESSAGES.getString("exception.rest.client.error.loading.trust.store",
                    new Object[] { e.getMessage() }), e);
        } finally {
            // A failure to close is ignored so it cannot replace an exception already being
            // thrown.
            if (certificateStream != null) {
                try {
                    certificateStream.close();
                } catch (IOException e) {
                    certificateStream = null;
                }
            }
        }
    }

    private void initializeKeyStore(InputStream keystoreStream,
                                    String keystorePassword) throws RESTClientException {

        try {
            keyStore = KeyStore.getInstance(KEY_STORE_TYPE);
            // A null keystorePassword also ends up in the generic branch below.
            keyStore.load(keystoreStream, keystorePassword.toCharArray());
        } catch (KeyStoreException e) {
            throw new RESTClientException(MESSAGES.getString("exception.rest.client.error.obtaining.keystore",
                    new Object[] { KEY_STORE_TYPE }));
        } catch (Exception e) {
            throw new RESTClientException(MESSAGES.getString("exception.rest.client.error.loading.trust.store",
                    new Object[] { e.getMessage() }), e);
        }
    }

    /**
     * Probes which X509 key manager algorithm the running JVM offers, trying IBM's first and then
     * Sun's, and returns null if neither exists. The name found is also used for the
     * TrustManagerFactory.
     */
    private String getProviderAlgorithm() {

        try {
            KeyManagerFactory.getInstance(IBM_X509_ALGORITHM);
            return IBM_X509_ALGORITHM;
        } catch (NoSuchAlgorithmException e) {}

        try {
            KeyManagerFactory.getInstance(SUN_X509_ALGORITHM);
            return SUN_X509_ALGORITHM;
        } catch (NoSuchAlgorithmException e) {}

        return null;
    }

    private void initializeSSLContext(String keystorePassword) throws RESTClientException {

        KeyManagerFactory keyManagerFactory = null;
        TrustManagerFactory trustManagerFactory = null;

        String algorithm = this.getProviderAlgorithm();

        if (algorithm == null) {
            throw new RESTClientException(MESSAGES.getString("exception.rest.client.cannot.find.cryptographic.service"));
        }

        try {
            keyManagerFactory = KeyManagerFactory.getInstance(algorithm);
            trustManagerFactory = TrustManagerFactory.getInstance(algorithm);
            // The keystore password also unlocks the private keys, so every key entry must use the
            // store password.
            keyManagerFactory.init(keyStore, keystorePassword.toCharArray());
            // Trust decisions use the same keystore, so it must hold the server's certificate or
            // that of its issuer.
            trustManagerFactory.init(keyStore);
        } catch (NoSuchAlgorithmException e) {
            throw new RESTClientException(MESSAGES.getString("exception.rest.client.cannot.find.cryptographic.service"));
        } catch (Exception e) {
            throw new RESTClientException(MESSAGES.getString("exception.rest.client.problem.initializing.key.manager",
                    new Object[] { e.getMessage() }), e);
        }

        KeyManager[] keymanagers = keyManagerFactory.getKeyManagers();
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

        try {
            sslContext = SSLContext.getInstance(protocol);
            // A null SecureRandom makes the context use the default source of randomness.
            sslContext.init(keymanagers, trustManagers, null);
        } catch (NoSuchAlgorithmException e) {
            throw new RESTClientException(MESSAGES.getString("exception.rest.client.cryptographic.services.unavailable"));
        } catch (Exception e) {
            throw new RESTClientException(MESSAGES.getString("exception.rest.client.problem.creating.sslcontext",
                    new Object[] { e.getMessage() }), e);
        }
    }

    /**
     * Register the HTTPS port with the connection.
     *
     * @param port The https port number to connect with.
     */
    private void registerHttpsPort(int port) {

        SSLSocketFactory socketFactory = new SSLSocketFactory(sslContext,
                                                              SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        Scheme https = new Scheme(HTTPS_SCHEME, port, socketFactory);
        // The scheme is registered on the pool shared under this hostname-port key. A later
        // SSLConnection to the same key replaces this https scheme and its SSL context for every
        // connection sharing that pool.
        httpClient.getConnectionManager().getSchemeRegistry().register(https);
    }

    /**
     * @return the URL scheme used by this connection.
     */
    @Override
    protected String getProtocol() {
        // The PlainConnection constructor calls this to build the URL before this class's fields
        // are initialized, so it must not depend on instance state.
        return HTTPS_SCHEME;
    }
}
