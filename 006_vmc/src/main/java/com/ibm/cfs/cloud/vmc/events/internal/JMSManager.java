/*
 * Keeps one JMS Connection and one Session per host name, created lazily with ActiveMQ from the
 * settings a VMControlTopicSubscriber supplies and cached in two static maps. getSession looks up
 * the host's session and, when none is cached, gets the host's connection through getConnection
 * and opens a session on it. getConnection builds a failover broker URL over plain TCP or, when
 * the subscriber enables SSL, loads a JKS keystore for both the trust and key managers. Every
 * public instance method is synchronized on the singleton, so the maps are touched only under that
 * lock. Failures are wrapped in CloudException with localized keys.
 */
package com.ibm.cfs.cloud.vmc.events.internal;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.vmc.internal.Log;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQSslConnectionFactory;
import org.apache.activemq.broker.SslContext;

/**
 * This file manages one Session and one Connection for each VMControl host to do the JMS operations.
 */
public class JMSManager {
    // Singleton instance
    private static JMSManager instance = new JMSManager();
    // maps each VMControl host name to a Session instance
    private static Map<String, Session> hostname2SessionMap;
    // maps each VMControl host name to a Connection instance
    private static Map<String, Connection> hostname2ConnectionMap;
    
    /**
     * Runs once, from the static instance initializer, so each static map is created exactly once
     * at class load.
     */
    private JMSManager() {
        hostname2SessionMap = new HashMap<String, Session>();
        hostname2ConnectionMap = new HashMap<String, Connection>();
    }

    public static JMSManager getInstance() {
        return instance;
    }
    
    // get the session for a host through its subscriber
    public synchronized Session getSession(VMControlTopicSubscriber subscriber) {
        // The host name alone is the cache key. A second subscriber with the same host but a
        // different port or credentials gets the session created for the first one.
        String hostname = subscriber.getHostname();
        Session session = hostname2SessionMap.get(hostname);
        
        if (session == null) {
            // Since the methods are synchronized, this nested call re-enters the lock already
            // held, and the connection comes from the cache or is created now.
            Connection con = getConnection(subscriber);
            
            try {
                // open a non transacted session with auto acknowledgement
                session = con.createSession(false, Session.AUTO_ACKNOWLEDGE);
                
                // Only a non-null session is cached, so a null result is not remembered and the
                // next call tries again.
                if (session != null) {
                    Log.getInstance().info(Messages.getInstance().getString("info.jms.session.established", hostname));
                    hostname2SessionMap.put(hostname, session);
                }
                
            } catch (JMSException e) {
                // MESSAGES is declared near the end of the class, but it is already set here.
                // Static setup assigns it right after constructing the instance, and the
                // constructor does not use it.
                throw new CloudException(e, MESSAGES, "log.severe.create.jms.session",
                    hostname, BrandingInfo.getInstance().getVMControlName());
            }
        }
        
        return session;
    }
    
    // remove the session associated with a host
    public synchronized void removeSession(VMControlTopicSubscriber subscriber) {
        String hostname = subscriber.getHostname();
        // Removes only the cache entry and does not close the session. The next getSession for
        // this host opens a new session on the cached connection.
        hostname2SessionMap.remove(hostname);
    }
    
