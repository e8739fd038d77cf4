package com.ibm.cfs.persistence.stores;

/**
 * The stores service is responsible to access the DataStores.
 */
public interface StoresService {

	/**
	 * Gets the store by its type, for the given database URL.
	 * This method hides the identification of the store.
	 * 
	 * @param storeType the store base type
	 * @param databaseURL the URL of the database the store uses
	 * @return the specific <code>Store</code>, or null the wanted <code>Store</code> type is not found
	 */
	public Object getStore(Class<?> storeType, String databaseURL);
	
	/**
	 * Gets the store by its type only.
	 * 
	 * @param storeType the given store base type
	 * @return the specific <code>Store</code>, or null if it is not found
	 */
	public Object getStore(Class<?> storeType);

}
