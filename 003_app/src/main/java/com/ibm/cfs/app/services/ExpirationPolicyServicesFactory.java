/*
 * Creates ExpirationPolicyServices without taking any context argument.
 */
package com.ibm.cfs.app.services;

public interface ExpirationPolicyServicesFactory
{
    ExpirationPolicyServices newExpirationPolicyServices();
}
