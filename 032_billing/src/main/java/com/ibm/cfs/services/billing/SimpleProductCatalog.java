package com.ibm.cfs.services.billing;

import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.core.resources.billing.CloudProduct;
import com.ibm.cfs.core.resources.billing.Collector;
import com.ibm.cfs.core.resources.billing.ProductCatalog;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Object model of a product catalog. Project catalog provides access to set of
 * products available for bill purchase.
 * 
 * Addition of products to product catalog causes the product to be available
 * for purchase, this association is done in memory.
 */

public class SimpleProductCatalog implements ProductCatalog {
	/**
	 * Internal data structure for product list.
	 */
    private Map<String, CloudProduct> products = new HashMap<String, CloudProduct> ();
    
    private static final LocalizedMessages MESSAGES = Messages.getInstance();

    /**
     * Returns set of products matching the given <tt>billableResource</tt>
     * resource record.
     * 
     * @param billableResource The resource record.
     * @return set of matching products. Empty set if no match. 
     */
	@Override
	public Set<CloudProduct> getProducts(Billable billableResource) {
		// A product matches when its cloud type equals the resource's, ignoring case, and the
		// resource's filters satisfy every filter the product sets.
		Map<String, String> targetFilterMap = billableResource.getFilterMap();
		String targetCloudType = targetFilterMap.get(Billable.Filter.CLOUDTYPE.toString());
		// Cloud type is compared on its own below, so its entry is taken out before the map is
		// used for the filter check.
		targetFilterMap.remove(Billable.Filter.CLOUDTYPE.toString());
		
		Set<CloudProduct> result = new HashSet<CloudProduct> ();
		for (Map.Entry<String, CloudProduct> entry: this.products.entrySet()) {
			if (targetCloudType.equalsIgnoreCase(entry.getValue().getCloudType()) 
					&& isCompatibleWithTarget(entry.getValue(), targetFilterMap)) {
				result.add(entry.getValue());
			}
		}
		return result;
	}
	
	/**
	 * A product filter valued "all" (any case) accepts every resource. Any other product filter
	 * must appear in the resource with an equal value, ignoring case. Extra resource filters are
	 * ignored. For example, product {os=linux, zone=all} accepts {os=LINUX, size=m} but rejects
	 * {zone=a}. A product with no filters accepts any resource of its cloud type.
	 */
	private boolean isCompatibleWithTarget(CloudProduct cloudProduct, Map<String, String> targetFilterMap) {
		boolean isCompatible = true;
		
		Map<String, String> productFilterMap = cloudProduct.getAllFilter();
		
		for (Map.Entry<String, String> productFilter: productFilterMap.entrySet()) {
			if (!"all".equalsIgnoreCase(productFilter.getValue())) {
				if (!(targetFilterMap.containsKey(productFilter.getKey())) 
					|| !productFilter.getValue().equalsIgnoreCase(targetFilterMap.get(productFilter.getKey()))){
					isCompatible = false;
					break;
				}
			}
		}
		
		return isCompatible;
	}

	/**
	 * Adds <tt>product</tt> to the product catalog.
	 * If a product with the same ID already exist in the catalog, the 
	 * product entry is overridden by the newly supplied one, except that 
	 * the filters from the old catalog entry remains in the added entry, 
	 * and that the filters from the new product overrides the ones from
	 * the old entry.
	 * 
	 * @param product The product being added to the product catalog.
	 * @throws IllegalArgumentException if product does not have an ID.
	 */
    public void addProduct(CloudProduct product) {
    	// Checked here so that a null key never enters the map and no existing entry is touched.
    	if (product.getId() == null) {
    		throw new IllegalArgumentException (MESSAGES.getString("illegal.argument.null.product.id"));
    	}
    	addProductInternal(product);
    }
    
