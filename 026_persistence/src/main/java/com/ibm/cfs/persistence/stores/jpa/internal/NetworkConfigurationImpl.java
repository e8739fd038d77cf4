/*
 * Stores network configuration records in a JPA database and lets callers look one up by name or
 * by source, list them all, add, update or delete them. Each method gets an EntityManager from the
 * inherited acquire() and hands it back with release(). Successful lookups are different: they
 * give the still-open manager to the returned entity through setDatabase, so the entity stays
 * attached after the method returns. Adding and updating first query by name and by source to keep
 * both unique, and those lookups run before the write transaction opens. Updates copy only the
 * non-null fields onto the managed entity before merging it.
 */
package com.ibm.cfs.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.CloudGroupToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.IPAddressPoolToEntityConverter;
import com.ibm.cfs.persistence.jpa.derby.Database;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.jpa.resources.NetworkConfigurationEntity;
import com.ibm.cfs.persistence.stores.NetworkConfigurationStore;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

public class NetworkConfigurationImpl extends AbstractStoreImpl implements NetworkConfigurationStore {
    public NetworkConfigurationImpl() {
        super();
    }

    /**
     * Passes the database path to the base store constructor instead of using its default.
     */
    public NetworkConfigurationImpl(String databasePath) {
        super(databasePath);
    }

    /**
     * Returns the single entity whose name equals the argument, or null when none matches. On
     * success the EntityManager is not released here but bound to the entity, so whoever holds the
     * result owns that connection and must release it, as updateNetworkConfiguration does through
     * the entity's database field.
     */
    public NetworkConfiguration getNetworkConfigurationByName(String name) {
        if (name == null) {
            throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.ip.address.pool.name.null"));
        }
        EntityManager connection = null;

        connection = acquire();

        Query query = connection.createQuery("SELECT p FROM NetworkConfigurationEntity p WHERE p.name = :poolName");
        query.setParameter("poolName", name);

        NetworkConfigurationEntity ipPool = null;

        try {
            // In JPA, getSingleResult throws NoResultException for zero rows and
            // NonUniqueResultException for several. Only the first becomes a null return; the
            // second lands in the general catch below.
            ipPool = (NetworkConfigurationEntity) query.getSingleResult();
        } catch (NoResultException e) {
            log.finest(new StringBuilder().append("IP address pool named [").append(name).append("] does not exist.")
                            .toString());
            // The manager is released on each failing path because no entity will carry it back to
            // the caller.
            release(connection);

            return null;
        } catch (Exception e) {
            logError(e);
            release(connection);

            // The error is logged first, and then the inherited getException supplies the
            // exception that is thrown.
            throw getException(e);
        }

        // Binding the open manager to the entity keeps the entity managed for later use through
        // it.
        ipPool.setDatabase(connection);

        return ipPool;
    }

    /**
     * Works like the lookup by name but matches the source column. A null source is rejected
     * rather than matched, so callers that allow a missing source must check before calling, as
     * both add methods do.
     */
    public NetworkConfiguration getNetworkConfigurationBySource(String source) {
        if (source == null) {
            throw new IllegalArgumentException(Messages.getInstance().getString(
                            "illegal.argument.ip.address.pool.resource.null"));
        }
        EntityManager connection = null;

        connection = acquire();

        Query query = connection.createQuery("SELECT p FROM NetworkConfigurationEntity p WHERE p.source = :poolSource");
        query.setParameter("poolSource", source);

        NetworkConfigurationEntity ipPool = null;

        try {
            ipPool = (NetworkConfigurationEntity) query.getSingleResult();
        } catch (NoResultException e) {
            log.finest(new StringBuilder().append("IP address pool from source [").append(source)
                            .append("] does not exist.").toString());
            release(connection);

            return null;
        } catch (Exception e) {
            logError(e);
            release(connection);

            throw getException(e);
        }

        ipPool.setDatabase(connection);

        return ipPool;
    }

    /**
     * Lists every stored configuration, each one reloaded through its own EntityManager. Only the
     * query's manager is released at the end, while one extra manager per row stays open and bound
     * to its entity; a result of 5 rows leaves 5 managers owned by the caller.
     */
    public List<NetworkConfiguration> getNetworkConfigurations() {
        EntityManager connection = null;

        connection = acquire();

        Query query = connection.createQuery("SELECT p FROM NetworkConfigurationEntity p");

        List<?> results = query.getResultList();
        List<NetworkConfiguration> pools = new ArrayList<NetworkConfiguration>();

        for (Object object : results) {
            NetworkConfigurationEntity pool = (NetworkConfigurationEntity) object;

            /*
             * Reload each entity through its own entity manager, which stays attached to it.
             */
            EntityManager em = acquire();

            // Finding by id in the new manager returns an instance managed there, not the one
            // loaded by the listing query.
            pool = em.find(NetworkConfigurationEntity.class, pool.getId());
            pool.setDatabase(em);
            pools.add(pool);
        }

        log.finest(new StringBuilder().append("Found ").append(pools.size()).append(" IP address pools.").toString());
        release(connection);

        return pools;
    }

