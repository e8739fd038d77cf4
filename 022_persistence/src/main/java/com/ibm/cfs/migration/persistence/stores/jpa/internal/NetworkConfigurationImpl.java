/*
 * Stores network configurations as JPA entities. It looks them up by name, source file or id,
 * lists them, and adds, updates or deletes them. Each operation acquires an EntityManager from the
 * base class and normally releases it when done. The exception is lookups that return entities:
 * they attach their EntityManager to the returned entity with setDatabase and leave it open.
 * Adding and updating reuse the by-name and by-source lookups to keep names and source files
 * unique, and updating copies only non-null fields onto the managed entity before merging it in a
 * transaction.
 */
package com.ibm.cfs.migration.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.migration.persistence.jpa.derby.Database;
import com.ibm.cfs.migration.persistence.jpa.internal.Messages;
import com.ibm.cfs.migration.persistence.jpa.resources.NetworkConfigurationEntity;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.stores.NetworkConfigurationStore;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

public class NetworkConfigurationImpl extends AbstractStoreImpl implements NetworkConfigurationStore {

	/**
	 * Initializer.
	 */
	public NetworkConfigurationImpl() {
	}

	/**
	 * Initializer.
	 * 
	 * @param databasePath
	 *            The database path.
	 */
	public NetworkConfigurationImpl(String databasePath) {
		super(databasePath);
	}

