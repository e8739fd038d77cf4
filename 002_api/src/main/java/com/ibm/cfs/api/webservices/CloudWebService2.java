/*
 * Serves cloud configurations under /clouds: listing stored configurations or, with types=true,
 * the supported cloud types; fetching one configuration or its certificate by id; and updating a
 * configuration through PUT. Lookups by id scan the manager's full list and compare ids exactly,
 * ending in ResourceDoesNotExistException when nothing matches. Only the id "default" may be
 * updated, and the update runs an optional connection test before any trust change, unlike
 * CloudWebService, which applies trust first. CloudManager failures and illegal arguments become
 * BadRequestException.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.resources.CloudConfigurationResource;
import com.ibm.cfs.api.resources.CloudConfigurationsResource;
import com.ibm.cfs.api.resources.CloudTypesResource;
import com.ibm.cfs.api.resources.SecurityCertificateResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.exceptions.ResourceDoesNotExistException;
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
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

/**
 * REST web service for configuring clouds
 */
@Path("/clouds")
public class CloudWebService2 extends WebService {
    
    /**
     * Used to supply target information to Jersey
     */
    @Context
    private Request request;

    /**
     * Constructor
     * 
     * @param uriInfo - URI information injected by Jersey
     * @param headers - HTTP headers injected by Jersey
     * @param securityContext - Security context injected by Jersey
     */
    public CloudWebService2(@Context UriInfo uriInfo, @Context HttpHeaders headers, @Context SecurityContext securityContext
            ) {
        // Only the URI info, headers and security context pass through the constructor; the
        // request field is injected separately by Jersey.
        super(uriInfo, headers, securityContext );        
    }

    @GET
    @Produces("application/json")
    public Response getClouds(@QueryParam("types") String showTypesString)  {
        Trace.in(this.context, this.request, this.uriInfo);
        
        // parseBoolean returns false for null, so a missing types parameter lists the stored
        // configurations; types=TRUE also counts as true since case is ignored.
        boolean showTypes = Boolean.parseBoolean(showTypesString);
        
        if (showTypes) {
            // List all the types clouds the system supports.
            Map<String, List<String>> clouds = this.cfs.getCloudManager().getAvailableCloudTypes();
            CloudTypesResource cloudsResource = new CloudTypesResource(clouds);
            cloudsResource.setUri( getRequestURI() );
            
            return Response.ok().entity(cloudsResource).language(this.locale).build();
        }
        else {
            // List all the cloud configurations that have been created.
            List<CloudConfiguration> clouds = this.cfs.getCloudManager().getCloudConfigurations();
            
            CloudConfigurationsResource cloudsResource = new CloudConfigurationsResource( clouds );
            cloudsResource.setUri( getRequestURI() );
    
            Response response = Response.ok().entity( cloudsResource ).language( this.locale ).build();
            
            Trace.out(response);
            return response;
        }
    }

    /**
     * Gets details for a cloud configuration
     * 
	 * @param id - id of a cloud configuration resource
	 * 
	 * @return Response
     * 
	 * @throws ResourceDoesNotExistException       Resource doesn't exist
     */
   @GET
   @Path("{id}")
   @Produces("application/json")
   public Response getCloud(@PathParam("id") String id) {
      Trace.in( this.context, this.request, this.uriInfo );

      // Ids are matched with exact, case-sensitive equals against each stored configuration, and
      // the first match is returned.
      List<CloudConfiguration> clouds = this.cfs.getCloudManager().getCloudConfigurations();
      
      for (CloudConfiguration cloudConfiguration : clouds) {     

         if ( cloudConfiguration.getId().equals(id) ) {
            CloudConfigurationResource cloudsResource = new CloudConfigurationResource( cloudConfiguration );
            cloudsResource.setUri( getRequestURI() );
    
            Response response = Response.ok().entity( cloudsResource ).language( this.locale ).build();             
            Trace.out( response );

            return response;
         }
      }
      
      // Reached only when no configuration has the given id, for example GET /clouds/unknown.
      throw new ResourceDoesNotExistException(id, this.locale);
   }
    
