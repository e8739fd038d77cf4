package com.ibm.cfs.openstack.client.utilities.internal;

import com.ibm.cfs.openstack.client.BrandingInfo;
import com.ibm.cfs.openstack.client.Constants;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientException;
import com.ibm.cfs.openstack.client.exceptions.OpenStackClientOverLimitException;
import com.ibm.cfs.openstack.client.impl.internal.Log;
import com.ibm.cfs.openstack.client.impl.internal.Messages;
import com.ibm.cfs.openstack.client.resources.Access;
import com.ibm.cfs.openstack.client.resources.Endpoint;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.ServerAction;
import com.ibm.cfs.openstack.client.resources.Service;
import com.ibm.cfs.rest.client.Request;
import com.ibm.cfs.rest.client.Response;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.ReaderProxy;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Common utility methods for OpenStack Client.
 */
public class OpenStackClientUtils {

    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private static final Logger logger = Log.getInstance();
    /**
     * Accepts at most one dot part: "v3" and "V2.0" match whole, while "v1.1.1" yields "v1.1".
     */
    private static final String VERSION_PATTERN = "([vV]\\d+(\\.\\d+)?)";
    /**
     * Group 1 is the 32-character id plus an optional slash and a name of at least five word
     * characters. The version is a separate optional group. Only the start of the path is
     * anchored, so anything after the match is ignored. For a path of "/" plus a 32-character id
     * plus "/v2.0", group 1 is "/" plus the id.
     */
    private static final String ENDPOINT_URI_REGEX = "^(/\\w{32}(/\\w{5,})?)" + "(/" + VERSION_PATTERN + ")" + "?";

    // Returns the endpoint base uri (i.e. the path to the service without any version) from an endpoint URL.
    // The path must start with a 32 character id, optionally followed by a name of 5 or more characters.
    // If the endpoint does not contain a valid base uri, this method will return an empty string.
    public static String getEndpointBaseUriFromEndpointUrl(URL endpointURL) {

        Pattern p = Pattern.compile(ENDPOINT_URI_REGEX);

        Matcher m = p.matcher(endpointURL.getPath());

        // Return the leading id (and optional name) without any trailing version.
        if (m.find()) {
            return m.group(1);
        } else {
            // No base uri at the start of the path, return an empty endpoint uri.
            return "";
        }
    }

    // Returns the version- if any- mentioned in the endpoint URL.
    // For example, if the endpoint is https://10.11.12.13:9292/v2 this method will return "v2". If the endpoint contains
    // the UUID of the tenant and no version, this method will return an empty string.
    public static String getEndpointVersionFromEndpointURL(URL endpointURL) {

        // The pattern is not anchored, so the first "v" or "V" followed by digits anywhere in the
        // path is returned; "/v2.0/tenants" gives "v2.0". Only the path is searched, so the host
        // and port never match.
        Pattern p = Pattern.compile(VERSION_PATTERN);

        Matcher m = p.matcher(endpointURL.getPath());

        if (m.find()) {
            return m.group(1);
        } else {
            // If no version is found, return an empty endpoint version.
            return "";
        }
    }

    /**
     * Returns a long value from a properties file
     * Any errors will result in falling back to a default value
     * 
     * @param key
     *            The value from the properties file is returned for this key. The default
     *            value is returned if this key is not found
     * @param defaultValue
     *            Default value to return
     *
     */
    public static long getTimeoutPropertyValue(String key, long defaultValue) {

        long value = defaultValue;

        Properties properties = FileUtils.readPropertiesFile("openstack.properties");
        try {
            // A missing key yields the default's own text, which parses back to the default. Text
            // that is not a whole number, such as "5m" or "", keeps the default and logs the raw
            // value. Zero and negatives are accepted here; range checks are left to callers.
            value = new Long(properties.getProperty(key, (new Long(defaultValue)).toString()));
        } catch (NumberFormatException e) {
            logger.warning(MESSAGES.getDetailedMessage("log.warning.invalid.timeout.value", "openstack.properties", key,
                    properties.getProperty(key), defaultValue));
        }

        return value;
    }



    /**
     * 
     * @return The timeout value configured in the property file for the key;
     *         returns the default value if there is an error
     */
    public static long getWaitForServerStopTimeoutInSeconds() {

        return getWaitForServerTimeoutInSeconds(Constants.WAIT_FOR_SERVER_STOP_TIMEOUT_PROPERTY, Constants.DEFAULT_WAIT_FOR_SERVER_STOP_TIMEOUT_IN_SECONDS);
    }

