/*
 * Wraps one vSphere web-service port for a single configuration and tracks its login state. The
 * constructor only builds the /sdk endpoint URL. connect configures the port's request context,
 * retrieves the service content, caches the property collector, root folder and view manager, then
 * logs in. disconnect logs out and clears the login state even when logout fails, and reconnect
 * runs the two in order. Failures from connect and disconnect surface as VMWareAPIClientException
 * with localized messages.
 */
package com.ibm.cfs.vmware.client.io.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.Constants;
import com.ibm.cfs.vmware.client.BrandingInfo;
import com.ibm.cfs.vmware.client.VMWareAPIClientConfiguration;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.impl.internal.Log;
import com.ibm.cfs.vmware.client.impl.internal.Messages;
import com.ibm.cfs.vmware.client.utilities.internal.VMWareAPIClientUtils;
import com.vmware.vim25.AboutInfo;
import com.vmware.vim25.InvalidLocaleFaultMsg;
import com.vmware.vim25.InvalidLoginFaultMsg;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.RuntimeFaultFaultMsg;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.UserSession;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.VimService;

import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.soap.SOAPFaultException;

/**
 * Wrapper class that provides access and convenience methods to a
 * single VimService bindings api.
 * 
 * This class sets the
 * VimPortType service;
 * ServiceContent serviceContent;
 * ManagedObjectReference viewManager;
 * ManagedObjectReference propertyCollector;
 * ManagedObjectReference rootFolder;
 * boolean connected = false;
 * String url; // for the HTTPS connection
 * VMWareAPIClientConfiguration clientConfig;
 * UserSession userSession;
 * String apiVersion;
 */

public class ServerConnection
{
    /**
     * Translatable message
     */
    protected static final LocalizedMessages MESSAGES = Messages.getInstance();
    private static final Logger logger = Log.getInstance();
    private static final String CLASSNAME = ServerConnection.class.getName();
    /**
     * Obtained from the VimService shared by all connections; its request context is set per
     * connection in connect.
     */
    private VimPortType service;
    private ServiceContent serviceContent;
    private ManagedObjectReference viewManager;
    private ManagedObjectReference propertyCollector;
    private ManagedObjectReference rootFolder;
    /**
     * Stays null when the configuration has no hostname, and connect then sets a null endpoint
     * address.
     */
    private String url; // for the HTTPS connection
    private VMWareAPIClientConfiguration clientConfig;
    /**
     * Set only after a successful login and reset in disconnect's finally block; it keeps connect
     * and disconnect from repeating work.
     */
    private boolean connected = false;
    private UserSession userSession;
    private String apiVersion;
    
    // unique value needed since we use the RetrieveServiceContent SOAP message
    private static final String SERVICE_REFERENCE_TYPE = "ServiceInstance";
    
    public ServerConnection(VimService serviceLocator, VMWareAPIClientConfiguration clientConfig)
    {
        this.service = serviceLocator.getVimPort();
        this.clientConfig = clientConfig;
        String hostname = clientConfig.getHostname();
        Integer port = clientConfig.getPort();
        if (hostname != null)
        {
            url = "https://" + (port==null? hostname : hostname + ":" + port.toString()) + "/sdk";
        }
    }
    
