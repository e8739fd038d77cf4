package com.ibm.cfs.services.migration;

import com.ibm.cfs.app.services.MigrationServices;
import com.ibm.cfs.app.services.MigrationServicesFactory;
import com.ibm.cfs.persistence.stores.StoresService;

/**
*
*Creates a MigrationServices based on the MigrationServicesFactory interface.
*
*/
public class MigrationServicesFactoryImpl implements MigrationServicesFactory{
	/**
	 * Both stores are handed on as they are bound; an unbound one stays null in every service
	 * created.
	 */
	StoresService newStoresService;
	StoresService preStoresService;
	
	
	/**
	 * Binds the new StoresService
	 *
	 */
	public void setNewStoresService (StoresService newStoresService) {
		this.newStoresService = newStoresService;
	}
	
	/**
	 * Binds the old StoresService
	 *
	 */
	public void setPreStoresService (StoresService preStoresService) {
		this.preStoresService = preStoresService;
	}
	
	
	/**
	 * Creates a MigrationServices implementaion class.
	 *
	 */
	public MigrationServices newMigrationServices() {
		MigrationServicesImpl service = new MigrationServicesImpl();
		service.setNewStoreService(newStoresService);
		service.setPreStoreService(preStoresService);
		
		return service;
	}

}
