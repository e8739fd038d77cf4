/*
 * Base for product finders that fill a shared SimpleProductCatalog. The constructor calls the
 * subclass's findProducts, which adds products to catalog, and getProductCatalog then hands that
 * same catalog out. Some of the name constants are the XML attribute and element names that the
 * product parser reads.
 */
package com.ibm.cfs.services.billing.products;

import com.ibm.cfs.core.resources.billing.ProductCatalog;
import com.ibm.cfs.services.billing.SimpleProductCatalog;

public abstract class AbstractCloudProductFinder {

	public static final String ID_ATTRIBUTE = "id";
	public static final String NAME_ATTRIBUTE = "name";
	public static final String CLOUD_TYPE_ATTRIBUTE = "cloudType";
	public static final String OBJECT_TYPE_ATTRIBUTE = "objectType";

	public static final String DESCRIPTION_ELEMENT = "description";

	public static final String PRICING_ELEMENT = "pricing";
	public static final String PRICE_ATTRIBUTE = "price";
	public static final String CURRENCY_ATTRIBUTE = "currency";
	public static final String INTERVAL_ATTRIBUTE = "interval";

	public static final String COLLECTOR_ELEMENT = "collector";
	public static final String DEFAULT_COLLETOR_ELEMENT = "default";
	public static final String PROPERTY_ATTRIBUTE = "property";
	public static final String CUSTOM_COLLETOR_ELEMENT = "custom";
	public static final String CLASS_ATTRIBUTE = "class";

	protected SimpleProductCatalog catalog = new SimpleProductCatalog();

	public AbstractCloudProductFinder() {
		// This call runs before any subclass field initializer or constructor body. findProducts
		// can therefore rely only on catalog, which its initializer has already set, and on static
		// state.
		findProducts();
	}

	protected abstract void findProducts();

	public ProductCatalog getProductCatalog() {
		return catalog;
	}



}
