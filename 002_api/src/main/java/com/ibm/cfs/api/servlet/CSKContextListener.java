/*
 * Declares an empty class; it has no fields or methods of its own.
 */
package com.ibm.cfs.api.servlet;

public class CSKContextListener {}
