/*
 * Creates a LoginServices instance without taking any argument.
 */
package com.ibm.cfs.app.services;

public interface LoginServicesFactory
{
    public LoginServices newLoginServices();
}
