/*
 * Holds a Nova key pair, a name with its fingerprint and public and private key text, as plain
 * fields set through setters.
 */
package com.ibm.cfs.openstack.client.resources;

/**
 * A Nova key pair.
 */
public class Keypair extends OpenStackRESTResource {

    /**
     * The name is the only identifier; the class has no id field.
     */
    private String name = null;
    private String fingerPrint = null;
    private String publicKey = null;
    /**
     * Null unless set; it is filled only when the setter is called with a value.
     */
    private String privateKey = null;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        // The name goes in the header, where the other resources put their id.
        buffer.append("[Keypair (").append(name).append(")\n");
        buffer.append("fingerPrint:").append(fingerPrint).append("\n");
        buffer.append("publicKey:").append(publicKey).append("\n");
        buffer.append("privateKey:").append(privateKey).append("\n");
        buffer.append("]\n");
        return buffer.toString();
    }
}
