package com.ibm.cfs.vmware.client.io.internal;

/**
 * One subject alternative name of an X.509 certificate. The Type constants stand in the order of
 * the GeneralName tags (0 to 8) that X509Certificate.getSubjectAlternativeNames reports.
 */
public class SubjectAlternativeName {

	public enum Type {OTHER_NAME, RFC822_NAME, DNS_NAME, X400_ADDRESS, DIRECTORY_NAME, EDI_PARTY_NAME, URI, IP_ADDRESS, REGISTERED_ID};

	private final Type type;
	private final String value;

	public SubjectAlternativeName(Type type, String value) {
		this.type = type;
		this.value = value;
	}

	public Type getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return type + ":" + value;
	}
}