    /**
     * Creates a configuration from a name and an optional source file, refusing duplicates before
     * writing. An existing name raises DatabaseException, and so does an existing source when one
     * is given. A null source skips that check, so any number of configurations may have no
     * source.
     */
    public void addNetworkConfiguration(String poolName, String poolSource) {
        if (poolName == null) {
            throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.ip.address.pool.null"));
        }

        NetworkConfiguration ipAddressPoolByName = getNetworkConfigurationByName(poolName);

        if (ipAddressPoolByName != null) {
            throw new DatabaseException(Messages.getInstance(), "exception.database.ip.address.pool.exist",
                            new Object[] { poolName });
        }

        if (poolSource != null) {
            NetworkConfiguration ipAddressPoolBySource = getNetworkConfigurationBySource(poolSource);

            if (ipAddressPoolBySource != null) {
                throw new DatabaseException(Messages.getInstance(),
                                "exception.database.ip.address.pool.resource.exist", new Object[] { poolSource });
            }
        }

        log.finest("Persisting new IP address pool...");

        EntityManager connection = null;

        // Only name and source are set on the new entity; every other field keeps whatever the
        // entity starts with.
        NetworkConfigurationEntity entity = new NetworkConfigurationEntity();

        entity.setName(poolName);
        entity.setSourceFile(poolSource);

        connection = acquire();

        try {
            connection.getTransaction().begin();

            connection.persist(entity);
            connection.getTransaction().commit();
        } catch (Exception e) {
            logError(e);
            // On a failed persist or commit the manager is released before the error is wrapped,
            // because the throw skips the release that follows the try.
            release(connection);

            throw new DatabaseException(e, Messages.getInstance(), "exception.database.add.new.ip.address.pool",
                            new Object[] { e.getMessage(), poolName });
        }
        release(connection);

        log.finest(new StringBuilder().append("Persisted new IP address pool: ").append(poolName).toString());
    }

    /**
     * Deletes by id. An unknown id is logged and ignored rather than treated as an error.
     */
    public void deleteNetworkConfiguration(String id) {
        if (id == null) {
            throw new IllegalArgumentException(Messages.getInstance().getString(
                            "illegal.argument.ip.address.pool.id.null"));
        }

        log.finest(new StringBuilder().append("Deleting IP address pool [").append(id).append("]...").toString());

        EntityManager connection = null;

        try {
            connection = acquire();

            NetworkConfigurationEntity pool = connection.find(
                            NetworkConfigurationEntity.class, id);

            if (pool == null) {
                log.finest(new StringBuilder().append("IP address pool [").append(id)
                                .append("] was not found an will not be deleted.").toString());

                // Returning inside the try still runs the finally block, so the manager is
                // released on this path too.
                return;
            }

            // The find runs outside the transaction; only the remove and its commit are
            // transactional.
            connection.getTransaction().begin();
            connection.remove(pool);

            connection.getTransaction().commit();
        } catch (Exception e) {
            logError(e);

            throw new DatabaseException(e, Messages.getInstance(), "exception.database.delet.ip.address.pool",
                            new Object[] { e.getMessage() });
        } finally {
            release(connection);
        }

        log.finest(new StringBuilder().append("Deleted IP address pool [").append(id).append("].").toString());
    }

    @Override
    public String toString() {
        // The label is a localized prefix followed by the database description.
        return new StringBuilder().append(Messages.getInstance().getString("config.store.on"))
                        .append(Database.getDescription()).toString();
    }

    /**
     * Stores a complete configuration object. It runs the same name and source uniqueness checks
     * as the two-string version, then converts the object to an entity and persists it.
     */
    @Override
    public void addNetworkConfiguration(NetworkConfiguration networkConfiguration) {
        if (networkConfiguration.getName() == null) {
            throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.ip.address.pool.null"));
        }

        NetworkConfiguration ipAddressPoolByName = getNetworkConfigurationByName(networkConfiguration.getName());

        if (ipAddressPoolByName != null) {
            throw new DatabaseException(Messages.getInstance(), "exception.database.ip.address.pool.exist",
                            new Object[] { networkConfiguration.getName() });
        }

        if (networkConfiguration.getSourceFile() != null) {
            NetworkConfiguration ipAddressPoolBySource = getNetworkConfigurationBySource(networkConfiguration.getSourceFile());

            if (ipAddressPoolBySource != null) {
                throw new DatabaseException(Messages.getInstance(),
                                "exception.database.ip.address.pool.resource.exist",
                                new Object[] { networkConfiguration.getSourceFile() });
            }
        }

        log.finest("Persisting new network configuration...");

        EntityManager connection = null;

        NetworkConfigurationEntity entity = new IPAddressPoolToEntityConverter().convert(networkConfiguration);

        connection = acquire();

        try {
            connection.getTransaction().begin();

            connection.persist(entity);
            connection.getTransaction().commit();
        } catch (Exception e) {
            logError(e);
            release(connection);

            throw new DatabaseException(e, Messages.getInstance(), "exception.database.add.new.ip.address.pool",
                            new Object[] { e.getMessage(), networkConfiguration.getName() });
        }
        release(connection);

        log.finest(new StringBuilder().append("Persisted new IP address pool: ").append(networkConfiguration.getName())
                        .toString());
    }

