package com.ibm.cfs.web.utils.servlet;

import com.ibm.cfs.web.utils.FilterHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Chains multiple filters
 * 
 */
public class MultiFilterAdapter implements Servlet {

	private Map<String, String> properties;
	private List<FilterHandler> filterHandlerList;
	private ServletConfig config;
	private Servlet delegate;

	/**
	 * Creates the filter handlers named in the "filters" property
	 * @param properties - map of properties naming the filters and their handler classes
	 * @param delegate - the delegate servlet
	 */
	public MultiFilterAdapter(Map<String, String> properties, Servlet delegate) {
		this.delegate = delegate;
		this.properties = properties;
		filterHandlerList = new ArrayList<FilterHandler>();
		// This is a comma-separated list of names. Each name is itself a property key whose value
		// is a FilterHandler class name, e.g. filters=gzip with
		// gzip=com.ibm.cfs.web.utils.GzipFilterHandler.
		String filters = properties.get("filters");

		// Without filters, the list stays empty, so service calls the
		// delegate directly.
		if (filters != null) {
			String[] filterArray = filters.split(",");
			Class<FilterHandler> cls = null;
			FilterHandler handler = null;
			//instantiate filterhandler for each filter listed in properties
			for(String filter : filterArray){
				filter = filter.trim();
				String filterClassName = properties.get(filter);
				try {
					cls =  (Class<FilterHandler>)Class.forName(filterClassName);
					handler = cls.newInstance();
					filterHandlerList.add(handler);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Initialize all filters and the delegate servlet
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		this.config = config;
		// Filters are initialized before the delegate. A failing handler does not stop the others.
		for (Iterator<FilterHandler> it = filterHandlerList.iterator(); it.hasNext();) {
			FilterHandler handler = it.next();
			try {
				handler.init(this.properties, config);
			} catch (Exception e) {
				e.printStackTrace();
				it.remove();
			}
			
		}

		delegate.init(config);
	}
	
	/**
	 * Start filter chain by executing first filter in list
	 */
	@Override
	public void service(ServletRequest request, ServletResponse response)
			throws ServletException, IOException {

		// Handler 0 runs here, and the chain runs the rest, e.g. with three handlers, 0 here, then
		// 1 and 2 via the chain's doFilter, then delegate.service.
		if (filterHandlerList != null && filterHandlerList.size() > 0) {
			FilterHandler handler = filterHandlerList.get(0);
			Filter filter = handler.getFilter();
			filter.doFilter(request, response, new MultiFilterChainImpl(filterHandlerList));
		} else {
			delegate.service(request, response);
		}
	}

	/**
	 * Destroy all filters
	 */
	@Override
	public void destroy() {
		// The delegate is destroyed before the filters.
		delegate.destroy();
		config = null;
		for (FilterHandler handler : filterHandlerList) {
			handler.getFilter().destroy();
		}
	}

	

	@Override
	public ServletConfig getServletConfig() {
		return config;
	}

	@Override
	public String getServletInfo() {
		return "";
	}

	/**
	 * Implements the mechanism to execute a list of filters followed by the delegate service method
	 * 
	 */
	private class MultiFilterChainImpl implements FilterChain {

		List<FilterHandler> filterHandlerList;
		/**
		 * Index of the last filter entered. It starts at 0 because service has already run the
		 * first filter.
		 */
		private int filterIndex;

		/**
		 * Constructor for MultiFilterChainImpl
		 * @param filterHandlerList - list of FilterHandlers
		 */
		public MultiFilterChainImpl(List<FilterHandler> filterHandlerList) {
			this.filterHandlerList = filterHandlerList;
		}

		/**
		 * Execute the filters in the list and the delegate service method
		 */
		public synchronized void doFilter(ServletRequest request, ServletResponse response)
				throws IOException, ServletException {
			if (filterHandlerList == null) {
				return;
			}

			//loop through filter list executing the filter and repeating recursively with filterIndex++
			if (filterIndex < filterHandlerList.size() - 1) {
				FilterHandler handler = filterHandlerList.get(filterIndex+1);
				Filter filter = handler.getFilter();
				filterIndex++;
				filter.doFilter(request, response, this);
			} else {
				//No more filters left to process, execute delegate Servlet.service()
				filterIndex = 0;
				// filterIndex was reset to 0 just before this, so the next pass again starts after
				// the first filter.
				delegate.service(request, response);
			}

		}

	};
}
