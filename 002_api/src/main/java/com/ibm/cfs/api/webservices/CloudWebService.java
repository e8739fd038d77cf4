/*
 * Serves the deprecated cloud configuration REST calls: reading the deployment cloud with its last
 * ping results, reading its security certificate, listing the supported cloud types, and replacing
 * the configuration through PUT. Every call logs a deprecation warning first and then works
 * through the CloudManager obtained from the shared cfs object. The PUT path applies certificate
 * trust, optionally runs a connection test instead of saving, and otherwise stores the
 * configuration before removing trust when asked. CloudManager failures and illegal arguments are
 * turned into BadRequestException.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.Messages;
import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.resources.CloudConfigurationResource;
import com.ibm.cfs.api.resources.CloudTypesResource;
import com.ibm.cfs.api.resources.SecurityCertificateResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.cloud.exceptions.CloudManagerException;

import java.security.cert.Certificate;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

/**
 * REST web service for configuring the cloud used for deployment
 */
public class CloudWebService extends WebService {

    /**
     * Constructor
     * 
     * @param request - HTTP request injected by Jersey
     * @param uriInfo - URI information injected by Jersey
     * @param headers - HTTP headers injected by Jersey
     * @param securityContext - Security context injected by Jersey
     */

    public CloudWebService(
            final Request request,
            @Context UriInfo uriInfo,
            @Context HttpHeaders headers,
            @Context SecurityContext securityContext  )
    {
        super( uriInfo, headers, securityContext );
        // The request is kept so each handler can pass it to Trace.in along with the context and
        // URI info.
        this.request = request;
    }
    
    @GET
    @Produces("application/json")
    public Response getCloudDetails(  ) {
        Trace.in(this.context, this.request, this.uriInfo);
        
        // This handler takes the locale from the context, while the other GET handlers use the
        // inherited locale field.
        Locale locale = context.getLocale();
        
        Log.getInstance().warning(Messages.getInstance().getString(locale,
            "warning.cloudconfiguration.web.service.deprecated"));

        // The resource carries the configuration, the locale for its localized text and the ping
        // results the manager last recorded.
        CloudConfiguration cloud = this.cfs.getCloudManager().getCloudConfiguration();
        CloudConfigurationResource cloudInfo = new CloudConfigurationResource(cloud);
        cloudInfo.setLocale(locale);
        
        // Add last ping results to output
        PingResults lastPingResults = this.cfs.getCloudManager().getDeploymentCloudLastPingResults();
        cloudInfo.setPingResults(lastPingResults);

        Response response = Response.ok().entity(cloudInfo).language(locale).build();
        
        Trace.out(response);
        return response;
    }

    @GET
    @Path("/certificate")
    @Produces("application/json")
    public Response getCloudCertificate(  ) {
        Trace.in(this.context, this.request, this.uriInfo);
        
        Log.getInstance().warning(Messages.getInstance().getString(this.locale,
            "warning.cloudconfiguration.web.service.deprecated"));

        CloudManager cloudManager = this.cfs.getCloudManager();
        // Both the trust flag and the certificate come from the stored deployment configuration,
        // not from request input.
        CloudConfiguration cloudConfiguration = this.cfs.getCloudManager().getCloudConfiguration();
        SecurityCertificateResource certResource;
        try
        {
            boolean trusted = cloudManager.isCloudCertificateTrusted(cloudConfiguration);
            Certificate cert = cloudManager.getCloudCertificate(cloudConfiguration);
            certResource = new SecurityCertificateResource(cert);
            certResource.setTrusted(trusted);
            certResource.setUri(getRequestURI());
        }
        catch (IllegalArgumentException ex)
        {
            // An illegal argument and a CloudManager failure are both wrapped in
            // BadRequestException with the original exception.
            throw new BadRequestException(ex);
        }
        catch (CloudManagerException ex)
        {
            throw new BadRequestException(ex);
        }
        Response response = Response.ok().entity(certResource).language(this.locale).build();

        
        Trace.out(response);
        return response;
    }    
    
