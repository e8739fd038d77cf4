/*
 * Copies an Account's scalar fields onto an AccountEntity, then turns its related objects into
 * persistent form. Owner, members and deployments are stored on the entity only as identifier
 * strings, while bills and credits are stored as entity objects. Each related object is first
 * looked up in the shared conversion cache by its source instance. Only when no entity is found is
 * it converted, by a dedicated converter built on that same cache, so one source object yields one
 * entity across a whole conversion.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.Credit;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.DeploymentEntity;
import com.ibm.cfs.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.AccountEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.BillEntity;
import com.ibm.cfs.persistence.jpa.resources.billing.CreditEntity;
import com.ibm.cfs.util.InstanceMap;

import java.util.ArrayList;
import java.util.List;

public class AccountToEntityConverter extends AbstractEntityConverter<Account, AccountEntity> {
	
	public AccountToEntityConverter() {
		super();
	}
	
	public AccountToEntityConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	@Override
	public AccountEntity convert(Account sourceObject) throws EntityConversionException {
		AccountEntity entity = new AccountEntity();
		this.convert(sourceObject, entity);
		return entity;
	}

	@Override
	public void convert(Account sourceObject, AccountEntity destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setDescription(sourceObject.getDescription());
		destObject.setAccountNumber(sourceObject.getAccountNumber());
		destObject.setCurrency(sourceObject.getCurrency());
		destObject.setDefaultPaymentAuthorizer(sourceObject.getDefaultPaymentAuthorizer());
		destObject.setDelinquencyPolicy(sourceObject.getDelinquencyPolicy());
		destObject.setLowFundsThreshold(sourceObject.getLowFundsThreshold());
		destObject.setIsDelinquent(sourceObject.isDelinquent());
		// The entity is registered under its source before relations are walked, so a nested
		// converter that reaches this account again gets this entity from getCached instead of
		// converting it a second time.
		cache(AccountEntity.class, sourceObject, destObject);
		convertRelations(sourceObject, destObject);
	}
	
	private void convertRelations(Account sourceObject, AccountEntity entity) {
		User owner = sourceObject.getOwner();
        // A null owner leaves the entity's owner untouched.
        if (owner != null) {
            UserEntity ownerEntity = getCached(UserEntity.class, owner);
            if (ownerEntity == null) {
                ownerEntity = new UserEntity(); 
                new UserToEntityConverter(cache).convert(owner, ownerEntity);
            }
            // Only the owner's id is kept; the converted UserEntity itself is not attached to the
            // account entity.
            entity.setOwner(ownerEntity.getId());	
        }
        // getDeployments, getMembers, getBills and getCredits must not return null, since each
        // for-each loop would throw NullPointerException; an empty collection yields an empty list
        // on the entity.
        List<String> idList = new ArrayList<String>();
		for (Deployment deployment : sourceObject.getDeployments()) {
			DeploymentEntity deploymentEntity = getCached(DeploymentEntity.class, deployment);
			if (deploymentEntity == null) {
				deploymentEntity = new DeploymentToEntityConverter(cache).convert(deployment);
			}
			idList.add(deploymentEntity.getId());
		}
		entity.setDeployments(idList);
		// A new list is needed here; if the entity keeps the reference it was given, reusing the
		// old list would mix member ids into the deployment ids.
		idList = new ArrayList<String>();
		for (User user : sourceObject.getMembers()) {
			UserEntity userEntity = getCached(UserEntity.class, user);
			if (userEntity == null) {
				userEntity = new UserEntity();
				new UserToEntityConverter(cache).convert(user, userEntity);
			}
			idList.add(userEntity.getId());
		}
		entity.setMembers(idList);
		// Unlike owner, members and deployments, bills and credits are attached as entity objects
		// rather than ids.
		List<BillEntity> bills = new ArrayList<BillEntity>();
		for (Bill bill : sourceObject.getBills()) {
			BillEntity billEntity = getCached(BillEntity.class, bill);
			if (billEntity == null) {
				billEntity = new BillToEntityConverter(cache).convert(bill);
			}
			bills.add(billEntity);
		}
		entity.setBills(bills);
		List<CreditEntity> credits = new ArrayList<CreditEntity>();
		for (Credit credit : sourceObject.getCredits()) {
			CreditEntity creditEntity = getCached(CreditEntity.class, credit);
			if (creditEntity == null) {
				creditEntity = new CreditEntity();
				new CreditToEntityConverter(cache).convert(credit, creditEntity);
			}
			credits.add(creditEntity);
		}
		entity.setCredits(credits);
	}

}
