/*
 * Stores cloud groups through JPA, turning CloudGroupEntity rows into CloudGroup objects and back.
 * Each method takes an EntityManager from acquire() and hands it back to release() in a finally
 * block. Writes run inside an explicit transaction on that connection. The cloud and Qpid
 * passwords are held encrypted in the database. They are encrypted on add and update and decrypted
 * in load() before conversion, using one key that getSecretKey() reads or creates on first use.
 * One shared outbound converter serves all reads, and deleteCloudGroup invalidates the deleted
 * entity in it.
 */
package com.ibm.cfs.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.CloudGroupToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToCloudGroupConverter;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.jpa.resources.CloudGroupEntity;
import com.ibm.cfs.persistence.stores.CloudGroupStore;
import com.ibm.cfs.util.CryptoUtils;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKey;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

/**
 * Implementation of the CloudGroupStore interface.
 */
public class CloudGroupStoreImpl extends AbstractStoreImpl implements CloudGroupStore {

	/**
	 * Kept as one instance, not built per call, so that deleteCloudGroup can invalidate an entity
	 * in the same converter that load() uses for reads.
	 */
	private EntityToCloudGroupConverter entityToCloudGroupConverter = new EntityToCloudGroupConverter();

	/**
	 * The CloudGroup password encryption key.
	 */
	private static final String CLOUD_PASSWORD_CFS_PROP = "com.ibm.cfs.cloud.password";

	/**
	 * The CloudGroup password key pass.
	 */
	private static final String CLOUD_KEY_PASS = "cloudPass";

	/**
	 * Zero arg constructor.
	 */
	public CloudGroupStoreImpl() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param databasePath
	 */
	public CloudGroupStoreImpl(final String databasePath) {
		super(databasePath);
	}

	/**
	 * @see com.ibm.cfs.persistence.stores.CloudGroupStore#getCloudGroups()
	 */
	@Override
	public List<CloudGroup> getCloudGroups() {
		// There is no catch here, so a query failure reaches the caller unwrapped, unlike the
		// other methods that go through logError and getException.
		log.finest("Retrieving cloud groups...");
		List<CloudGroup> cloudGroups = new ArrayList<CloudGroup>();
		EntityManager connection = null;
		try {
			connection = acquire();
			Query query = connection.createQuery("SELECT cg FROM CloudGroupEntity cg");
			List<?> results = query.getResultList();
			for (Object object : results) {
				// Each row goes through load(), so the returned groups carry decrypted passwords.
				cloudGroups.add(load((CloudGroupEntity) object));
			}
		} finally {
			release(connection);
		}

		log.finest("Found " + cloudGroups.size() + " cloud group" + (cloudGroups.size() == 1 ? "." : "s."));
		return cloudGroups;
	}

	/**
	 * @see com.ibm.cfs.persistence.stores.CloudGroupStore#getCloudGroup(java.lang.String)
	 */
	@Override
	public CloudGroup getCloudGroup(String id) {
		log.finest("Retrieving cloudGroup [" + id + "]...");
		// A null id returns null without ever acquiring a connection.
		if (id == null) {
			log.finest("CloudGroup [" + id + "] does not exist.");
			return null;
		}
		EntityManager connection = null;
		try {

			connection = acquire();
			// find looks up by primary key and returns null when no row matches, instead of
			// throwing.
			CloudGroupEntity cloudGroup = connection.find(CloudGroupEntity.class, id);

			if (cloudGroup == null) {
				log.finest("CloudGroup [" + id + "] does not exist.");
				return null;
			}
			log.finest("Found cloud group [" + id + "]");
			return load(cloudGroup);
		} catch (Exception e) {
			logError(e);
			// Every failure, including one thrown by load() while decrypting, is logged and
			// rethrown as a DatabaseException carrying the cause's message and the requested id.
			throw new DatabaseException(Messages.getInstance(), "exception.database.get.user", new Object[] { e.getMessage(),
			        id });
		} finally {
			release(connection);
		}
	}

	/**
	 * Retrieve the CloudGroup password encryption key. If one is not found then generate one.
	 * 
	 * @return the CloudGroup Password encryption key.
	 */
	private SecretKey getSecretKey() {
		// Looks the key up by property name and key pass.
		SecretKey key = CryptoUtils.retrieveKey(CLOUD_PASSWORD_CFS_PROP, CLOUD_KEY_PASS);

		if (key == null) {
			// On first use no key exists, so one is generated and saved under the same property.
			// Every later call gets the same key back, which lets values encrypted earlier still
			// be decrypted.
			key = CryptoUtils.generateDESKey();
			CryptoUtils.saveKey(CLOUD_PASSWORD_CFS_PROP, key, CLOUD_KEY_PASS);
		}

		return key;
	}