    // get the connection associated with a host
    public synchronized Connection getConnection(VMControlTopicSubscriber subscriber) {
        String hostname = subscriber.getHostname();
        // This lookup uses the same host-name key as the session map.
        Connection connection = hostname2ConnectionMap.get(hostname);
        
        if (connection == null) {
            // The subscriber's SSL flag picks between a plain TCP connection and an SSL connection
            // with the keystore-based managers below.
            if (!subscriber.getSslEnable()) {
                // TCP connection
                String url = "failover:(tcp://" + hostname + ":" + subscriber.getPort() + ")?updateURIsSupported=false" + "&startupMaxReconnectAttempts=" + STARTUP_MAX_RECONNECT_ATTEMPTS;
                ConnectionFactory connectionFactory = new ActiveMQConnectionFactory(url);
                try {
                    // The connection is returned unstarted. Under JMS, consumers receive nothing
                    // until start() is called on it.
                    connection = connectionFactory.createConnection(subscriber.getUsername(), subscriber.getPassword());
                    // Logs the transport name and the full URL that was used.
                    Log.getInstance().info(Messages.getInstance().getString("info.jms.connection.established", "TCP", url));
                    // put the connection into map
                    hostname2ConnectionMap.put(hostname, connection);
                } catch (JMSException e) {
                    throw new CloudException(e, MESSAGES, "log.severe.create.jms.connection",
                            hostname, BrandingInfo.getInstance().getVMControlName());
                }
            } else {
                // SSL connection
                try {
                    // Picks the first X.509 provider name the running JVM supports; both factories
                    // below use it.
                    String algorithm = getProviderAlgorithm();
                    
                    // One keystore file serves as both trust store and key store, opened with the
                    // subscriber's keystore password.
                    KeyStore keyStore = generateKeyStore(subscriber.getKeyStore() , subscriber.getKeyStorePassword());
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(algorithm);
                    tmf.init(keyStore);
                    // These trust managers feed both the SSLContext and the ActiveMQ factory.
                    TrustManager[] tm = tmf.getTrustManagers();
                    
                    KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(algorithm);
                    // Keys are recovered with the keystore password, so a key protected by a
                    // different password raises UnrecoverableKeyException.
                    keyManagerFactory.init(keyStore, subscriber.getKeyStorePassword().toCharArray());

                    SSLContext sslContext = SSLContext.getInstance(SSL_ALGORITHM);
                    // Key managers are passed as null here, so this context holds only trust
                    // managers plus a fresh SecureRandom. Client keys reach the connection through
                    // the factory call below.
                    sslContext.init(null, tm, new SecureRandom());
                    SslContext ctxt = new SslContext();
                    ctxt.setProtocol(sslContext.getProtocol());
                    // The ActiveMQ context copies the protocol and provider name from the JSSE
                    // context it wraps.
                    ctxt.setProvider(sslContext.getProvider().getName());                    
                    ctxt.setSSLContext(sslContext);
                    
                    // Publishes the context through ActiveMQ's static current-context setter
                    // before the factory is built.
                    SslContext.setCurrentSslContext(ctxt);
                    
                    ActiveMQSslConnectionFactory factory = new ActiveMQSslConnectionFactory();
                    // define broker port connection string
                    String url = "failover:(ssl://" + hostname + ":" + subscriber.getPort() + ")?updateURIsSupported=false" + "&startupMaxReconnectAttempts=" + STARTUP_MAX_RECONNECT_ATTEMPTS;
                    // Same URL shape as the TCP case, with the ssl scheme.
                    factory.setBrokerURL(url);
                    // The null third argument leaves the choice of random source to the factory.
                    factory.setKeyAndTrustManagers(keyManagerFactory.getKeyManagers(), tm, null);
                    connection = factory.createConnection(subscriber.getUsername(), subscriber.getPassword());
                    Log.getInstance().info(Messages.getInstance().getString("info.jms.connection.established", "SSL", url));
                    
                    // As with TCP, the connection is cached only after it has been created.
                    hostname2ConnectionMap.put(hostname, connection);
                } catch (NoSuchAlgorithmException ex) {                                                                                  
                    // The chosen provider name is not supported by TrustManagerFactory,
                    // KeyManagerFactory or SSLContext.
                    throw new CloudException(ex, MESSAGES, "exception.jms.client.cannot.find.cryptographic.service");                                      
                } catch (KeyStoreException ex) {
                    // The keystore type is named in the message.
                    throw new CloudException(ex, MESSAGES, "exception.jms.client.error.obtaining.keystore", KEY_STORE_TYPE);                                                       
                } catch (UnrecoverableKeyException ex) {                
                    throw new CloudException(ex, MESSAGES, "exception.jms.client.error.obtaining.keystore", KEY_STORE_TYPE);
                } catch (JMSException e) {
                    // Broker or credential failures are reported with the host name, the same as
                    // on the TCP path.
                    throw new CloudException(e, MESSAGES, "log.severe.create.jms.connection",
                            hostname, BrandingInfo.getInstance().getVMControlName());
                } catch (Exception ex) {
                    // Anything else, including a CloudException thrown by generateKeyStore, is
                    // rewrapped here under the key manager message with the cause's text.
                    throw new CloudException(ex, MESSAGES, "exception.jms.client.problem.initializing.key.manager", ex.getMessage());
                }
            }
        }
        
        return connection;
    }