    @GET
    @Path("{id}/certificate")
    @Produces("application/json")
    public Response getCloudCertificate(@PathParam("id") String id  ) {
        Trace.in(this.context, this.request, this.uriInfo);
        
        List<CloudConfiguration> clouds = this.cfs.getCloudManager().getCloudConfigurations();
        
        for (CloudConfiguration cloudConfiguration : clouds) {        
            if ( cloudConfiguration.getId().equals(id) ) {

                CloudManager cloudManager = this.cfs.getCloudManager();

                SecurityCertificateResource certResource;
                try
                {
                    // The trust flag and certificate come from the stored configuration found for
                    // the id, so they reflect saved settings.
                    boolean trusted = cloudManager.isCloudCertificateTrusted(cloudConfiguration);
                    Certificate cert = cloudManager.getCloudCertificate(cloudConfiguration);
                    certResource = new SecurityCertificateResource(cert);
                    certResource.setTrusted(trusted);
                    certResource.setUri(getRequestURI());
                }
                catch (IllegalArgumentException ex)
                {
                    // Both failure kinds from the manager are wrapped as BadRequestException with
                    // the original exception.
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
        }
           
        // Same not-found outcome as getCloud when the id matches no stored configuration.
        throw new ResourceDoesNotExistException(id, this.locale);
    }
    
    /**
     * Updates the configuration named by the path id from the JSON body, with optional test and
     * trust query parameters read as in CloudWebService.
     */
    @PUT
    @Path("{id}")
    @Consumes("application/json")
    public Response configureCloud( CloudConfigurationResource cloudResource,
                                    @PathParam("id") String id,
                                    @QueryParam("test") @DefaultValue("false") String testString,
                                    @QueryParam("trust") String trustString) 
    {
        Trace.in(this.context, this.request, this.uriInfo, cloudResource);
        
        // Any id other than "default" is rejected before the body is used, so PUT /clouds/other
        // fails with the only.default.cloud.can.be.updated message.
        if( !"default".equals(id)) {
            throw new WebServicesException(this.locale, "only.default.cloud.can.be.updated");
        }
                 
        // Get the test query param and convert to boolean
        boolean test = Boolean.valueOf(testString);
        
        // Boolean.valueOf ignores case: test=true or test=TRUE runs a test, and any other value,
        // including the default, does not.
        CloudManager cloudManager = this.cfs.getCloudManager();

        // Store the cloud configuration
        CloudConfiguration cloud = cloudResource.getBaseObject();
        // The path id overwrites whatever id the body carried, so the configuration handled below
        // always has the id "default".
        cloud.setId(id);

        Locale locale = this.context.getLocale();        

        // If this is a test, test using the specified cloud configuration and return the connection info
        if (test) {
            // The test runs before any trust change, so with test=true the trust parameter is
            // ignored entirely and nothing is stored; the response echoes the configuration with
            // its ping results.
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
            
            // A fresh resource wraps the configuration, now carrying the path id, so the ping
            // results can be attached to the response.
            cloudResource = new CloudConfigurationResource(cloud);
            cloudResource.setPingResults(pingResults);
            
            return Response.ok().entity(cloudResource).language(locale).build();
        }
        
        // If the certificate should be trusted, set it to trusted.
        if (trustString != null && Boolean.valueOf(trustString))
        {
            try 
            {
                // Trust is granted before the configuration is stored, while removal below happens
                // only after storing.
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

        // The request context is attached before the manager stores the configuration as the
        // deployment cloud.
        cloud.setContext(this.context);
        cloudManager.configureDeploymentCloud(cloud);
        
        // Any non-null trust value other than a case-insensitive "true", for example trust=false
        // or trust=off, removes trust after storing; an absent parameter changes nothing.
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

        // A successful save answers with the localized "success" message in the context's locale.
        Response response = Response.ok().entity(MESSAGES.getString(locale, "success")).language(locale).build();
        
        Trace.out( response );
        
        return response;
    }
}
