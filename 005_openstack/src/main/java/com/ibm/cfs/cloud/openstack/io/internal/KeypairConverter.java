/*
 * Copies an OpenStack keypair's name, public key, fingerprint and private key into a new core
 * Keypair, field for field.
 */
package com.ibm.cfs.cloud.openstack.io.internal;

import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.openstack.client.resources.Keypair;

public class KeypairConverter implements Converter<Keypair, com.ibm.cfs.core.resources.Keypair> {

	/* (non-Javadoc)
	 * @see com.ibm.cfs.cloud.io.Converter#convert(java.lang.Object)
	 */
	@Override
	public com.ibm.cfs.core.resources.Keypair convert(Keypair openstackKeypair) {
		
		com.ibm.cfs.core.resources.Keypair keypair = null;
		
		// A null input gives null rather than an empty keypair, so callers must check the result.
		if (openstackKeypair != null) {
			
			keypair = new com.ibm.cfs.core.resources.Keypair();			
			keypair.setName(openstackKeypair.getName());
			keypair.setPublicKey(openstackKeypair.getPublicKey());
			keypair.setFingerprint(openstackKeypair.getFingerPrint());
			keypair.setPrivateKey(openstackKeypair.getPrivateKey());									
		}		
		
		return keypair;
	}
	
}
