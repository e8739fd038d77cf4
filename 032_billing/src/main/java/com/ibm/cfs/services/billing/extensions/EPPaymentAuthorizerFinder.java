/*
 * Collects payment authorizers contributed through an extension point into a map keyed by
 * authorizer id, using the same eager single-instance pattern as the delinquency policy finder.
 * The constructor performs the whole scan once. Each element's class is instantiated and
 * registered under its id, and authorizers that report no id are logged and left out.
 */
package com.ibm.cfs.services.billing.extensions;

import com.ibm.cfs.core.resources.billing.PaymentAuthorizer;
import com.ibm.cfs.services.billing.Log;
import com.ibm.cfs.services.billing.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class EPPaymentAuthorizerFinder {
	protected static final String POLICY_ELEMENT = "authorizer";
	protected static final String CLASS_ATTRIBUTE = "class";
	
	public static final String PAYMENT_AUTHORIZERS_EXTENSION_POINT_ID = "com.ibm.cfs.services.billing.payment.authorizer";
	
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	private static EPPaymentAuthorizerFinder instance = new EPPaymentAuthorizerFinder();
	
	private Map<String, PaymentAuthorizer> authorizers;
	
	private EPPaymentAuthorizerFinder() {
		// Assigned before findAuthorizers because the scan writes into this map during
		// construction.
		this.authorizers = new HashMap<String, PaymentAuthorizer>();
		findAuthorizers();
	}
	
	public static EPPaymentAuthorizerFinder getInstance() {
		return instance;
	}
	
	/**
	 * Looks up the payment authorizers contributed to the extension point
	 * and registers each of them by its id.
	 */
    private final void findAuthorizers() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint = registry.getExtensionPoint(PAYMENT_AUTHORIZERS_EXTENSION_POINT_ID);
        IExtension[] authorizerContributions = extensionPoint.getExtensions();
        Log.getInstance().fine(new StringBuilder("Found ").append(authorizerContributions.length).append(" payment authorizer contributions via extension point \"").append(extensionPoint.getLabel()).append("\"").toString());
        if (authorizerContributions.length == 0) {
            Log.getInstance().info(MESSAGES.getString("log.info.eppayment.authorizerfinder.no.contributions.found.for.authorizers.extension", new Object[] {extensionPoint.getLabel()}));
        }
        
        // Process each contribution.
        for (IExtension authorizerContribution : authorizerContributions) {
        	processContribution(authorizerContribution);
        }
    }
    
    private void processContribution(IExtension policyContribution) {
        IConfigurationElement[] authorizerElements = policyContribution.getConfigurationElements();
        for (IConfigurationElement authorizerElement : authorizerElements) {
			String id = null;
        	try {
        		// Only CoreException is caught below. A RuntimeException, such as a
        		// ClassCastException for a class that is not a PaymentAuthorizer, leaves this loop
        		// and the constructor; because the instance is created in a static initializer, it
        		// then surfaces as an ExceptionInInitializerError.
        		PaymentAuthorizer authorizer = (PaymentAuthorizer) authorizerElement.createExecutableExtension(CLASS_ATTRIBUTE);
            	id = authorizer.getId();
            	
            	if (id == null) {
                	Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.eppayment.authorizerfinder.payment.authorizer.missing.id", new Object[]{authorizerElement.getContributor().getName()}));
            	} else {
            		// Duplicate ids overwrite, so the last contribution processed for an id is the
            		// one kept.
            		this.authorizers.put(id, authorizer);
	                Log.getInstance().info(MESSAGES.getString("log.info.eppayment.authorizerfinder.add.payment.authorizers.via.extension", new Object[]{authorizer.getName()}));
            	}
        	} catch (CoreException e) {
            	// id stays null when building the authorizer failed, so the logged id is null in
            	// that case.
            	Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.eppayment.authorizerfinder.couldnot.instantiate.contributed.payment.authorizer", new Object[]{authorizerElement.getContributor().getName(), id, e.getMessage()}));
        	}
        }
    }
    
    /**
     * Hands out the internal map rather than a copy.
     */
    public Map<String, PaymentAuthorizer> getAuthorizers() {
    	return this.authorizers;
    }
}
