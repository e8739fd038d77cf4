/*
 * Turns an AccountEntity into an Account POJO by copying its scalar fields, caching the account
 * and then attaching related objects. The owner is resolved whenever the entity names one.
 * Deployments, members, bills and credits are resolved only when loadAccountMembers is true, which
 * is its default. Each related object is reused from the shared InstanceMap when found there.
 * Otherwise it is created from its id, converted by a nested EntityToBillConverter, or built by
 * convertCredit, which caches each new credit.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.Credit;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.migration.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.jpa.resources.billing.AccountEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.BillEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.CreditEntity;
import com.ibm.cfs.util.InstanceMap;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;

public class EntityToAccountConverter extends AbstractEntityConverter<AccountEntity, Account>{

	/**
	 * When false, convertRelations returns right after setting the owner, so the Account gets no
	 * deployments, members, bills or credits.
	 */
	private boolean loadAccountMembers = true;

	public EntityToAccountConverter(){
		
	}
	
	public EntityToAccountConverter(boolean loadAccountMembers){
		this.loadAccountMembers = loadAccountMembers;
	}

	public EntityToAccountConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}
	
	public EntityToAccountConverter(InstanceMap conversionCache, boolean loadAccountMembers) {
		super(conversionCache);
		this.loadAccountMembers = loadAccountMembers;
	}
	
	@Override
	public Account convert(AccountEntity sourceObject)
			throws EntityConversionException {
			
		Account pojo = new Account();
		this.convert(sourceObject, pojo);
		return pojo;
	}


	@Override
	public void convert(AccountEntity sourceObject, Account destObject)
			throws EntityConversionException {		
		this.assertNotNull(sourceObject, destObject);
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setDescription(sourceObject.getDescription());
		destObject.setAccountNumber(sourceObject.getAccountNumber());
		destObject.setCurrency(sourceObject.getCurrency());
		destObject.setDefaultPaymentAuthorizer(sourceObject.getDefaultPaymentAuthorizer());
		destObject.setDelinquencyPolicy(sourceObject.getDelinquencyPolicy());
		destObject.setLowFundsThreshold(sourceObject.getLowFundsThreshold());
		destObject.setIsDelinquent(sourceObject.isDelinquent());
		
		
		// Caching before convertRelations matters: cache() creates the InstanceMap when none was
		// supplied, so the nested EntityToBillConverter receives the same non-null map and the
		// whole conversion shares one cache.
		this.cache(Account.class, sourceObject, destObject);
		this.convertRelations(sourceObject, destObject);
	}
	
	
	private void convertRelations(AccountEntity sourceObject, Account pojo){
		//set Owner
		String owner =  sourceObject.getOwner();
		if(owner != null){
			// A cache hit gives an already converted User; on a miss, a bare User holding only the
			// owner id is used.
			User ownerPojo = this.getCached(User.class, new User(owner));
			if(ownerPojo == null){
				ownerPojo = new User(owner);
			}
			pojo.setOwner(ownerPojo);
		}
		if (!loadAccountMembers) return;

		//convert Deployments
		//first clear the deployment list
		pojo.getDeployments().clear();
		for(String deploymentId : sourceObject.getDeployments()){
			Deployment deploymentPojo = this.getCached(Deployment.class, new Deployment(deploymentId));
			if(deploymentPojo == null){
				deploymentPojo = new Deployment(deploymentId);
			}
			// Each deployment, and below each member, gets a back-reference to this account.
			deploymentPojo.setAccount(pojo);
			pojo.addDeployment(deploymentPojo);
		}
		
		//convert members
		for(String userId : sourceObject.getMembers()){
			User userPojo = this.getCached(User.class, new User(userId));
			if(userPojo == null){
				userPojo = new User(userId);
			}
			userPojo.addAccount(pojo);
			pojo.addMember(userPojo);
		}

		//convert bills
		for(BillEntity bill : sourceObject.getBills()){
			Bill billPojo = this.getCached(Bill.class, bill);
			if(billPojo == null){
				 // The nested converter shares this.cache, so the bills and charges it caches can
				 // be reused by later bills in this loop.
				 billPojo =  new EntityToBillConverter(this.cache).convert(bill);
			}
			pojo.addBill(billPojo);
		}

		//convert credits
		for(CreditEntity credit : sourceObject.getCredits()){
			Credit creditPojo = this.getCached(Credit.class, credit);
			if(creditPojo == null){
				creditPojo =  this.convertCredit(credit);
			}
			pojo.addCredit(creditPojo);
		}
		
	}
	


	/**
	 * Builds a Credit from the entity's id, date, amount, description and currency, then caches it
	 * under the entity; a null entity throws IllegalArgumentException.
	 */
	private Credit convertCredit(CreditEntity creditEntity) {
		if (creditEntity == null) {
			throw new IllegalArgumentException(Messages.getInstance().getString(
					"illegal.argument.exception.null.credit"));
		} else {
			BigDecimal amount = creditEntity.getAmount();
			Currency curreny = creditEntity.getCurrency();
			Date date = creditEntity.getDate();
			String description = creditEntity.getDescription();
			String id = creditEntity.getId();
			Credit credit =  new Credit(id, date, amount, description, curreny);
			this.cache(Credit.class, creditEntity, credit);
			return credit;
		}
	}
}
