/*
 * Carries out the deployment operations of one Cloud. Operations that change a deployment mostly
 * follow one path: load the deployment or virtual server from the DeploymentStore (throwing when
 * it is absent), check the user's role on the deployment's project, ask RequestLifecycleServices
 * for approval where needed, run an optional contributed processor, act through a delegate or a
 * direct Cloud call, save, and announce the step through fire. Several steps first fire a request
 * event and stop if a listener has set the deployment to CANCELED. The refresh lock and the
 * per-project deploying and migrating counters are static, so every instance in the class loader
 * shares them.
 */
package com.ibm.cfs.services.cloud.impl.internal;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.ExpirationPolicyServices;
import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.RequestLifecycleServices;
import com.ibm.cfs.app.services.exceptions.ApprovalRequiredException;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.app.services.exceptions.ProjectException;
import com.ibm.cfs.app.services.exceptions.RequestLifecycleException;
import com.ibm.cfs.app.services.exceptions.ResourceDoesNotExistException;
import com.ibm.cfs.app.services.exceptions.UserException;
import com.ibm.cfs.app.services.exceptions.VirtualMachineException;
import com.ibm.cfs.app.services.exceptions.VolumeException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.events.SystemAction;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.CloudStorage;
import com.ibm.cfs.core.resources.Credentials;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.MultiDeployment;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Repository;
import com.ibm.cfs.core.resources.Resource;
import com.ibm.cfs.core.resources.Snapshot;
import com.ibm.cfs.core.resources.Stat;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.TargetNetwork;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.core.resources.events.VolumeEvent;
import com.ibm.cfs.core.resources.requests.Request;
import com.ibm.cfs.core.resources.requests.RequestParameters;
import com.ibm.cfs.persistence.stores.DeploymentStore;
import com.ibm.cfs.persistence.stores.ImageStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.services.base.AbstractServices;
import com.ibm.cfs.services.cloud.delegates.DeploymentDelegate;
import com.ibm.cfs.services.cloud.delegates.DeploymentRefreshDelegateFactory;
import com.ibm.cfs.services.cloud.delegates.RefreshDelegate;
import com.ibm.cfs.services.cloud.delegates.factories.impl.internal.DeploymentRefreshDelegateFactoryImpl;
import com.ibm.cfs.services.cloud.delegates.impl.internal.MultiPauseUnpauseDelegate;
import com.ibm.cfs.services.cloud.delegates.impl.internal.MultiPowerManagementDelegate;
import com.ibm.cfs.services.cloud.delegates.impl.internal.MultiResizeDelegate;
import com.ibm.cfs.services.cloud.delegates.impl.internal.MultiSuspendResumeDelegate;
import com.ibm.cfs.services.cloud.delegates.impl.internal.MultiUndeployDelegate;
import com.ibm.cfs.services.cloud.delegates.impl.internal.SerialMultiDeployDelegate;
import com.ibm.cfs.services.cloud.delegates.impl.internal.SimpleDeployDelegate;
import com.ibm.cfs.services.cloud.delegates.impl.internal.SimplePauseUnpauseDelegate;
import com.ibm.cfs.services.cloud.delegates.impl.internal.SimplePinUnpinDelegate;
import com.ibm.cfs.services.cloud.delegates.impl.internal.SimplePowerManagementDelegate;
import com.ibm.cfs.services.cloud.delegates.impl.internal.SimpleRenameDelegate;
import com.ibm.cfs.services.cloud.delegates.impl.internal.SimpleResizeDelegate;
import com.ibm.cfs.services.cloud.delegates.impl.internal.SimpleSuspendResumeDelegate;
import com.ibm.cfs.services.cloud.delegates.impl.internal.SimpleUndeployDelegate;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.cloud.processors.CloudProcessors;
import com.ibm.cfs.services.cloud.processors.extensions.ExtensionCloudProcessorProvider;
import com.ibm.cfs.util.LockableSemaphore;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Deployment services of one cloud: drafts, execution through the deploy delegates and the
 * contributed processors, power and lifecycle operations, backups, snapshots and storage. Every
 * change is announced to the registered deployment listeners (billing, metering, logging...).
 */
public class DeploymentServicesImpl extends AbstractServices implements DeploymentServices, EventSource<DeploymentEvent> {

    protected static final LocalizedMessages MESSAGES = Messages.getInstance();

    /** Held non-exclusively around cloud submissions so refreshes do not collide with them. */
    private static final LockableSemaphore refreshLock = new LockableSemaphore();

    /** Deploying and migrating instance counts per project, shared by all service instances. */
    private static final Map<String, Integer> deployingInstances = new HashMap<String, Integer>();
    /**
     * Same layout as deployingInstances: project id mapped to a count, where an absent key means
     * zero. Every access synchronizes on the map itself.
     */
    private static final Map<String, Integer> migratingInstances = new HashMap<String, Integer>();

    private Cloud cloud;
    private DeploymentStore deploymentStore;
    private ImageStore imageStore;
    private ImageLibraryServices imageService;
    private ExpirationPolicyServices expirationPolicyService;
    private RoleChecker<Project> roleChecker;
    /**
     * When false, runProcessor returns at once and no contributed processor runs; the flag is also
     * passed on to the deploy delegates.
     */
    private boolean useProcessors;
    private CloudManager cloudManager;
    /**
     * Set after construction. While it is null, checkApproval lets every action through and
     * getDeploymentRequest returns null.
     */
    private RequestLifecycleServices requestServices;
    /**
     * Listeners are notified in the order they were added; nothing stops the same listener from
     * being added twice, in which case it is notified twice.
     */
    private List<EventListener<DeploymentEvent>> listeners = new ArrayList<EventListener<DeploymentEvent>>();
    /**
     * Passed to every refresh delegate; addCloudEventListener registers listeners on it.
     */
    private CloudConfigurationEventSource cloudEventSource = new CloudConfigurationEventSource();
    /**
     * Created on the first refresh and kept afterwards.
     */
    private DeploymentRefreshDelegateFactory refreshDelegateFactory;
    /**
     * Loaded on first use by processors() and kept for the life of this instance.
     */
    private CloudProcessors processorExtensions;

    public DeploymentServicesImpl(Cloud cloud, DeploymentStore deploymentStore, ProjectStore projectStore, ImageStore imageStore,
            ImageLibraryServices imageService, ExpirationPolicyServices expirationPolicyService, RoleChecker<Project> roleChecker,
            CFSContext context, boolean useProcessors, CloudManager cloudManager) {
        super(projectStore, context);
        this.cloud = cloud;
        this.deploymentStore = deploymentStore;
        this.imageStore = imageStore;
        this.imageService = imageService;
        this.expirationPolicyService = expirationPolicyService;
        this.roleChecker = roleChecker;
        this.useProcessors = useProcessors;
        this.cloudManager = cloudManager;
    }

    public void setRequestLifecycleServices(RequestLifecycleServices requestServices) {
        this.requestServices = requestServices;
    }

    /* ---------------------------------------------------------------- events */