    /**
     * 
     * @return The timeout value configured in the property file for the key;
     *         returns the default value if there is an error
     */
    public static long getWaitForServerPowerOnTimeoutInSeconds() {

        return getWaitForServerTimeoutInSeconds(Constants.WAIT_FOR_SERVER_POWERON_TIMEOUT_PROPERTY, Constants.DEFAULT_WAIT_FOR_SERVER_POWERON_TIMEOUT_IN_SECONDS);
    }

    /**
     * 
     * @return The timeout value configured in the property file for the key;
     *         returns the default value if there is an error
     */
    public static long getWaitForServerResizeTimeoutInSeconds() {

        // This key has a different prefix from the other wait keys, so it must appear exactly so
        // in openstack.properties. The default is 1800 seconds (30 minutes), against 300 seconds
        // (5 minutes) elsewhere.
        return getWaitForServerTimeoutInSeconds(Constants.WAIT_FOR_SERVER_RESIZE_TIMEOUT_PROPERTY, Constants.DEFAULT_WAIT_FOR_SERVER_RESIZE_TIMEOUT_IN_SECONDS);
    }

    /**
     * 
     * @return The timeout value configured in the property file for the key;
     *         returns the default value if there is an error
     */
    public static long getWaitForServerResizeConfirmTimeoutInSeconds() {

        return getWaitForServerTimeoutInSeconds(Constants.WAIT_FOR_SERVER_RESIZE_CONFIRM_TIMEOUT_PROPERTY, Constants.DEFAULT_WAIT_FOR_SERVER_RESIZE_CONFIRM_TIMEOUT_IN_SECONDS);
    }

    /**
    *
    * @return The maximum number of images to return
    */
   public static long getImagesLimit() {

       return getImagesLimit(Constants.IMAGES_LIMIT, Constants.DEFAULT_IMAGES_LIMIT);
   }

	/**
	 * 
	 * @return The timeout value configured in the property file for the key;
	 *         returns the default value if there is an error
	 */
	public static long getWaitForServerUnpauseTimeoutInSeconds() {

		return getWaitForServerTimeoutInSeconds(Constants.WAIT_FOR_SERVER_UNPAUSE_TIMEOUT_PROPERTY, Constants.DEFAULT_WAIT_FOR_SERVER_UNPAUSE_TIMEOUT_IN_SECONDS);
	}

	
   /**
    * 
    * @param propertyKey
    *            OpenStack Java Client property key to look up
    * @param defaultTimeoutInSeconds
    *            timeout that should be returned if the property value is undefined or invalid
    * @return The timeout value configured in the property file for the key;
    *         returns the default value if there is an error
    */
    private static long getWaitForServerTimeoutInSeconds(String propertyKey, long defaultTimeoutInSeconds) {

        // Parse errors already fall back inside getTimeoutPropertyValue, so only the range check
        // remains here.
        long waitForServerTimeoutInSeconds = getTimeoutPropertyValue(propertyKey, defaultTimeoutInSeconds);

        // Fall back to the default if the value is not positive.
        if (0 >= waitForServerTimeoutInSeconds) {
            waitForServerTimeoutInSeconds = defaultTimeoutInSeconds;
        }

        return waitForServerTimeoutInSeconds;
    }

    /**
    * 
    * @param propertyKey
    *            OpenStack Java Client property key to look up
    * @param defaultImagesLimit
    *            limit that should be returned if the property value is undefined or invalid
    * @return The images limit value configured in the property file for the key;
    *         returns the default value if there is an error
    */
    private static long getImagesLimit(String propertyKey, long defaultImagesLimit) {
       
        long imagesLimit = defaultImagesLimit;
        
        Properties properties = FileUtils.readPropertiesFile("openstack.properties");
        try {
            // Same parsing as getTimeoutPropertyValue, but with no positive check: zero or a
            // negative limit is returned unchanged.
            imagesLimit = new Long(properties.getProperty(propertyKey, (new Long(defaultImagesLimit)).toString()));
        } catch (NumberFormatException e) {
            logger.warning(MESSAGES.getDetailedMessage("log.warning.invalid.images.limit", "openstack.properties", propertyKey,
                    properties.getProperty(propertyKey),  defaultImagesLimit));
        }
        return imagesLimit;
      }

