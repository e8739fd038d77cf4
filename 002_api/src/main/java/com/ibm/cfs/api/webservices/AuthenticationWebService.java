/*
 * Exposes authentication endpoints under /auth over JAX-RS: a form login that returns a token, a
 * password reminder request, a check of whether reminders are allowed, and a request for a new
 * account. Each handler records its entry with Trace.in and its response with Trace.out, and hands
 * the real work to service objects obtained from cfs. Service failures become BadRequestException
 * or WebServicesException, each carrying a message key and the request locale. The service fields
 * are resolved when the resource is built, while request and servletRequest are injected by the
 * container.
 */
package com.ibm.cfs.api.webservices;

import com.ibm.cfs.api.Log;
import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.api.exceptions.WebServicesException;
import com.ibm.cfs.api.resources.SimpleTokenResource;
import com.ibm.cfs.api.resources.UserResource;
import com.ibm.cfs.api.utils.Trace;
import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.app.services.DomainServices;
import com.ibm.cfs.app.services.LoginServices;
import com.ibm.cfs.app.services.PrincipalPasswordAuthenticator;
import com.ibm.cfs.app.services.TokenServices;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.exceptions.AuthenticationException;
import com.ibm.cfs.app.services.exceptions.DomainException;
import com.ibm.cfs.app.services.exceptions.NotificationException;
import com.ibm.cfs.app.services.exceptions.TokenException;
import com.ibm.cfs.app.services.exceptions.UserException;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.core.resources.SimpleToken;
import com.ibm.cfs.core.resources.User;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Request;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.core.UriInfo;

@Path ("/auth")
public class AuthenticationWebService extends WebService {
    @Context private Request request;
    @Context private HttpServletRequest servletRequest;
    // Field initialisers run after the WebService constructor, so these lookups rely on cfs and
    // context being available by then.
    protected final UserServices userServices = cfs.getUserServices(context);
    protected final DomainServices domainServices = cfs.getDomainServices(context);
    protected final TokenServices tokenServices = cfs.getTokenServices(context);
    private final LoginServices loginService = cfs.getLoginService();
    // Separator for the "name@domain" form accepted by resetPassword.
    private static final String AT = "@";

    // Hands the injected URI, header and security context to WebService.
    public AuthenticationWebService(@Context UriInfo uriInfo, @Context HttpHeaders headers, @Context SecurityContext securityContext) {
        super(uriInfo, headers, securityContext);
    }

