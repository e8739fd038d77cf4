package com.ibm.cfs.api;

import com.ibm.cfs.api.mappers.ApprovalRequiredExceptionMapper;
import com.ibm.cfs.api.mappers.BadRequestExceptionMapper;
import com.ibm.cfs.api.mappers.LocalizableExceptionMapper;
import com.ibm.cfs.api.mappers.WebServicesExceptionMapper;
import com.ibm.cfs.api.readers.PasswordRequestReader;
import com.ibm.cfs.api.readers.UserReader;
import com.ibm.cfs.api.webservices.AuthenticationWebService;
import com.ibm.cfs.api.webservices.PasswordRequestWebService;
import com.ibm.cfs.api.writers.SimpleTokenWriter;
import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.rest.apis.RestApi;
import com.ibm.cfs.rest.apis.RestFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.core.Application;

/**
 * JAX-RS application class defining the base namespace and classes for the
 * unsecured services REST API. Each class must be registered in the set
 * returned by the <code>getClasses</code> method.
 * <p>
 * Besides being a JAX-RS application, this class is also a {@link RestApi}
 * instance.
 */
public class JaxRsApplicationUnsecured extends Application implements RestApi {
	/// List of REST filters to apply before/after request processing 
	private List<RestFilter> filters = new ArrayList<RestFilter>();

	/// List of RestFilter types to use for this application
	private final RestFilter.FilterType[] filterTypes = {};

	/**
	 * HashSet, so registration order is irrelevant and a class listed twice is registered once.
	 */
	@Override
	public Set<Class<?>> getClasses() {
		Set<Class<?>> classes = new HashSet<Class<?>>();

		// Resources
		classes.add(AuthenticationWebService.class);
		classes.add(PasswordRequestWebService.class);

		// Readers
		classes.add(PasswordRequestReader.class);

		// Writers
		classes.add(SimpleTokenWriter.class);
		
		classes.add(UserReader.class);

		// Exception Mappers
		classes.add(ApprovalRequiredExceptionMapper.class);
		classes.add(BadRequestExceptionMapper.class);
		classes.add(LocalizableExceptionMapper.class);
		classes.add(WebServicesExceptionMapper.class);

		return classes;
	}

	@Override
	public Application getApi(){
		return this;
	}

	@Override
	public String getName() {
		// For a short name of "X" this gives "X Unsecured Services REST API".
		return ProductInfo.getInstance().getShortname() + " Unsecured Services REST API";
	}

	@Override
	public List<Authenticator> getAuthenticators() {
		// Null rather than an empty list; callers must handle null for this API, which isSecure
		// reports as unsecured.
		return null;
	}

	@Override
	public String getBasePath() {
		return "/unsecured/cloud/api";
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
		// A filter is kept only when its type's string form equals one in filterTypes; with
		// filterTypes empty, no filter is ever added and getFilters stays empty.
		for (RestFilter.FilterType type : filterTypes) {
			if (filter.getFilterType().toString().equals(type.toString())) {
				// Adds are serialized on the list itself.
				synchronized (filters) {
					filters.add(filter);
				}
				Log.getInstance().finer( "Registering REST Filter: \"" + filter.getFilterType().toString() + 
						"\"" );
			}
		}		
	}
}
