/*
 * Rebuilds an Account POJO from an AccountEntity: scalar fields are copied, the Account is
 * registered in the conversion cache, and then related objects are attached. The owner is resolved
 * whenever it is non-null, while deployments, members, bills and credits are loaded only when
 * loadAccountMembers is true. Deployments and members are stored on the entity as id strings and
 * become Deployment and User objects linked back to this account. Bills go through
 * EntityToBillConverter and credits through convertCredit, both sharing this converter's cache, so
 * repeated entities map to one POJO.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.Credit;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.jpa.resources.billing.AccountEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.BillEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.CreditEntity;
import com.ibm.cfs.util.InstanceMap;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;

/**
 * JPA entity to POJO converter.
 */
public class EntityToAccountConverter extends AbstractEntityConverter<AccountEntity, Account> {

	/**
	 * True in the constructors that do not take it; false stops convertRelations right after the
	 * owner is set.
	 */
	private boolean loadAccountMembers;
	
	public EntityToAccountConverter() {
		loadAccountMembers = true;
	}

	/**
	 * @param loadAccountMembers set to false to skip converting deployments, members, bills and credits.  
	 */
	public EntityToAccountConverter(boolean loadAccountMembers) {
		this.loadAccountMembers = loadAccountMembers;
	}

	/**
	 * @param conversionCache
	 * conversion cache
	 */
	public EntityToAccountConverter(InstanceMap conversionCache) {
		super(conversionCache);
		loadAccountMembers = true;
	}

	/**
	 * @param conversionCache
	 * conversion cache
	 * @param loadAccountMembers set to false to skip converting deployments, members, bills and credits.
	 */
	public EntityToAccountConverter(InstanceMap conversionCache,
			boolean loadAccountMembers) {
		super(conversionCache);
		this.loadAccountMembers = loadAccountMembers;
	}

	@Override
	public Account convert(AccountEntity sourceObject) throws EntityConversionException {
		Account pojo = new Account();
		convert(sourceObject, pojo);
		return pojo;
	}

	@Override
	public void convert(AccountEntity sourceObject, Account destObject) throws EntityConversionException {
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
		
		// Registering before relations means EntityToBillConverter and convertCredit receive a
		// non-null cache even when this converter was built without one.
		cache(Account.class, sourceObject, destObject);
		convertRelations(sourceObject, destObject);
	}

	private void convertRelations(AccountEntity sourceObject, Account pojo) {
		
		String owner = sourceObject.getOwner();
		if(owner!=null){
			// The lookup key is a new User built from the owner string, so a hit depends on how
			// InstanceMap matches keys; a miss creates a User that is not added to the cache.
			User ownerPojo = this.getCached(User.class, new User(owner));
			if(ownerPojo == null)
				ownerPojo = new User(owner);
			pojo.setOwner(ownerPojo);
		}

		if(!loadAccountMembers)
			return;

		// Deployments are cleared first, so converting into an Account that already holds some
		// replaces that list rather than appending to it.
		pojo.getDeployments().clear();
		for(String deploymentId : sourceObject.getDeployments()){
			Deployment deploymentPojo = this.getCached(Deployment.class, new Deployment(deploymentId));
			if(deploymentPojo == null)
				deploymentPojo = new Deployment(deploymentId);
			deploymentPojo.setAccount(pojo);
			pojo.addDeployment(deploymentPojo);
		}

		for(String userId : sourceObject.getMembers()){
			User userPojo = this.getCached(User.class, new User(userId));
			if(userPojo == null)
				userPojo = new User(userId);
			// Links both ways: the member records this account and the account records the member.
			userPojo.addAccount(pojo);
			pojo.addMember(userPojo);
		}
		
		for(BillEntity bill : sourceObject.getBills()){
			Bill billPojo = this.getCached(Bill.class, bill);
			if(billPojo == null)
				billPojo = new EntityToBillConverter(cache).convert(bill);
			pojo.addBill(billPojo);
		}
		
		for(CreditEntity credit : sourceObject.getCredits()){
			Credit creditPojo = this.getCached(Credit.class, credit);
			if(creditPojo == null)
				creditPojo = convertCredit(credit);
			pojo.addCredit(creditPojo);
		}
	}

	private Credit convertCredit(CreditEntity creditEntity){
		// A null element in the entity's credit list reaches this check and throws
		// IllegalArgumentException.
		if(creditEntity == null)
			throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.exception.null.credit"));   //The provided creditEntity was null. This is not allowed.
		
		BigDecimal amount = creditEntity.getAmount();
		Currency curreny = creditEntity.getCurrency();
		Date date = creditEntity.getDate();
		String description = creditEntity.getDescription();
		String id = creditEntity.getId();
		
		Credit credit = new Credit(id, date, amount, description, curreny);
		
		cache(Credit.class, creditEntity, credit);
		return credit;
	}
}