	/**
	 * @see com.ibm.cfs.persistence.stores.NetworkConfigurationStore#getNetworkConfigurationByName(java.lang.String)
	 */
	@Override
	public NetworkConfiguration getNetworkConfigurationByName(String name) {

		// A null name is rejected before any EntityManager is acquired, so nothing needs releasing
		// on this path.
		if (name == null) {
			throw new IllegalArgumentException(Messages.getInstance().getString(
					"illegal.argument.ip.address.pool.name.null")); //$NON-NLS-1$
		}

		EntityManager connection = null;
		connection = acquire();
		// The name is bound as a named parameter rather than joined into the JPQL text, so its
		// characters are matched literally.
		String queryString = "SELECT p FROM NetworkConfigurationEntity p WHERE p.name = :poolName"; //$NON-NLS-1$
		Query query = connection.createQuery(queryString);
		query.setParameter("poolName", name); //$NON-NLS-1$

		NetworkConfigurationEntity ipPool = null;
		try {
			// getSingleResult throws NoResultException when no row matches, which becomes a null
			// return. Any other failure, including more than one matching row, is logged and
			// rethrown through the base class's getException.
			ipPool = (NetworkConfigurationEntity) query.getSingleResult();
		} catch (NoResultException e) {
			log.finest("IP address pool named [" + name + "] does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
			// Each failure path releases the connection itself because the success path below does
			// not.
			release(connection);
			return null;
		} catch (Exception e) {
			// unexpected exception
			logError(e);
			release(connection);
			throw getException(e);
		}

		// On success the EntityManager is not released; it is attached to the returned entity
		// instead, so its lifetime follows that entity and the caller holds it through the entity.
		ipPool.setDatabase(connection);

		return ipPool;

	}

	/**
	 * @see com.ibm.cfs.persistence.stores.NetworkConfigurationStore#getNetworkConfigurationBySource(java.lang.String)
	 */
	@Override
	public NetworkConfiguration getNetworkConfigurationBySource(String source) {

		// Same pattern as the by-name lookup, matching on the source column and returning null
		// when no row has that source.
		if (source == null) {
			throw new IllegalArgumentException(Messages.getInstance().getString(
					"illegal.argument.ip.address.pool.resource.null")); //$NON-NLS-1$
		}

		EntityManager connection = null;
		connection = acquire();
		String queryString = "SELECT p FROM NetworkConfigurationEntity p WHERE p.source = :poolSource"; //$NON-NLS-1$
		Query query = connection.createQuery(queryString);
		query.setParameter("poolSource", source); //$NON-NLS-1$

		NetworkConfigurationEntity ipPool = null;
		try {
			ipPool = (NetworkConfigurationEntity) query.getSingleResult();
		} catch (NoResultException e) {
			log.finest("IP address pool from source [" + source + "] does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
			release(connection);
			return null;
		} catch (Exception e) {
			// unexpected exception
			logError(e);
			release(connection);
			throw getException(e);
		}

		// As in the by-name lookup, the connection goes to the entity rather than being released.
		ipPool.setDatabase(connection);

		return ipPool;

	}

	/**
	 * @see com.ibm.cfs.persistence.stores.NetworkConfigurationStore#getNetworkConfigurations()
	 */
	@Override
	public List<NetworkConfiguration> getNetworkConfigurations() {

		EntityManager connection = null;
		connection = acquire();
		// No WHERE clause, so every row is returned; an empty table yields an empty list.
		String queryString = "SELECT p FROM NetworkConfigurationEntity p"; //$NON-NLS-1$
		Query query = connection.createQuery(queryString);
		List<?> results = query.getResultList();
		List<NetworkConfiguration> pools = new ArrayList<NetworkConfiguration>();

		// Each query result is reloaded by id on a freshly acquired EntityManager and bound to it,
		// so every returned entity carries its own connection. Only the query's connection is
		// released below. With three rows, four EntityManagers are acquired and one is released
		// here.
		for (Object object : results) {

			NetworkConfigurationEntity pool = (NetworkConfigurationEntity) object;
			EntityManager em = acquire();
			pool = em.find(NetworkConfigurationEntity.class, pool.getId());
			pool.setDatabase(em);
			pools.add(pool);

		}

		log.finest("Found " + pools.size() + " IP address pools."); //$NON-NLS-1$ //$NON-NLS-2$

		release(connection);

		return pools;

	}

	/**
	 * @see com.ibm.cfs.persistence.stores.NetworkConfigurationStore#addNetworkConfiguration(java.lang.String,
	 *      java.lang.String)
	 */
	@Override
	public void addNetworkConfiguration(String poolName, String poolSource) {

		// Only the name is required. A null source skips the source uniqueness check, so several
		// configurations may exist with no source.
		if (poolName == null) {
			throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.ip.address.pool.null")); //$NON-NLS-1$
		}

		// Uniqueness is checked through the public lookups, each acquiring its own EntityManager.
		// A match means the name or source is already taken, and the DatabaseException carries the
		// clashing value.
		NetworkConfiguration ipAddressPoolByName = getNetworkConfigurationByName(poolName);
		if (ipAddressPoolByName != null) {
			throw new DatabaseException(Messages.getInstance(), "exception.database.ip.address.pool.exist", //$NON-NLS-1$
					new Object[] { poolName });
		}

		if (poolSource != null) {
			NetworkConfiguration ipAddressPoolBySource = getNetworkConfigurationBySource(poolSource);
			if (ipAddressPoolBySource != null) {
				throw new DatabaseException(Messages.getInstance(), "exception.database.ip.address.pool.resource.exist", //$NON-NLS-1$
						new Object[] { poolSource });
			}
		}

		// Persist the IP address pool...
		log.finest("Persisting new IP address pool..."); //$NON-NLS-1$

		EntityManager connection = null;
		NetworkConfigurationEntity entity = new NetworkConfigurationEntity();
		entity.setName(poolName);
		entity.setSourceFile(poolSource);

		connection = acquire();

		try {
			// persist only becomes durable on commit. On failure the connection is released before
			// the DatabaseException, which keeps the original exception as its cause, is thrown.
			connection.getTransaction().begin();
			connection.persist(entity);
			connection.getTransaction().commit();
		} catch (Exception e) {
			logError(e);
			release(connection);
			throw new DatabaseException(e, Messages.getInstance(), "exception.database.add.new.ip.address.pool", //$NON-NLS-1$
					new Object[] { e.getMessage(), poolName });
		}

		// Released explicitly on success because this method has no finally block.
		release(connection);

		log.finest("Persisted new IP address pool: " + poolName); //$NON-NLS-1$

	}

	/**
	 * @see com.ibm.cfs.persistence.stores.NetworkConfigurationStore#deleteNetworkConfiguration(java.lang.String)
	 */
	@Override
	public void deleteNetworkConfiguration(String id) {

		if (id == null) {
			throw new IllegalArgumentException(
					Messages.getInstance().getString("illegal.argument.ip.address.pool.id.null")); //$NON-NLS-1$
		}

		log.finest("Deleting IP address pool [" + id + "]..."); //$NON-NLS-1$ //$NON-NLS-2$

		EntityManager connection = null;

		try {

			connection = acquire();
			// find by primary key returns null when no row has this id. That case returns quietly
			// without an error, and the finally block still releases the connection.
			NetworkConfigurationEntity pool = connection.find(NetworkConfigurationEntity.class, id);
			if (pool == null) {
				log.finest("IP address pool [" + id + "] was not found an will not be deleted."); //$NON-NLS-1$ //$NON-NLS-2$
				return;
			}

			// remove must run inside an active transaction, so begin comes first and commit makes
			// the delete take effect.
			connection.getTransaction().begin();
			connection.remove(pool);
			connection.getTransaction().commit();
		} catch (Exception e) {
			logError(e);
			// Unlike the lookups, failures here are wrapped in a DatabaseException that keeps the
			// original as its cause.
			throw new DatabaseException(e, Messages.getInstance(), "exception.database.delet.ip.address.pool", //$NON-NLS-1$
					new Object[] { e.getMessage() });
		} finally {
			release(connection);
		}

		log.finest("Deleted IP address pool [" + id + "]."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public String toString() {
		// Combines a localized prefix with the database description from Database.
		return Messages.getInstance().getString("config.store.on") + Database.getDescription(); //$NON-NLS-1$
	}

	@Override
	public void addNetworkConfiguration(NetworkConfiguration networkConfiguration) {
	}

	@Override
	public boolean updateNetworkConfiguration(NetworkConfiguration networkConfiguration) {
		log.finest("Updating Network Profile [" + networkConfiguration.getId() + "]..."); //$NON-NLS-1$ //$NON-NLS-2$

		// A configuration without an id cannot be matched to a stored row, so the update is
		// refused with false rather than an exception.
		if (networkConfiguration.getId() == null) {
			log.finest("Network Profile [" + networkConfiguration.getId() + "] does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}

		EntityManager connection = null;
		try {

			connection = acquire();
			// The managed entity is loaded by id; false is returned if it is gone, and the finally
			// block releases the connection on this early return too.
			NetworkConfiguration managedNetworkConfiguration = connection.find(NetworkConfigurationEntity.class,
					networkConfiguration.getId());
			if (managedNetworkConfiguration == null) {
				log.fine("Network Profile [" + networkConfiguration.getId() + "] does not exist."); //$NON-NLS-1$ //$NON-NLS-2$
				return false;
			}

			// A name conflicts only when a different configuration holds it. If the by-name lookup
			// returns an entity with this same id, the name is accepted. For example, setting id
			// A's name to "lab" fails when id B is already named "lab", but succeeds when A
			// already has it.
			if (networkConfiguration.getName() != null) {
				NetworkConfiguration ipAddressPoolByName = getNetworkConfigurationByName(networkConfiguration.getName());
				if (ipAddressPoolByName != null && !ipAddressPoolByName.getId().equals(networkConfiguration.getId())) {
					log.fine("The Name of Network Profile [" + networkConfiguration.getName() + "] has exist."); //$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}
			}

			// Same check for the source file; a null source file skips it.
			if (networkConfiguration.getSourceFile() != null) {
				NetworkConfiguration ipAddressPoolBySource = getNetworkConfigurationBySource(
						networkConfiguration.getSourceFile());
				if (ipAddressPoolBySource != null && !ipAddressPoolBySource.getId().equals(networkConfiguration.getId())) {
					log.fine("The Source File of Network Profile [" + networkConfiguration.getSourceFile() + "] has exist."); //$NON-NLS-1$ //$NON-NLS-2$
					return false;
				}
			}

			// Non-null values are copied onto the managed entity, and merge then writes them on
			// commit. Any exception, including one from the nested lookups, is logged and mapped
			// by getException, and finally releases the connection on every path.
			updateNetworkConfigurationProperty(networkConfiguration, managedNetworkConfiguration);
			connection.getTransaction().begin();
			managedNetworkConfiguration = connection.merge(managedNetworkConfiguration);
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
	 * Copies each field whose source value is non-null onto the target, so null in the source
	 * means leave unchanged, never clear. The default-configuration and DHCP flags are copied
	 * unconditionally, so a caller setting only dns1 also overwrites both flags with whatever the
	 * source reports.
	 */
	private void updateNetworkConfigurationProperty(NetworkConfiguration sourceNetworkConfiguration,
			NetworkConfiguration targetNetworkConfiguration) {

		if (sourceNetworkConfiguration.getDns1() != null) {
			targetNetworkConfiguration.setDns1(sourceNetworkConfiguration.getDns1());
		}

		if (sourceNetworkConfiguration.getDns2() != null) {
			targetNetworkConfiguration.setDns2(sourceNetworkConfiguration.getDns2());
		}

		if (sourceNetworkConfiguration.getDomain() != null) {
			targetNetworkConfiguration.setDomain(sourceNetworkConfiguration.getDomain());
		}

		if (sourceNetworkConfiguration.getDomainSuffixes() != null) {
			targetNetworkConfiguration.setDomainSuffixes(sourceNetworkConfiguration.getDomainSuffixes());
		}

		if (sourceNetworkConfiguration.getGateway1() != null) {
			targetNetworkConfiguration.setGateway1(sourceNetworkConfiguration.getGateway1());
		}

		if (sourceNetworkConfiguration.getGateway2() != null) {
			targetNetworkConfiguration.setGateway2(sourceNetworkConfiguration.getGateway2());
		}

		if (sourceNetworkConfiguration.getName() != null) {
			targetNetworkConfiguration.setName(sourceNetworkConfiguration.getName());
		}

		if (sourceNetworkConfiguration.getNetworkId() != null) {
			targetNetworkConfiguration.setNetworkId(sourceNetworkConfiguration.getNetworkId());
		}

		if (sourceNetworkConfiguration.getSourceFile() != null) {
			targetNetworkConfiguration.setSourceFile(sourceNetworkConfiguration.getSourceFile());
		}

		if (sourceNetworkConfiguration.getSubnet() != null) {
			targetNetworkConfiguration.setSubnet(sourceNetworkConfiguration.getSubnet());
		}

		if (sourceNetworkConfiguration.getWins1() != null) {
			targetNetworkConfiguration.setWins1(sourceNetworkConfiguration.getWins1());
		}

		if (sourceNetworkConfiguration.getWins2() != null) {
			targetNetworkConfiguration.setWins2(sourceNetworkConfiguration.getWins2());
		}

		if (sourceNetworkConfiguration.getDescription() != null) {
			targetNetworkConfiguration.setDescription(sourceNetworkConfiguration.getDescription());
		}

		if (sourceNetworkConfiguration.getHostnamePrefix() != null) {
			targetNetworkConfiguration.setHostnamePrefix(sourceNetworkConfiguration.getHostnamePrefix());
		}

		if (sourceNetworkConfiguration.getComputerNamePrefix() != null) {
			targetNetworkConfiguration.setComputerNamePrefix(sourceNetworkConfiguration.getComputerNamePrefix());
		}

		if (sourceNetworkConfiguration.getWindowsDomain() != null) {
			targetNetworkConfiguration.setWindowsDomain(sourceNetworkConfiguration.getWindowsDomain());
		}

		if (sourceNetworkConfiguration.getWindowsDomainUser() != null) {
			targetNetworkConfiguration.setWindowsDomainUser(sourceNetworkConfiguration.getWindowsDomainUser());
		}

		if (sourceNetworkConfiguration.getWindowsDomainPassword() != null) {
			targetNetworkConfiguration.setWindowsDomainPassword(sourceNetworkConfiguration.getWindowsDomainPassword());
		}

		if (sourceNetworkConfiguration.getWorkgroup() != null) {
			targetNetworkConfiguration.setWorkgroup(sourceNetworkConfiguration.getWorkgroup());
		}

		targetNetworkConfiguration.setDefaultNetworkConfiguration(sourceNetworkConfiguration.isDefaultNetworkConfiguration());
		targetNetworkConfiguration.setUseDHCP(sourceNetworkConfiguration.isUseDHCP());

	}
}
