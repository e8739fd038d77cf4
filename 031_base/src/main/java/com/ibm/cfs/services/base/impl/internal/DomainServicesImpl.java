/*
 * Manages domains for the user held in the shared context. Each guarded read or change first asks
 * the domain role checker whether the current user may perform the matching DomainEvent action,
 * then works through a combined domain store built from the cloud manager. Successful updates,
 * deletions and creations end by handing a DomainEvent to every registered listener. Construction
 * installs the default domain and its projects, so the store must be usable by then. Deletion and
 * creation also drive project services obtained from DSProxy, and cloud connect and disconnect go
 * to a synchronization delegate that is set after construction.
 */
package com.ibm.cfs.services.base.impl.internal;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.app.services.DomainServices;
import com.ibm.cfs.app.services.ProjectServices;
import com.ibm.cfs.app.services.exceptions.DomainException;
import com.ibm.cfs.app.services.exceptions.ProjectException;
import com.ibm.cfs.app.services.exceptions.ResourceDoesNotExistException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.DomainEvent;
import com.ibm.cfs.persistence.factories.DomainStoreFactory;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.services.base.AbstractServices;
import com.ibm.cfs.services.base.delegates.CloudSynchronizationDelegate;
import com.ibm.cfs.services.base.ds.internal.DSProxy;
import com.ibm.cfs.services.base.internal.Log;
import com.ibm.cfs.services.base.internal.Messages;
import com.ibm.cfs.util.StringUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

