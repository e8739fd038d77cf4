/*
 * Stores domains through JPA, reading DomainEntity rows as Domain objects and writing them back.
 * Each method acquires an EntityManager and releases it in a finally block. Writes run inside
 * explicit transactions. Reads go through convertToPojo, which uses a shared converter that loads
 * the full domain hierarchy. Single-result lookups return null when no row matches. Other failures
 * are logged and rethrown through getException, or, in createDomain, mapped to specific
 * DatabaseException messages.
 */
package com.ibm.cfs.persistence.stores.jpa.internal;

import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.persistence.exceptions.DatabaseException;
import com.ibm.cfs.persistence.jpa.converters.inbound.internal.DomainToEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.outbound.internal.EntityToDomainConverter;
import com.ibm.cfs.persistence.jpa.derby.Database;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.jpa.resources.DomainEntity;
import com.ibm.cfs.persistence.stores.DomainStore;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityExistsException;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.openjpa.persistence.PersistenceException;

/**
 * Implementation of the Domain Store interface.
 */
public class DomainStoreImpl extends AbstractStoreImpl implements DomainStore {

	/**
	 * Shared full-load converter, used by convertToPojo whenever fullLoad is true.
	 */
	private EntityToDomainConverter entityToDomainConverter = new EntityToDomainConverter();

	/**
	 * Zero arg constructor.
	 */
	public DomainStoreImpl() {
		super();
	}

	/**
	 * Constructor.
	 * 
	 * @param databasePath
	 */
	public DomainStoreImpl(final String databasePath) {
		super(databasePath);
	}

	/**
	 * Convert the JPA entity domain to a domain pojo.
	 * 
	 * @param entity
	 *            the JPA domain entity.
	 * @param fullLoad
	 *            indicates if all JPA domain hierarchy needs to be loaded or not.
	 * 
	 * @return the domain pojo.
	 */
	private Domain convertToPojo(DomainEntity entity, boolean fullLoad) {
		if (fullLoad) {
			// A full load reuses the shared converter.
			return entityToDomainConverter.convert(entity);
		}
		// A partial load builds a new converter with false on each call, so no state is shared
		// with the full-load converter.
		return new EntityToDomainConverter(false).convert(entity);
	}

	@Override
	public String toString() {
		// Joins a localised prefix with the description of the underlying database.
		return Messages.getInstance().getString("domain.store.on") + Database.getDescription();
	}

	/**
	 * @see com.ibm.cfs.persistence.stores.DomainStore#getDomains()
	 */
	@Override
	public List<Domain> getDomains() {
		log.finest("Retrieving all domains...");
		List<Domain> domains = new ArrayList<Domain>();
		EntityManager connection = null;
		try {
			connection = acquire();
			// Like getCloudGroups, this has no catch block, so query failures reach the caller
			// unwrapped.
			Query query = connection.createQuery("SELECT p FROM DomainEntity p");
			List<?> results = query.getResultList();
			for (Object object : results) {
				domains.add(convertToPojo((DomainEntity) object, true));
			}
		} finally {
			release(connection);
		}
		log.finest("Found " + domains.size() + " known domain" + (domains.size() == 1 ? "." : "s."));
		return domains;
	}

