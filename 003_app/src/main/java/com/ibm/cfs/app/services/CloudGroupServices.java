/*
 * Declares create, update and delete operations on cloud groups, a step that runs before deletion,
 * a certificate fetch, and a settable domain role checker.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.app.services.exceptions.CloudGroupServicesException;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Domain;

import java.security.cert.Certificate;

public interface CloudGroupServices
{
    void createCloudGroup(CloudGroup cloudGroup) throws CloudGroupServicesException;

    void deleteCloudGroup(String uuid) throws CloudGroupServicesException;
    
    /**
     * Receives both the existing and the replacement CloudGroup, not just the new one.
     */
    void updateCloudGroup(CloudGroup oldCloudGroup, CloudGroup newCloudGroup) throws CloudGroupServicesException;

    /**
     * Declares plain Exception, so callers must handle any checked exception; the host, port and
     * type together identify where the certificate comes from.
     */
    Certificate getCloudGroupCertificate(String hostname, int port, String type) throws Exception;
    
    void preDeleteCloudGroup(String uuid) throws CloudGroupServicesException;
    
    RoleChecker<Domain> getDomainRoleChecker();
    
    void setDomainRoleChecker(RoleChecker<Domain> domainRoleChecker);
}