    /**
     * The stored object is updated in place rather than replaced, so references already handed out
     * see the new values. Its cloud type and description keep their old values.
     */
    private void overrideExistingProduct(CloudProduct newProduct) {
    	CloudProduct product = this.products.get(newProduct.getId());
    	
    	if (product == null) {
    		return;
    	}

    	// copy the basic attributes of the new product first
		product.setCurrency(newProduct.getCurrency());
		product.setName(newProduct.getName());
		product.setPriceInterval(newProduct.getPriceInterval());
		product.setPrice(newProduct.getPrice());
		
		// A null collector in the new definition keeps the old collector.
		if (newProduct.getCollector() != null) {
			product.setCollector(newProduct.getCollector());
		}
		
		// map all the new filters on top of old product
    	for (Map.Entry<String, String> filter: newProduct.getAllFilter().entrySet()) {
    		// On the same key the new value wins. Keys found only in the old product stay.
    		product.addFilter(filter.getKey(), filter.getValue());
    	}
		Log.getInstance().finest(new StringBuilder("CloudProduct override happens for product id: ").append(product.getId()).toString());
    }
    
    private void addProductInternal(CloudProduct product) {
        String productId = product.getId();
        boolean existed = false;
    	// On a duplicate ID the passed object itself is never stored; only its values are merged
    	// into the stored one.
    	if (products.containsKey(productId)) {
    		overrideExistingProduct(product);
    		existed = true;
    	} else {
    		products.put(productId, product);
    	}
    	
    	if (existed && Log.getInstance().isLoggable(Level.FINEST)) {
    		StringBuffer sb = new StringBuffer(128);
    		sb.append("Duplicated cloud product definition detected. cloudType: ");
    		sb.append(product.getCloudType());
    		sb.append(" , productId: ");
    		sb.append(productId);
    		Log.getInstance().finest(sb.toString());
    	}
    }
    
    /**
     * Add all the product available in product catalog <tt>catalog</tt>
     * to this product catalog.
     * 
     * @param catalog The product catalog for addition.
     */
    public void addAllProducts(ProductCatalog catalog) {
    	// Validate product catalog first to ensure all products have product id.
        List<CloudProduct> newProducts = catalog.list();
        List<String> wrongProducts = new ArrayList<String> ();
        for (CloudProduct newProduct : newProducts) {
        	if (newProduct.getId() == null) {
        		wrongProducts.add(newProduct.getName());
        	}
        }
        
        // This throws before any addProduct call. If one product lacks an ID, none from catalog is
        // added.
        if (!wrongProducts.isEmpty()) {
    		throw new IllegalArgumentException (MESSAGES.getString("illegal.argument.null.products.id"));
        }
        
        for (CloudProduct newProduct : newProducts) {
            addProduct(newProduct);
        }
    }
    
    /**
     * Returns a usage collector for the product with product ID <tt>productId</tt>
     * 
     * @param productId The ID of the product for the collector to return.
     * @return The usage collector for the product with the ID. null if this catalog
     * does not have the product.
     */
    @Override
    public Collector<Billable> getCollector(String productId) {
        CloudProduct product = getProduct(productId);
        if (product != null) {
            return product.getCollector();
        }
        return null;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.cfs.core.resources.billing.ProductCatalog#getProduct(java.lang.String)
     */
    @Override
    public CloudProduct getProduct(String productId) {
        return products.get(productId);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.cfs.core.resources.billing.ProductCatalog#list()
     */
    @Override
    public List<CloudProduct> list() {
        List<CloudProduct> productList = new ArrayList<CloudProduct> ();
        // A copy is taken, so later additions don't change the returned list. The order follows
        // the hash map and is not defined.
        productList.addAll(products.values());
        return Collections.unmodifiableList(productList);
    }
    
    @Override
    public String toString() {
        StringBuilder buff = new StringBuilder();
        for (CloudProduct product : products.values()) {
            // Each product goes on its own line; an empty catalog gives an empty string.
            buff.append("\n- " + product);
        }
        
        return buff.toString();
    }
}