	/**
	 * Encrypt the cloud password.
	 * 
	 * @param cloudPassword
	 *            the cloud password.
	 * @return the encrypted cloud password.
	 */
	private String encryptPassword(String cloudPassword) {
		// Null passwords and values CryptoUtils already recognises as its cipher text are returned
		// unchanged. Passing back a stored, already encrypted password therefore does not encrypt
		// it twice.
		if (cloudPassword != null && !CryptoUtils.isCFSCypher(cloudPassword)) {
			return new String(CryptoUtils.cfsEncrypt(cloudPassword, getSecretKey()));
		}
		return cloudPassword;
	}

	/**
	 * Decrypt the cloud password.
	 * 
	 * @param cloudPassword
	 *            the encrypted cloud password.
	 * @return the decrypted cloud password.
	 */
	private String decryptPassword(String cloudPassword) {
		// Only recognised cipher text is decrypted, so a plaintext or null value passes through
		// unchanged.
		if (cloudPassword != null && CryptoUtils.isCFSCypher(cloudPassword)) {
			return new String(CryptoUtils.cfsDecrypt(cloudPassword, getSecretKey()));
		}
		return cloudPassword;
	}

	/**
	 * @see com.ibm.cfs.persistence.stores.CloudGroupStore#addCloudGroup(com.ibm.cfs.core.resources.CloudGroup)
	 */
	public String addCloudGroup(CloudGroup cloudGroup) {
		log.finest("Creating new cloud group ...");

		// Encrypt password and store it encrypted in the database
		String saveCloudPassword = cloudGroup.getPassword();
		// The plaintext passwords are saved before the entity is built so the finally block can
		// put them back on the caller's object.
		String saveQpidPassword = cloudGroup.getQpidPassword();
		CloudGroupEntity entity = new CloudGroupToEntityConverter().convert(cloudGroup);
		EntityManager connection = null;
		try {

			connection = acquire();
			connection.getTransaction().begin();
			// The passwords are encrypted after the transaction begins, so a failure here still
			// reaches the catch block and the finally-block restore.
			entity.setPassword(encryptPassword(saveCloudPassword));
			entity.setQpidPassword(encryptPassword(saveQpidPassword));
			connection.persist(entity);
			connection.getTransaction().commit();

			// Ensure new entity is returned to caller...
			new EntityToCloudGroupConverter().convert(entity, cloudGroup);
		} catch (Exception e) {
			logError(e);
			throw new DatabaseException(Messages.getInstance(), "exception.database.add.cloudgroup",
			        new Object[] { e.getMessage(), cloudGroup.getCloudGroupName() });
		} finally {
			// Runs on success and on failure alike. Whatever the back-conversion wrote into the
			// password fields, the caller's object ends up with the plaintext passwords it passed
			// in.
			release(connection);
			cloudGroup.setPassword(saveCloudPassword);
			cloudGroup.setQpidPassword(saveQpidPassword);
		}

		log.finest("Created new cloud group: " + cloudGroup);
		// Reads the id from the entity after persist and commit, so any id set during persistence
		// is the one returned.
		return entity.getId();
	}

	/**
	 * @see com.ibm.cfs.persistence.stores.CloudGroupStore#updateCloudGroup(com.ibm.cfs.core.resources.CloudGroup)
	 */
	public boolean updateCloudGroup(CloudGroup cloudGroup) {
		// A null group is reported as not updated rather than raising an error.
		if (cloudGroup == null) {
			return false;
		}
		log.finest("Updating cloud group: " + cloudGroup.getCloudGroupName());
		EntityManager connection = null;
		try {
			connection = acquire();
			// The lookup happens before the transaction starts, so a missing id returns false with
			// no transaction opened.
			CloudGroupEntity managedCloudGroup = connection.find(CloudGroupEntity.class, cloudGroup.getId());
			if (managedCloudGroup == null) {
				log.fine("CloudGroup '" + cloudGroup.getId() + "' does not exist.");
				return false;
			}

			connection.getTransaction().begin();

			// This is a partial update: each field is copied only when non-null, so a null on the
			// incoming group leaves the stored value as it is.
			if (cloudGroup.getCloudGroupName() != null) {
				managedCloudGroup.setCloudGroupName(cloudGroup.getCloudGroupName());
			}

			if (cloudGroup.getCloudGroupDescription() != null) {
				managedCloudGroup.setCloudGroupDescription(cloudGroup.getCloudGroupDescription());
			}

			if (cloudGroup.getHostname() != null) {
				managedCloudGroup.setHostname(cloudGroup.getHostname());
			}

			if (cloudGroup.isSslEnabled() != null) {
				managedCloudGroup.setSslEnabled(cloudGroup.isSslEnabled());
			}

			if (cloudGroup.getUsername() != null) {
				managedCloudGroup.setUsername(cloudGroup.getUsername());
			}

			if (cloudGroup.getPassword() != null) {
				// The new password is encrypted before storage, and a value that is already cipher
				// text is kept as given.
				managedCloudGroup.setPassword(encryptPassword(cloudGroup.getPassword()));
			}

			if (cloudGroup.getTimeout() != null) {
				managedCloudGroup.setTimeout(cloudGroup.getTimeout());
			}

			if (cloudGroup.getVersion() != null) {
				managedCloudGroup.setVersion(cloudGroup.getVersion());
			}

			if (cloudGroup.getTenantName() != null) {
				managedCloudGroup.setTenantName(cloudGroup.getTenantName());
			}

			if (cloudGroup.getQpidUsername() != null) {
				managedCloudGroup.setQpidUsername(cloudGroup.getQpidUsername());
			}

			if (cloudGroup.getQpidPassword() != null) {
				managedCloudGroup.setQpidPassword(encryptPassword(cloudGroup.getQpidPassword()));
			}

			// The cloud port, unlike the fields around it, is copied without a null check, so the
			// incoming value always replaces the stored one.
			managedCloudGroup.setCloudPort(cloudGroup.getCloudPort());

			if (cloudGroup.getJmsPort() != null) {
				managedCloudGroup.setJmsPort(cloudGroup.getJmsPort());
			}

			if (cloudGroup.isJmsSslEnable() != null) {
				managedCloudGroup.setJmsSSLEnable(cloudGroup.isJmsSslEnable());
			}

			if (cloudGroup.getDeploymentSyncDone() != null) {
				managedCloudGroup.setDeploymentSyncDone(cloudGroup.getDeploymentSyncDone());
			}

			if (cloudGroup.getApplianceSyncDone() != null) {
				managedCloudGroup.setApplianceSyncDone(cloudGroup.getApplianceSyncDone());
			}

			// Changes made to the managed entity inside the transaction are written when it
			// commits. No explicit merge is needed.
			connection.getTransaction().commit();
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}

		return true;
	}

