/*
 * Loads the cloud product catalog from the XML files in the products directory under the CFS home.
 * The single instance is created when the class initialises, and the inherited constructor runs
 * findProducts at that point. Each matching file goes through CloudProductParser and is added to
 * the inherited catalog. A file that fails is logged and skipped.
 */
package com.ibm.cfs.services.billing.products;

import com.ibm.cfs.core.resources.billing.CloudProduct;
import com.ibm.cfs.services.billing.Log;
import com.ibm.cfs.services.billing.Messages;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.io.FileFilter;

public class FileSystemCloudProductFinder extends AbstractCloudProductFinder {

	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final String PRODUCT_FILE_TYPE = ".xml";
	/**
	 * The CFS home value is joined to "products" with no separator added here.
	 */
	private static final String PRODUCTS_HOME = FileUtils.getCFSHome() + "products";

	/**
	 * Declared after the static fields that findProducts reads, so PRODUCTS_HOME and MESSAGES are
	 * already set when the constructor runs. Moving it above them would leave both null during the
	 * scan.
	 */
	private static FileSystemCloudProductFinder instance = new FileSystemCloudProductFinder();

	private FileSystemCloudProductFinder(){};

	public static FileSystemCloudProductFinder getInstance(){
		return instance;
	}

	@Override
	final protected void findProducts() {

		File productsHome = new File(PRODUCTS_HOME);
		if (!productsHome.exists()) {
			Log.getInstance()
					.fine(
							"No products home " + PRODUCTS_HOME
									+ " directory exists. No products will be read.");
			return;
		}

		File[] products = productsHome.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				// Lower-casing the name makes the suffix test case-insensitive, so "vm.XML"
				// matches.
				return pathname.getName().toLowerCase().endsWith(
						PRODUCT_FILE_TYPE);
			}
		});

		// listFiles returns null when the path is not a directory or cannot be read, and this case
		// is handled like an empty directory.
		if (products == null || products.length == 0) {
			Log.getInstance()
					.info(
							MESSAGES
									.getString(
											"log.info.filesystem.cloudproductfinder.no.products.found",
											new Object[] { PRODUCTS_HOME }));
			return;
		}

		// One parser serves every file in the loop below.
		CloudProductParser parser = new CloudProductParser();

		for (File productFile : products) {
			try {
				CloudProduct product = parser.parseProduct(productFile);
				catalog.addProduct(product);
				Log.getInstance().info(
						MESSAGES.getString(
										"log.info.filesystem.cloudproductfinder.add.products.to.file.system.product.catalog",
										new Object[] { product.getName() }));
			} catch (Exception ex) {
				// A parse or add failure is logged with the file name, the directory and the error
				// message, and the loop goes on to the next file.
				String contributor = PRODUCTS_HOME;
				String name = productFile.getName();
				String error = ex.getMessage();

				Log.getInstance().severe(
						MESSAGES
								.getDetailedMessage(
										"log.severe.filesystem.cloudproductfinder.error.parsing.cloud.product.contribution",
										new Object[] { name, contributor, error }));
			}
		}
	}
}
