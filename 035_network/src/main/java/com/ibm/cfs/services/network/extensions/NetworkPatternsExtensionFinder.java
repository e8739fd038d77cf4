package com.ibm.cfs.services.network.extensions;

import com.ibm.cfs.core.extensions.BasicCloudContributionStore;
import com.ibm.cfs.core.extensions.CloudContributionStore;
import com.ibm.cfs.services.network.internal.Log;
import com.ibm.cfs.services.network.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;

/**
 * Reads the network validation patterns contributed to NETWORK_PATTERNS_EXTENSION_POINT_ID. It
 * keeps one store per network field, each keyed by Cloud type, version and hypervisor. The single
 * instance is built when the class is first loaded and reads the registry only then, so
 * contributions that appear later are not seen.
 */
public class NetworkPatternsExtensionFinder {

	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	/**
	 * Contributions are looked up by this id alone; it must equal the id under which the extension
	 * point is declared.
	 */
	public static final String NETWORK_PATTERNS_EXTENSION_POINT_ID = "com.ibm.cfs.services.cloud.network.patterns";

	/**
	 * Child elements of the contributed patterns element; each names one Cloud the patterns apply
	 * to.
	 */
	private static final String CLOUD_ELEMENT          = "cloud";          // name of element children in the extension

	/**
	 * Attributes of a cloud element: type, version and hypervisor form the store key, and the
	 * label is only logged.
	 */
	private static final String LABEL_ATTRIBUTE             = "label";             // name of an attribute that holds the Cloud label
	private static final String TYPE_ATTRIBUTE              = "type";              // name of an attribute that identifies Cloud type
	private static final String VERSION_ATTRIBUTE           = "version";           // name of an attribute that identifies Cloud version
	private static final String HYPERVISOR_ATTRIBUTE        = "hypervisor";        // name of an attribute that identifies Cloud hypervisor
	/**
	 * From here on, attributes of the patterns element itself; each value is regex source,
	 * compiled as is.
	 */
	private static final String IP_ADDRESS_ATTRIBUTE        = "ipAddress";         // name of an attribute that identifies pattern for Cloud IP address
	private static final String GATEWAY_ATTRIBUTE           = "gateway";           // name of an attribute that identifies pattern for Cloud gateway
	private static final String HOSTNAME_ATTRIBUTE          = "hostname";          // name of an attribute that identifies pattern for Cloud hostname
	private static final String SUBNET_ATTRIBUTE            = "subnet";            // name of an attribute that identifies pattern for Cloud subnet
	private static final String DNS1_ATTRIBUTE              = "dns1";              // name of an attribute that identifies pattern for Cloud primary DNS
	private static final String DNS2_ATTRIBUTE              = "dns2";              // name of an attribute that identifies pattern for Cloud secondary DNS
	private static final String DOMAINNAME_ATTRIBUTE        = "domainName";        // name of an attribute that identifies pattern for Cloud domain name
	private static final String WINS1_ATTRIBUTE             = "wins1";             // name of an attribute that identifies pattern for Cloud primary WINS
	private static final String WINS2_ATTRIBUTE             = "wins2";             // name of an attribute that identifies pattern for Cloud secondary WINS
	private static final String NETWORKID_ATTRIBUTE         = "networkId";         // name of an attribute that identifies pattern for Cloud network ID
	private static final String DOMAINSUFFIXES_ATTRIBUTE    = "domainSuffixes";    // name of an attribute that identifies pattern for Cloud domain suffixes
	private static final String USEDHCP_ATTRIBUTE           = "useDHCP";           // name of an attribute that identifies pattern for Cloud UseDHCP
	private static final String GATEWAY2_ATTRIBUTE          = "gateway2";          // name of an attribute that identifies pattern for Cloud gateway2
	private static final String COMPUTER_NAME_ATTRIBUTE     = "computerName";      // name of an attribute that identifies pattern for Cloud computer name
	private static final String WINDOWS_DOMAIN_ATTRIBUTE    = "windowsDomain";     // name of an attribute that identifies pattern for Cloud windows domain
	private static final String WINDOWS_DOMAIN_USER_ATTRIBUTE     = "windowsDomainUser";     // name of an attribute that identifies pattern for Cloud windows domain user
	private static final String WINDOWS_DOMAIN_PASSWORD_ATTRIBUTE = "windowsDomainPassword"; // name of an attribute that identifies pattern for Cloud windows domain password
	private static final String WORKGROUP_ATTRIBUTE         = "workGroup";         // name of an attribute that identifies pattern for Cloud work group
	private static final String NetworkMapping_ATTRIBUTE         = "networkMapping";         // name of an attribute that identifies pattern for Cloud network mapping
	/**
	 * Unlike the others, this name is all lower case. Lookup is by exact name, so an attribute
	 * spelled hostTableEntries is not read.
	 */
	private static final String HOSTTABLEENTRIES_ATTRIBUTE   = "hosttableentries"; // name of an attribute that identifies pattern for host table entries

