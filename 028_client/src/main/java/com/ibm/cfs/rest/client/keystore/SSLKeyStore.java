package com.ibm.cfs.rest.client.keystore;

import com.ibm.cfs.rest.client.internal.Log;
import com.ibm.cfs.rest.client.internal.Messages;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

public class SSLKeyStore {
    /**
     * Get the SSL certificate for the provided host URL.
     * 
     * @param hostUrl The host url to get the certificate from.
     * 
     * @return The first certificate supplied for the host url.
     * 
     * @throws Exception
     */
    public static Certificate getCertificate(URL hostUrl) throws Exception {
        // Create a trust manager that does not validate certificate chains
        X509TrustManager[] trustAllCerts = new X509TrustManager[] { new X509TrustManager() {
            @Override
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType) {
            }
        } };

        // Install the all-trusting trust manager
        SSLContext sc = SSLContext.getInstance("SSL");
        sc.init(null, trustAllCerts, new java.security.SecureRandom());

        HttpsURLConnection connection = (HttpsURLConnection) hostUrl.openConnection();

        // Install the all-trusting host verifier
        HostnameVerifier allHostsValid = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        };

        // Set the all-trusting host verifier on this connection
        connection.setHostnameVerifier(allHostsValid);
        connection.setSSLSocketFactory(sc.getSocketFactory());

        // Make the connection
        try {
            connection.connect();
        } catch (UnknownHostException uhe) {
            throw new UnknownHostException(Messages.getInstance().getString("exception.illegal.argument.https.url.connection", new Object[] { hostUrl.getHost() }));
        }

        Certificate[] certs = connection.getServerCertificates();
        connection.disconnect();

        // Return first certificate
        return certs[0];
    }

    /**
     * Create a Java Keystore on the local machine that is populated with a certificate from the remote host.
     * 
     * @param hostUrl The host url to get the certificate from.
     * @param keystoreFile The local file to store the keystore in.
     * @param password The keystore password.
     * 
     * @throws Exception
     */
    public static void createKeyStore(URL hostUrl, File keystoreFile, String password) throws Exception {
        // ----------------------------------------------------------------
        // Extract certificate from server
        // ----------------------------------------------------------------
        Certificate firstCert = getCertificate(hostUrl);
        createKeyStore(firstCert, hostUrl, keystoreFile, password);
    }

    /**
     * Create a Java Keystore on the local machine that is populated with the supplied certificate.
     * 
     * @param cert The certificate to store in the keystore.
     * @param hostUrl The host url that the certificate was retrieved from.
     * @param keystoreFile The local file to store the keystore in.
     * @param password The keystore password.
     * 
     * @throws Exception
     */
    public static void createKeyStore(Certificate cert, URL hostUrl, File keystoreFile, String password) throws Exception {
        if (cert == null) {
            throw new IllegalArgumentException(Messages.getInstance().getString("exception.illegal.argument.null.keystore.certificate"));
        }

        if (password == null) {
            throw new IllegalArgumentException(Messages.getInstance().getString("exception.illegal.argument.null.keystore.password"));
        }

        BufferedOutputStream bufferedOutStream = null;
        FileOutputStream fileOutStream = null;

        try {
            // -------------------------------------------------------------
            // Create empty keystore
            // -------------------------------------------------------------
            char[] cPassword = password.toCharArray();
            KeyStore keyStore = KeyStore.getInstance("JKS");

            keyStore.load(null, cPassword);

            // ----------------------------------------------------------------
            // Add the certificate under the host name
            // ----------------------------------------------------------------
            keyStore.setCertificateEntry(hostUrl.getHost(), cert);

            // -------------------------------------------------------------
            // Save new keystore on disk
            // -------------------------------------------------------------
            fileOutStream = new FileOutputStream(keystoreFile);
            bufferedOutStream = new BufferedOutputStream(fileOutStream);

            keyStore.store(bufferedOutStream, cPassword);
        } finally {
            if (bufferedOutStream != null) {
                bufferedOutStream.close();
            }

            if (fileOutStream != null) {
                fileOutStream.close();
            }
        }
    }

    /**
     * Create an empty Java Keystore on the local machine.
     * 
     * @param keystoreFile The local file to store the keystore in.
     * @param password The keystore password.
     * 
     * @throws Exception
     */
    public static void createKeyStore(File keystoreFile, String password) throws Exception {
        if (password == null) {
            throw new IllegalArgumentException(Messages.getInstance().getString("exception.illegal.argument.null.keystore.password"));
        }

        BufferedOutputStream bufferedOutStream = null;
        FileOutputStream fileOutStream = null;

        try {
            // -------------------------------------------------------------
            // Create empty keystore
            // -------------------------------------------------------------
            char[] cPassword = password.toCharArray();
            KeyStore keyStore = KeyStore.getInstance("JKS");
            keyStore.load(null, cPassword);

            // -------------------------------------------------------------
            // Save new keystore on disk
            // -------------------------------------------------------------
            fileOutStream = new FileOutputStream(keystoreFile);
            bufferedOutStream = new BufferedOutputStream(fileOutStream);

            keyStore.store(bufferedOutStream, cPassword);
        } finally {
            if (bufferedOutStream != null) {
                bufferedOutStream.close();
            }

            if (fileOutStream != null) {
                fileOutStream.close();
            }
        }
    }

    /**
     * Returns the certificate associated with the given <code>alias</code> using the given keystore file and password. If the given
     * alias name identifies an entry created by a <code>TrustedCertificateEntry</code>, then the trusted certificate contained in that
     * entry is returned. If the given alias name identifies an entry created by a <code>PrivateKeyEntry</code> , then the first element
     * of the certificate chain in that entry is returned. Returns null if the given alias does not exist or contains a key entry that
     * does not include a certificate.
     * 
     * @param alias The alias name
     * @param keystoreFile The keystore file on the local machine
     * @param password The keystore password
     * 
     * @return The certificate, or null if the given alias does not exist or does not contain a certificate.
     */
    public static Certificate getKeyStoreCertificate(String alias, File keystoreFile, String password) {
        if (password == null) {
            throw new IllegalArgumentException(Messages.getInstance().getString("exception.illegal.argument.null.keystore.password"));
        }

        Certificate cert = null;

        InputStream in = null;
        try {
            in = new FileInputStream(keystoreFile);
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(in, password.toCharArray());
            cert = ks.getCertificate(alias);
        } catch (FileNotFoundException fnfe) {
            Log.getInstance().fine(new StringBuilder("A keystore file was not found for ").append(alias).toString());
            Log.getInstance().log(Level.FINE, fnfe.getLocalizedMessage(), fnfe);
        } catch (KeyStoreException kse) {
            Log.getInstance().log(Level.SEVERE, kse.getLocalizedMessage(), kse);
        } catch (NoSuchAlgorithmException nsae) {
            Log.getInstance().log(Level.SEVERE, nsae.getLocalizedMessage(), nsae);
        } catch (CertificateException ce) {
            Log.getInstance().log(Level.SEVERE, ce.getLocalizedMessage(), ce);
        } catch (IOException ioe) {
            Log.getInstance().log(Level.SEVERE, ioe.getLocalizedMessage(), ioe);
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

    /**
     * Returns a hashmap of the certificates and their aliases using the given keystore file and password
     * 
     * @param keystoreFile The keystore file on the local machine
     * @param password The keystore password
     * 
     * @return The certificates as a map in which alias is used as the key and the entry is the certificate, or an empty map.
     */
    public static Map<String, Certificate> getKeyStoreCertificates(File keystoreFile, String password) {
        if (password == null) {
            throw new IllegalArgumentException(Messages.getInstance().getString("exception.illegal.argument.null.keystore.password"));
        }

        Map<String, Certificate> certificates = new HashMap<String, Certificate>();
        InputStream in = null;
        try {
            in = new FileInputStream(keystoreFile);
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            ks.load(in, password.toCharArray());

            Enumeration<String> aliasEnum = ks.aliases();
            while (aliasEnum.hasMoreElements()) {
                String alias = aliasEnum.nextElement();
                Certificate cert = ks.getCertificate(alias);
                certificates.put(alias, cert);
            }
        } catch (FileNotFoundException fnfe) {
            Log.getInstance().fine(new StringBuilder("A keystore file was not found at ").append(keystoreFile.getAbsolutePath()).toString());
            Log.getInstance().log(Level.FINE, fnfe.getLocalizedMessage(), fnfe);
        } catch (KeyStoreException kse) {
            Log.getInstance().log(Level.SEVERE, kse.getLocalizedMessage(), kse);
        } catch (NoSuchAlgorithmException nsae) {
            Log.getInstance().log(Level.SEVERE, nsae.getLocalizedMessage(), nsae);
        } catch (CertificateException ce) {
            Log.getInstance().log(Level.SEVERE, ce.getLocalizedMessage(), ce);
        } catch (IOException ioe) {
            Log.getInstance().log(Level.SEVERE, ioe.getLocalizedMessage(), ioe);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
                }
            }
        }

        return certificates;
    }

    /**
     * Adds the provided map of the certificates and aliases to the given keystore file using the given password.
     * 
     * @param certificates The certificates to add in a map in which the alias is the key and the entry is the corresponding certificate, or an
     *            empty map.
     * @param keystoreFile The keystore file on the local machine
     * @param password The keystore password
     */
    public static void addKeyStoreCertificates(Map<String, Certificate> certificates, File keystoreFile, String password) {
        if (password == null) {
            throw new IllegalArgumentException(Messages.getInstance().getString("exception.illegal.argument.null.keystore.password"));
        }

        InputStream in = null;
        if (certificates != null) {
            try {
                char[] cPassword = password.toCharArray();
                in = new FileInputStream(keystoreFile);
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                ks.load(in, cPassword);

                Iterator<String> aliasEnum = certificates.keySet().iterator();
                while (aliasEnum.hasNext()) {
                    String alias = aliasEnum.next();
                    Certificate cert = certificates.get(alias);
                    ks.setCertificateEntry(alias, cert);
                }
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(keystoreFile));
                try {
                    ks.store(out, cPassword);
                } finally {
                    out.close();
                }

            } catch (FileNotFoundException fnfe) {
                Log.getInstance().fine(new StringBuilder("A keystore file was not found at ").append(keystoreFile.getAbsolutePath()).toString());
                Log.getInstance().log(Level.FINE, fnfe.getLocalizedMessage(), fnfe);
                throw new IllegalStateException(fnfe.getLocalizedMessage(), fnfe);
            } catch (KeyStoreException kse) {
                Log.getInstance().log(Level.SEVERE, kse.getLocalizedMessage(), kse);
                throw new IllegalStateException(kse.getLocalizedMessage(), kse);
            } catch (NoSuchAlgorithmException nsae) {
                Log.getInstance().log(Level.SEVERE, nsae.getLocalizedMessage(), nsae);
                throw new IllegalStateException(nsae.getLocalizedMessage(), nsae);
            } catch (CertificateException ce) {
                Log.getInstance().log(Level.SEVERE, ce.getLocalizedMessage(), ce);
                throw new IllegalStateException(ce.getLocalizedMessage(), ce);
            } catch (IOException ioe) {
                Log.getInstance().log(Level.SEVERE, ioe.getLocalizedMessage(), ioe);
                throw new IllegalStateException(ioe.getLocalizedMessage(), ioe);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
                    }
                }
            }
        }

    }

    /**
     * Removes a list of certificates from the given keystore file using the given password.
     * 
     * @param certificates The list of certificates to remove, or an empty list.
     * @param keystoreFile The keystore file on the local machine
     * @param password The keystore password
     */
    public static void removeKeyStoreCertificates(List<Certificate> certificates, File keystoreFile, String password) {
        if (password == null) {
            throw new IllegalArgumentException(Messages.getInstance().getString("exception.illegal.argument.null.keystore.password"));
        }

        InputStream in = null;
        if (certificates != null) {
            try {
                char[] cPassword = password.toCharArray();
                in = new FileInputStream(keystoreFile);
                KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
                ks.load(in, cPassword);
                Iterator<Certificate> iterator = certificates.iterator();
                while (iterator.hasNext()) {
                    Certificate cert = iterator.next();
                    String alias = ks.getCertificateAlias(cert);
                    if (alias != null) {
                        ks.deleteEntry(alias);
                    }
                }
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(keystoreFile));
                try {
                    ks.store(out, cPassword);
                } finally {
                    out.close();
                }

            } catch (FileNotFoundException fnfe) {
                Log.getInstance().fine(new StringBuilder("A keystore file was not found at ").append(keystoreFile.getAbsolutePath()).toString());
                Log.getInstance().log(Level.FINE, fnfe.getLocalizedMessage(), fnfe);
            } catch (KeyStoreException kse) {
                Log.getInstance().log(Level.SEVERE, kse.getLocalizedMessage(), kse);
                throw new IllegalStateException(kse.getLocalizedMessage(), kse);
            } catch (NoSuchAlgorithmException nsae) {
                Log.getInstance().log(Level.SEVERE, nsae.getLocalizedMessage(), nsae);
                throw new IllegalStateException(nsae.getLocalizedMessage(), nsae);
            } catch (CertificateException ce) {
                Log.getInstance().log(Level.SEVERE, ce.getLocalizedMessage(), ce);
                throw new IllegalStateException(ce.getLocalizedMessage(), ce);
            } catch (IOException ioe) {
                Log.getInstance().log(Level.SEVERE, ioe.getLocalizedMessage(), ioe);
                throw new IllegalStateException(ioe.getLocalizedMessage(), ioe);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        Log.getInstance().log(Level.SEVERE, e.getLocalizedMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * Main method for directly creating the Java Keystore.
     * 
     * @param args Command line arguments.
     */
    public static void main(String[] args) {
        URL url = null;
        String filename = null;
        String password = null;
        String usage = "Usage: java SSLKeyStore -h directorHost -k keyStorePath -p password";

        try {
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("-h") && (i + 1) < args.length) {
                    i++;
                    url = new URL(args[i]);
                } else if (args[i].equals("-k") && (i + 1) < args.length) {
                    i++;
                    filename = args[i];
                } else if (args[i].equals("-p") && (i + 1) < args.length) {
                    i++;
                    password = args[i];
                } else {
                    System.out.println(usage);
                    return;
                }
            }

            if (filename != null && url != null && password != null) {
                createKeyStore(url, new File(filename), password);
            } else {
                System.out.println(usage);
            }
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }
}