    /**
     * 
     * @param propertyKey
     *            OpenStack Java Client property key to look up
     * @param defaultTimeoutInSeconds
     *            timeout that should be returned if the property value is undefined or invalid
     * @return The timeout value configured in the property file for the key;
     *         returns the default value if there is an error
     */
    public static long getWaitForServerNetworkPortReleaseTimeoutInSeconds(String propertyKey, long defaultTimeoutInSeconds) {

        // Unlike the other wait getters, both the key and the default come from the caller.
        long waitForServerNetworkPortReleaseTimeoutInSeconds = getTimeoutPropertyValue(propertyKey, defaultTimeoutInSeconds);

        // Fall back to the default if the value is not positive.
        if (0 >= waitForServerNetworkPortReleaseTimeoutInSeconds) {
            waitForServerNetworkPortReleaseTimeoutInSeconds = defaultTimeoutInSeconds;
        }

        return waitForServerNetworkPortReleaseTimeoutInSeconds;
    }

    
    /**
     * Log error and throw an IllegalArgumentException
     * 
     * @param className
     *            The class name where the problem is occurring. This information is logged.
     * @param methodName
     *            The method name within the class where the problem is occurring. This information is logged.
     * @param msg
     *            the error message
     */
    public static void processIllegalArgumentException(String className,
            String methodName, String msg) {

        // Always throws. Since the method is void, the compiler cannot tell, so callers still need
        // their own return or throw after the call.
        logger.severe(msg);
        IllegalArgumentException e = new IllegalArgumentException(msg);
        logger.throwing(className, methodName, e);
        throw e;
    }

    /**
     * Log error and throw an OpenStackClientException because the Response failed
     * 
     * @param className
     *            The class name where the problem is occurring. This information is logged.
     * @param methodName
     *            The method name within the class where the problem is occurring. This information is logged.
     * @param resp
     *            The Response that had an error
     */
    public static void processServiceRequestException(String className, String methodName, Response resp)
            throws OpenStackClientException {

    	// Declared final so each branch must assign it exactly once before it is logged and
    	// thrown.
    	final OpenStackClientException oe;
		// 413: request entity too large
		if (resp != null && Constants.OVER_LIMIT_RESPONSE_STATUS == resp.getStatus()) {
			oe = new OpenStackClientOverLimitException(
					MESSAGES,
					"exception.openstack.service.request.error",
					BrandingInfo.getInstance().getOpenStackName(),
					resp.getStatus(), resp.getEntity());
		} else {
			oe = new OpenStackClientException(
					MESSAGES,
					"exception.openstack.service.request.error",
					BrandingInfo.getInstance().getOpenStackName(),
					(resp != null ? resp.getStatus() : MESSAGES.getString(Locale.getDefault(), "UNKNOWN")),
					(resp != null ? resp.getEntity() : MESSAGES.getString(Locale.getDefault(), "UNKNOWN")));
		}
		
        // Logger.throwing records at FINER, so unlike processIllegalArgumentException nothing is
        // logged at SEVERE here.
        logger.throwing(className, methodName, oe);

        throw oe;
    }

    /**
     * Log error and throw an OpenStackClientException because the current Server status was invalid for the requested ServerAction
     * 
     * @param className
     *            The class name where the problem is occurring. This information is logged.
     * @param methodName
     *            The method name within the class where the problem is occurring. This information is logged.
     * @param server
     *            The server that is in an invalid state
     * @param action
     *            The requested action for the server
     * @param expectedServerStatus
     *            inform the client the expected ServerStatus
     */
    public static void processInvalidServerStatusError(String className,
            String methodName, Server server, ServerAction action, String expectedServerStatus)
            throws OpenStackClientException {

        // action must not be null, since toString is called on it directly. A null server is
        // allowed: the log shows the localized "UNKNOWN" for its id and empty text for power state
        // and status. The string is built even when FINE is disabled.
        logger.fine(new StringBuilder("Not performing '").append(action.toString())
            .append("' action on server ").append((server != null ? server.getId() : MESSAGES.getString(Locale.getDefault(), "UNKNOWN")))
            .append(". PowerState=").append((server != null && server.getPowerState() != null ? server.getPowerState().toString() : ""))
            .append(", Status=").append((server != null && server.getStatus() != null ? server.getStatus().toString() : "")).toString());

        // Unlike the log line, a null server gives "UNKNOWN" for the status as well as the id. The
        // status is passed as an object rather than as its text.
        OpenStackClientException oe = new OpenStackClientException(MESSAGES,
                "log.severe.invalid.status.for.server.action",
                server != null ? server.getId() : MESSAGES.getString(Locale.getDefault(), "UNKNOWN"),
                action.toString(),
                server != null ? server.getStatus() : MESSAGES.getString(Locale.getDefault(), "UNKNOWN"),
                expectedServerStatus);

        logger.throwing(className, methodName, oe);

        throw oe;
    }