	private CloudContributionStore<Pattern> hostTableEntriesPatternStore;

	private CloudContributionStore<Pattern> networkMappingPatternStore;

	private CloudContributionStore<Pattern> workGroupPatternStore;

	private CloudContributionStore<Pattern> windowsDomainPasswordPatternStore;

	private CloudContributionStore<Pattern> windowsDomainUserPatternStore;

	private CloudContributionStore<Pattern> windowsDomainPatternStore;

	private CloudContributionStore<Pattern> computerNamePatternStore;

	private CloudContributionStore<Pattern> gateway2PatternStore;

	private CloudContributionStore<Pattern> useDHCPPatternStore;

	private CloudContributionStore<Pattern> domainSuffixesPatternStore;

	private CloudContributionStore<Pattern> networkIdPatternStore;

	private CloudContributionStore<Pattern> wins2PatternStore;

	private CloudContributionStore<Pattern> wins1PatternStore;

	private CloudContributionStore<Pattern> domainNamePatternStore;

	private CloudContributionStore<Pattern> dns2PatternStore;

	private CloudContributionStore<Pattern> dns1PatternStore;

	private CloudContributionStore<Pattern> subnetPatternStore;

	private CloudContributionStore<Pattern> hostnamePatternStore;

	private CloudContributionStore<Pattern> gatewayPatternStore;

	private CloudContributionStore<Pattern> ipAddressPatternStore;


	/**
	 * Runs once, from the constructor, after all stores exist. Contributions are processed in the
	 * order the registry returns them, and all of them add into the same stores. If none are
	 * found, a warning is logged and every store stays empty.
	 */
	private void readPatternsFromExtensions() {

		IExtensionRegistry registry = RegistryFactory.getRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint(NETWORK_PATTERNS_EXTENSION_POINT_ID);
		IExtension[] patternsContributions = extensionPoint.getExtensions();


		Log.getInstance().fine(new StringBuilder().append("Found ").append(patternsContributions.length).append(" extensions for extension point \"").append(extensionPoint.getLabel()).append("\"...").toString());

		if(patternsContributions.length == 0) {
			Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.networkpatternextension.no.contributions.found" , new Object[]{extensionPoint.getLabel()}));
		}

		for (int i = 0; i < patternsContributions.length; i++) {
			IExtension patternsContribution = patternsContributions[i];
			// i + 1 gives a 1-based position, e.g. "Processing extension 1" for the first.
			Log.getInstance().fine(new StringBuilder().append("Processing extension ").append(i+1).append(" from bundle \"").append(patternsContribution.getContributor().getName()).append("\"").toString());
			processContribution(patternsContribution);
		}

	}

