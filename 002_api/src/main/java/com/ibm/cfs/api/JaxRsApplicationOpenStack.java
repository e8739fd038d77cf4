/*
 * Describes a second, smaller REST API under /cloud/admin; its class set holds one web service and
 * four exception mappers. It gets authenticators from the CFS in CFSProxy just as the main
 * application does, so before setCFS it returns an empty list and logs an error. Only LICENSEKEY
 * filters are accepted into its list.
 */
package com.ibm.cfs.api;

import com.ibm.cfs.api.mappers.BadRequestExceptionMapper;
import com.ibm.cfs.api.mappers.IllegalArgumentExceptionMapper;
import com.ibm.cfs.api.mappers.LocalizableExceptionMapper;
import com.ibm.cfs.api.mappers.WebServicesExceptionMapper;
import com.ibm.cfs.api.webservices.OpenStackMgmtWebService;
import com.ibm.cfs.app.CFS;
import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.rest.apis.RestApi;
import com.ibm.cfs.rest.apis.RestFilter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ws.rs.core.Application;

public class JaxRsApplicationOpenStack extends Application implements RestApi {
	private List<RestFilter> filters = new ArrayList<>();

	/**
	 * Defines which <code>FilterType</code>s can be registered to the REST API.
     * When registering a filter, if its type is not in this set, then it will be rejected.
	 */
	private final RestFilter.FilterType[] filterTypes = {RestFilter.FilterType.LICENSEKEY};

	/**
	 * Does no setup; the filter list starts empty from its field initializer.
	 */
	public JaxRsApplicationOpenStack() {
	}

	@Override
	public Set<Class<?>> getClasses() {
		Set<Class<?>> classes = new HashSet<Class<?>>();

		// Only the management web service is registered; the main application's readers and
		// writers are not in this set.
		classes.add(OpenStackMgmtWebService.class);

		/* ExceptionMappers classes */
		classes.add(LocalizableExceptionMapper.class);
		classes.add(IllegalArgumentExceptionMapper.class);
		classes.add(WebServicesExceptionMapper.class);
		classes.add(BadRequestExceptionMapper.class);

		return classes;
	}

	@Override
	public Application getApi() {
		return this;
	}

	@Override
	public String getName() {
		// String.valueOf turns a null short name into the text null, and no space is inserted, so
		// a short name ABC gives ABCServices OS REST API.
		return new StringBuilder(String.valueOf(ProductInfo.getInstance().getShortname())).append("Services OS REST API").toString();
	}

	@Override
	public List<Authenticator> getAuthenticators() {
		CFS cfs = null;
		try {
			cfs = CFSProxy.getCFS();
		} catch (IllegalStateException e) {
			Log.getInstance().severe(Messages.getInstance().getDetailedMessage("authentication.error",
					new Object[] { e.getMessage(), ProductInfo
							.getInstance().getShortname() }));
			return new ArrayList<Authenticator>();
		}

		return cfs.getAuthenticators();
	}


    /** ${@inheritDoc} */
    @Override
    public String getBasePath() {
        // A separate root from the main application's /cloud/api.
        return "/cloud/admin";
    }

    /** ${@inheritDoc} */
	@Override
	public boolean isSecure() {
		return true;
	}

    /** ${@inheritDoc} */
    @Override
    public List<RestFilter> getFilters() {
        return filters;
    }

    /** ${@inheritDoc} */
	@Override
    public void registerRestFilter(RestFilter filter) {
        for (RestFilter.FilterType filterType : filterTypes) {
            // Matching works as in the main application: string forms are compared, other types
            // are dropped silently, and repeats are added again.
            if (filter.getFilterType().toString().equals(filterType.toString())) {
                synchronized (filters) {
                    filters.add(filter);
                }
                
                Log.getInstance().finer(new StringBuilder("Registering REST Filter: \"").append(filter.getFilterType().toString()).append("\"").toString());
            }
        }        
    }

}