    /**
     * Applies the non-null fields of the given object to the stored record with the same id and
     * returns whether the update happened. It returns false, without throwing, for a null id, an
     * unknown id, or a name or source already used by a different record. Database failures are
     * logged and rethrown through getException.
     */
    public boolean updateNetworkConfiguration(NetworkConfiguration networkConfiguration) {
        log.finest(new StringBuilder().append("Updating Network Profile [").append(networkConfiguration.getId())
                        .append("]...").toString());

        if (networkConfiguration.getId() == null) {
            log.finest(new StringBuilder().append("Network Profile [").append(networkConfiguration.getId())
                            .append("] does not exist.").toString());
            return false;
        }

        EntityManager connection = null;

        try {
            connection = acquire();

            // The target is loaded in this method's own manager, so the later merge and commit run
            // on the manager that holds it.
            NetworkConfigurationEntity managedNetworkConfiguration = connection.find(NetworkConfigurationEntity.class,
                            networkConfiguration.getId());
            if (managedNetworkConfiguration == null) {
                log.fine(new StringBuilder().append("Network Profile [").append(networkConfiguration.getId())
                                .append("] does not exist.").toString());
                return false;
            }

            if (networkConfiguration.getName() != null) {
                NetworkConfiguration ipAddressPoolByName = getNetworkConfigurationByName(networkConfiguration.getName());
                if (ipAddressPoolByName != null) {
                    // The lookup left its own manager open on the returned entity. Releasing it
                    // here, before the id comparison, gives it back whichever way the check goes.
                    release(((NetworkConfigurationEntity) ipAddressPoolByName).database);
                }

                // A match with the same id is the record keeping its own name, which is allowed.
                // Example: updating id A with name web fails if web belongs to record B, but
                // passes if it belongs to A or to no record.
                if (ipAddressPoolByName != null && !ipAddressPoolByName.getId().equals(networkConfiguration.getId())) {
                    log.fine(new StringBuilder().append("The Name of Network Profile [")
                                    .append(networkConfiguration.getName()).append("] has exist.").toString());
                    return false;
                }
            }

            if (networkConfiguration.getSourceFile() != null) {
                NetworkConfiguration ipAddressPoolBySource = getNetworkConfigurationBySource(networkConfiguration.getSourceFile());
                if (ipAddressPoolBySource != null) {
                    // The manager is released for the same reason as after the name lookup above.
                    release(((NetworkConfigurationEntity) ipAddressPoolBySource).database);
                }

                // The same rule holds for the source file: only another record holding it blocks
                // the update.
                if (ipAddressPoolBySource != null && !ipAddressPoolBySource.getId().equals(networkConfiguration.getId())) {
                    log.fine(new StringBuilder().append("The Source File of Network Profile [")
                                    .append(networkConfiguration.getSourceFile()).append("] has exist.").toString());
                    return false;
                }
            }

            // Fields are copied before the transaction begins. The entity is already managed, so
            // the commit writes the changes.
            updateNetworkConfigurationProterty(networkConfiguration, managedNetworkConfiguration);

            connection.getTransaction().begin();
            // Merging an instance this manager already manages returns that same instance, so the
            // reassignment does not change what is committed.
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
     * Copies each non-null field from the source onto the entity, so a null in the request means
     * leave that field unchanged. A stored value cannot be cleared to null this way, except the
     * cloud group.
     */
    private void updateNetworkConfigurationProterty(NetworkConfiguration sourceNetworkConfiguration,
                    NetworkConfigurationEntity targetNetworkConfiguration) {
        if (sourceNetworkConfiguration.getDns1() != null) {
            targetNetworkConfiguration.setDns1((sourceNetworkConfiguration.getDns1()));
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
        if (sourceNetworkConfiguration.getCloudInfoResource() != null) {
            // An empty cloud resource id detaches the cloud group. Any other id replaces it with a
            // converted entity, and a null resource leaves it as it is.
            if ("".equals(sourceNetworkConfiguration.getCloudInfoResource().getId())) {
                targetNetworkConfiguration.setCloudGroup(null);
            } else {
                targetNetworkConfiguration.setCloudGroup(new CloudGroupToEntityConverter().convert(sourceNetworkConfiguration.getCloudInfoResource()));
            }
        }
        // These three settings are copied unconditionally, so every update overwrites them with
        // whatever the request carries.
        targetNetworkConfiguration.setDefaultNetworkConfiguration(sourceNetworkConfiguration.isDefaultNetworkConfiguration());
        targetNetworkConfiguration.setUseDHCP(sourceNetworkConfiguration.isUseDHCP());
        targetNetworkConfiguration.setObtainFromDNS(sourceNetworkConfiguration.obtainFromDNS());
    }

}