	/**
	 * Only the first configuration element of a contribution is read, and at least one must be
	 * present; further elements are ignored. Each field is processed on its own, so a missing or
	 * invalid pattern for one field does not stop the others from being registered.
	 */
	private void processContribution(IExtension processorContribution) {

		IConfigurationElement[] elements = processorContribution.getConfigurationElements();
		IConfigurationElement patternsElement = elements[0];

		processNetworkPattern(patternsElement,IP_ADDRESS_ATTRIBUTE ,ipAddressPatternStore);
		processNetworkPattern(patternsElement, GATEWAY_ATTRIBUTE, gatewayPatternStore);
		processNetworkPattern(patternsElement, HOSTNAME_ATTRIBUTE, hostnamePatternStore);
		processNetworkPattern(patternsElement, SUBNET_ATTRIBUTE, subnetPatternStore);
		processNetworkPattern(patternsElement, DNS1_ATTRIBUTE, dns1PatternStore);
		processNetworkPattern(patternsElement, DNS2_ATTRIBUTE, dns2PatternStore);
		processNetworkPattern(patternsElement, DOMAINNAME_ATTRIBUTE, domainNamePatternStore);
		processNetworkPattern(patternsElement, WINS1_ATTRIBUTE, wins1PatternStore);
		processNetworkPattern(patternsElement, WINS2_ATTRIBUTE, wins2PatternStore);
		processNetworkPattern(patternsElement, NETWORKID_ATTRIBUTE, networkIdPatternStore);
		processNetworkPattern(patternsElement, DOMAINSUFFIXES_ATTRIBUTE, domainSuffixesPatternStore);
		processNetworkPattern(patternsElement, USEDHCP_ATTRIBUTE, useDHCPPatternStore);
		processNetworkPattern(patternsElement, GATEWAY2_ATTRIBUTE, gateway2PatternStore);
		processNetworkPattern(patternsElement, COMPUTER_NAME_ATTRIBUTE, computerNamePatternStore);
		processNetworkPattern(patternsElement, WINDOWS_DOMAIN_ATTRIBUTE, windowsDomainPatternStore);
		processNetworkPattern(patternsElement, WINDOWS_DOMAIN_USER_ATTRIBUTE, windowsDomainUserPatternStore);
		processNetworkPattern(patternsElement, WINDOWS_DOMAIN_PASSWORD_ATTRIBUTE, windowsDomainPasswordPatternStore);
		processNetworkPattern(patternsElement, WORKGROUP_ATTRIBUTE, workGroupPatternStore);
		processNetworkPattern(patternsElement, NetworkMapping_ATTRIBUTE, networkMappingPatternStore);
		processNetworkPattern(patternsElement, HOSTTABLEENTRIES_ATTRIBUTE, hostTableEntriesPatternStore);
	}


	/**
	 * Compiles one attribute of the patterns element and registers the result under every listed
	 * cloud. An absent attribute is logged at fine level only. An invalid regex is logged as a
	 * warning, and that field then gets nothing for any cloud of this contribution.
	 */
	private void processNetworkPattern(IConfigurationElement patternsElement,  String attribute, CloudContributionStore<Pattern> store) {
		String patternString = patternsElement.getAttribute(attribute);
		if(patternString == null) {
			Log.getInstance().fine(MESSAGES.getDetailedMessage("log.warning.networkpatternextension.missing.pattern", new Object[] {attribute}));
			return;
		} else {
			Pattern pattern;
			try {
				// No flags are given, so matching is case-sensitive unless the string carries
				// inline flags such as (?i).
				pattern = Pattern.compile(patternString);
				Log.getInstance().fine(new StringBuilder().append("Found contributed pattern for network property \"").append(attribute).append("\" -> \"").append(pattern).append("\" for Clouds:").toString());
			} catch (PatternSyntaxException e) {
				Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.networkpatternextension.invalid.pattern", new Object[] {attribute, e.getMessage()}));
				return;
			}

		// the same pattern is registered for every Cloud listed under the contribution
		IConfigurationElement[] cloudElements = patternsElement.getChildren(CLOUD_ELEMENT);
		// With no cloud children, the pattern compiles but is registered nowhere. Pattern objects
		// are immutable, so one instance serves every listed Cloud.
		for (IConfigurationElement cloudElement : cloudElements) {
			// A missing attribute yields null, which is passed to the store as is.
			String type = cloudElement.getAttribute(TYPE_ATTRIBUTE);
			String version = cloudElement.getAttribute(VERSION_ATTRIBUTE);
			String hypervisor = cloudElement.getAttribute(HYPERVISOR_ATTRIBUTE);
			String label = cloudElement.getAttribute(LABEL_ATTRIBUTE);

			Log.getInstance().fine(new StringBuilder().append("\t- ").append(label).append(" Cloud").toString());

			store.add(type, version, hypervisor, pattern);
		}
		}


	}



	public static NetworkPatternsExtensionFinder getInstance() {
		return instance;
	}

	/**
	 * Must stay below MESSAGES. Static fields initialize in source order, and the constructor logs
	 * through MESSAGES; placed above it, the constructor would run while MESSAGES is still null.
	 */
	private static NetworkPatternsExtensionFinder instance = new NetworkPatternsExtensionFinder();