    public void connect() throws VMWareAPIClientException
    {
        if (!connected)
        {
			try
			{
				// "reference" is a value that is needed since we use the
				// "ServiceContent serviceContent = service.retrieveServiceContent(reference);"
				ManagedObjectReference serviceReference = new ManagedObjectReference();
				serviceReference.setType(SERVICE_REFERENCE_TYPE);
				serviceReference.setValue(SERVICE_REFERENCE_TYPE); // ManagedObjectReference.value must point to the Vim Type "ServiceInstance"
				

				// set the timeout on the binding provider
				Map<String, Object> context = ((BindingProvider) service).getRequestContext();
				context.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, url);
				// Keeps the HTTP session between calls, so requests after login reuse the
				// logged-in session.
				context.put(BindingProvider.SESSION_MAINTAIN_PROPERTY, true);
				// Sets the timeout entries and converts from seconds to ms
				String connectProperty = VMWareAPIClientUtils.getStringPropertyValue("com.ibm.vmware.client.jvm.connect.property", "com.sun.xml.internal.ws.connect.timeout");
				int connectTimeout = (int) VMWareAPIClientUtils.getTimeoutPropertyValue(Constants.VMWARE_JVM_CONNECT_TIMEOUT, Constants.VMWARE_JVM_CONNECT_TIMEOUT_DEFAULT);
				context.put(connectProperty, connectTimeout * 1000);
				String requestProperty = VMWareAPIClientUtils.getStringPropertyValue("com.ibm.vmware.client.jvm.request.property", "com.sun.xml.internal.ws.request.timeout");
				int requestTimeout = (int) VMWareAPIClientUtils.getTimeoutPropertyValue(Constants.VMWARE_JVM_REQUEST_TIMEOUT, Constants.VMWARE_JVM_REQUEST_TIMEOUT_DEFAULT);
				context.put(requestProperty, requestTimeout * 1000);

				// First remote call, so an unreachable host or a rejected certificate fails here.
				serviceContent = service.retrieveServiceContent(serviceReference);
				propertyCollector = serviceContent.getPropertyCollector();
				rootFolder = serviceContent.getRootFolder();
				viewManager = serviceContent.getViewManager();

				// Without a session manager no login happens and connected stays false, with no
				// exception thrown.
				if (serviceContent.getSessionManager() != null)
				{
					// A null locale is passed, leaving the server to pick its default.
					userSession = service.login(serviceContent.getSessionManager(), clientConfig.getUserId(), clientConfig.getPassword(), null);
					connected = true;
					// get the API version
					AboutInfo aboutInfo = serviceContent.getAbout();
					apiVersion = aboutInfo.getApiVersion();
					logger.fine("Successfully connected to server " + url
							+ " and logged in as user " + clientConfig.getUserId()
							+ ", server API version is " + apiVersion);
				}
			} catch (RuntimeFaultFaultMsg e) {
				// Each catch delegates to the same handler, so every failure becomes a
				// VMWareAPIClientException carrying a readable cause.
				processConnectException("connect", e);
			} catch (InvalidLocaleFaultMsg e) {
				processConnectException("connect", e);
			} catch (InvalidLoginFaultMsg e) {
				processConnectException("connect", e);
			} catch (SOAPFaultException e) {
				processConnectException("connect", e);
			} catch (Exception e) {
				processConnectException("connect", e);
			}
        }
        else
        {
            logger.fine("Not connecting to the server because the user is already logged in");
        }
    }
    
    /*
     * It is possible for the exception message to be null - need to figure out a
     * detailed exception msg
     */
    private void processConnectException(String methodName, Exception e)
            throws VMWareAPIClientException
    {
        // The cause comes from the exception's localized message; failing that, from a SOAP fault
        // string; failing both, from the generic unknown-reason text.
        String cause = null;
        if (e != null) {
            cause = e.getLocalizedMessage();
            if (cause == null) {
                if (e instanceof SOAPFaultException) {
                    SOAPFaultException sfe = (SOAPFaultException) e;
                    StringBuilder msg = new StringBuilder();
                    try {
                        msg.append("SOAP Fault - ");
                        // The detail element's first child name only goes into the log line; it
                        // never becomes the cause.
                        if (sfe.getFault().hasDetail()) {
                            msg.append(sfe.getFault().getDetail().getFirstChild()
                                    .getLocalName());
                        }
                        if (sfe.getFault().getFaultString() != null) {
                            cause = sfe.getFault().getFaultString();
                            msg.append("\n Message: ");
                            msg.append(cause);
                        }
                        logger.fine(msg.toString());
                    } catch (Exception e1) {
                    }
                }
                // Also covers a SOAP fault without a fault string, and any error while reading the
                // fault, which the empty catch discards.
                if (cause == null) {
                    cause = MESSAGES.getString("unknown.reason");
                }
            }
        }
        // The message carries the URL, user id, resolved cause and vCenter name; the original
        // exception is kept as the cause.
        VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                "exception.cannot.connect.to.server", url, clientConfig.getUserId(), cause,
                BrandingInfo.getInstance().getVCenterName());
        logger.throwing(CLASSNAME, methodName, ve);
        throw ve;
    }

    public void disconnect() throws VMWareAPIClientException
    {
        if (connected)
        {
            try {
                // Logout is skipped when there is no session manager, but the state is still reset
                // by the finally block.
                if (serviceContent.getSessionManager() != null) {
                    service.logout(serviceContent.getSessionManager());
                    logger.fine("Successfully logged out user " + clientConfig.getUserId() +
                            " from server " + url + " and disconnected.");
                }
            } catch (RuntimeFaultFaultMsg e) {
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                            "exception.disconnect.failure.has.occurred");
                logger.throwing(CLASSNAME,  "disconnect",  ve);
                throw ve;
            } catch (SOAPFaultException e) {
                logger.fine("SOAP Fault -");
                // Detail and fault string are logged before wrapping, because the wrapped message
                // uses a generic connection-failure key.
                if (e.getFault().hasDetail()) {
                    logger.fine(e.getFault().getDetail().getFirstChild().getLocalName());
                }
                if (e.getFault().getFaultString() != null) {
                    logger.fine("\n Message: " + e.getFault().getFaultString());
                }
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                        "exception.connection.failure.has.occurred",
                        BrandingInfo.getInstance().getVCenterName());
                logger.throwing(CLASSNAME,  "disconnect",  ve);
                throw ve;
            } catch (Exception e) {
                VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
                        "exception.disconnect.failure.has.occurred");
                logger.throwing(CLASSNAME,  "disconnect",  ve);
                throw ve;
            }
            finally
            {
                // Runs whether logout succeeded or threw, so isConnected is false afterwards even
                // when disconnect throws.
                connected = false;
                userSession=null;
            }
        }
        else
        {
            logger.fine("Not disconnecting from the server because the user is already logged out");
        }
    }
    
    public void reconnect() throws VMWareAPIClientException
    {
        // Disconnect errors are logged and ignored, and since disconnect always resets connected,
        // the connect call below still performs a full login.
        if (connected) try {
            disconnect();
        }
        catch (VMWareAPIClientException e)
        {
            logger.log(Level.SEVERE, e.getDetailedMessage(Locale.getDefault()), e);
        }
        connect();
    }

    public VimPortType getService()
    {
        return service;
    }

    public ServiceContent getServiceContent()
    {
        // Null until connect succeeds in retrieving the service content.
        return serviceContent;
    }

    public ManagedObjectReference getViewManager()
    {
        return viewManager;
    }
    
    /**
     * Unique value needed since we use the RetrieveServiceContent SOAP message
     */
    public String getSERVICE_REFERENCE_TYPE()
    {
        return SERVICE_REFERENCE_TYPE;
    }

    public ManagedObjectReference getPropertyCollector()
    {
        return propertyCollector;
    }

    public ManagedObjectReference getRootFolder()
    {
        return rootFolder;
    }
    
    public boolean isConnected()
    {
        return connected;
    }
    
    public String getUrl() {
        return url;
    }
    
    public UserSession getUserSession()
    {
        // Null before login and after disconnect.
        return userSession;
    }
    
    public VMWareAPIClientConfiguration getClientConfig()
    {
        return clientConfig;
    }
    
    public String getApiVersion()
    {
        // Set only on a successful login; it keeps its last value after disconnect.
        return apiVersion;
    }
    
}
