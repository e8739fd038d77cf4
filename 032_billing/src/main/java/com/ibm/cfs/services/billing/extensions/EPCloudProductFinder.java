/*
 * Builds cloud products from contributions to the products extension point and adds them to the
 * catalog held by the base finder. findProducts walks each contribution, processContribution walks
 * its configuration elements, and processProducts turns one element into a product in three parse
 * steps: basic info with filters, then pricing, then the usage collector. A failure in any step
 * throws, is caught for that element and logged, and that product is skipped while the others
 * still load. The finder is one eagerly created instance reached through getInstance.
 */
package com.ibm.cfs.services.billing.extensions;

import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.core.resources.billing.CloudProduct;
import com.ibm.cfs.core.resources.billing.Collector;
import com.ibm.cfs.services.billing.Log;
import com.ibm.cfs.services.billing.Messages;
import com.ibm.cfs.services.billing.collectors.MetricsCollector;
import com.ibm.cfs.services.billing.products.AbstractCloudProductFinder;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class EPCloudProductFinder extends AbstractCloudProductFinder {
	
    public static final String CLOUD_PRODUCT_EXTENSION_POINT_ID = "com.ibm.cfs.services.billing.products";
    
    
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	/**
	 * Created when the class is initialized; the private constructor keeps this the only instance.
	 */
	private static EPCloudProductFinder instance = new EPCloudProductFinder();
	
	private EPCloudProductFinder() {
	}
	
	public static EPCloudProductFinder getInstance() {
		return instance;
	}
	
    /* (non-Javadoc)
     * @see com.ibm.cfs.services.billing.products.AbstractCloudProductFinder#findProducts()
     */
    @Override
	protected final void findProducts() {
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IExtensionPoint extensionPoint = registry.getExtensionPoint(CLOUD_PRODUCT_EXTENSION_POINT_ID);
        IExtension[] productContributions = extensionPoint.getExtensions();
        Log.getInstance().fine(new StringBuilder("Found ").append(productContributions.length).append(" Cloud product contributions via extension point \"").append(extensionPoint.getLabel()).append("\"").toString());
        // Finding no contributions is not an error: it is logged at info level, and the loop below
        // then does nothing.
        if (productContributions.length == 0) {
            Log.getInstance().info(MESSAGES.getString("log.info.epcloud.productfinder.no.contributions.for.products.extension", new Object[] {extensionPoint.getLabel()}));
        }
        
        // Process each contribution.
        for (IExtension productContribution : productContributions) {
            processContribution(productContribution);
        }
    }
	    
    /**
     * Process configuration elements in the specified configured <tt>productContribution</tt>.
     * 
     * @param productContribution A configured cloud product contribution.
     */
    private void processContribution(IExtension productContribution) {
        IConfigurationElement[] products = productContribution.getConfigurationElements();
        for (IConfigurationElement product : products) {
        	// Catching per element means one malformed product does not stop the rest of this
        	// contribution or later contributions from loading.
        	try {
        		processProducts(product);
        	} catch (Exception e) {
        		String contributor = product.getContributor().getName();
        		String name = product.getName();
        		String error = e.getMessage();
            	// Product catalogue remained intact.
            	Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.epcloud.productfinder.error.parsing.contribution", new Object[]{name, contributor, error}));
            }
        }
    }
    
    /**
     * Parse the cloud product specification and add the resulting product
     * to the catalog.
     * 
     * @param	  productElement A configured product contribution.
     * @throws    Exception if the specification cannot be parsed.
     */
    private void processProducts(IConfigurationElement productElement) throws Exception {
		// The product is filled step by step, and catalog.addProduct runs last, so a throw from
		// any parse step leaves the catalog without a half-built entry.
		CloudProduct product = new CloudProduct();
		
		// Parse basic product info
		parseBasicInfo(productElement, product);
		
		// Parse pricing info
		parsePricingInfo(productElement, product);
		
		// Parse collector info
		parseCollectorInfo(productElement, product);

		// Add to catalog.
        catalog.addProduct(product);
        Log.getInstance().info(MESSAGES.getString("log.info.epcloud.productfinder.added.cloud.product.to.extension", new Object[]{product}));
    }
    
    private void parseBasicInfo(IConfigurationElement productElement, CloudProduct product) {
		// Set product Id, name and cloud type
		product.setId(productElement.getAttribute("id"));
		product.setName(productElement.getAttribute("name"));
		product.setCloudType(productElement.getAttribute("cloudType"));
        
        // parse filters: any attribute not id, name, or cloudType become a charge qualifier.
        parseFilterMap(productElement, product);
        
        // Parse product description
        IConfigurationElement[] descriptionElements = productElement.getChildren("description");
        // Only the first description child is used; without one, the description stays unset.
        if (descriptionElements.length > 0) {
        	IConfigurationElement descriptionElement = descriptionElements[0];
        	product.setDescription(descriptionElement.getValue());
        }
    }
    
    private void parseFilterMap(IConfigurationElement productElement, CloudProduct product) {
        String[] attributeNames = productElement.getAttributeNames();
        for (String attributeName : attributeNames) {
        	// Every other attribute becomes a filter. For example, id="p1" name="VM"
        	// cloudType="kvm" os="linux" yields the single filter os=linux.
        	// SimpleProductCatalog.getProducts matches such filters against a resource's filter
        	// map case-insensitively, and a filter value of "all" matches any resource.
        	if (!("id".equals(attributeName) || "name".equals(attributeName) || "cloudType".equals(attributeName))) {
        		product.addFilter(attributeName, productElement.getAttribute(attributeName));
        	}
        }
    }
    
    private void parsePricingInfo(IConfigurationElement productElement, CloudProduct product) throws Exception {
        IConfigurationElement[] pricingElements = productElement.getChildren("pricing");
        // Index 0 assumes a pricing child exists; without one, this throws
        // ArrayIndexOutOfBoundsException, which processContribution catches like any other parse
        // error.
        IConfigurationElement pricingElement = pricingElements[0];
        String currencyString = pricingElement.getAttribute("currency");
        Currency currency = null;
        try {
        	// Currency.getInstance throws NullPointerException for a missing attribute and
        	// IllegalArgumentException for a code that is not a known ISO 4217 code. Both fall
        	// back to the default locale's currency with a warning instead of rejecting the
        	// product.
        	currency = Currency.getInstance(currencyString);
        } catch (NullPointerException e) {
        	// No currency code defined in extension, use platform default.
        	currency = Currency.getInstance(Locale.getDefault());
        	Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.epcloud.productfinder.no.currency.code.specified", new Object[]{ product.getName(), currency}));
        } catch (IllegalArgumentException e) {
        	// Unknown currency code defined in extension, use platform default.
        	currency = Currency.getInstance(Locale.getDefault());
        	Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.epcloud.productfinder.unknow.currency.code", new Object[]{ product.getName()}));
        }
        product.setCurrency(currency);
        
        String price = pricingElement.getAttribute("price");
        try {
        	// A non-numeric price such as "ten" raises NumberFormatException, which is rethrown
        	// naming the attribute and value so the element is skipped. A missing price instead
        	// raises NullPointerException from the BigDecimal constructor, which also reaches
        	// processContribution's catch.
        	product.setPrice(new BigDecimal(price));
        } catch (NumberFormatException e) {
        	throw new Exception(MESSAGES.getString("exception.epcloud.productfinder.error.parsing.price.attribute", new Object[]{"price", price}));
        }
        
        String interval = pricingElement.getAttribute("interval");
        try {
        	// The interval must parse as a whole number, so "30" passes, while "1.5" or a missing
        	// attribute fails and skips the product.
        	product.setPriceInterval(new Integer(interval));
        } catch (NumberFormatException e) {
        	throw new Exception(MESSAGES.getString("exception.epcloud.productfinder.error.parsing.price.interval.attribute", new Object[]{"interval", interval}));
        }
    }
    
    private void parseCollectorInfo(IConfigurationElement productElement, CloudProduct product) throws CoreException, Exception {
        IConfigurationElement[] collectorElements = productElement.getChildren("collector");
        // Both the collector child and its first nested element are read at index 0, so if either
        // is absent the call throws and the product is skipped.
        IConfigurationElement collectorElement = collectorElements[0];
        IConfigurationElement[] collectorDescriptionElements = collectorElement.getChildren();
        IConfigurationElement collectorDescription = collectorDescriptionElements[0];
        Collector<Billable> collector = null;
        // The nested element's name picks the collector: "default" builds a MetricsCollector for
        // the named property, "custom" instantiates the class named in its class attribute, and
        // any other name is rejected.
        if ("default".equals(collectorDescription.getName())) {
            String collectionProperty = collectorDescription.getAttribute("property");
            collector = new MetricsCollector(collectionProperty);
        } else if ("custom".equals(collectorDescription.getName())) {
            // The cast checks only the raw Collector type; a class that does not implement
            // Collector fails here with ClassCastException, which is caught per element like other
            // errors.
            collector = (Collector<Billable>) collectorDescription.createExecutableExtension("class");
        } else {
            throw new Exception(MESSAGES.getString("exception.epcloud.productfinder.unknow.product.collector.element") + collectorDescription.getName());
        }
        product.setCollector(collector);
    }

}