	/**
	 * All stores must exist before readPatternsFromExtensions runs, because processContribution
	 * passes the fields as they are at that moment. Reading first would hand null stores to
	 * processNetworkPattern.
	 */
	private NetworkPatternsExtensionFinder() {
		this.ipAddressPatternStore = new BasicCloudContributionStore<Pattern>();
		this.gatewayPatternStore = new BasicCloudContributionStore<Pattern>();
		this.hostnamePatternStore = new BasicCloudContributionStore<Pattern>();
		this.subnetPatternStore = new BasicCloudContributionStore<Pattern>();
		this.dns1PatternStore = new BasicCloudContributionStore<Pattern>();
		this.dns2PatternStore = new BasicCloudContributionStore<Pattern>();
		this.domainNamePatternStore = new BasicCloudContributionStore<Pattern>();
		this.wins1PatternStore = new BasicCloudContributionStore<Pattern>();
		this.wins2PatternStore = new BasicCloudContributionStore<Pattern>();
		this.networkIdPatternStore = new BasicCloudContributionStore<Pattern>();
		this.domainSuffixesPatternStore = new BasicCloudContributionStore<Pattern>();
		this.useDHCPPatternStore = new BasicCloudContributionStore<Pattern>();
		this.gateway2PatternStore = new BasicCloudContributionStore<Pattern>();
		this.computerNamePatternStore = new BasicCloudContributionStore<Pattern>();
		this.windowsDomainPatternStore = new BasicCloudContributionStore<Pattern>();
		this.windowsDomainUserPatternStore = new BasicCloudContributionStore<Pattern>();
		this.windowsDomainPasswordPatternStore = new BasicCloudContributionStore<Pattern>();
		this.workGroupPatternStore = new BasicCloudContributionStore<Pattern>();
		this.networkMappingPatternStore = new BasicCloudContributionStore<Pattern>();
		this.hostTableEntriesPatternStore = new BasicCloudContributionStore<Pattern>();
		readPatternsFromExtensions();
	}

	/**
	 * Getters return the live store, not a copy, so adding to it changes what every
	 * NetworkPatternsByExtension returns.
	 */
	public CloudContributionStore<Pattern> getIpAddressPatternStore() {
		return this.ipAddressPatternStore;
	}

	public CloudContributionStore<Pattern> getGatewayPatternStore() {
		return this.gatewayPatternStore;
	}

	/**
	 * Replacing the gateway store drops every gateway pattern read from contributions.
	 * NetworkPatternsByExtension fetches the store on each call, so the new store takes effect on
	 * the next lookup.
	 */
	public void setGatewayPatternStore(CloudContributionStore<Pattern> gatewayPatternStore) {
		this.gatewayPatternStore = gatewayPatternStore;
	}

	public CloudContributionStore<Pattern> getHostnamePatternStore() {
		return this.hostnamePatternStore;
	}

	public CloudContributionStore<Pattern> getSubnetPatternStore() {
		return this.subnetPatternStore;
	}

	public CloudContributionStore<Pattern> getDns1PatternStore() {
		return this.dns1PatternStore;
	}

	public CloudContributionStore<Pattern> getDns2PatternStore() {
		return this.dns2PatternStore;
	}

	public CloudContributionStore<Pattern> getDomainNamePatternStore() {
		return this.domainNamePatternStore;
	}

	public CloudContributionStore<Pattern> getWins1PatternStore() {
		return this.wins1PatternStore;
	}

	public CloudContributionStore<Pattern> getWins2PatternStore() {
		return this.wins2PatternStore;
	}

	public CloudContributionStore<Pattern> getNetworkIdPatternStore() {
		return this.networkIdPatternStore;
	}

	public CloudContributionStore<Pattern> getDomainSuffixesPatternStore() {
		return this.domainSuffixesPatternStore;
	}

	public CloudContributionStore<Pattern> getUseDHCPPatternStore() {
		return this.useDHCPPatternStore;
	}

	public CloudContributionStore<Pattern> getGateway2PatternStore() {
		return this.gateway2PatternStore;
	}

	public CloudContributionStore<Pattern> getComputerNamePatternStore() {
		return this.computerNamePatternStore;
	}

	public CloudContributionStore<Pattern> getWindowsDomainPatternStore() {
		return this.windowsDomainPatternStore;
	}

	public CloudContributionStore<Pattern> getWindowsDomainUserPatternStore() {
		return this.windowsDomainUserPatternStore;
	}

	public CloudContributionStore<Pattern> getWindowsDomainPasswordPatternStore() {
		return this.windowsDomainPasswordPatternStore;
	}

	public CloudContributionStore<Pattern> getWorkGroupPatternStore() {
		return workGroupPatternStore;
	}

	public CloudContributionStore<Pattern> getNetworkMappingPatternStore() {
		return networkMappingPatternStore;
	}

    public CloudContributionStore<Pattern> getHostTableEntriesPatternStore() {
        return hostTableEntriesPatternStore;
    }

}
