package com.ibm.cfs.app.services;

/**
 * Builds TokenServices; takes no context.
 */
public interface TokenServicesFactory {

	/**Creates a new Token Services
	 * @return A new Token Services instance
	 */
	public TokenServices newTokenServices();
	
}
