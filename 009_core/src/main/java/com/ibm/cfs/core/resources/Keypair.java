package com.ibm.cfs.core.resources;

/**
 * An SSH key pair registered in a cloud. The private key is only known right after the cloud
 * generated the pair.
 */
public class Keypair implements CloudResource {
	private String id;
	private String name;
	private String cloudId;
	private CloudGroup cloudInfo;
	private String publicKey;
	private String privateKey;
	private String fingerprint;

	/**
	 * @return the unified id, built from the cloud id and the key pair's name
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	@Override
	public CloudGroup getCloudInfo() {
		return cloudInfo;
	}

	public void setCloudInfo(CloudGroup cloudInfo) {
		this.cloudInfo = cloudInfo;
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

	public String getFingerprint() {
		return fingerprint;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}

	@Override
	public String getResourceType() {
		return "keypair";
	}

	@Override
	public String toString() {
		return "Keypair [" + name + "] (" + cloudId + ")";
	}
}