    /**
     * Authenticate a user
     *
     * @param user The user id
     * @param pass The password that should correspond to the given user id
     * @return Response 200 (OK) with a simple token in the object if successful, 403 (Forbidden) if the user is
     *         locked, 401 (Unauthorized) if the credentials do not match an existing user
     * @throws UserException
     */
    @POST
    @Consumes ("application/x-www-form-urlencoded")
    @Produces ("application/json")
    public Response login(@FormParam ("username") String user, @FormParam ("password") String pass) throws UserException {
        // no permission is required to log in

        Map<String, String> formParameters = new HashMap<>();
        formParameters.put("username", user);
        // The password is masked so the traced parameters never carry the real value.
        formParameters.put("password", "*******");

        Trace.in(context, request, uriInfo, formParameters);

        // Determine correct user authenticator to be used
        PrincipalPasswordAuthenticator authenticator = getLoginAuthenticator(loginService, user);

        // Stays null when there is no cloud manager or it has no IaaS gateway, and the
        // authenticator is then given null.
        String iaasGatewayId = null;
        if (cfs.getCloudManager() != null && cfs.getCloudManager().getIaasGateway() != null) {
            iaasGatewayId = cfs.getCloudManager().getIaasGateway().getId();
        }

        // The cloud access service and gateway id are handed over before authenticate is called.
        authenticator.setCloudAccessService(cfs.getCloudAccessService(), iaasGatewayId);

        // Authentication uses the name exactly as typed, because lowercasing happens only
        // afterwards.
        boolean authed = authenticator.authenticate(user, pass);

        // For case-insensitive authenticators, the lookup and the token use the lower-cased name,
        // so "Admin" becomes "admin". A null name skips this step.
        if (user != null && !authenticator.isUserNameCaseSensitive()) {
            user = user.toLowerCase();
        }

        // Null when no user has this name; the locked branch checks for that before use.
        User userObject = userServices.getUser(user);
        
        if (authed) {
            SimpleToken simpleToken = null;
            try {
                // The token is issued for the possibly lower-cased name and the name of the user's
                // domain.
                simpleToken = tokenServices.getToken(user,userObject.getDomain().getName(), 1L);
                        
            } catch (TokenException e) {
                // A token failure becomes a WebServicesException that includes the cause's
                // localized message.
                throw new WebServicesException(locale, "error.generating.token.failed", e.getLocalizedMessage(locale));
            }
            SimpleTokenResource token = new SimpleTokenResource(simpleToken);
            token.setCharset(WebService.UTF8);
            Response response = Response.ok().entity(token).build();
            Trace.out(response);
            // The success log names only the product, not the user.
            Log.getInstance().info(MESSAGES.getString("sce.web.auth.success", new Object[]{ProductInfo.getInstance().getName()}));
            return response;
        } else if ( userObject != null && userObject.isLocked() ){
            Response response = Response.status(Response.Status.FORBIDDEN).build();
            Trace.out(response);
            return response;

        } else {
            Response response = Response.status(Response.Status.UNAUTHORIZED).build();
            Trace.out(response);
            // The failure warning records the attempted user name.
            Log.getInstance().warning(MESSAGES.getString("sce.web.auth.fail", new Object[]{ProductInfo.getInstance().getName(), user}));
            return response;
        }
    }

    /**
     * Request for reset a password
     * 
     * @param username The user id or username
     * @param email The email related to the given user id
     * @param domainId Domain ID user belongs to
     * @return Response 200 (OK) if success Else exception messages
     */
    
    @GET
    @Path ("/reminder")
    public Response resetPassword(@QueryParam ("user") String username, @QueryParam ("email") String email, @QueryParam ("domainId") String domainId) {
        Trace.in(context, request, uriInfo);
        
        Locale locale = context.getLocale();
        // These start from the query parameters and are replaced below when the username carries a
        // domain.
        String localDomainNameOrId = domainId;
        String userName = username;
        User user = new User();
        Domain domain = new Domain(); 
        
        if (username == null) {
            throw new BadRequestException(locale, "no.username.specified.form");
        }

        if (email == null) {
            throw new BadRequestException(locale, "no.email.specified.form");
        }
        

        try {
            // A username such as "u1@d1" is split into the name "u1" and the domain candidate
            // "d1".
            if(username.contains(AT)) {
                String paramArray [] = username.split(AT);
                
                // split drops trailing empty strings, so "u1@" yields just ["u1"] and is rejected.
                // With more than one @, only the first two parts are used.
                if(paramArray.length < 2) {
                    throw new BadRequestException(locale, "no.email.specified.form");
                }
      
                userName = paramArray[0];
                localDomainNameOrId = paramArray[1];
            
                // The domain is resolved in this order: the part after @ as a domain id, then as a
                // domain name, then the domainId parameter as an id, and finally the default
                // domain.
                if (domainServices.isExistingById(localDomainNameOrId)) {
                    domain.setId(localDomainNameOrId);
                } else if (domainServices.isExistingByName(localDomainNameOrId)) {
                    domain.setName(localDomainNameOrId);
                } else if (domainId != null && domainServices.isExistingById(domainId)) {
                     domain.setId(domainId);
                } else {
                    localDomainNameOrId = domainServices.getDefaultDomain().getId();
                    domain.setId(localDomainNameOrId);
                }
            } else {
                
                // Without an @, domainId is used only if it is non-empty and an existing id;
                // otherwise the default domain's id is used.
                if(localDomainNameOrId == null || localDomainNameOrId.isEmpty() || !domainServices.isExistingById(localDomainNameOrId)){
                    localDomainNameOrId = domainServices.getDefaultDomain().getId();
                } 
                domain.setId(localDomainNameOrId);
            }
        } catch(DomainException de) {
            // Any domain lookup failure is reported with the same bad-request key as a missing
            // email.
            throw new BadRequestException(locale, "no.email.specified.form");
        }

        user.setUsername(userName);
        user.setEmail(email);
        // The domain carries either an id or a name, depending on which lookup matched.
        user.setDomain(domain);
        try {
            URI requestURI = uriInfo.getRequestUri();
            // The scheme of the incoming request, such as "https", is passed on with the local
            // host and port.
            String uriScheme = requestURI.getScheme();
            // The link names the address the request came in on, not the Host header it sent.
            userServices.resetPassword(user, uriScheme, servletRequest.getLocalName() + ":" + servletRequest.getLocalPort()); // will throw if the user/email combination isn't found
        } catch (UserException e) {
            // An unknown user/email pair is a client error, while notification and authentication
            // failures below are server errors.
            throw new BadRequestException(locale, "unrecognized.username.email.combination");
        } catch (NotificationException e) {
            throw new WebServicesException(locale, "error.password.email.sending");
        } catch (AuthenticationException e) {
            throw new WebServicesException(locale, "no.password.reset.enable");
        }
        // The empty 200 response is tagged with the request locale.
        Response response = Response.ok().language(locale).build();
        Trace.out(response);
        return response;
    }