	/**
	 * @see com.ibm.cfs.persistence.stores.DomainStore#getDomainByName(java.lang.String)
	 */
	@Override
	public Domain getDomainByName(String domainName) {
		log.finest("Retrieving a domain via domain name...");
		EntityManager connection = null;
		try {
			connection = acquire();
			Query query = connection.createQuery("SELECT p FROM DomainEntity p WHERE p.name = :domainName");
			query.setParameter("domainName", domainName);

			// getSingleResult raises NoResultException for an unknown name, which becomes null.
			// Duplicate names raise NonUniqueResultException, which goes through the general
			// catch.
			return convertToPojo((DomainEntity) query.getSingleResult(), true);
		} catch (NoResultException e) {
			log.finest("Doman named [" + domainName + "] does not exist.");
			return null;
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
	}

	/**
	 * @see com.ibm.cfs.persistence.stores.DomainStore#getDomainsByStatus(boolean)
	 */
	@Override
	public List<Domain> getDomainsByStatus(boolean enabled) {
		log.finest("Retrieving all domains when its status is ..." + enabled);
		List<Domain> domains = new ArrayList<Domain>();
		EntityManager connection = null;
		try {
			connection = acquire();
			// The boolean is bound as a parameter, so the same query serves both the enabled and
			// the disabled domains.
			Query query = connection.createQuery("SELECT d from DomainEntity d WHERE d.enabled = :enabled ");
			query.setParameter("enabled", enabled);
			List<?> results = query.getResultList();
			for (Object object : results) {
				domains.add(convertToPojo((DomainEntity) object, true));
			}
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
		log.finest("Found " + domains.size() + " domain" + (domains.size() == 1 ? "." : "s."));
		return domains;
	}

	/**
	 * @see com.ibm.cfs.persistence.stores.DomainStore#getDomain(java.lang.String)
	 */
	@Override
	public Domain getDomain(String domainId) {
		log.finest("Retrieving domain [" + domainId + "]...");
		// A null id returns null before a connection is acquired.
		if (domainId == null) {
			log.finest("Domain [" + domainId + "] does not exist.");
			return null;
		}
		EntityManager connection = null;
		try {
			connection = acquire();
			DomainEntity domain = connection.find(DomainEntity.class, domainId);
			if (domain == null) {
				log.finest("Domian [" + domainId + "] does not exist.");
				return null;
			}
			log.finest("Found Domain [" + domainId + "]");
			return convertToPojo(domain, true);
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
	}

	/**
	 * @see com.ibm.cfs.persistence.stores.DomainStore#createDomain(com.ibm.cfs.core.resources.Domain)
	 */
	public boolean createDomain(Domain domain) {
		log.finest("Creating domain...");
		EntityManager connection = null;
		try {
			connection = acquire();
			connection.getTransaction().begin();
			// The conversion runs inside the try, so a conversion failure is handled by the same
			// catch block as a persist or commit failure.
			DomainEntity entity = new DomainToEntityConverter().convert(domain);
			connection.persist(entity);
			connection.getTransaction().commit();
			// Ensure new entity is returned to caller...
			new EntityToDomainConverter().convert(entity, domain);
		} catch (Exception e) {
			logError(e);
			// The cause of the exception is checked, not the exception itself. A duplicate entity
			// becomes a domain-exists message with the domain name, an OpenJPA
			// PersistenceException becomes a rollback message, and anything else goes to
			// getException.
			if (e.getCause() instanceof EntityExistsException) {
				throw new DatabaseException(Messages.getInstance(), "exception.database.domain.exist",
				        new Object[] { domain.getName() });
			} else if (e.getCause() instanceof PersistenceException) {
				throw new DatabaseException(Messages.getInstance(), "exception.database.rollback");
			} else {
				throw getException(e);
			}
		} finally {
			release(connection);
		}

		log.finest("Created new domain: " + domain);
		return true;
	}

	/**
	 * @see com.ibm.cfs.persistence.stores.DomainStore#updateDomain(com.ibm.cfs.core.resources.Domain)
	 */
	public boolean updateDomain(Domain domain) {
		log.finest("Updating domain [" + domain.getId() + "]...");

		EntityManager connection = null;
		try {
			connection = acquire();
			// The domain is looked up before the transaction begins, so an unknown id returns
			// false with no transaction opened.
			DomainEntity managedDomain = connection.find(DomainEntity.class, domain.getId());
			if (managedDomain == null) {
				log.finest("Domain [" + domain.getId() + "] does not exist.");
				return false;
			}
			connection.getTransaction().begin();
			if (domain.getName() != null) {
				managedDomain.setName(domain.getName());
			}
			// The enabled flag and the cloud id are always overwritten, even when the cloud id is
			// null. The name and description change only when they are non-null.
			managedDomain.setEnabled(domain.isEnabled());
			managedDomain.setCloudId(domain.getCloudID());
			if (domain.getDescription() != null) {
				managedDomain.setDescription(domain.getDescription());
			}
			
			connection.getTransaction().commit();
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}

		log.finest("domain[" + domain.getId() + "] updated.");

		return true;
	}

	/**
	 * @see com.ibm.cfs.persistence.stores.DomainStore#deleteDomain(java.lang.String)
	 */
	public boolean deleteDomain(String domainId) {
		log.finest("Deleting domain [" + domainId + "]...");

		EntityManager connection = null;
		try {
			connection = acquire();
			// An unknown id returns false before any transaction starts.
			DomainEntity domain = connection.find(DomainEntity.class, domainId);
			if (domain == null) {
				return false;
			}
			connection.getTransaction().begin();
			// Only the domain entity is removed here. Unlike deleteCloudGroup, no related
			// expiration policies are deleted first.
			connection.remove(domain);
			connection.getTransaction().commit();
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}

		log.finest("Deleted domain [" + domainId + "]");

		return true;
	}

	/**
	 * @see com.ibm.cfs.persistence.stores.DomainStore#getDefaultDomain()
	 */
	@Override
	public Domain getDefaultDomain() {
		log.finest("Retrieving a domain via domain name...");
		EntityManager connection = null;
		try {
			connection = acquire();
			// Selects the single domain flagged as default. If no domain has the flag, the result
			// is null, and if more than one does, getSingleResult throws.
			Query query = connection.createQuery("SELECT p FROM DomainEntity p WHERE p.defaultDomain = true");

			return convertToPojo((DomainEntity) query.getSingleResult(), true);
		} catch (NoResultException e) {
			log.finest("Default domain does not exist.");
			return null;
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
	}

	/**
	 * @see com.ibm.cfs.persistence.stores.DomainStore#getDomainByCloudId(java.lang.String)
	 */
	@Override
	public Domain getDomainByCloudId(String cloudId) {
		log.finest("Retrieving a domain via cloud ID...");
		EntityManager connection = null;
		try {
			connection = acquire();
			// Looks the domain up by its cloud id. No match gives null, and several matches throw
			// NonUniqueResultException, which getException rethrows.
			Query query = connection.createQuery("SELECT p FROM DomainEntity p WHERE p.cloudId = :cloudId");
			query.setParameter("cloudId", cloudId);

			return convertToPojo((DomainEntity) query.getSingleResult(), true);
		} catch (NoResultException e) {
			log.finest("Default domain does not exist.");
			return null;
		} catch (Exception e) {
			logError(e);
			throw getException(e);
		} finally {
			release(connection);
		}
	}

}
