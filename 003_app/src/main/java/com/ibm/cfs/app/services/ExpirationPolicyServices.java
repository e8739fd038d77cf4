/*
 * Declares creation, update and listing of expiration policies, lookups by cloud id or project id,
 * and building a default policy for an owner.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.core.resources.ExpirationPolicy;

import java.util.List;

public interface ExpirationPolicyServices
{
    public ExpirationPolicy createExpirationPolicy(ExpirationPolicy expirationPolicy);
    
    /**
     * Takes the policy and the cloud id as separate arguments.
     */
    public void updateExpirationPolicy(ExpirationPolicy cloudEntity, String cloudId);
    
    public List<ExpirationPolicy> getAllExpirationPolicies();
    
    /**
     * Lookups by cloud id and by project id both return a single ExpirationPolicy.
     */
    ExpirationPolicy getExpirationPolicyByCloudId(String cloudId);
    
    public ExpirationPolicy getExpirationPolicyByProjectId(String projectId);
    
    /**
     * Builds a policy from an owner id and owner type; declares no exception.
     */
    ExpirationPolicy createDefaultExpirationPolicy(String ownerId, String ownerType);
}