    /**
     * Log error and throw an OpenStackClientException because the current Server state was invalid for the requested ServerAction
     * 
     * @param className
     *            The class name where the problem is occurring. This information is logged.
     * @param methodName
     *            The method name within the class where the problem is occurring. This information is logged.
     * @param server
     *            The server that is in an invalid state
     * @param action
     *            The requested action for the server
     * @param expectedServerStatus
     *            inform the client the expected ServerStatus
     * @param expectedServerPowerState
     *            inform the client the expected ServerPowerState
     */
    public static void processInvalidServerStateError(String className,
            String methodName, Server server, ServerAction action, String expectedServerStatus, String expectedServerPowerState)
            throws OpenStackClientException {

        logger.fine(new StringBuilder("Not performing '").append(action.toString())
            .append("' action on server ").append((server != null ? server.getId() : MESSAGES.getString(Locale.getDefault(), "UNKNOWN")))
            .append(". PowerState=").append((server != null && server.getPowerState() != null ? server.getPowerState().toString() : ""))
            .append(", Status=").append((server != null && server.getStatus() != null ? server.getStatus().toString() : "")).toString());

        // When the server is null, id, status and power state all become "UNKNOWN", whereas the
        // log line above shows empty text for the last two.
        OpenStackClientException oe = new OpenStackClientException(MESSAGES,
                "log.severe.invalid.state.for.server.action",
                server != null ? server.getId() : MESSAGES.getString(Locale.getDefault(), "UNKNOWN"),
                action.toString(),
                server != null ? server.getStatus() : MESSAGES.getString(Locale.getDefault(), "UNKNOWN"),
                server != null ? server.getPowerState() : MESSAGES.getString(Locale.getDefault(), "UNKNOWN"),
                expectedServerStatus,
                expectedServerPowerState);

        logger.throwing(className, methodName, oe);

        throw oe;
    }

    
    /**
     * Generate an OpenStack Admin Request from an input stream
     * @param inputStream the request entity data, may be null
     * @return the request
     * @throws IOException if any error occurs when reading the input stream
     */
    public static Request createOpenStackAdminRequest(InputStream inputStream) throws IOException {

        // A null stream gives a request with a null entity rather than an empty string.
        String entityString = null;
        if (inputStream != null) {
            entityString = readInputStream(inputStream, Charset.forName("UTF-8").name());
        }
        return new Request(entityString);
    }


    /**
     * read data from input stream
     * @param in: an input stream
     * @param charset
     * @return the lines read, concatenated
     * @throws IOException: if any error occurs when read data from input stream
     */
    public static String readInputStream(InputStream in, String charset)
            throws IOException {
        ReaderProxy br = new ReaderProxy(new InputStreamReader(in, charset));
        String line = null;
        StringBuilder buffer = new StringBuilder();
        try {
            // Line terminators are dropped and lines are joined with no separator, so "a\nb"
            // becomes "ab".
            while ((line = br.readLineWithLengthLimit()) != null) {
                buffer.append(line);
            }
        } catch (IOException e) {
            logger.fine("Error occurs when read data from input stream.");
            throw e;
        } catch (ReaderProxy.StringLengthOutOfMaxSizeException e) {
            logger.warning("The line length exceeds max size when reading input stream data and maybe casue an OutOfMemory exception");
            throw new IOException("The line length exceeds max size when reading input stream data", e);
        } finally {
            // Closing in finally releases the reader on every path, including the rethrown
            // IOException.
            br.close();
        }
        return buffer.toString();
    }



    /**
     * Checks for the presence of a service endpoint. Issues a warning if the service endpoint isn't available in the region.
     * @param systemUserDefaultTenantAccess
     * @param serviceType
     * @param regionName
     */
    public static void checkOSService(Access systemUserDefaultTenantAccess, Service.ServiceType serviceType, String regionName) {

        String publicURL = null;
        List<Endpoint> serviceEndpointList = systemUserDefaultTenantAccess.getServiceCatalog().getEndpointListByTypeAndRegion(serviceType, regionName);
        // With exactly one endpoint, its public URL is taken whatever its interface. With several,
        // the first whose interface equals "public" in any case supplies its URL. A null or empty
        // list leaves publicURL null.
        if (serviceEndpointList != null && serviceEndpointList.size() == 1) {
            Endpoint endpoint = serviceEndpointList.get(0);
            publicURL = endpoint.getPublicURL();
        } else if (serviceEndpointList != null && serviceEndpointList.size() > 1) {
            for (Endpoint endpoint : serviceEndpointList) {
                if ("public".equalsIgnoreCase(endpoint.getEndpointInterface())) {
                    publicURL = endpoint.getUrl();
                    break;
                }
            }
        }
        // Only a warning is logged. The method neither throws nor returns the URL, so callers
        // carry on without the service.
        if (publicURL == null) {
            logger.warning(MESSAGES.getString("log.warning.service.not.running", BrandingInfo.getInstance().getOpenStackName(), serviceType.toString()));
        }
    }

    /**
     * Determines which version of Keystone to use based on the properties file
     * @return The Keystone version
     */
    public static String getKeystoneVersion(){
        // Falls back to "v3" when the property is absent.
        return FileUtils.readPropertiesFile("openstack.properties").getProperty("com.ibm.openstack.client.identity.service.api.version", "v3");
    }
}
