/*
 * Describes the main REST API as a JAX-RS Application that also implements RestApi. getClasses
 * builds the web service, reader, writer and exception mapper classes afresh on each call, and
 * getApi returns this same object. getName, getBasePath and isSecure give its name, its /cloud/api
 * path and a fixed secure flag. Authenticators come from the CFS held in CFSProxy, so they are
 * only available after setCFS has stored one; earlier calls log an error and get an empty list.
 * Filters share one list: registerRestFilter appends only those whose type is in filterTypes, and
 * getFilters returns that list itself.
 */
package com.ibm.cfs.api;

import com.ibm.cfs.api.mappers.ApprovalRequiredExceptionMapper;
import com.ibm.cfs.api.mappers.BadRequestExceptionMapper;
import com.ibm.cfs.api.mappers.CloudGroupServiceExceptionMapper;
import com.ibm.cfs.api.mappers.IllegalArgumentExceptionMapper;
import com.ibm.cfs.api.mappers.LocalizableExceptionMapper;
import com.ibm.cfs.api.mappers.LocalizableRuntimeExceptionMapper;
import com.ibm.cfs.api.mappers.NullPointerExceptionMapper;
import com.ibm.cfs.api.mappers.ParserExceptionMapper;
import com.ibm.cfs.api.mappers.ResourceDoesNotExistExceptionMapper;
import com.ibm.cfs.api.mappers.ResourceNotFoundExceptionMapper;
import com.ibm.cfs.api.mappers.ResourcesNotFoundExceptionMapper;
import com.ibm.cfs.api.mappers.WebServicesExceptionMapper;
import com.ibm.cfs.api.readers.AdvancedFeaturesReader;
import com.ibm.cfs.api.readers.BackupReader;
import com.ibm.cfs.api.readers.BillingAccountReader;
import com.ibm.cfs.api.readers.CloudConfigurationReader;
import com.ibm.cfs.api.readers.CloudGroupReader;
import com.ibm.cfs.api.readers.ConfigLDAPCertReader;
import com.ibm.cfs.api.readers.ConfigLDAPXMLReader;
import com.ibm.cfs.api.readers.CredentialsReader;
import com.ibm.cfs.api.readers.CreditReader;
import com.ibm.cfs.api.readers.DeploymentDefinitionReader;
import com.ibm.cfs.api.readers.DeploymentReader;
import com.ibm.cfs.api.readers.DomainReader;
import com.ibm.cfs.api.readers.DomainsReader;
import com.ibm.cfs.api.readers.ExpirationPolicyReader;
import com.ibm.cfs.api.readers.IPAddressPoolReader;
import com.ibm.cfs.api.readers.IPAddressReader;
import com.ibm.cfs.api.readers.IPAddressesReader;
import com.ibm.cfs.api.readers.IaasGatewayReader;
import com.ibm.cfs.api.readers.ImageReader;
import com.ibm.cfs.api.readers.KeypairReader;
import com.ibm.cfs.api.readers.NetworkConfigurationReader;
import com.ibm.cfs.api.readers.PasswordRequestReader;
import com.ibm.cfs.api.readers.ProjectReader;
import com.ibm.cfs.api.readers.RequestHandlerSetsReader;
import com.ibm.cfs.api.readers.RequestParametersReader;
import com.ibm.cfs.api.readers.RequestReader;
import com.ibm.cfs.api.readers.SnapshotReader;
import com.ibm.cfs.api.readers.StorageReader;
import com.ibm.cfs.api.readers.StringReader;
import com.ibm.cfs.api.readers.UserReader;
import com.ibm.cfs.api.readers.UsersReader;
import com.ibm.cfs.api.readers.VirtualServerReader;
import com.ibm.cfs.api.readers.VolumeReader;
import com.ibm.cfs.api.webservices.AdvancedFeaturesWebService;
import com.ibm.cfs.api.webservices.BillingWebService;
import com.ibm.cfs.api.webservices.CloudProductsWebService;
import com.ibm.cfs.api.webservices.CloudsWebService;
import com.ibm.cfs.api.webservices.ConfigurationWebService;
import com.ibm.cfs.api.webservices.DelinquencyPoliciesWebService;
import com.ibm.cfs.api.webservices.DeploymentsWebService;
import com.ibm.cfs.api.webservices.DomainsWebService;
import com.ibm.cfs.api.webservices.EventsWebService;
import com.ibm.cfs.api.webservices.ExpirationPolicyWebService;
import com.ibm.cfs.api.webservices.IaasGatewayWebService;
import com.ibm.cfs.api.webservices.ImagesWebService;
import com.ibm.cfs.api.webservices.KeypairWebService;
import com.ibm.cfs.api.webservices.MeteringFileWebService;
import com.ibm.cfs.api.webservices.NetworkConfigurationsWebService;
import com.ibm.cfs.api.webservices.NetworksWebService;
import com.ibm.cfs.api.webservices.OpenStackWebService;
import com.ibm.cfs.api.webservices.PaymentAuthorizersWebService;
import com.ibm.cfs.api.webservices.ProductInfoWebService;
import com.ibm.cfs.api.webservices.ProjectsWebService;
import com.ibm.cfs.api.webservices.RequestLifecycleWebService;
import com.ibm.cfs.api.webservices.StatsDataWebService;
import com.ibm.cfs.api.webservices.TargetsWebService;
import com.ibm.cfs.api.webservices.UDRsWebService;
import com.ibm.cfs.api.webservices.UsersWebService;
import com.ibm.cfs.api.webservices.VirtualServersWebService;
import com.ibm.cfs.api.webservices.VolumesWebService;
import com.ibm.cfs.api.writers.AdvancedFeaturesWriter;
import com.ibm.cfs.api.providers.BackupWriter;
import com.ibm.cfs.api.providers.BackupsWriter;
import com.ibm.cfs.api.providers.BillingAccountWriter;
import com.ibm.cfs.api.providers.BillingAccountsWriter;
import com.ibm.cfs.api.providers.BillingBillWriter;
import com.ibm.cfs.api.providers.BillingBillsWriter;
import com.ibm.cfs.api.providers.BillingChargeWriter;
import com.ibm.cfs.api.providers.BillingChargesWriter;
import com.ibm.cfs.api.providers.CapabilitiesWriter;
import com.ibm.cfs.api.providers.CapabilityWriter;
import com.ibm.cfs.api.providers.CloudConfigurationWriter;
import com.ibm.cfs.api.providers.CloudConfigurationsWriter;
import com.ibm.cfs.api.writers.CloudGroupWriter;
import com.ibm.cfs.api.writers.CloudGroupsWriter;
import com.ibm.cfs.api.writers.CloudNetworksWriter;
import com.ibm.cfs.api.providers.CloudProductWriter;
import com.ibm.cfs.api.providers.CloudProductsWriter;
import com.ibm.cfs.api.writers.CloudStoragesWriter;
import com.ibm.cfs.api.writers.CloudTypesWriter;
import com.ibm.cfs.api.writers.CommentsWriter;
import com.ibm.cfs.api.writers.CredentialsWriter;
import com.ibm.cfs.api.writers.CreditWriter;
import com.ibm.cfs.api.writers.CreditsWriter;
import com.ibm.cfs.api.writers.DelinquencyPoliciesWriter;
import com.ibm.cfs.api.writers.DelinquencyPolicyWriter;
import com.ibm.cfs.api.writers.DeploymentDefinitionWriter;
import com.ibm.cfs.api.writers.DeploymentTargetWriter;
import com.ibm.cfs.api.writers.DeploymentTargetsWriter;
import com.ibm.cfs.api.writers.DeploymentTimestampsWriter;
import com.ibm.cfs.api.writers.DeploymentWriter;
import com.ibm.cfs.api.writers.DeploymentsWriter;
import com.ibm.cfs.api.writers.DomainWriter;
import com.ibm.cfs.api.writers.DomainsWriter;
import com.ibm.cfs.api.writers.EventMessageWriter;
import com.ibm.cfs.api.writers.EventMessagesWriter;
import com.ibm.cfs.api.writers.ExpirationPoliciesWriter;
import com.ibm.cfs.api.writers.ExpirationPolicyWriter;
import com.ibm.cfs.api.writers.IPAddressPoolWriter;
import com.ibm.cfs.api.writers.IPAddressPoolsWriter;
import com.ibm.cfs.api.writers.IPAddressWriter;
import com.ibm.cfs.api.writers.IPAddressesWriter;
import com.ibm.cfs.api.writers.IaasGatewayWriter;
import com.ibm.cfs.api.writers.IaasGatewaysWriter;
import com.ibm.cfs.api.writers.ImageWriter;
import com.ibm.cfs.api.writers.ImagesWriter;
import com.ibm.cfs.api.writers.KeypairWriter;
import com.ibm.cfs.api.writers.KeypairsWriter;
import com.ibm.cfs.api.writers.LogsWriter;
import com.ibm.cfs.api.writers.MetricValuesWriter;
import com.ibm.cfs.api.writers.NetworkConfigurationWriter;
import com.ibm.cfs.api.writers.NetworkConfigurationsWriter;
import com.ibm.cfs.api.writers.NetworkWriter;
import com.ibm.cfs.api.writers.NetworksWriter;
import com.ibm.cfs.api.writers.PaymentAuthorizerWriter;
import com.ibm.cfs.api.writers.PaymentAuthorizersWriter;
import com.ibm.cfs.api.writers.ProjectWriter;
import com.ibm.cfs.api.writers.ProjectsWriter;
import com.ibm.cfs.api.writers.PropertiesWriter;
import com.ibm.cfs.api.writers.RepositoriesWriter;
import com.ibm.cfs.api.writers.RequestHandlerSetWriter;
import com.ibm.cfs.api.writers.RequestHandlerSetsWriter;
import com.ibm.cfs.api.writers.RequestParametersWriter;
import com.ibm.cfs.api.writers.RequestWriter;
import com.ibm.cfs.api.writers.RequestsWriter;
import com.ibm.cfs.api.writers.SecurityCertificateWriter;
import com.ibm.cfs.api.writers.SimpleTokenWriter;
import com.ibm.cfs.api.writers.SnapshotWriter;
import com.ibm.cfs.api.writers.SnapshotsWriter;
import com.ibm.cfs.api.writers.StatsWriter;
import com.ibm.cfs.api.writers.StorageWriter;
import com.ibm.cfs.api.writers.StoragesWriter;
import com.ibm.cfs.api.writers.TargetNetworksWriter;
import com.ibm.cfs.api.writers.TargetsWriter;
import com.ibm.cfs.api.writers.UDRFilesWriter;
import com.ibm.cfs.api.writers.UDRResourceWriter;
import com.ibm.cfs.api.writers.UDRsResourceWriter;
import com.ibm.cfs.api.writers.UserWriter;
import com.ibm.cfs.api.writers.UsersWriter;
import com.ibm.cfs.api.writers.VirtualServerWriter;
import com.ibm.cfs.api.writers.VirtualServersWriter;
import com.ibm.cfs.api.writers.VolumeWriter;
import com.ibm.cfs.api.writers.VolumesWriter;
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