    // create a keystore
    private KeyStore generateKeyStore(File keystoreFile, String keystorePassword) throws CloudException {
        try {                              
            // Uses the KEY_STORE_TYPE format, so the file must be in that format.
            KeyStore keyStore = KeyStore.getInstance(KEY_STORE_TYPE);                   
            // try-with-resources closes the file stream even when load throws.
            try (FileInputStream certificateStream = new FileInputStream(keystoreFile)) {
                // A wrong password or a corrupt file throws an IOException, which the last catch
                // reports as a trust store loading error.
                keyStore.load(certificateStream, keystorePassword.toCharArray());
            }
            return keyStore;                       
        } catch (KeyStoreException ex) {
            throw new CloudException(ex, MESSAGES, "exception.jms.client.error.obtaining.keystore", KEY_STORE_TYPE);                                     
        } catch (FileNotFoundException ex) {
            // A missing file is reported with its path.
            throw new CloudException(ex, MESSAGES, "exception.jms.client.certificate.not.found", keystoreFile);                        
        } catch (Exception ex) {                        
            throw new CloudException(ex, MESSAGES, "exception.jms.client.error.loading.trust.store", ex.getMessage());
        }
    }
    
 // get the supported x.509 provider algorithm
    private String getProviderAlgorithm() {
        // Probes availability by creating a KeyManagerFactory for each name and discarding it.
        // IBM_X509_ALGORITHM is preferred, SUN_X509_ALGORITHM is the fallback, and null is
        // returned when neither exists.
        String algorithm = null;
        
        try {
            // Only whether this call throws matters; the returned factory is not kept.
            KeyManagerFactory.getInstance(IBM_X509_ALGORITHM);
            algorithm = IBM_X509_ALGORITHM;
        } catch (NoSuchAlgorithmException nsae) {
            try {
                KeyManagerFactory.getInstance(SUN_X509_ALGORITHM);
                // Reached only when the first name is unsupported.
                algorithm = SUN_X509_ALGORITHM;
            } catch (NoSuchAlgorithmException nsae2) {
                // neither algorithm is available, null is returned
                Log.getInstance().fine("Can not found x509 algorithm in jvm.");
            }
        }
        // Null here means neither algorithm was found.
        return algorithm;
    }
    
    // remove the connection for a host
    public synchronized void removeConnection(VMControlTopicSubscriber subscriber) {
        String hostName = subscriber.getHostname();
        // As with removeSession, this drops only the cache entry and does not close the
        // connection.
        hostname2ConnectionMap.remove(hostName);
    }
    
    /**
     * Localized message bundle shared by every CloudException thrown in this class.
     */
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    // X.509 provider algorithms
    private static final String IBM_X509_ALGORITHM = "IBMX509";
    private static final String SUN_X509_ALGORITHM = "SUNX509";
    
    /**
     * Keystore file format expected by generateKeyStore and named in keystore error messages.
     */
    private static final String KEY_STORE_TYPE = "JKS";  
    /**
     * Protocol name passed to SSLContext.getInstance.
     */
    private static final String SSL_ALGORITHM = "SSL";
  
    // maximum attempts for reconnecting when at start up. 
    // see org.apache.activemq.transport.failover.FailoverTransport 
    private static final int STARTUP_MAX_RECONNECT_ATTEMPTS = 5;
}
