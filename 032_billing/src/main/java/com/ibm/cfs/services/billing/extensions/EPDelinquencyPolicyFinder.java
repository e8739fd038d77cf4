/*
 * Collects delinquency policies contributed through an extension point into a map keyed by policy
 * id. The single instance is built when the class initializes, and its constructor runs the whole
 * scan, so getPolicies only returns results gathered at that time. Each element's class is
 * instantiated; policies without an id are logged and dropped, and instantiation failures are
 * logged per element without stopping the scan.
 */
package com.ibm.cfs.services.billing.extensions;

import com.ibm.cfs.core.resources.billing.DelinquencyPolicy;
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

public class EPDelinquencyPolicyFinder {
	
	protected static final String POLICY_ELEMENT = "policy";
	protected static final String CLASS_ATTRIBUTE = "class";
	
	public static final String DELINQUENCY_POLICY_EXTENSION_POINT_ID = "com.ibm.cfs.services.billing.delinquency.policy";
	
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	private static EPDelinquencyPolicyFinder instance = new EPDelinquencyPolicyFinder();
	
	private Map<String, DelinquencyPolicy> policies;
	
	private EPDelinquencyPolicyFinder() {
		// The map must exist before findPolicies runs, because processContribution puts into it
		// during construction.
		this.policies = new HashMap<String, DelinquencyPolicy>();
		findPolicies();
	}
	
	public static EPDelinquencyPolicyFinder getInstance() {
		return instance;
	}

	/**
	 * Looks up the delinquency policies contributed to the extension point
	 * and registers each of them by its id.
	 */
    private final void findPolicies() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint = registry.getExtensionPoint(DELINQUENCY_POLICY_EXTENSION_POINT_ID);
        IExtension[] policyContributions = extensionPoint.getExtensions();
        Log.getInstance().fine(new StringBuilder("Found ").append(policyContributions.length).append(" account policy contributions via extension point \"").append(extensionPoint.getLabel()).append("\"").toString());
        if (policyContributions.length == 0) {
            Log.getInstance().info(MESSAGES.getString("log.info.epdelinquency.policyfinder.no.contributions.found.for.policies.extension", new Object[] {extensionPoint.getLabel()}));
        }
        
        // Process each contribution.
        for (IExtension policyContribution : policyContributions) {
        	processContribution(policyContribution);
        }
    }
    
    private void processContribution(IExtension policyContribution) {
        IConfigurationElement[] policyElements = policyContribution.getConfigurationElements();
        for (IConfigurationElement policyElement : policyElements) {
			// Declared outside the try so the catch blocks can report whatever id was read before
			// the failure.
			String id = null;
        	try {
        		// createExecutableExtension builds the class named by the class attribute. If that
        		// object is not a DelinquencyPolicy, the cast throws ClassCastException, which the
        		// RuntimeException branch handles.
        		DelinquencyPolicy policy = (DelinquencyPolicy) policyElement.createExecutableExtension(CLASS_ATTRIBUTE);
            	id = policy.getId();
            	
            	if (id == null) {
                	Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.epdelinquency.policyfinder.account.policy.missing.id", new Object[]{policyElement.getContributor().getName()}));
            	} else {
	            	// A later policy with the same id replaces the earlier one, so the last
	            	// contribution processed wins.
	            	this.policies.put(id, policy);
	                Log.getInstance().info(MESSAGES.getString("log.info.epdelinquency.policyfinder.added.account.deliquency.policy.via.extension", new Object[]{policy.getName()}));
            	}
        	} catch (CoreException e) {
            	// id is still null here when instantiation itself failed, so the message then
            	// carries no id.
            	Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.epdelinquency.policyfinder.couldnot.instantiate.contributed.account.policy", new Object[]{policyElement.getContributor().getName(), id, e.getLocalizedMessage()}));
        	} catch (RuntimeException e) {
            	Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.epdelinquency.policyfinder.couldnot.instantiate.contributed.account.policy", new Object[]{policyElement.getContributor().getName(), id, e.getLocalizedMessage()}));
        	}
        }
    }
    
    /**
     * Returns the map the finder fills, not a copy.
     */
    public Map<String, DelinquencyPolicy> getPolicies() {
    	return this.policies;
    }

}