/**
 * The application descriptor for the CFS REST resources.
 */
public class JaxRsApplication extends Application implements RestApi {

	/**
	 * Registered filters. registerRestFilter appends to this list while holding a lock on it, and
	 * getFilters hands it out as it is. It starts empty, so an application with no accepted filter
	 * reports an empty list, never null. Which types may enter is decided by filterTypes below.
	 */
	private List<RestFilter> filters = new ArrayList<>();

	/**
	 * Defines which <code>FilterType</code>s can be registered to the REST API.
     * When registering a filter, if its type is not in this set, then it will be rejected.
	 */
	private final RestFilter.FilterType[] filterTypes = {RestFilter.FilterType.LICENSEKEY};

	/** ${@inheritDoc} */
	@Override
	public Set<Class<?>> getClasses() {
		// A new HashSet is built on every call, so no two callers share the returned set. Adding
		// the same class twice would leave one entry, and the order of the adds below carries no
		// meaning.
		Set<Class<?>> classes = new HashSet<Class<?>>();
		/* WebServices classes */
		classes.add(ImagesWebService.class);
		classes.add(TargetsWebService.class);
		classes.add(DeploymentsWebService.class);
		classes.add(ProjectsWebService.class);
		classes.add(ConfigurationWebService.class);
		classes.add(UsersWebService.class);
		classes.add(EventsWebService.class);
		classes.add(ProductInfoWebService.class);
		classes.add(BillingWebService.class);
		classes.add(CloudProductsWebService.class);
		classes.add(PaymentAuthorizersWebService.class);
		classes.add(DelinquencyPoliciesWebService.class);
		classes.add(RequestLifecycleWebService.class);
		classes.add(StatsDataWebService.class);
		classes.add(CloudsWebService.class);
		classes.add(VirtualServersWebService.class);
		classes.add(NetworkConfigurationsWebService.class);
		classes.add(MeteringFileWebService.class);
		classes.add(NetworksWebService.class);
		classes.add(ExpirationPolicyWebService.class);
		classes.add(UDRsWebService.class);
		classes.add(KeypairWebService.class);
		classes.add(VolumesWebService.class);
		classes.add(DomainsWebService.class);
		// This web service belongs to the main API; the separate OpenStack application in this
		// package registers OpenStackMgmtWebService under its own path instead.
		classes.add(OpenStackWebService.class);
		classes.add(IaasGatewayWebService.class);
		classes.add(AdvancedFeaturesWebService.class);
		/* Writers classes */
		classes.add(StatsWriter.class);
		// Writer classes are imported from two packages, writers and providers, and both kinds go
		// into the same set with nothing marking which package a class came from.
		classes.add(ImagesWriter.class);
		classes.add(TargetsWriter.class);
		classes.add(CloudStoragesWriter.class);
		classes.add(TargetNetworksWriter.class);
		classes.add(ImageWriter.class);
		classes.add(DeploymentDefinitionWriter.class);
		classes.add(DeploymentWriter.class);
		classes.add(DeploymentsWriter.class);
		classes.add(ProjectsWriter.class);
		classes.add(ProjectWriter.class);
		classes.add(UsersWriter.class);
		classes.add(UserWriter.class);
		classes.add(VirtualServerWriter.class);
		classes.add(VirtualServersWriter.class);
		classes.add(CloudConfigurationWriter.class);
		classes.add(CloudConfigurationsWriter.class);
		classes.add(LogsWriter.class);
		classes.add(IPAddressWriter.class);
		classes.add(IPAddressesWriter.class);
		classes.add(IPAddressPoolsWriter.class);
		classes.add(IPAddressPoolWriter.class);
		classes.add(DeploymentTargetsWriter.class);
		classes.add(DeploymentTargetWriter.class);
		classes.add(EventMessagesWriter.class);
		classes.add(EventMessageWriter.class);
		classes.add(CredentialsWriter.class);
		classes.add(DeploymentTimestampsWriter.class);
		classes.add(BillingAccountWriter.class);
		classes.add(BillingAccountsWriter.class);
		classes.add(CreditWriter.class);
		classes.add(CreditsWriter.class);
		classes.add(BillingBillWriter.class);
		classes.add(BillingBillsWriter.class);
		classes.add(BillingChargeWriter.class);
		classes.add(BillingChargesWriter.class);
		classes.add(CloudProductWriter.class);
		classes.add(CloudProductsWriter.class);
		classes.add(DelinquencyPoliciesWriter.class);
		classes.add(DelinquencyPolicyWriter.class);
		classes.add(PaymentAuthorizersWriter.class);
		classes.add(PaymentAuthorizerWriter.class);
		classes.add(RequestsWriter.class);
		classes.add(RequestWriter.class);
		classes.add(CommentsWriter.class);
		classes.add(CloudTypesWriter.class);
		classes.add(RequestParametersWriter.class);
		classes.add(PropertiesWriter.class);
		classes.add(StorageWriter.class);
		classes.add(StoragesWriter.class);
		classes.add(NetworkConfigurationWriter.class);
		classes.add(NetworkConfigurationsWriter.class);
		classes.add(CapabilityWriter.class);
		classes.add(CapabilitiesWriter.class);
		classes.add(NetworkWriter.class);
		classes.add(NetworksWriter.class);
		classes.add(BackupWriter.class);
		classes.add(BackupsWriter.class);
		classes.add(SnapshotWriter.class);
		classes.add(SnapshotsWriter.class);
		classes.add(UDRFilesWriter.class);
		classes.add(CloudNetworksWriter.class);
		classes.add(MetricValuesWriter.class);
		classes.add(ExpirationPolicyWriter.class);
		classes.add(UDRsResourceWriter.class);
		classes.add(UDRResourceWriter.class);
		classes.add(SecurityCertificateWriter.class);
		classes.add(CloudGroupWriter.class);
		classes.add(CloudGroupsWriter.class);
		classes.add(RequestHandlerSetWriter.class);
		classes.add(RequestHandlerSetsWriter.class);
		classes.add(ExpirationPoliciesWriter.class);
		classes.add(SimpleTokenWriter.class);
		classes.add(RepositoriesWriter.class);
		classes.add(KeypairWriter.class);
        classes.add(KeypairsWriter.class);
		classes.add(DomainWriter.class);
        classes.add(DomainsWriter.class);
		classes.add(VolumeWriter.class);
        classes.add(VolumesWriter.class);
        classes.add(IaasGatewayWriter.class);
        classes.add(IaasGatewaysWriter.class);
        classes.add(AdvancedFeaturesWriter.class);
		/* JAX-RS Readers classes */
		classes.add(StringReader.class);
		classes.add(ImageReader.class);
		classes.add(DeploymentReader.class);
		classes.add(DeploymentDefinitionReader.class);
		classes.add(CredentialsReader.class);
		classes.add(ProjectReader.class);
		classes.add(UserReader.class);
		classes.add(UsersReader.class);
		classes.add(CloudConfigurationReader.class);
		classes.add(IPAddressReader.class);
		classes.add(IPAddressesReader.class);
		classes.add(IPAddressPoolReader.class);
		classes.add(BillingAccountReader.class);
		classes.add(CreditReader.class);
		classes.add(ConfigLDAPXMLReader.class);
		classes.add(ConfigLDAPCertReader.class);
		classes.add(RequestReader.class);
		classes.add(RequestParametersReader.class);
		classes.add(NetworkConfigurationReader.class);
		classes.add(StorageReader.class);
		classes.add(BackupReader.class);
		classes.add(SnapshotReader.class);
		classes.add(PasswordRequestReader.class);
		classes.add(ExpirationPolicyReader.class);
		classes.add(CloudGroupReader.class);
		classes.add(RequestHandlerSetsReader.class);
		classes.add(AdvancedFeaturesReader.class);
		classes.add(KeypairReader.class);
        classes.add(VolumeReader.class);
		classes.add(DomainReader.class);
        classes.add(DomainsReader.class);
        classes.add(VirtualServerReader.class);
        classes.add(IaasGatewayReader.class);
        /* ExceptionMappers classes */
		classes.add(ApprovalRequiredExceptionMapper.class);
		// Exception mappers share the set with resources, readers and writers; JAX-RS tells these
		// kinds apart by the classes themselves, not by where they sit in the set.
		classes.add(BadRequestExceptionMapper.class);
		classes.add(IllegalArgumentExceptionMapper.class);
		classes.add(LocalizableExceptionMapper.class);
		classes.add(LocalizableRuntimeExceptionMapper.class);
		classes.add(NullPointerExceptionMapper.class);
		classes.add(ParserExceptionMapper.class);
		classes.add(ResourceDoesNotExistExceptionMapper.class);
		classes.add(ResourceNotFoundExceptionMapper.class);
		classes.add(ResourcesNotFoundExceptionMapper.class);
		classes.add(WebServicesExceptionMapper.class);
		// This mapper is added after WebServicesExceptionMapper, but because the set is unordered,
		// that position gives it no precedence.
		classes.add(CloudGroupServiceExceptionMapper.class);
		// The set is local to this call, so a caller that changes the returned set does not affect
		// what later calls return.
		return classes;
	}

