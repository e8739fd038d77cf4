/*
 * Declares an empty interface with no methods, so implementing it requires nothing.
 */
package com.ibm.cfs.app.services;

public interface AuditServices
{
}