    @Override
    public void addEventListener(EventListener<DeploymentEvent> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeEventListener(EventListener<DeploymentEvent> listener) {
        listeners.remove(listener);
    }

    @Override
    public void notifyListeners(DeploymentEvent event) {
        // Iterates over a copy, so a listener may add or remove listeners while it is notified. A
        // RuntimeException from one listener is logged, and the remaining listeners are still
        // notified.
        for (EventListener<DeploymentEvent> listener : new ArrayList<EventListener<DeploymentEvent>>(listeners)) {
            try {
                listener.notify(event);
            } catch (RuntimeException e) {
                Log.getInstance().warning("Deployment listener " + listener + " failed: " + e);
            }
        }
    }

    public void addCloudEventListener(EventListener<CloudConfigurationEvent> listener) {
        cloudEventSource.addEventListener(listener);
    }

    /**
     * Builds one event with the current context. Participants are extra resources the listeners
     * receive, such as the source project of a move, a backup or a snapshot.
     */
    private void fire(Deployment deployment, DeploymentEvent.Action action, Resource... participants) {
        DeploymentEvent event = new DeploymentEvent(deployment, action, context);
        event.addEventParticipants(participants);
        notifyListeners(event);
    }

    /* ---------------------------------------------------------------- helpers */

    private Deployment load(String deploymentId) throws DeploymentException {
        // A null id raises IllegalArgumentException; an unknown id raises DeploymentException,
        // unlike getDeployment, which returns null.
        if (deploymentId == null) {
            throw new IllegalArgumentException(MESSAGES.getString(locale, "illegal.argument.deployment.id.null"));
        }
        Deployment deployment = deploymentStore.getDeploymentByID(deploymentId);
        if (deployment == null) {
            throw new DeploymentException(MESSAGES, "exception.deployment.not.found", deploymentId);
        }
        return deployment;
    }

    private Project projectOf(Deployment deployment) {
        // Prefers the project as stored, looked up by id, so role checks see its current data. It
        // falls back to the deployment's own project object, which may be null, when there is no
        // id or the lookup finds nothing.
        Project project = deployment.getProject();
        if (project != null && project.getId() != null) {
            Project stored = projectManager.getProjectByID(project.getId());
            if (stored != null) {
                return stored;
            }
        }
        return project;
    }

    private void checkRole(SystemAction action, Deployment deployment) throws DeploymentException {
        checkRole(action, projectOf(deployment));
    }

    private void checkRole(SystemAction action, Project project) throws DeploymentException {
        User user = context.getUser();
        // Without a RoleChecker every action is allowed. A refusal names the user, the action id
        // and the roles that may perform the action.
        if (roleChecker != null && !roleChecker.can(user, action, project)) {
            throw new DeploymentException(MESSAGES, "exception.deployment.not.authorized",
                    user.getUsername(), action.getActionId(), roleChecker.whoCan(action));
        }
    }

    /** Files an approval request when the project or cloud group asks for one, and stops the caller. */
    private void checkApproval(Deployment deployment, SystemAction action) throws DeploymentException {
        if (requestServices == null) {
            return;
        }
        // A missing cloud group is passed as null and a missing project as the empty string.
        String cloudGroupId = deployment.getCloudInfo() == null ? null : deployment.getCloudInfo().getId();
        String projectId = deployment.getProject() == null ? "" : deployment.getProject().getId();
        try {
            if (requestServices.requiresApproval(cloudGroupId, projectId, action)) {
                RequestParameters parameters = new RequestParameters();
                // The request parameter is keyed by the deployment's resource type, with the
                // deployment id as value; getDeploymentRequest looks requests up by the same key.
                parameters.addParameter(deployment.getResourceType(), deployment.getId());
                String requestId = requestServices.request(cloudGroupId, projectId, action, parameters);
                // Only an execution marks the deployment PENDING and saves it; other actions leave
                // the deployment unchanged.
                if (action == DeploymentEvent.Action.DEPLOYMENT_EXECUTION) {
                    deployment.setState(Deployment.State.PENDING);
                    deploymentStore.save(deployment);
                }
                // Thrown whenever approval is needed, after the request has been filed, so the
                // caller's operation goes no further.
                throw new ApprovalRequiredException(locale, requestId);
            }
        } catch (RequestLifecycleException e) {
            throw new DeploymentException(e, MESSAGES, "exception.deployment.approval.request", deployment.getName());
        }
    }

    private CloudProcessors processors() {
        // Built once on first use and reused afterwards.
        if (processorExtensions == null) {
            processorExtensions = new ExtensionCloudProcessorProvider().getCloudProcessors();
        }
        return processorExtensions;
    }

    private interface ProcessorChoice {
        /**
         * Selects one kind of processor (pre-deployment, duplication, resize, failure, restore or
         * pre-migration) from the cloud type, version and hypervisor.
         */
        AbstractProcessor choose(CloudProcessors p, String type, String version, String hypervisor);
    }

    /** Runs the contributed processor the choice picks for the deployment's cloud, if any. */
    private void runProcessor(Deployment deployment, ProcessorChoice choice) throws DeploymentException {
        CloudGroup cloudInfo = deployment.getCloudInfo();
        // Nothing runs when processors are disabled or the deployment has no cloud group to take
        // the type and version from.
        if (!useProcessors || cloudInfo == null) {
            return;
        }
        AbstractProcessor processor = choice.choose(processors(), cloudInfo.getCloudType(), cloudInfo.getVersion(), deployment.getHypervisor());
        // When no processor is contributed for this cloud and hypervisor, the operation goes on
        // without one.
        if (processor == null) {
            return;
        }
        // The locale is set before processing, so the processor's step messages use the caller's
        // language.
        processor.updateLocaleForSteps(locale);
        try {
            processor.process(deployment);
        } catch (DeploymentPreparationException e) {
            throw new DeploymentException(e, MESSAGES, "exception.deployment.processing", deployment.getName());
        }
    }

    private void execute(DeploymentDelegate delegate, Deployment deployment) throws DeploymentException {
        try {
            // A cloud failure becomes a DeploymentException carrying the deployment's name and the
            // cloud's message.
            delegate.execute(deployment);
        } catch (CloudException e) {
            throw new DeploymentException(e, MESSAGES, "exception.deployment.cloud.operation", deployment.getName(), e.getMessage());
        }
    }

    private VirtualServer loadVirtualServer(String virtualServerId) throws DeploymentException {
        // An unknown id throws here, unlike getVirtualServer, which returns null.
        VirtualServer vs = deploymentStore.getVirtualServerByID(virtualServerId);
        if (vs == null) {
            throw new DeploymentException(MESSAGES, "exception.virtual.server.not.found", virtualServerId);
        }
        return vs;
    }

    private Deployment deploymentOfServer(String virtualServerId) throws DeploymentException {
        // Finds the deployment that owns the virtual server; an unknown server gives the same
        // not-found error as loadVirtualServer.
        Deployment deployment = deploymentStore.getDeploymentByVirtualServerID(virtualServerId, true);
        if (deployment == null) {
            throw new DeploymentException(MESSAGES, "exception.virtual.server.not.found", virtualServerId);
        }
        return deployment;
    }

    /* ---------------------------------------------------------------- drafts */

    @Override
    public String prepareDeployment(String imageId) throws DeploymentException {
        Image image;
        try {
            // A lookup failure and a null result both end in the same image-not-found error.
            image = imageService.getImageWithDefinition(imageId);
        } catch (ImageLibraryException e) {
            throw new DeploymentException(e, MESSAGES, "exception.deployment.image.not.found", imageId);
        }
        if (image == null) {
            throw new DeploymentException(MESSAGES, "exception.deployment.image.not.found", imageId);
        }
        // The deployment does not exist yet, so the creation right is checked on the image's
        // project.
        checkRole(DeploymentEvent.Action.DEPLOYMENT_CREATION, image.getProject());
        // The draft gets its own DeploymentDefinition built from the image's and takes its
        // project, cloud group, hypervisor and architecture from the image; the creator is the
        // current user.
        Deployment deployment = new Deployment(new DeploymentDefinition(image.getDeploymentDefinition()));
        deployment.getDeploymentDefinition().setImage(image);
        deployment.setName(image.getName());
        deployment.setProject(image.getProject());
        deployment.setCreator(context.getUser());
        deployment.setCloudInfo(image.getCloudInfo());
        deployment.setHypervisor(image.getHypervisor());
        deployment.setArchitecture(image.getArchitecture());
        deployment.setState(Deployment.State.DRAFT);
        // The pre-deployment processor runs before the first save, so whatever it changes is
        // stored with the draft.
        runProcessor(deployment, new ProcessorChoice() {
            public AbstractProcessor choose(CloudProcessors p, String t, String v, String h) {
                return p.getPreDeploymentProcessor(t, v, h);
            }
        });
        deploymentStore.save(deployment);
        fire(deployment, DeploymentEvent.Action.DEPLOYMENT_CREATION);
        // Read after save, which stores the new draft; callers use this id in later calls.
        return deployment.getId();
    }

    @Override
    public String saveDeploymentDraft(Deployment deployment) throws DeploymentException {
        Deployment stored = load(deployment.getId());
        // Rights are checked against the stored draft's project, not the project named in the
        // request.
        checkRole(DeploymentEvent.Action.DEPLOYMENT_CREATION, stored);
        // A request that names another project also needs the rights checked by
        // verifyMoveProjectPrivilege: move on the current project and creation on the destination.
        if (deployment.getProject() != null && deployment.getProject().getId() != null
                && (stored.getProject() == null || !deployment.getProject().getId().equals(stored.getProject().getId()))) {
            verifyMoveProjectPrivilege(stored.getId(), deployment.getProject());
        }
        // The caller's object is what gets saved; the event then carries the draft as reloaded
        // from the store.
        deploymentStore.save(deployment);
        fire(deploymentStore.getDeploymentByID(deployment.getId()), DeploymentEvent.Action.DEPLOYMENT_SAVE);
        return deployment.getId();
    }

    @Override
    public Deployment updateDeploymentTargetOfDraft(Deployment deployment) throws DeploymentException {
        Deployment stored = load(deployment.getId());
        checkRole(DeploymentEvent.Action.DEPLOYMENT_CREATION, stored);
        DeploymentTarget target = deployment.getDeploymentDefinition().getTarget();
        if (target != null) {
            // The request names the target alone; the image is the draft's.
            deployment.getDeploymentDefinition().setImage(stored.getDeploymentDefinition().getImage());
        }
        // With a target, checkTargetCompatible asks the cloud for the definition that the image
        // and target give. Without a target it returns the request's own definition, which then
        // replaces the stored one as well.
        DeploymentDefinition definition = checkTargetCompatible(deployment);
        if (definition != null) {
            stored.setDeploymentDefinition(definition);
        } else if (target != null) {
            // The cloud offers the image no such target.
            throw new DeploymentException(MESSAGES, "exception.deployment.target.invalid.target.id", target.getId());
        }
        deploymentStore.save(stored);
        // Returned as reloaded after saving.
        return deploymentStore.getDeploymentByID(stored.getId());
    }

    @Override
    public Deployment updateDeploymentProjectOfDraft(Deployment deployment) throws DeploymentException {
        Deployment stored = load(deployment.getId());
        // There is no separate role check here: verifyMoveProjectPrivilege loads the draft and
        // checks both the move right and creation on the destination.
        verifyMoveProjectPrivilege(stored.getId(), deployment.getProject());
        // The old project is read before it is replaced, so the event can name it as a
        // participant.
        Project source = projectOf(stored);
        stored.setProject(deployment.getProject());
        deploymentStore.save(stored);
        fire(stored, DeploymentEvent.Action.DEPLOYMENT_UPDATE_PROJECT_CHANGE, source);
        return deploymentStore.getDeploymentByID(stored.getId());
    }

    @Override
    public DeploymentDefinition checkTargetCompatible(Deployment deployment) {
        DeploymentDefinition definition = deployment.getDeploymentDefinition();
        // With a missing definition, target or image there is nothing to check, and the definition
        // is returned as it is, possibly null.
        if (definition == null || definition.getTarget() == null || definition.getImage() == null) {
            return definition;
        }
        // Asks the cloud for the virtualization properties of the image's cloud id on the chosen
        // target; callers treat a null result as a target the cloud does not offer.
        return cloud.getVirtualizationProperties(definition.getImage().getCloudId(), definition.getTarget().getId(), locale);
    }

    @Override
    public DeploymentDefinition checkProjectCompatible(Deployment deployment) {
        // Returns the definition unchanged; no project rule is checked here.
        return deployment.getDeploymentDefinition();
    }

    @Override
    public void modifyNonDraftDeployment(Deployment deployment) throws DeploymentException {
        Deployment stored = load(deployment.getId());
        // A rename happens only when a different name is given. The cloud is called only when the
        // deployment exists there (it has a cloud id); otherwise only the stored name changes.
        if (deployment.getName() != null && !deployment.getName().equals(stored.getName())) {
            checkRole(DeploymentEvent.Action.DEPLOYMENT_RENAME, stored);
            stored.setName(deployment.getName());
            if (stored.getCloudId() != null) {
                execute(new SimpleRenameDelegate(cloud), stored);
            }
            fire(stored, DeploymentEvent.Action.DEPLOYMENT_RENAME);
        }
        // Null fields in the request leave the stored values as they are.
        if (deployment.getDescription() != null) {
            stored.setDescription(deployment.getDescription());
        }
        if (deployment.getExpiredAfter() != null) {
            stored.setExpiredAfter(deployment.getExpiredAfter());
        }
        // A project move here requires the stored deployment to have a project. It also attaches
        // the deployment to the new project through the project manager.
        if (deployment.getProject() != null && deployment.getProject().getId() != null && stored.getProject() != null
                && !deployment.getProject().getId().equals(stored.getProject().getId())) {
            verifyMoveProjectPrivilege(stored.getId(), deployment.getProject());
            Project source = projectOf(stored);
            stored.setProject(deployment.getProject());
            projectManager.attachDeploymentToProject(stored.getId(), deployment.getProject().getId());
            fire(stored, DeploymentEvent.Action.DEPLOYMENT_UPDATE_PROJECT_CHANGE, source);
        }
        // One save at the end stores every change, after the rename and move events have already
        // been fired.
        deploymentStore.save(stored);
    }

    @Override
    public String duplicateDeployment(String existDeploymentId) throws DeploymentException {
        Deployment existing = load(existDeploymentId);
        checkRole(DeploymentEvent.Action.DEPLOYMENT_CREATION, existing);
        // The copy is built in the caller's locale and gets the original's project, cloud group
        // and architecture, the current user as creator, and the DRAFT state.
        Deployment copy = existing.duplicate(locale);
        copy.setProject(existing.getProject());
        copy.setCreator(context.getUser());
        copy.setCloudInfo(existing.getCloudInfo());
        copy.setArchitecture(existing.getArchitecture());
        copy.setState(Deployment.State.DRAFT);
        // The duplication processor runs on the copy before it is first saved.
        runProcessor(copy, new ProcessorChoice() {
            public AbstractProcessor choose(CloudProcessors p, String t, String v, String h) {
                return p.getDeploymentDuplicationProcessor(t, v, h);
            }
        });
        deploymentStore.save(copy);
        fire(copy, DeploymentEvent.Action.DEPLOYMENT_DUPLICATION);
        return copy.getId();
    }

    /* ---------------------------------------------------------------- queries */

    @Override
    public Deployment getDeployment(String deploymentId) throws DeploymentException {
        // Returns null for an unknown id instead of throwing; the browse right is checked only
        // when a deployment is found.
        Deployment deployment = deploymentStore.getDeploymentByID(deploymentId);
        if (deployment != null) {
            checkRole(DeploymentEvent.Action.DEPLOYMENT_BROWSE, deployment);
        }
        return deployment;
    }

    @Override
    public Deployment getDeploymentWithoutDefinition(String deploymentId) throws DeploymentException {
        Deployment deployment = deploymentStore.getDeploymentWithoutDefinition(deploymentId);
        if (deployment != null) {
            checkRole(DeploymentEvent.Action.DEPLOYMENT_BROWSE, deployment);
        }
        return deployment;
    }

    @Override
    public Deployment getDeploymentFromVS(String virtualServerId) {
        // No role check is made here, unlike getDeployment.
        return deploymentStore.getDeploymentByVirtualServerID(virtualServerId, true);
    }

    @Override
    public List<VirtualServer> getVirtualServers() {
        return deploymentStore.getVirtualServers();
    }

    @Override
    public VirtualServer getVirtualServer(String vsId) {
        return deploymentStore.getVirtualServerByID(vsId);
    }

    @Override
    public VirtualServer getVirtualServerByVSCloudId(String cloudId) {
        return deploymentStore.getVirtualServerByCloudID(cloudId);
    }

    @Override
    public List<Storage> getStoragesFromVirtualServer(String virtualServerId) throws DeploymentException {
        return loadVirtualServer(virtualServerId).getStorages();
    }

    @Override
    public List<Backup> getVirtualServerBackups(String virtualServerId) throws DeploymentException {
        return loadVirtualServer(virtualServerId).getBackups();
    }

    @Override
    public List<Snapshot> getVirtualServerSnapshots(String virtualServerId) throws DeploymentException {
        return loadVirtualServer(virtualServerId).getSnapshots();
    }

    @Override
    public List<DeploymentProperty> getDeploymentDynamicProperties(String deploymentId) throws DeploymentException {
        Deployment deployment = load(deploymentId);
        // A deployment without a definition gives an empty list.
        if (deployment.getDeploymentDefinition() == null) {
            return new ArrayList<DeploymentProperty>();
        }
        return deployment.getDeploymentDefinition().getDeploymentProperties().asList();
    }

    @Override
    public List<Deployment> getDeployments(Pagination pagination) {
        // A null pagination is replaced by a default Pagination.
        return deploymentStore.getDeployments(pagination == null ? new Pagination() : pagination);
    }

    @Override
    public List<Deployment> getDeployments(User user, Pagination pagination) throws UserException {
        return deploymentStore.getDeployments(user, pagination == null ? new Pagination() : pagination);
    }

    @Override
    public List<Deployment> getDeploymentsHasExpiratedDate(boolean hasExpirateDate) {
        return deploymentStore.getDeploymentsHasExpiratedDate(hasExpirateDate);
    }

    @Override
    public List<Deployment> getSCEDeploymentsByCloudId(String cloudId, boolean inDraft) {
        return deploymentStore.getSCEDeploymentsByCloudId(cloudId, inDraft);
    }

    @Override
    public List<Map<Deployment.Attribute, Object>> getDeploymentAttributes(Pagination pagination, Deployment.Attribute... attributes) {
        return deploymentStore.getDeploymentAttributes(pagination, attributes);
    }

    @Override
    public DeploymentTarget getDeploymentTarget(String deploymentId) {
        Deployment deployment = deploymentStore.getDeploymentByID(deploymentId);
        // An unknown id throws ResourceDoesNotExistException. A deployment that is not yet on the
        // cloud (no cloud id) has no target and gives null.
        if (deployment == null) {
            throw new ResourceDoesNotExistException(deploymentId, locale);
        }
        String cloudId = deployment.getCloudId();
        return cloudId == null ? null : cloud.getTargetService().getDeploymentTargetByDeploymentId(cloudId);
    }

    @Override
    public List<DeploymentTarget> getTargets() throws DeploymentException {
        return cloud.getTargetService().getTargets();
    }

    @Override
    public List<DeploymentTarget> getMigrationTargets(String virtualServerIds) {
        // No server named: every target
        if (virtualServerIds == null) {
            return cloud.getTargetService().getTargets();
        }
        // Targets are keyed by id in insertion order, so a target offered to several servers
        // appears once. Example: servers whose cloud groups offer A, B, C and B, C, D, hosted on A
        // and C, give B and D.
        Map<String, DeploymentTarget> targets = new LinkedHashMap<String, DeploymentTarget>();
        List<String> hosts = new ArrayList<String>();
        // Ids are split on commas and not trimmed. Each id must name an existing server that
        // belongs to a deployment, or ResourceDoesNotExistException is thrown.
        for (String vsId : virtualServerIds.split(",")) {
            VirtualServer vs = deploymentStore.getVirtualServerByID(vsId);
            Deployment deployment = getDeploymentFromVS(vsId);
            if (vs == null || deployment == null) {
                throw new ResourceDoesNotExistException(vsId, locale);
            }
            for (DeploymentTarget target : cloud.getTargetService().getTargets(deployment.getCloudInfo().getId())) {
                targets.put(target.getId(), target);
            }
            // Each server's current host, found by the server's cloud id, is collected and then
            // removed from the offered targets.
            DeploymentTarget host = cloud.getTargetService().getTargetByVsID(vs.getCloudId());
            hosts.add(host == null ? null : host.getId());
        }
        targets.keySet().removeAll(hosts);
        return new ArrayList<DeploymentTarget>(targets.values());
    }

    @Override
    public Collection<User> getOwnersOfDeployments(User user) {
        return deploymentStore.getOwnersOfDeployments(user);
    }

    @Override
    public List<Stat> getDeploymentsStats(Deployment.Attribute attribute) {
        return deploymentStore.getDeploymentsStats(attribute);
    }

    @Override
    public List<Stat> getDeploymentsStats(User user, Deployment.Attribute attribute) {
        return deploymentStore.getDeploymentsStats(user, attribute);
    }

    @Override
    public RoleChecker<Project> getRoleChecker() {
        return roleChecker;
    }

    @Override
    public List<CloudStorage> getStorages(String targetId) throws DeploymentException {
        return cloud.getStorages(targetId);
    }

    @Override
    public List<TargetNetwork> getNetworks(String region) {
        return cloud.getNetworks(region);
    }

    @Override
    public List<Repository> getVirtualServerRepositories(String vsId) throws DeploymentException {
        return cloud.getVirtualServerRepositories(loadVirtualServer(vsId).getCloudId());
    }

    @Override
    public DeploymentDefinition getVirtualServerRepositoryDefinition(String vsId, String definitionId) throws DeploymentException {
        return cloud.getVirtualServerRepositoryDefinition(loadVirtualServer(vsId).getCloudId(), definitionId);
    }

    @Override
    public DeploymentDefinition getVirtualServerCustomization(String vsId, String dynamicProperties) throws DeploymentException {
        return deploymentOfServer(vsId).getDeploymentDefinition();
    }

    @Override
    public String getVirtualServerLogs(String virtualServerId) throws DeploymentException {
        return cloud.getVirtualServerLogs(loadVirtualServer(virtualServerId).getCloudId());
    }

    @Override
    public Backup getBackupByID(String backupId) throws DeploymentException {
        Backup backup = deploymentStore.getBackupByID(backupId);
        if (backup == null) {
            throw new DeploymentException(MESSAGES, "exception.backup.not.found", backupId);
        }
        return backup;
    }

    @Override
    public Request getDeploymentRequest(String deploymentId) {
        if (requestServices == null) {
            return null;
        }
        // A new Deployment supplies the resource type, the same parameter key checkApproval files
        // under. The first request whose value matches the id is returned.
        String parameter = new Deployment().getResourceType();
        for (Request request : requestServices.getRequests()) {
            if (deploymentId.equals(request.getRequestParameters().getValue(parameter))) {
                return request;
            }
        }
        return null;
    }

    /* ---------------------------------------------------------------- execution */

    @Override
    public void deploy(Deployment deployment) throws DeploymentException {
        Deployment stored = load(deployment.getId());
        // The target in the request and the target on the stored draft; either may be missing.
        DeploymentTarget target = deployment.getDeploymentDefinition() == null ? null : deployment.getDeploymentDefinition().getTarget();
        DeploymentTarget current = stored.getDeploymentDefinition() == null ? null : stored.getDeploymentDefinition().getTarget();
        // A target named in the request moves the draft there first, as a target change does.
        if (target != null && (current == null || !target.getId().equals(current.getId()))) {
            // updateDeploymentTargetOfDraft saves the change and returns the reloaded draft, which
            // the later steps then work on.
            stored = updateDeploymentTargetOfDraft(deployment);
        }
        if (deployment.getProject() != null
                && (stored.getProject() == null || !deployment.getProject().getId().equals(stored.getProject().getId()))) {
            // A project in the request with a different id moves the draft first; the move rights
            // are checked there.
            stored = updateDeploymentProjectOfDraft(deployment);
        }
        // Name, description and expiry are taken from the request only when given.
        if (deployment.getName() != null) {
            stored.setName(deployment.getName());
        }
        if (deployment.getDescription() != null) {
            stored.setDescription(deployment.getDescription());
        }
        if (deployment.getExpiredAfter() != null) {
            stored.setExpiredAfter(deployment.getExpiredAfter());
        }
        // The request's property values go onto the stored definition, which keeps the properties
        // a client never sees (hidden ones).
        if (deployment.getDeploymentDefinition() != null) {
            // Each request property is written by name with its basic flag; properties the request
            // does not carry keep their stored values.
            for (DeploymentProperty property : deployment.getDeploymentDefinition().getDeploymentProperties()) {
                stored.getDeploymentDefinition().setDeploymentProperty(property.getName(), property.getValues(), property.isBasic());
            }
        }
        // Rights and approval are checked after the edits, so they apply to the project the draft
        // now belongs to. An approval request saves the draft as PENDING and stops the call here.
        checkRole(DeploymentEvent.Action.DEPLOYMENT_EXECUTION, stored);
        checkApproval(stored, DeploymentEvent.Action.DEPLOYMENT_EXECUTION);

        // Listeners such as billing may veto the execution by canceling the deployment.
        fire(stored, DeploymentEvent.Action.DEPLOYMENT_PRE_EXECUTION);
        // A listener set CANCELED during pre-execution: the state is saved, the cancellation is
        // announced and the call is refused.
        if (stored.getState() == Deployment.State.CANCELED) {
            deploymentStore.save(stored);
            fire(stored, DeploymentEvent.Action.DEPLOYMENT_EXECUTION_CANCELLATION);
            throw new DeploymentException(MESSAGES, "exception.deployment.canceled", stored.getName());
        }
        // The execution date in milliseconds since the epoch, set together with EXECUTING before
        // the delegate runs.
        stored.setExecutionDate(System.currentTimeMillis());
        stored.setState(Deployment.State.EXECUTING);
        // A MultiDeployment goes to the serial multi-deploy delegate and any other deployment to
        // the simple one; both receive the shared refreshLock.
        DeploymentDelegate delegate = (stored instanceof MultiDeployment)
                ? new SerialMultiDeployDelegate(cloud, deploymentStore, projectManager, useProcessors, refreshLock, false)
                : new SimpleDeployDelegate(cloud, deploymentStore, projectManager, useProcessors, refreshLock, false);
        // The cloud deploys into the project of the thread's context.
        CFSContext.getThreadContext().setProject(projectOf(stored));
        try {
            execute(delegate, stored);
        } catch (DeploymentException e) {
            // On failure the deployment is reloaded, so the attempt event carries what the
            // delegate stored; the error is then rethrown.
            stored = deploymentStore.getDeploymentByID(stored.getId());
            fire(stored, DeploymentEvent.Action.DEPLOYMENT_ATTEMPT);
            throw e;
        }
        // Reloaded after success for the execution event.
        Deployment executed = deploymentStore.getDeploymentByID(stored.getId());
        fire(executed, DeploymentEvent.Action.DEPLOYMENT_EXECUTION);
        // The caller's object receives the id of the executed deployment.
        deployment.setId(executed.getId());
    }

    @Override
    public String redeploy(Deployment deployment) throws DeploymentException {
        // The copy is a DRAFT with a new id; deploy then runs it through the full execution path,
        // rights, approval and events included.
        String newId = duplicateDeployment(deployment.getId());
        deploy(new Deployment(newId));
        return newId;
    }

    @Override
    public void deleteDeployment(String id, boolean checkPinFlag) throws DeploymentException {
        // Without forcing, a deployment that is no longer local still needs approval to be
        // deleted.
        deleteDeployment(id, checkPinFlag, false);
    }

    @Override
    public void deleteDeployment(String deploymentId, boolean checkPinFlag, boolean forceDelete) throws DeploymentException {
        Deployment deployment = load(deploymentId);
        checkRole(DeploymentEvent.Action.DEPLOYMENT_DELETION, deployment);
        // A draft (pending one too) was never deployed: deleting it needs no approval.
        if (!forceDelete && !deployment.isStillLocal()) {
            // Approval can stop the deletion here, before any event is fired or the cloud is
            // called.
            checkApproval(deployment, DeploymentEvent.Action.DEPLOYMENT_DELETION);
        }
        // The request event comes before the undeploy delegate; the simple delegate also receives
        // this service and the pin flag.
        fire(deployment, DeploymentEvent.Action.DEPLOYMENT_DELETION_REQUEST);
        DeploymentDelegate delegate = (deployment instanceof MultiDeployment)
                ? new MultiUndeployDelegate(cloud, deploymentStore)
                : new SimpleUndeployDelegate(cloud, deploymentStore, context, this, checkPinFlag);
        execute(delegate, deployment);
        // The deletion event is fired only when the delegate has actually removed the record; if
        // the record is still there, no event follows.
        if (deploymentStore.getDeploymentByID(deploymentId) == null) {
            fire(deployment, DeploymentEvent.Action.DEPLOYMENT_DELETION);
        }
    }

    @Override
    public void deletingDeploymentByCloud(String deploymentId) {
        // The argument is a cloud-side id; a deployment not known here is ignored.
        Deployment deployment = deploymentStore.getDeploymentByCloudID(deploymentId);
        if (deployment != null) {
            deploymentStore.deleteDeployment(deployment.getId());
            fire(deployment, DeploymentEvent.Action.DEPLOYMENT_DELETION);
        }
    }

    @Override
    public void updateDeletingDeploymentWithErrorState(String stack) {
        Deployment deployment = deploymentStore.getDeploymentByCloudID(stack);
        // Only a deployment in DELETING moves to ERROR; any other state is left alone.
        if (deployment != null && deployment.getState() == Deployment.State.DELETING) {
            deployment.setState(Deployment.State.ERROR);
            deploymentStore.save(deployment);
            fire(deployment, DeploymentEvent.Action.DEPLOYMENT_DELETION_FAILED);
        }
    }

    private void power(String deploymentId, DeploymentEvent.Action request, DeploymentEvent.Action permission,
            DeploymentEvent.Action done, DeploymentDelegate single, DeploymentDelegate multi) throws DeploymentException {
        // Shared path of the power and pause operations: a role check with the permission action,
        // the request event, a stop if a listener canceled, then the multi or simple delegate and
        // the final event. For pause, the permission is DEPLOYMENT_PAUSED, while the event fired
        // at the end is DEPLOYMENT_PAUSE.
        Deployment deployment = load(deploymentId);
        checkRole(permission, deployment);
        fire(deployment, request);
        if (deployment.getState() == Deployment.State.CANCELED) {
            throw new DeploymentException(MESSAGES, "exception.deployment.canceled", deployment.getName());
        }
        execute(deployment instanceof MultiDeployment ? multi : single, deployment);
        fire(deployment, done);
    }

    @Override
    public void startDeployment(String deploymentId) throws DeploymentException {
        // The delinquency check is fired on this deployment object; power then loads the
        // deployment again and fires the start-up request on that new object.
        Deployment deployment = load(deploymentId);
        // A start is a new use of resources: billing checks the account first.
        fire(deployment, DeploymentEvent.Action.DEPLOYMENT_CHECK_DELINQUENCE_REQUEST);
        // A listener that canceled during the delinquency check stops the start before any power
        // call.
        if (deployment.getState() == Deployment.State.CANCELED) {
            throw new DeploymentException(MESSAGES, "exception.deployment.canceled", deployment.getName());
        }
        power(deploymentId, DeploymentEvent.Action.DEPLOYMENT_START_UP_REQUEST, DeploymentEvent.Action.DEPLOYMENT_START_UP,
                DeploymentEvent.Action.DEPLOYMENT_START_UP, new SimplePowerManagementDelegate(cloud, true), new MultiPowerManagementDelegate(cloud, true));
    }

    @Override
    public void stopDeployment(String deploymentId) throws DeploymentException {
        power(deploymentId, DeploymentEvent.Action.DEPLOYMENT_STOP_REQUEST, DeploymentEvent.Action.DEPLOYMENT_STOP,
                DeploymentEvent.Action.DEPLOYMENT_STOP, new SimplePowerManagementDelegate(cloud, false), new MultiPowerManagementDelegate(cloud, false));
    }

    @Override
    public void suspendDeployment(String deploymentId) throws DeploymentException {
        power(deploymentId, DeploymentEvent.Action.DEPLOYMENT_SUSPEND_REQUEST, DeploymentEvent.Action.DEPLOYMENT_SUSPEND,
                DeploymentEvent.Action.DEPLOYMENT_SUSPEND, new SimpleSuspendResumeDelegate(cloud, true), new MultiSuspendResumeDelegate(cloud, true));
    }

    @Override
    public void resumeDeployment(String deploymentId) throws DeploymentException {
        Deployment deployment = load(deploymentId);
        // The same delinquency check as in startDeployment, run before the resume.
        fire(deployment, DeploymentEvent.Action.DEPLOYMENT_CHECK_DELINQUENCE_REQUEST);
        if (deployment.getState() == Deployment.State.CANCELED) {
            throw new DeploymentException(MESSAGES, "exception.deployment.canceled", deployment.getName());
        }
        power(deploymentId, DeploymentEvent.Action.DEPLOYMENT_RESUME_REQUEST, DeploymentEvent.Action.DEPLOYMENT_RESUME,
                DeploymentEvent.Action.DEPLOYMENT_RESUME, new SimpleSuspendResumeDelegate(cloud, false), new MultiSuspendResumeDelegate(cloud, false));
    }

    @Override
    public void pauseDeployment(String deploymentId) throws DeploymentException {
        power(deploymentId, DeploymentEvent.Action.DEPLOYMENT_PAUSE_REQUEST, DeploymentEvent.Action.DEPLOYMENT_PAUSED,
                DeploymentEvent.Action.DEPLOYMENT_PAUSE, new SimplePauseUnpauseDelegate(cloud, true), new MultiPauseUnpauseDelegate(cloud, true));
    }

    @Override
    public void unpauseDeployment(String deploymentId) throws DeploymentException {
        power(deploymentId, DeploymentEvent.Action.DEPLOYMENT_UNPAUSE_REQUEST, DeploymentEvent.Action.DEPLOYMENT_UNPAUSED,
                DeploymentEvent.Action.DEPLOYMENT_UNPAUSE, new SimplePauseUnpauseDelegate(cloud, false), new MultiPauseUnpauseDelegate(cloud, false));
    }

    @Override
    public void pinDeployment(String deploymentId) throws DeploymentException {
        Deployment deployment = load(deploymentId);
        // Pin and unpin fire no request event, and the simple delegate is used even for a
        // MultiDeployment.
        checkRole(DeploymentEvent.Action.VIRTUAL_SERVER_PINNED, deployment);
        execute(new SimplePinUnpinDelegate(cloud, true), deployment);
        fire(deployment, DeploymentEvent.Action.VIRTUAL_SERVER_PINNED);
    }

    @Override
    public void unpinDeployment(String deploymentId) throws DeploymentException {
        Deployment deployment = load(deploymentId);
        checkRole(DeploymentEvent.Action.VIRTUAL_SERVER_UNPINNED, deployment);
        execute(new SimplePinUnpinDelegate(cloud, false), deployment);
        fire(deployment, DeploymentEvent.Action.VIRTUAL_SERVER_UNPINNED);
    }

    @Override
    public void resizeDeployment(Deployment deployment) throws DeploymentException {
        Deployment stored = load(deployment.getId());
        checkRole(DeploymentEvent.Action.DEPLOYMENT_RESIZE, stored);
        // Approval is asked before any change is made to the stored deployment.
        checkApproval(stored, DeploymentEvent.Action.DEPLOYMENT_RESIZE);
        // A stored deployment without a definition takes the request's whole definition; otherwise
        // the request's properties are merged in by name.
        if (deployment.getDeploymentDefinition() != null && stored.getDeploymentDefinition() == null) {
            stored.setDeploymentDefinition(deployment.getDeploymentDefinition());
        } else if (deployment.getDeploymentDefinition() != null) {
            for (DeploymentProperty property : deployment.getDeploymentDefinition().getDeploymentProperties()) {
                stored.getDeploymentDefinition().setDeploymentProperty(property.getName(), property.getValues(), property.isBasic());
            }
        }
        // The resize processor runs on the merged values before they are copied to the servers.
        runProcessor(stored, new ProcessorChoice() {
            public AbstractProcessor choose(CloudProcessors p, String t, String v, String h) {
                return p.getDeploymentResizeProcessor(t, v, h);
            }
        });
        // The clouds read the new values from the virtual servers' properties.
        for (VirtualServer vs : stored.getVirtualServers()) {
            // Every definition property, not only the changed ones, is copied to each virtual
            // server as a string of its values.
            for (DeploymentProperty property : stored.getDeploymentDefinition().getDeploymentProperties()) {
                vs.addVirtualizationProperty(property.getName(), property.getValuesString());
            }
        }
        // The multi delegate also receives the store; the simple one receives only the cloud.
        execute(stored instanceof MultiDeployment ? new MultiResizeDelegate(cloud, deploymentStore) : new SimpleResizeDelegate(cloud), stored);
        fire(stored, DeploymentEvent.Action.DEPLOYMENT_RESIZE);
    }

    @Override
    public void showDeployment(String deploymentId) throws DeploymentException {
        Deployment deployment = load(deploymentId);
        checkRole(DeploymentEvent.Action.DEPLOYMENT_SHOW, deployment);
        // Clears the hidden flag, saves and announces the change; the cloud is not called.
        deployment.setHidden(false);
        deploymentStore.save(deployment);
        fire(deployment, DeploymentEvent.Action.DEPLOYMENT_SHOW);
    }

    @Override
    public void expireDeployment(String deploymentId) throws DeploymentException {
        Deployment deployment = load(deploymentId);
        // Only a running deployment that exists on the cloud is stopped there. The state becomes
        // EXPIRED either way and is saved through saveExpiredDeployment. No role is checked.
        if (deployment.isRunning() && deployment.getCloudId() != null) {
            cloud.stopDeployment(deployment.getCloudId());
        }
        deployment.setState(Deployment.State.EXPIRED);
        deploymentStore.saveExpiredDeployment(deployment);
        fire(deployment, DeploymentEvent.Action.DEPLOYMENT_EXPIRED);
    }

    @Override
    public void failedDeployment(String id) throws DeploymentException {
        Deployment deployment = load(id);
        // FAILED is set before the failure processor runs, so the processor sees the failed state;
        // both are saved together afterwards.
        deployment.setState(Deployment.State.FAILED);
        runProcessor(deployment, new ProcessorChoice() {
            public AbstractProcessor choose(CloudProcessors p, String t, String v, String h) {
                return p.getDeploymentFailureProcessor(t, v, h);
            }
        });
        deploymentStore.save(deployment);
        fire(deployment, DeploymentEvent.Action.DEPLOYMENT_FAIL);
    }

    @Override
    public void setDeploymentUnknown(String id) throws DeploymentException {
        Deployment deployment = load(id);
        // The UNKNOWN state is announced with the DEPLOYMENT_NOT_FOUND action.
        deployment.setState(Deployment.State.UNKNOWN);
        deploymentStore.save(deployment);
        fire(deployment, DeploymentEvent.Action.DEPLOYMENT_NOT_FOUND);
    }

    @Override
    public void updateDeploymentLogs(Deployment deployment) {
        // An unknown id is ignored; only the logs are copied over.
        Deployment stored = deploymentStore.getDeploymentByID(deployment.getId());
        if (stored != null) {
            stored.setDeploymentLogs(deployment.getDeploymentLogs());
            deploymentStore.save(stored);
        }
    }

    @Override
    public DeploymentProperty getDeploymentPriority(String deploymentId) throws DeploymentException {
        // Wraps the stored priority in a property named "priority".
        return new DeploymentProperty("priority", load(deploymentId).getPriority());
    }

    @Override
    public void updateDeploymentPriority(String deploymentId, String priority) throws DeploymentException {
        Deployment deployment = load(deploymentId);
        // Uses the resize right. The cloud is updated first when the deployment exists there; if
        // that call throws, nothing is saved.
        checkRole(DeploymentEvent.Action.DEPLOYMENT_RESIZE, deployment);
        if (deployment.getCloudId() != null) {
            cloud.updateDeploymentPriority(deployment.getCloudId(), priority);
        }
        deployment.setPriority(priority);
        deploymentStore.save(deployment);
        fire(deployment, DeploymentEvent.Action.DEPLOYMENT_UPDATE_PROPERTY_CHANGE);
    }

    @Override
    public void verifyMoveProjectPrivilege(String deploymentId, Project destProject) throws DeploymentException {
        Deployment deployment = load(deploymentId);
        // Two checks: the move right on the current project, then creation on the destination
        // project as stored. A destination without an id skips the second check.
        checkRole(DeploymentEvent.Action.DEPLOYMENT_MOVE_PROJECT, deployment);
        if (destProject != null && destProject.getId() != null) {
            checkRole(DeploymentEvent.Action.DEPLOYMENT_CREATION, projectManager.getProjectByID(destProject.getId()));
        }
    }

    @Override
    public String takeDeploymentSnapshot(String deploymentId, String name, String desc, DeploymentDefinition newDef)
            throws DeploymentException, ProjectException {
        Deployment deployment = load(deploymentId);
        checkRole(DeploymentEvent.Action.DEPLOYMENT_SNAPSHOT, deployment);
        // Without a new definition the cloud captures a plain snapshot; with one, the definition
        // and locale are passed too. No snapshot is recorded in the store here.
        String snapshotId = (newDef == null)
                ? cloud.captureSnapshot(deployment, name, desc)
                : cloud.captureSnapshot(deployment, name, newDef, null, desc, locale);
        fire(deployment, DeploymentEvent.Action.DEPLOYMENT_SNAPSHOT);
        return snapshotId;
    }

    @Override
    public String takeDeploymentSnapshot(String deploymentId, String name) throws DeploymentException, ProjectException {
        Deployment deployment = load(deploymentId);
        // A missing name is generated by the cloud from the deployment's cloud id and name; the
        // overload called here loads the deployment again.
        return takeDeploymentSnapshot(deploymentId, name != null ? name : cloud.generateSnapShotName(deployment.getCloudId(), deployment.getName()), null, null);
    }

    @Override
    public void refresh() {
        // The delegate factory is created on the first refresh.
        if (refreshDelegateFactory == null) {
            refreshDelegateFactory = new DeploymentRefreshDelegateFactoryImpl(cloud);
        }
        RefreshDelegate delegate = refreshDelegateFactory.createDelegate(context, this, cloudEventSource);
        // A null delegate means nothing is refreshed and the lock is not taken. Otherwise the
        // refresh runs under the exclusive side of the lock given to the deploy delegates, and
        // finally releases it even when the refresh throws.
        if (delegate != null) {
            refreshLock.acquireExclusive();
            try {
                delegate.refresh();
            } finally {
                refreshLock.releaseExclusive();
            }
        }
    }

    /* ---------------------------------------------------------------- virtual servers */

    @Override
    public void updateVirtualServerCredentials(String deploymentId, String vsId, Credentials creds) throws DeploymentException {
        Deployment deployment = load(deploymentId);
        checkRole(DeploymentEvent.Action.VIRTUAL_SERVER_CREDENTIALS_UPDATE, deployment);
        // The server must belong to this deployment; an id from another deployment is refused as
        // not found.
        VirtualServer vs = deployment.getVirtualServer(vsId);
        if (vs == null) {
            throw new DeploymentException(MESSAGES, "exception.virtual.server.not.found", vsId);
        }
        vs.setCredentials(creds);
        deploymentStore.updateVirtualServer(vs);
        fire(deployment, DeploymentEvent.Action.VIRTUAL_SERVER_CREDENTIALS_UPDATE);
    }

    @Override
    public String attachStorage(String virtualServerId, Storage storage) throws DeploymentException, VirtualMachineException {
        // The owning deployment is found from the server, and rights are checked with the volume
        // attach action.
        Deployment deployment = deploymentOfServer(virtualServerId);
        checkRole(VolumeEvent.Action.VOLUME_ATTACH, deployment);
        fire(deployment, DeploymentEvent.Action.STORAGE_ATTACH_REQUEST);
        // A listener may cancel on the attach request, in which case the cloud is not called.
        if (deployment.getState() == Deployment.State.CANCELED) {
            throw new DeploymentException(MESSAGES, "exception.deployment.canceled", deployment.getName());
        }
        String storageId = cloud.attachStorage(loadVirtualServer(virtualServerId).getCloudId(), storage);
        fire(deployment, DeploymentEvent.Action.STORAGE_ATTACH);
        return storageId;
    }

    @Override
    public void detachStorage(String virtualServerId, String volumeId, boolean permanent) throws DeploymentException, VirtualMachineException {
        Deployment deployment = deploymentOfServer(virtualServerId);
        checkRole(VolumeEvent.Action.VOLUME_DETACH, deployment);
        fire(deployment, DeploymentEvent.Action.STORAGE_DETACH_REQUEST);
        VirtualServer vs = loadVirtualServer(virtualServerId);
        String storageCloudId = null;
        // Matches on the local storage id and keeps the cloud id of the last match, because the
        // cloud needs both the server's and the storage's cloud ids.
        for (Storage storage : vs.getStorages()) {
            if (storage.getId().equals(volumeId)) {
                storageCloudId = storage.getCloudId();
            }
        }
        if (storageCloudId == null) {
            throw new ResourceDoesNotExistException(volumeId, locale);
        }
        cloud.detachStorage(vs.getCloudId(), storageCloudId, permanent);
        fire(deployment, DeploymentEvent.Action.STORAGE_DETACH);
    }

    @Override
    public void attachVirtualServerVolume(String vsId, Volume volume) throws DeploymentException, VolumeException {
        // The caller (the virtual servers web service) passes the virtual server's id.
        Deployment deployment = deploymentOfServer(vsId);
        checkRole(VolumeEvent.Action.VOLUME_ATTACH, deployment);
        fire(deployment, DeploymentEvent.Action.VOLUME_ATTACH_REQUEST);
        // The cloud receives both the server's cloud id and the deployment's cloud id.
        cloud.attachVirtualServerVolume(loadVirtualServer(vsId).getCloudId(), deployment.getCloudId(), volume);
    }

    @Override
    public void detachVirtualServerVolume(String vsId, String volumeId) throws DeploymentException, VolumeException {
        Deployment deployment = deploymentOfServer(vsId);
        checkRole(VolumeEvent.Action.VOLUME_DETACH, deployment);
        fire(deployment, DeploymentEvent.Action.VOLUME_DETACH_REQUEST);
        cloud.detachVirtualServerVolume(loadVirtualServer(vsId).getCloudId(), deployment.getCloudId(), volumeId);
    }

    @Override
    public String backupVirtualServer(String virtualServerId, String name, String description) throws DeploymentException {
        Deployment deployment = deploymentOfServer(virtualServerId);
        checkRole(DeploymentEvent.Action.VIRTUAL_SERVER_CREATE_BACKUP, deployment);
        VirtualServer vs = loadVirtualServer(virtualServerId);
        String backupId = cloud.backupVirtualServer(vs.getCloudId(), name, description, deployment);
        // The refresh brings in no backups: the new one is recorded here, as deleteBackup removes it.
        Backup backup = new Backup();
        backup.setCloudId(backupId);
        backup.setName(name);
        backup.setDescription(description);
        backup.setStatus(Backup.Status.OK);
        vs.addBackup(backup);
        deploymentStore.updateVirtualServer(vs);
        // After the update, the stored copy is found by cloud id, so the event and the returned id
        // use the persisted backup; if none matches, the unsaved object is used.
        for (Backup stored : vs.getBackups()) {
            if (backupId.equals(stored.getCloudId())) {
                backup = stored;
            }
        }
        fire(deployment, DeploymentEvent.Action.VIRTUAL_SERVER_CREATE_BACKUP, backup);
        return backup.getId();
    }

    @Override
    public String restoreBackup(String backupId) throws DeploymentException {
        Backup backup = getBackupByID(backupId);
        Deployment deployment = deploymentOfServer(backup.getVirtualServer().getId());
        checkRole(DeploymentEvent.Action.VIRTUAL_SERVER_RESTORE_BACKUP, deployment);
        runProcessor(deployment, new ProcessorChoice() {
            public AbstractProcessor choose(CloudProcessors p, String t, String v, String h) {
                return p.getDeploymentRestoreProcessor(t, v, h);
            }
        });
        // The restore processor has already run; the cloud then restores the backup by its cloud
        // id.
        String result = cloud.restoreBackup(backup.getCloudId(), null, deployment);
        fire(deployment, DeploymentEvent.Action.VIRTUAL_SERVER_RESTORE_BACKUP, backup);
        return result;
    }

    @Override
    public void deleteBackup(String backupId) throws DeploymentException {
        Backup backup = getBackupByID(backupId);
        Deployment deployment = deploymentOfServer(backup.getVirtualServer().getId());
        checkRole(DeploymentEvent.Action.VIRTUAL_SERVER_DELETE_BACKUP, deployment);
        // The cloud copy is deleted before the record, so a failing cloud call leaves the record
        // in place.
        cloud.deleteBackup(backup.getCloudId());
        deploymentStore.deleteBackup(backup);
        fire(deployment, DeploymentEvent.Action.VIRTUAL_SERVER_DELETE_BACKUP, backup);
    }

    @Override
    public void handleBackupMaxLimitZero() throws DeploymentException {
        for (VirtualServer vs : deploymentStore.getVirtualServers()) {
            // Every backup of every server is deleted, each through deleteBackup with its own role
            // check; a refused or failed deletion stops the loop and keeps the remaining backups.
            // The list is copied, so the loop does not iterate over a list the deletions may
            // change.
            for (Backup backup : new ArrayList<Backup>(vs.getBackups())) {
                deleteBackup(backup.getId());
            }
        }
    }

    @Override
    public String takeVirtualServerSnapshot(String virtualServerId, String snapshotName, String snapshotDescription,
            Map<String, String> properties) throws DeploymentException {
        Deployment deployment = deploymentOfServer(virtualServerId);
        // Rights are checked with the backup creation action.
        checkRole(DeploymentEvent.Action.VIRTUAL_SERVER_CREATE_BACKUP, deployment);
        VirtualServer vs = loadVirtualServer(virtualServerId);
        String snapshotId = cloud.takeVirtualServerSnapshot(vs.getCloudId(), snapshotName, snapshotDescription, properties);
        // The Snapshot object is built only to go with the event; its id and cloud id are both the
        // cloud's id, and it is not saved.
        Snapshot snapshot = new Snapshot();
        snapshot.setId(snapshotId);
        snapshot.setCloudId(snapshotId);
        snapshot.setName(snapshotName);
        snapshot.setDescription(snapshotDescription);
        fire(deployment, DeploymentEvent.Action.VIRTUAL_SERVER_CREATE_SNAPSHOT, snapshot);
        return snapshotId;
    }

    private Snapshot loadSnapshot(String snapshotId) throws DeploymentException {
        Snapshot snapshot = deploymentStore.getSnapshotByID(snapshotId);
        if (snapshot == null) {
            throw new DeploymentException(MESSAGES, "exception.snapshot.not.found", snapshotId);
        }
        return snapshot;
    }

    @Override
    public void deleteVirtualServerSnapshot(String snapshotId) throws DeploymentException {
        Snapshot snapshot = loadSnapshot(snapshotId);
        Deployment deployment = deploymentOfServer(snapshot.getVirtualServer().getId());
        checkRole(DeploymentEvent.Action.VIRTUAL_SERVER_DELETE_BACKUP, deployment);
        // The cloud is called first, with the server's and the snapshot's cloud ids, and then the
        // record is removed from the store.
        cloud.deleteVirtualServerSnapshot(snapshot.getVirtualServer().getCloudId(), snapshot.getCloudId());
        deploymentStore.deleteSnapshot(snapshot);
        fire(deployment, DeploymentEvent.Action.VIRTUAL_SERVER_DELETE_SNAPSHOT, snapshot);
    }

    @Override
    public void revertToVirtualServerSnapshot(String snapshotId) throws DeploymentException {
        Snapshot snapshot = loadSnapshot(snapshotId);
        Deployment deployment = deploymentOfServer(snapshot.getVirtualServer().getId());
        // Revert uses the backup restore right and changes nothing in the store.
        checkRole(DeploymentEvent.Action.VIRTUAL_SERVER_RESTORE_BACKUP, deployment);
        cloud.revertToVirtualServerSnapshot(snapshot.getVirtualServer().getCloudId(), snapshot.getCloudId());
        fire(deployment, DeploymentEvent.Action.VIRTUAL_SERVER_REVERT_TO_SNAPSHOT, snapshot);
    }

    @Override
    public void migrateVirtualServer(String virtualServerId, String targetId) throws DeploymentException {
        Deployment deployment = deploymentOfServer(virtualServerId);
        // Migration is checked with the move right; listeners see the request before the
        // pre-migration processor and the cloud call run.
        checkRole(DeploymentEvent.Action.DEPLOYMENT_MOVE_PROJECT, deployment);
        fire(deployment, DeploymentEvent.Action.VIRTUAL_SERVER_MIGRATE_REQUEST);
        runProcessor(deployment, new ProcessorChoice() {
            public AbstractProcessor choose(CloudProcessors p, String t, String v, String h) {
                return p.getPreMigrationProcessor(t, v, h);
            }
        });
        cloud.migrate(loadVirtualServer(virtualServerId).getCloudId(), targetId);
        // Announced as started once the cloud call returns.
        fire(deployment, DeploymentEvent.Action.VIRTUAL_SERVER_MIGRATION_STARTED);
    }

    /* ---------------------------------------------------------------- instance counters */

    private static boolean checkAndAdd(Map<String, Integer> counts, String projectId, int limit, int adding) {
        // The check and the add happen under one lock on the map, so two callers cannot both pass
        // a limit that only one of them fits.
        synchronized (counts) {
            int current = counts.containsKey(projectId) ? counts.get(projectId) : 0;
            // The caller's second argument is the limit, and a negative limit means none. Example:
            // with limit 5 and current 3, adding 3 gives 6 > 5, so it is refused with nothing
            // changed; adding 2 stores 5 and returns true.
            if (limit >= 0 && current + adding > limit) {
                return false;
            }
            counts.put(projectId, current + adding);
            return true;
        }
    }

    private static void reduce(Map<String, Integer> counts, String projectId) {
        synchronized (counts) {
            Integer current = counts.get(projectId);
            // Lowers the count by one. A count of 1 or an absent key removes the entry, so no
            // count of zero or below stays in the map. Example: 2 becomes 1, and 1 is removed.
            if (current == null || current <= 1) {
                counts.remove(projectId);
            } else {
                counts.put(projectId, current - 1);
            }
        }
    }

    @Override
    public boolean checkAndAddDeployingInstanceNum(String projectId, int currentNumOfDeployingInstances, int instanceNumForAdding) {
        return checkAndAdd(deployingInstances, projectId, currentNumOfDeployingInstances, instanceNumForAdding);
    }

    @Override
    public boolean checkAndAddMigratingInstanceNum(String projectId, int currentNumOfDeployingInstances, int instanceNumForAdding) {
        return checkAndAdd(migratingInstances, projectId, currentNumOfDeployingInstances, instanceNumForAdding);
    }

    @Override
    public void reduceDeployingInstanceNum(String projectId) {
        reduce(deployingInstances, projectId);
    }

    @Override
    public void reduceMigratingInstanceNum(String projectId) {
        reduce(migratingInstances, projectId);
    }

    @Override
    public int getDeployingInstanceNum(String projectId) {
        // Read under the same lock as the updates; an absent project counts as 0.
        synchronized (deployingInstances) {
            Integer n = deployingInstances.get(projectId);
            return n == null ? 0 : n;
        }
    }

    @Override
    public String toString() {
        return "DeploymentServicesImpl[" + cloud + "]";
    }
}
