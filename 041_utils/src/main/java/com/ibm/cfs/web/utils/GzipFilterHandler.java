/*
 * Wraps a Jetty GzipFilter so that it can be set up from a flat property map. The init method
 * copies the four gzip.* entries under their unprefixed names into filterInitParameters. It then
 * initializes the filter with a FilterConfigImpl, which serves those parameters along with the
 * servlet context of the saved ServletConfig. The getFilter method returns the filter built by the
 * most recent init.
 */
package com.ibm.cfs.web.utils;

import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;

import javax.servlet.Filter;
import javax.servlet.FilterConfig;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

import org.mortbay.servlet.GzipFilter;

public class GzipFilterHandler implements FilterHandler {
	private GzipFilter gzipFilter;
	private Properties filterInitParameters;
	private ServletConfig config;
	private static final String GZIP_BUFFER_SIZE = "gzip.bufferSize";
	private static final String GZIP_MIN_GZIPSIZE = "gzip.minGzipSize";
	private static final String GZIP_MIMETYPES = "gzip.mimeTypes";
	private static final String GZIP_EXCLUDED_AGENTS = "gzip.excludedAgents";
	private static final String BUFFER_SIZE = "bufferSize";
	private static final String GZIP_SIZE = "minGzipSize";
	private static final String MIME_TYPES = "mimeTypes";
	private static final String EXCLUDED_AGENTS = "excludedAgents";

	@Override
	public void init(Map<String, String> properties, ServletConfig config) throws Exception{
		
		this.config = config;
		// The Properties object is kept across repeated init calls, so values set by an earlier
		// call stay unless a later map overrides them.
		filterInitParameters = (filterInitParameters == null) ? new Properties() : filterInitParameters;

		try {

			gzipFilter = new GzipFilter();
			
			// Absent keys are skipped, which leaves GzipFilter's own defaults for that parameter
			// in place.
			if(properties.get(GZIP_BUFFER_SIZE) != null){
				filterInitParameters.setProperty(BUFFER_SIZE,properties.get(GZIP_BUFFER_SIZE));
			}
			
			if(properties.get(GZIP_MIN_GZIPSIZE) != null){
				filterInitParameters.setProperty(GZIP_SIZE,properties.get(GZIP_MIN_GZIPSIZE));
			}
			
			if(properties.get(GZIP_MIMETYPES) != null){
				filterInitParameters.setProperty(MIME_TYPES,properties.get(GZIP_MIMETYPES));
			}
			
			if(properties.get(GZIP_EXCLUDED_AGENTS) != null){
				filterInitParameters.setProperty(EXCLUDED_AGENTS,properties.get(GZIP_EXCLUDED_AGENTS));
			}
			// This must run last, because the config reads filterInitParameters and this.config
			// while GzipFilter initializes.
			gzipFilter.init(new FilterConfigImpl());
		} catch (Exception e) {
			// Exceptions are printed, then rethrown.
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public Filter getFilter() {
		// Returns null until init has run.
		return gzipFilter;
	}
	
	private class FilterConfigImpl implements FilterConfig {

		public String getFilterName() {
			// The init method never copies a filter-name entry, so this normally falls back to the
			// class name.
			String filterName = filterInitParameters.getProperty("filter-name");
			if (filterName == null) {
				filterName = gzipFilter.getClass().getName();
			}
			return filterName;
		}

		public ServletContext getServletContext() {
			return config.getServletContext();
		}

		public String getInitParameter(String name) {
			return filterInitParameters.getProperty(name);
		}

		@SuppressWarnings("unchecked")
		public Enumeration<String> getInitParameterNames() {
			// The cast holds because every key stored through setProperty is a String.
			return (Enumeration<String>) filterInitParameters.propertyNames();
		}
	};
}