	/** ${@inheritDoc} */
	@Override
	public Application getApi() {
		// Returns this object, so the Application handed out through RestApi is the same instance
		// whose filter list registerRestFilter fills.
		return this;
	}

	/** ${@inheritDoc} */
	@Override
	public String getName() {
		// Built on each call from the product short name, a space and REST API; the short name is
		// read from ProductInfo every time rather than cached.
		return ProductInfo.getInstance().getShortname() + " REST API";
	}

	/** ${@inheritDoc} */
	@Override
	public String getBasePath() {
		// Fixed root for these resources. The OpenStack application in this package uses
		// /cloud/admin, so the two APIs do not share a root.
		return "/cloud/api";
	}

	/** ${@inheritDoc} */
	@Override
	public List<Authenticator> getAuthenticators() {
		// Starts null and is only dereferenced after getCFS has returned without throwing, so the
		// final return never sees null here.
		CFS cfs = null;
		try {
			// getCFS throws IllegalStateException while setCFS has not yet stored a CFS object,
			// and that is the case caught below.
			cfs = CFSProxy.getCFS();
		} catch (IllegalStateException e) {
			// The failure is logged at severe level with the authentication.error message, filled
			// with the exception's own message and the product short name. It is not rethrown.
			Log.getInstance().severe(Messages.getInstance().getDetailedMessage("authentication.error",
					new Object[] { e.getMessage(), ProductInfo
							.getInstance().getShortname() }));
			// A fresh empty list stands for no authenticators, so callers can iterate the result
			// without a null check. For example, a lookup made before setCFS logs the message
			// above and receives a list of size zero.
			return new ArrayList<Authenticator>();
		}

		// Once the CFS is set, the list it returns is passed back directly.
		return cfs.getAuthenticators();
	}

