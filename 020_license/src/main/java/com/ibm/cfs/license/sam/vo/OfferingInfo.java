package com.ibm.cfs.license.sam.vo;

/**
 * The product offering (name and version) whose entitlement is looked up.
 */
public class OfferingInfo {

	private final String productName;
	private final String version;

	public OfferingInfo(String productName, String version) {
		this.productName = productName;
		this.version = version;
	}

	public String getProductName() {
		return productName;
	}

	public String getVersion() {
		return version;
	}
}
