/*
 * JAX-RS application without authentication that exposes the license status resources under
 * /unsecured/cloud/licensing/api. It reports no authenticators and keeps only filters of type
 * LICENSEKEY, which is the type that LicenseKeyFilter reports, so that filter is one it will
 * accept.
 */
package com.ibm.cfs.license.webservices;

import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.license.LicenseStatusReader;
import com.ibm.cfs.license.LicenseStatusWriter;
import com.ibm.cfs.license.LicenseWebService;
import com.ibm.cfs.rest.apis.RestApi;
import com.ibm.cfs.rest.apis.RestFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.core.Application;

public class JaxRsApplicationUnsecured extends Application implements RestApi {

	private List<RestFilter> filters = new ArrayList<RestFilter>();

	/**
	 * registerRestFilter keeps only filters whose type string equals LICENSEKEY.
	 */
	private final RestFilter.FilterType[] filterTypes = { RestFilter.FilterType.LICENSEKEY };

	public JaxRsApplicationUnsecured() {
	}

	public Set<Class<?>> getClasses() {
		final Set<Class<?>> classes = new HashSet<Class<?>>();

		classes.add(LicenseStatusWriter.class);
		classes.add(LicenseStatusReader.class);
		classes.add(LicenseWebService.class);

		return classes;
	}

	@Override
	public Application getApi() {
		return this;
	}

	@Override
	public String getName() {
		return "License API";
	}

	@Override
	public List<Authenticator> getAuthenticators() {
		// Returns null rather than an empty list, and isSecure is false for this API.
		return null;
	}

	@Override
	public String getBasePath() {
		return "/unsecured/cloud/licensing/api";
	}

	@Override
	public boolean isSecure() {
		return false;
	}

	@Override
	public List<RestFilter> getFilters() {
		return filters;
	}

	@Override
	public void registerRestFilter(RestFilter filter) {
		for (RestFilter.FilterType filterType : filterTypes) {
			// Types are compared by toString, the same rule as in the secured application, and the
			// add synchronizes on the list itself.
			if (filter.getFilterType().toString().equals(filterType.toString())) {
				synchronized (filters) {
					filters.add(filter);
				}
			}
		}
	}

}