	/** ${@inheritDoc} */
	@Override
	public boolean isSecure() {
		// Always true, whatever the state of the CFS or the filters.
		return true;
	}

    /** ${@inheritDoc} */
    @Override
    public List<RestFilter> getFilters() {
        // Returns the live list, not a copy, so filters registered later also appear in a list
        // obtained earlier.
        return filters;
    }

    /** ${@inheritDoc} */
    @Override
    public void registerRestFilter(RestFilter filter) {
        // Each allowed type is checked in turn. With filterTypes holding only LICENSEKEY, a
        // LICENSEKEY filter matches on the single pass and is added once. A filter of any other
        // type leaves the loop without being added or logged, and no error is raised.
        for (RestFilter.FilterType filterType : filterTypes) {
            // Types are matched by their string forms. A null filter, or one whose getFilterType
            // returns null, throws NullPointerException here. Registering the same filter twice
            // adds it twice, since nothing checks for an existing entry.
            if (filter.getFilterType().toString().equals(filterType.toString())) {
                // The add is made while holding the lock on the list itself, so concurrent
                // registrations do not interleave inside the ArrayList.
                synchronized (filters) {
                    filters.add(filter);
                }
                
                // Logged at finer level after the lock is released, naming the accepted filter
                // type in quotes.
                Log.getInstance().finer(new StringBuilder("Registering REST Filter: \"").append(filter.getFilterType().toString()).append("\"").toString());
            }
        }        
    }    
}