public class DomainServicesImpl extends AbstractServices implements
		DomainServices, EventSource<DomainEvent> {

	private static LocalizedMessages MESSAGE = Messages.getInstance();

	/**
	 * Listeners are kept in registration order and duplicates are allowed, so a listener added
	 * twice receives each event twice; remove drops only the first match.
	 */
	private final List<EventListener<DomainEvent>> listeners = new ArrayList<EventListener<DomainEvent>>();

	/**
	 * Assigned once in the constructor from the factory's combined store for the given cloud
	 * manager; every read and write in this class goes through it.
	 */
	private DomainStore domainStore;

	private Cloud cloudManager;

	/**
	 * Consulted by every guarded method; it must be supplied through setDomainRoleChecker before
	 * any of them runs.
	 */
	private RoleChecker<Domain> domainRoleChecker;

	private final Logger log = Log.getInstance();

	/**
	 * Used only by connectToCloud and disconnectFromCloud, and must be set before either is
	 * called.
	 */
	private CloudSynchronizationDelegate domainSynchronizeDelegate;

	public RoleChecker<Domain> getDomainRoleChecker() {
		return domainRoleChecker;
	}

	public void setDomainRoleChecker(RoleChecker<Domain> domainRoleChecker) {
		this.domainRoleChecker = domainRoleChecker;
	}

	public DomainServicesImpl(DomainStoreFactory factory, CFSContext context,
			Cloud cloudManager) {
		super(context);
		this.cloudManager = cloudManager;
		this.domainStore = factory.newCombinedDomainStore(cloudManager);
		this.domainRoleChecker = getDomainRoleChecker();

		// A failure to install the default domain is printed and swallowed, so the object is still
		// constructed and usable.
		try {
			installDefaultDomain();
		} catch (DomainException e) {
			e.printStackTrace();
		}
	}

	public void addEventListener(EventListener<DomainEvent> listener) {
		listeners.add(listener);
	}

	@Override
	public void notifyListeners(DomainEvent event) {
		// Listeners run synchronously on the caller's thread after the store has already changed;
		// one that throws stops the rest and the exception reaches the caller.
		for (EventListener<DomainEvent> listener : listeners) {
			listener.notify(event);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.cfs.core.events.EventSource#removeEventListener(com.ibm.cfs.core
	 * .events.EventListener)
	 */
	public void removeEventListener(EventListener<DomainEvent> listener) {
		listeners.remove(listener);
	}

	public List<Domain> getAllDomains() throws DomainException {

		// There is no single domain to judge, so the checker receives null as the resource.
		if (!domainRoleChecker.can(context.getUser(),
				DomainEvent.Action.DOMAIN_GET_ALL, null)) {
			throw new DomainException(MESSAGE,
					"exception.domain.user.not.authorized",
					new Object[] { context.getUser().getUsername(),
							context.getLocale() });
		}

		List<Domain> domains = domainStore.getDomains();
		// The list returned by the store is sorted in place by Domain's natural ordering before
		// being handed back.
		Collections.sort(domains);
		return domains;
	}

	public Domain getDomainByName(String domainName) throws DomainException {
		// The domain is fetched before the check so the checker can judge that specific domain; an
		// unknown name reaches the checker as null.
		Domain domain = retrieveDomainByName(domainName);
		if (!domainRoleChecker.can(context.getUser(),
				DomainEvent.Action.DOMAIN_GET_BY_NAME, domain)) {
			throw new DomainException(MESSAGE,
					"exception.domain.user.not.authorized",
					new Object[] { context.getUser().getUsername(),
							context.getLocale() });
		}

		return domain;
	}

	public List<Domain> getDomainsByIfEnabled(boolean enabled)
			throws DomainException {
		if (!domainRoleChecker.can(context.getUser(),
				DomainEvent.Action.DOMAIN_GET_ENABLED, null)) {
			throw new DomainException(MESSAGE,
					"exception.domain.user.not.authorized",
					new Object[] { context.getUser().getUsername(),
							context.getLocale() });
		}

		// The store filters on the enabled flag, so true returns enabled domains and false returns
		// disabled ones.
		return domainStore.getDomainsByStatus(enabled);
	}

	public Domain getDomainById(String domainId) throws DomainException {
		Domain domain = retrieveDomainById(domainId);
		if (!domainRoleChecker.can(context.getUser(),
				DomainEvent.Action.DOMAIN_GET_BY_ID, domain)) {
			throw new DomainException(MESSAGE,
					"exception.domain.user.not.authorized",
					new Object[] { context.getUser().getUsername(),
							context.getLocale() });
		}

		return domain;
	}

	private Domain retrieveDomainByName(String domainName) {
		return this.domainStore.getDomainByName(domainName);
	}

	private Domain retrieveDomainById(String domainId) {
		return this.domainStore.getDomain(domainId);
	}

	public Domain updateDomain(Domain domain) throws DomainException {
		if (domain.getId() == null) {
			throw new IllegalArgumentException(MESSAGE.getString(locale,
					"illegal.argument.domain.id.null"));
		}
		// Authorization is checked against the stored copy, not the caller's object, so a caller
		// cannot change fields to gain rights.
		Domain updatedDomain = domainStore.getDomain(domain.getId());

		if (updatedDomain == null) {
			throw new ResourceDoesNotExistException(domain.getId(), locale);
		}

		if (!domainRoleChecker.can(context.getUser(),
				DomainEvent.Action.DOMAIN_UPDATE, updatedDomain)) {
			throw new DomainException(MESSAGE,
					"exception.domain.user.not.authorized",
					new Object[] { context.getUser().getUsername(),
							context.getLocale() });
		}

		// in any case, a domain is not allowed to be disabled.
		if (!domain.isEnabled()) {
			throw new DomainException(MESSAGE,
					"exception.domain.cannot.disabled",
					new Object[] { domain.getName() });
		}

		// domain name and enabled status cannot be changed for default domain
		// in
		// any case.
		if (updatedDomain.isDefaultDomain()) {
			// For the default domain the caller's object is replaced by a fresh one that carries
			// only the id and description, so any other field the caller sent is not written; a
			// null description is refused.
			String desc = domain.getDescription();
			String id = domain.getId();

			// Exception when set the description of default domain as empty.
			if (desc == null) {
				throw new DomainException(
						MESSAGE,
						"exception.domain.cannot.operate.default.domain",
						new Object[] { DomainServices.DEFAULT_DOMAIN_NAME });
			} else {
				domain = new Domain();
				domain.setId(id);
				domain.setDescription(desc);
			}

		}

		// The cloud ID is always taken from the stored record, so an update can never relink a
		// domain to another cloud entry.
		domain.setCloudID(updatedDomain.getCloudID());
		domainStore.updateDomain(domain);

		DomainEvent e = new DomainEvent(domain,
				DomainEvent.Action.DOMAIN_UPDATE, context);
		notifyListeners(e);

		// For the default domain this is the trimmed copy, not the object the caller passed in.
		return domain;
	}

	public void deleteDomain(String domainId) throws DomainException {
		// StringUtils.isEmpty rejects both null and empty ids.
		if (StringUtils.isEmpty(domainId)) {
			throw new IllegalArgumentException(MESSAGE.getString(locale,
					"illegal.argument.domain.id.null"));
		}
		Domain domain = domainStore.getDomain(domainId);
		if (domain == null) {
			throw new ResourceDoesNotExistException(domainId, locale);
		}

		// Can't delete the default domain
		if (domain.isDefaultDomain()) {
			throw new DomainException(MESSAGE,
					"exception.domain.cannot.operate.default.domain",
					new Object[] { DomainServices.DEFAULT_DOMAIN_NAME });
		}

		// Authorization is checked only after the default-domain test, so even an authorized user
		// gets the default-domain error.
		if (!domainRoleChecker.can(context.getUser(),
				DomainEvent.Action.DOMAIN_DELETION, domain)) {
			throw new DomainException(MESSAGE,
					"exception.domain.user.not.authorized",
					new Object[] { context.getUser().getUsername(),
							context.getLocale() });
		}

		// The removability check runs before anything is deleted, so a blocking project or user
		// leaves the domain and all its projects in place.
		isRemoveable(domain);
		deleteCasacadeResourceForDomain(domain);
		// The domain is stored disabled before the delete call, and listeners receive this object
		// with its enabled flag false.
		domain.setEnabled(false);
		domainStore.updateDomain(domain);
		domainStore.deleteDomain(domainId);

		DomainEvent e = new DomainEvent(domain,
				DomainEvent.Action.DOMAIN_DELETION, context);
		notifyListeners(e);

	}

	private void deleteCasacadeResourceForDomain(Domain domain)
			throws DomainException {
		// Projects are deleted one at a time through a new ProjectServices each; the first
		// ProjectException stops the loop and is wrapped, and projects deleted before it are not
		// restored here.
		List<Project> projects = domain.getProjects();

		if (projects != null && projects.size() > 0) {
			for (Project project : projects) {
				try {
					DSProxy.getProjectServicesFactory()
							.newProjectServices(context, cloudManager)
							.deleteProject(project.getId());
				} catch (ProjectException e) {
					throw new DomainException(e, MESSAGE,
							"exception.domain.user.cannot.delete");
				}
			}
		}
	}

	/**
	 * Check if the domain can be removed.
	 * 
	 * @throws DomainException
	 *             If the domain can not be removed due to there is user or
	 *             resource in this domain.
	 */
	private void isRemoveable(Domain domain) throws DomainException {
		// Unlike the cascade method, this one reads both lists without a null guard, so
		// getProjects and getUsers must return lists.
		List<Project> projects = domain.getProjects();
		ProjectServices projectService = DSProxy.getProjectServicesFactory()
				.newProjectServices(context, cloudManager);

		for (Project project : projects) {
			if (!projectService.isProjectRemovableByID(project.getId())) {
				throw new DomainException(MESSAGE,
						"exception.domain.cannot.deleted", new Object[] {
								domain.getName(), project.getName() });
			}
		}

		List<User> users = domain.getUsers();

		// Any user blocks deletion: the loop throws on its first pass, naming that user, so it
		// acts as an emptiness test. A domain with one user and removable projects still fails
		// here.
		for (User user : users) {
			throw new DomainException(MESSAGE,
					"exception.domain.cannot.deleted", new Object[] {
							domain.getName(), user.getUsername() });
		}
	}

	public Domain createDomain(Domain domain) throws DomainException {
		if (domain == null) {
			throw new IllegalArgumentException(MESSAGE.getString(locale,
					"illegal.argument.domain.null"));
		}
		// StringUtils.isEmpty rejects both a null name and an empty one.
		if (StringUtils.isEmpty(domain.getName())) {
			throw new IllegalArgumentException(MESSAGE.getString(locale,
					"illegal.argument.domain.name.empty"));
		}

		// An object flagged as default is refused, so installDefaultDomain is the only path here
		// that creates a default domain.
		if (domain.isDefaultDomain()) {
			throw new DomainException(MESSAGE,
					"exception.domain.name.reserved",
					new Object[] { DomainServices.DEFAULT_DOMAIN_NAME });
		}

		// Names must be unique; the lookup happens before the enabled and authorization checks, so
		// an unauthorized caller can still learn that a name is taken.
		Domain existingDomain = domainStore.getDomainByName(domain.getName());
		if (existingDomain != null) {
			throw new DomainException(MESSAGE,
					"exception.domain.name.exist",
					new Object[] { domain.getName() });
		}

		// For domains that are disabled. They should not be created.
		if (!domain.isEnabled()) {
			throw new DomainException(MESSAGE,
					"exception.domain.cannot.create.disabled",
					new Object[] { domain.getName() });
		}

		if (!domainRoleChecker.can(context.getUser(),
				DomainEvent.Action.DOMAIN_CREATION, domain)) {
			throw new DomainException(MESSAGE,
					"exception.domain.user.not.authorized",
					new Object[] { context.getUser().getUsername(),
							context.getLocale() });
		}

		// The order is: store the domain, install its public project, install its staging project,
		// each through a fresh ProjectServices. Listeners are notified only after all three
		// succeed.
		domainStore.createDomain(domain);
		DSProxy.getProjectServicesFactory()
				.newProjectServices(context, cloudManager)
				.installPublicProjectByDomain(domain);
		DSProxy.getProjectServicesFactory()
				.newProjectServices(context, cloudManager)
				.installStagingProject(domain);
		DomainEvent e = new DomainEvent(domain,
				DomainEvent.Action.DOMAIN_CREATION, context);
		notifyListeners(e);

		return domain;
	}

	public Domain getDefaultDomain() throws DomainException {
		// No role check is made here, unlike the other domain reads.
		return domainStore.getDefaultDomain();

	}

	/**
	 * Installs the default domain.
	 * 
	 * @throws DomainException
	 */
	private void installDefaultDomain() throws DomainException {

		// There are three cases: no default domain, so one is created with the fixed name and
		// description plus its public project; one with another name, so it is renamed and saved;
		// otherwise it is left as it is.
		Domain defaultDomain = domainStore.getDefaultDomain();

		if (defaultDomain == null) {
			this.log.fine("Creating " + DomainServices.DEFAULT_DOMAIN_NAME
					+ " domain...");
			defaultDomain = new Domain();
			defaultDomain
					.setDescription(DomainServices.DEFAULT_DOMAIN_DESCRIPTION);
			defaultDomain.setName(DomainServices.DEFAULT_DOMAIN_NAME);
			defaultDomain.setDefaultDomain(true);
			domainStore.createDomain(defaultDomain);
			// This uses the single-argument factory method, unlike the two-argument call with the
			// cloud manager used elsewhere in this class.
			DSProxy.getProjectServicesFactory().newProjectServices(context)
					.installPublicProjectByDomain(defaultDomain);
			this.log.fine("Created " + DomainServices.DEFAULT_DOMAIN_NAME
					+ " domain.");

		}

		else if (!defaultDomain.getName().equals(
				DomainServices.DEFAULT_DOMAIN_NAME)) {
			// not the name we expected, make it conform!
			defaultDomain.setName(DomainServices.DEFAULT_DOMAIN_NAME);
			domainStore.updateDomain(defaultDomain);
		}

		// The staging project is requested on every construction, in all three cases above.
		DSProxy.getProjectServicesFactory().newProjectServices(context)
				.installStagingProject(defaultDomain);

	}

	public void setDomainSynchronizeDelegate(
			CloudSynchronizationDelegate domainSynchronizeDelegate) {
		this.domainSynchronizeDelegate = domainSynchronizeDelegate;
	}

	@Override
	public void connectToCloud() {
		this.domainSynchronizeDelegate.connect();

	}

	@Override
	public void disconnectFromCloud() {
		this.domainSynchronizeDelegate.disconnect();

	}

	public boolean isExistingByName(String domainName) throws DomainException {
		// No role check is made; the result is true exactly when the store finds a domain with
		// that name.
		if (this.retrieveDomainByName(domainName) != null)
			return true;
		return false;

	}

	public boolean isExistingById(String domainId) throws DomainException {
		// No role check is made; the result is true exactly when the store finds a domain with
		// that id.
		if (this.retrieveDomainById(domainId) != null)
			return true;
		return false;

	}

	/**
	 * Unlinks every domain from the cloud by clearing its cloud ID and cloud info. There is no
	 * role check, and an empty or null store result only logs and returns.
	 */
	public void resetCloudId() {
		List<Domain> domains = this.domainStore.getDomains();

		if (domains == null || domains.size() == 0) {
			Log.getInstance().fine(
					"There is no domain in SCE Database. Exit the domain disconnecting.");
			return;
		}

		for (Domain domain : domains) {
			// Domains already without a cloud ID are skipped, so only linked domains are written
			// back.
			if (domain.getCloudID() == null) {
				continue;
			}
			domain.setCloudID(null);
			domain.setCloudInfo(null);
			this.domainStore.updateDomain(domain);
		}
	}

}