    /**
     * Request to know if the password reset option is enabled or not
     *
     * @return Response 200 (OK) if enabled, else an error for LDAP authentication
     */
    @GET
    @Path ("/reminder/isEnabled")
    public Response isResetPasswordEnabled()  
    {
    	Trace.in(context, request, uriInfo);
    	Locale locale = context.getLocale();

    	// Only the LDAP scheme is rejected; every other scheme gets 200.
    	if ( loginService.getScheme() == Authenticator.AuthenticationScheme.LDAP )
    	{
    		throw new WebServicesException(locale, "no.password.reset.enable");
    	}
    	Response response = Response.ok().language(locale).build();
    	Trace.out(response);
    	return response;
    }
    
    
    /**
     * Request access to the server
     * 
     * @param ur UserResource
     * @return Response 200 (OK) with a confirmation message
     * @throws NotificationException 
     * @throws UserException 
     * 
     */
    @POST
    @Path ("/registration")
    @Consumes ("application/json")
    public Response registrationRequest(UserResource ur) throws NotificationException, UserException {
        
        Trace.in(context, request, uriInfo,ur);
        
        // The User wrapped by the posted resource is checked and sent on.
        final User user = ur.getBaseObject();
        final Locale locale = context.getLocale();
        
        // A username is required; the other fields are not checked here.
        if (user.getUsername() == null) {
            throw new BadRequestException(locale, "no.username.specified");
        }
       
        // set default domain if no one is provided
        if (user.getDomain() == null || user.getDomain().getName() == null) {
            // The default domain replaces a missing domain and also a domain that has no name,
            // even if its id is set.
            try {
                user.setDomain(domainServices.getDefaultDomain());
            } catch (DomainException e) {
                throw new WebServicesException(locale, "get.default.domain.failed", user.getId());
            }
        }
        
        // Uniqueness is checked by domain name plus username, so the same name may exist in other
        // domains.
        String requesterDomainName = user.getDomain().getName();
        if (userServices.userExists(requesterDomainName,user.getUsername())) {
            throw new BadRequestException(locale, "userid.already.taken", user.getId());
        }
        
        try {
            // A DomainException here is reported as a bad request naming the domain.
            userServices.sendUserAccessRequest(user);
        } catch(DomainException e) {
            throw new BadRequestException(locale, "exception.domain.by.name.not.exist",(user.getDomain() ==  null ? null :user.getDomain().getName()) );
        }
       
        // The 200 response carries a localized confirmation that includes the requested username.
        Response response = Response.ok().
                            entity(MESSAGES.getString(locale, "success.user.access.request", new Object[]{ur.getBaseObject().getUsername()})).
                            language(locale).
                            build();
        Trace.out(response);
        return response;
    }
}