    /**
     * PUT replaces the deployment cloud configuration from the JSON body; the optional test and
     * trust query parameters change what happens to it.
     */
    @PUT
    @Consumes("application/json")
    public Response configureCloud( CloudConfigurationResource cloudResource,
                                    @QueryParam("test") @DefaultValue("false") String testString,
                                    @QueryParam("trust") String trustString) 
    {
        Trace.in(this.context, this.request, this.uriInfo, cloudResource);
        
        Log.getInstance().warning(Messages.getInstance().getString(this.locale,
            "warning.cloudconfiguration.web.service.deprecated"));
        
        // Get the test query param and convert to boolean
        boolean test = Boolean.valueOf(testString);
        
        // Boolean.valueOf ignores case, so test=TRUE runs a test, while any value other than
        // "true", such as "1" or "yes", behaves like the default false.
        CloudManager cloudManager = this.cfs.getCloudManager();

        // Store the cloud configuration
        CloudConfiguration cloud = cloudResource.getBaseObject();

        // The locale for the success message and the test response comes from the context.
        Locale locale = this.context.getLocale();        

        // If the certificate should be trusted, set it to trusted.
        // Need to do this before testing so that test doesn't fail.
        if (trustString != null && Boolean.valueOf(trustString))
        {
            try 
            {
                // The trust granted here is not undone when the test path returns early, so a test
                // call with trust=true leaves the certificate trusted even though the
                // configuration is not stored.
                cloudManager.setCloudCertificateTrust(cloud, true);
            }
            catch (IllegalArgumentException ex)
            {
                throw new BadRequestException(ex);
            }
            catch (CloudManagerException ex)
            {
                throw new BadRequestException(ex);
            }
        }

        // If this is a test, test using the specified cloud configuration and return the connection info
        if (test) {
            
            // In test mode the supplied configuration is only pinged and echoed back with its
            // results; configureDeploymentCloud is never reached, so nothing is stored and a
            // trust=false request is not applied.
            PingResults pingResults;
            
            try
            {
            	pingResults = cloudManager.testCloud(cloud);            	
            }
            catch (IllegalArgumentException ex)
            {
                throw new BadRequestException(ex);
            }
            catch (CloudManagerException ex)
            {
                throw new BadRequestException(ex);
            }
            
            // A new resource is built from the configuration so the response shows it together
            // with the ping results.
            cloudResource = new CloudConfigurationResource(cloud);
            cloudResource.setPingResults(pingResults);
            
            Response response = Response.ok().entity(cloudResource).language(locale).build();

            Trace.out(response);
            return response;
        }

        // The request context is attached to the configuration before it is handed to the manager
        // for storage.
        cloud.setContext(this.context);
        cloudManager.configureDeploymentCloud(cloud);
        
        // Removing trust waits until after the configuration is stored; trust=false or trust=no
        // both remove it, since any non-null value other than "true" counts as false, while an
        // absent trust parameter leaves trust untouched.
        if (trustString != null && ! Boolean.valueOf(trustString))
        {            
            try 
            {
                cloudManager.setCloudCertificateTrust(cloud, false);
            }
            catch (IllegalArgumentException ex)
            {
                throw new BadRequestException(ex);
            }
            catch (CloudManagerException ex)
            {
                throw new BadRequestException(ex);
            }
        }

        // The body is the localized "success" message rather than the stored configuration.
        return Response.ok().entity(MESSAGES.getString(locale, "success")).language(locale).build();
    }
    
    @GET
    @Path("/types")
    @Produces("application/json")
    public Response getCloudTypes(  ) {
        Trace.in(this.context, this.request, this.uriInfo);
        
        Log.getInstance().warning(Messages.getInstance().getString(this.locale,
            "warning.cloudconfiguration.web.service.deprecated"));
        
        // The map comes straight from the manager and is wrapped with the request URI for the
        // response.
        Map<String, List<String>> clouds = this.cfs.getCloudManager().getAvailableCloudTypes();
        CloudTypesResource cloudsResource = new CloudTypesResource(clouds);
        cloudsResource.setUri( getRequestURI() );
        
        return Response.ok()
            .entity(cloudsResource)
            .language(this.locale).build();
    }
}
