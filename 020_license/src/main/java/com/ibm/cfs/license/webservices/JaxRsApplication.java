/*
 * Secured JAX-RS application that exposes the license key resources under /cloud/api/licensing. It
 * takes its authenticators from the CFS instance passed to setCfs, so setCfs must be called before
 * getAuthenticators. Its list of accepted filter types is empty, so registerRestFilter never adds
 * a filter.
 */
package com.ibm.cfs.license.webservices;

import com.ibm.cfs.app.CFS;
import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.license.key.LicenseKeyWebService;
import com.ibm.cfs.license.key.LicenseKeyWriter;
import com.ibm.cfs.rest.apis.RestApi;
import com.ibm.cfs.rest.apis.RestFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.core.Application;

public class JaxRsApplication extends Application implements RestApi {

	/**
	 * Writes in registerRestFilter synchronize on this list, and getFilters returns the list
	 * itself rather than a copy.
	 */
	private List<RestFilter> filters = new ArrayList<RestFilter>();

	private final RestFilter.FilterType[] filterTypes = {};

	private CFS cfs;

	private final String BASE_PATH = "/cloud/api/licensing";

	public void setCfs(CFS cfs) {
		this.cfs = cfs;
	}

	public Set<Class<?>> getClasses() {

		final Set<Class<?>> classes = new HashSet<Class<?>>();

		classes.add(LicenseKeyWebService.class);
		classes.add(LicenseKeyWriter.class);

		return classes;

	}

	public List<Authenticator> getAuthenticators() {
		return cfs.getAuthenticators();
	}

	@Override
	public String getName() {
		return "License API";
	}

	@Override
	public String getBasePath() {
		return BASE_PATH;
	}

	@Override
	public Application getApi() {
		return this;
	}

	@Override
	public boolean isSecure() {
		return true;
	}

	@Override
	public List<RestFilter> getFilters() {
		return filters;
	}

	@Override
	public void registerRestFilter(RestFilter filter) {
		for (RestFilter.FilterType filterType : filterTypes) {
			// Types are matched by their string form, and a filter is added once for each matching
			// entry in filterTypes.
			if (filter.getFilterType().toString().equals(filterType.toString())) {
				synchronized (filters) {
					filters.add(filter);
				}
			}
		}
	}
}