	/**
	 * @see com.ibm.cfs.persistence.stores.CloudGroupStore#deleteCloudGroup(java.lang.String)
	 */
	public boolean deleteCloudGroup(String cloudId) {
		log.finest("Deleting cloud group [" + cloudId + "]...");

		EntityManager connection = null;
		try {
			connection = acquire();
			connection.getTransaction().begin();

			// First, delete any related Expiration policy for the cloud group
			Query deletepolicy = connection
			        .createQuery("Delete FROM ExpirationPolicyEntity a WHERE a.ownerId = :ownerId and a.ownerType = :ownerType");
			// Removes any expiration policies owned by this group, matched by owner id and owner
			// type "cloudGroup". This runs in the same transaction as the group removal below.
			deletepolicy.setParameter("ownerId", cloudId);
			deletepolicy.setParameter("ownerType", "cloudGroup");

			int policyDeleted = deletepolicy.executeUpdate();
			log.finest("Deleting " + policyDeleted + " expiration policy");

			// The policy delete runs before this existence check.
			CloudGroupEntity cloudGroupEntity = connection.find(CloudGroupEntity.class, cloudId);

			if (cloudGroupEntity == null) {
				return false;
			}

			connection.remove(cloudGroupEntity);
			connection.getTransaction().commit();
			// The entity is invalidated in the shared converter only after the commit succeeds.
			entityToCloudGroupConverter.invalidate(cloudGroupEntity);
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}

		log.finest("Deleted cloud group [" + cloudId + "]");

		return true;
	}

	/**
	 * Return the cloudgroup pojo for the specified entity.
	 * 
	 * @param entity
	 *            the cloudgroup entity bean.
	 * @return cloudgroup pojo
	 */
	private CloudGroup load(CloudGroupEntity entity) {
		// A null entity returns null without touching the converter.
		if (entity == null) {
			return null;
		}

		// Decrypt the cloud password prior to converting.
		entity.setPassword(decryptPassword(entity.getPassword()));
		// The decrypted passwords are written onto the entity itself, and the converter then reads
		// them from there.
		entity.setQpidPassword(decryptPassword(entity.getQpidPassword()));

		return entityToCloudGroupConverter.convert(entity);
	}

	public CloudGroup getCloudGroupByHostName(String hostName) {
		EntityManager connection = null;
		// Groups whose cloudType is "IaaSGateway" are left out of the host-name match.
		String cloudtype = "IaaSGateway";
		try {
			connection = acquire();
			Query query = connection
					.createQuery("SELECT c FROM CloudGroupEntity c WHERE c.hostname = :hostname and c.cloudType <> :cloudtype ");
			query.setParameter("hostname", hostName);
			query.setParameter("cloudtype", cloudtype);

			// getSingleResult throws NoResultException when no group matches, and the method turns
			// that into a null return. If several groups match, JPA throws
			// NonUniqueResultException instead, which goes to the general catch and is rethrown
			// through getException.
			CloudGroupEntity entity = (CloudGroupEntity) query.getSingleResult();

			return load(entity);
		} catch (NoResultException e) {
			log.finest("CloudGroup named [" + hostName + "] does not exist.");
			return null;
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
	}
}
