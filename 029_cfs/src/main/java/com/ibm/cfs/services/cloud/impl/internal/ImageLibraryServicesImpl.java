/*
 * Keeps a library of images for one cloud. Reads come from the image store, and cloud-side work
 * goes through the Cloud object: deleting, renaming, importing and building deployment
 * definitions. Store writes are wrapped in a static LockableSemaphore shared by every instance.
 * After a change, each mutating method builds an ImageEvent and passes it to the registered
 * listeners. Permissions are checked with a project role checker and a domain role checker,
 * usually against the image's project reloaded from the project store. Before a cloud call, the
 * image's project is placed on the thread's CFSContext. updateImage runs its steps in a fixed
 * order: merge persisted fields, change the project, validate the definition, hostname and network
 * values, apply the customization and handle the OVA, and only then save.
 */
package com.ibm.cfs.services.cloud.impl.internal;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.Validator;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.app.services.exceptions.ProjectException;
import com.ibm.cfs.app.services.exceptions.ResourceDoesNotExistException;
import com.ibm.cfs.app.services.exceptions.UserException;
import com.ibm.cfs.app.services.exceptions.ValidationException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.events.CloudConfigurationEvent;
import com.ibm.cfs.cloud.exceptions.BadCloudRequestException;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CloudOperationNotSupportedException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.cloud.strategies.TargetSelectionStrategy;
import com.ibm.cfs.core.conf.ConfigFileManager;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.events.EventSource;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.core.resources.Network;
import com.ibm.cfs.core.resources.NetworkConfiguration;
import com.ibm.cfs.core.resources.NetworkConfigurationProxy;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Role;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.events.ImageEvent;
import com.ibm.cfs.core.resources.util.DeploymentPropertyMatcher;
import com.ibm.cfs.persistence.stores.ImageStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.services.base.AbstractServices;
import com.ibm.cfs.services.cloud.delegates.ImageRefreshDelegateFactory;
import com.ibm.cfs.services.cloud.delegates.factories.impl.internal.ImageRefreshDelegateFactoryImpl;
import com.ibm.cfs.services.cloud.ds.internal.DSIPPoolProxy;
import com.ibm.cfs.services.cloud.ds.internal.DSNetworkPatternsProxy;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.cloud.processors.CloudProcessors;
import com.ibm.cfs.services.cloud.processors.extensions.ExtensionCloudProcessorProvider;
import com.ibm.cfs.services.network.NetworkPatterns;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.IPAddressUtils;
import com.ibm.cfs.util.LockableSemaphore;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.regex.Pattern;

/**
 * Acts both as the image library service and as the source of ImageEvents; its listeners are held
 * only in memory for this instance.
 */
public class ImageLibraryServicesImpl extends AbstractServices 
                                      implements ImageLibraryServices, EventSource<ImageEvent>
{
    
    /**
     * Supplies the short product name used in log lines and error message arguments.
     */
    private static final com.ibm.cfs.core.resources.ProductInfo PRODUCT = com.ibm.cfs.core.resources.ProductInfo.getInstance();  
    /**
     * Key read from the deployment configuration to pick the target selection strategy when an
     * image has no stored target.
     */
    private static final String DEPLOYMENT_TARGETS_STRATEGY = "com.ibm.cfs.deployments.target.strategy";

    /**
     * Compared with the cloud type to skip IP address checks and to allow renames in the cloud,
     * and set as the hypervisor of imported images.
     */
    private static final String OPENSTACK_CLOUD_TYPE = "OpenStack";
	
    /**
     * Directory under the CFS home where uploaded OVA streams are written as "<imageId>.tgz".
     */
    private static final String LOCAL_IMAGE_REPOSITORY = new StringBuilder().append(FileUtils.getCFSHome()).append("/images").toString();
    
    /**
     * Static but reassigned by every constructor, so all instances read the configuration loaded
     * by the most recently constructed one.
     */
    private static Properties deploymentPropertiesFile;
    /**
     * Looked up by cloud type, version and hypervisor to find the preconfiguration processor run
     * on new deployment definitions.
     */
    private CloudProcessors processorExtensions; 

	//If true, check if hypervisor specific steps need to run
	private boolean useProcessor = true;
    
    /**
     * Plain ArrayList, so listeners are notified in registration order, and a listener added twice
     * is notified twice.
     */
    private List<EventListener<ImageEvent>> listeners;
    /**
     * Separate source for cloud configuration events, handed to each refresh delegate so the
     * refresh can publish such events.
     */
    private CloudConfigurationEventSource cloudEventSource;
    //Cloud Configuration object

	private Cloud cloud;

    private ImageStore imageManager;
    /**
     * Only the eight-argument constructor or the setters assign the two role checkers; every
     * permission check in this class dereferences them.
     */
    private RoleChecker<Project> roleChecker;
    private RoleChecker<Domain> domainRoleChecker;
    
    /**
     * Static, so it is shared by all instances. Most store writes take it non-exclusively;
     * checkAndSaveImage and resetImageDefinition take it exclusively.
     */
    private static final LockableSemaphore writeLock = new LockableSemaphore();
    protected static final LocalizedMessages MESSAGES = Messages.getInstance();
    /**
     * Created lazily on the first refresh and reused by later refreshes.
     */
    private ImageRefreshDelegateFactory imageRefreshDelegateFactory;
    
    /**
     * Tests whether a deployment property matches a pattern string; used by the hostname and
     * network validators.
     */
    private DeploymentPropertyMatcher matcher;
    /**
     * Per-group network values gathered by validateSubnet, keyed by property group; it is rebuilt
     * on each call, which is why that method is synchronized.
     */
    private Map<String, Network> networks;
    
    /**
     * Source of the per-cloud regular expressions that identify hostname, IP, subnet, gateway and
     * DHCP properties.
     */
    private NetworkPatterns networkPatterns;
    /**
     * These pattern fields are reassigned on each validation call for the image's cloud type,
     * version and hypervisor, and hold no state between calls.
     */
    private Pattern ipAddressPattern;
    private Pattern subnetPattern;
    private Pattern gateway1Pattern;
    private Pattern gateway2Pattern;
    private Pattern dhcpPattern;
    private Pattern hostnamePattern;


    /**
     * Loads the deployment configuration, the processor extensions and the network patterns, but
     * does not refresh from the cloud and leaves both role checkers unset.
     */
    public ImageLibraryServicesImpl(Cloud cloud, ImageStore imageManager, ProjectStore projectManager, CFSContext context)
    {
		super(projectManager, context);
        this.listeners = new ArrayList<EventListener<ImageEvent>>();
        this.cloud = cloud;
        this.imageManager = imageManager;
        deploymentPropertiesFile = ConfigFileManager.getInstance().deploymentConfig();
        processorExtensions = new ExtensionCloudProcessorProvider().getCloudProcessors();
        this.matcher = new DeploymentPropertyMatcher();
        this.networks = new HashMap<String, Network>();

        this.networkPatterns = DSNetworkPatternsProxy.getNetworkPatterns();

        this.cloudEventSource = new CloudConfigurationEventSource();
    }
    
    /**
     * Runs refresh before returning when sync is true. When called from the eight-argument
     * constructor, that refresh runs before the role checkers are assigned.
     */
    public ImageLibraryServicesImpl(Cloud cloud, ImageStore imageManager, ProjectStore projectManager, CFSContext context, boolean sync, boolean useProcessor)
    {
        this(cloud, imageManager, projectManager, context);
        this.useProcessor = useProcessor;
        // Loads the processor extensions a second time after the delegated constructor has already
        // loaded them.
        processorExtensions = new ExtensionCloudProcessorProvider().getCloudProcessors();
        if(sync)
        {
            refresh();
        }
        
    }
    
    /**
     * Full constructor: delegates first, so any sync refresh has already run when the role
     * checkers are stored.
     */
    public ImageLibraryServicesImpl(Cloud cloud, ImageStore imageManager, ProjectStore projectManager, CFSContext context, 
    		                        RoleChecker<Project> roleChecker, RoleChecker<Domain> domainRoleChecker, boolean sync, boolean useProcessor)
    {
    	this(cloud, imageManager, projectManager, context, sync, useProcessor);
        this.roleChecker = roleChecker;
        this.domainRoleChecker = domainRoleChecker;
    }

    /**
     * Returns null when no stored image has the id. A found image is returned only if the current
     * user may browse its project; otherwise an ImageLibraryException is thrown.
     */
    @Override
    public Image getImage(String imageId) throws ImageLibraryException
    {
        if(imageId == null)
            throw new IllegalArgumentException(MESSAGES.getString(locale, "illegal.argument.image.id.null"));

        Image image = imageManager.getImageByID(imageId);
        // loadProjectWithMembers reloads the project so that the role check sees its members; a
        // null project is passed through as null.
        if(image != null && ! getRoleChecker().can(context.getUser(), ImageEvent.Action.IMAGE_BROWSE, loadProjectWithMembers(image.getProject())))
        {
            Log.getInstance().finest("current user ["+context.getUser().getUsername()+"] is not authorized to browse the appliance["+image.toString()+"]");
              // The message arguments are the user name and the roles that are allowed to browse.
              throw new ImageLibraryException(MESSAGES, "exception.appliance.cannot.reset", 
                                             new Object[]
                                                       { 
                                                         context.getUser().getUsername(), 
                                                         roleChecker.whoCan(ImageEvent.Action.IMAGE_BROWSE)
                                                       });
        }

        return image;
    }

    /**
     * Sorts the store's list in place by the natural order of Image and returns that same list,
     * with no permission filtering.
     */
    public List<Image> getImages()
    {
        List<Image> allPersistedImages = imageManager.getImages();
        Collections.sort(allPersistedImages);
        return allPersistedImages;
    }
    
    /**
     * The pagination is passed straight to the store; updateImage calls this with null to get
     * every copy.
     */
    public List<Image> getImageCopies(String imageId, Pagination pagination)
    {
        List<Image> allImageCopies = imageManager.getImageCopiesByImageID(imageId,pagination);
        Collections.sort(allImageCopies);
        return allImageCopies;
    }
    
    /**
     * Applies the domain filter rules, for example: a non-admin in domain "d1" asking with "*" is
     * narrowed to "d1"; asking for "d2" is rejected; an admin with "*" gets every domain. A
     * non-admin with no domain filter is also rejected, because the null filter fails the domain
     * comparison.
     */
    public List<Image> getImages(User user, Pagination pagination) throws UserException
    {
        // A missing pagination becomes a default Pagination, so filters can be read and added
        // below.
        if (pagination == null) 
        {
            pagination = new Pagination();
        }
        
        // A null target user, or the system user as caller or target, skips all domain filtering.
        if (user == null || CFSContext.SYSTEM_USER.equals(context.getUser()) || CFSContext.SYSTEM_USER.equals(user)) 
        {
            return imageManager.getImages(user,pagination);
        }
        else
        {
            // The domain filter is removed here so it can be added back below with the resolved
            // value, or left out for an admin asking for all domains.
            String domainId = pagination.getFilters().remove(Image.Attribute.DOMAINID);
            if (!"*".equals(domainId) && !user.isSCEAdmin() && !user.getDomain().getId().equals(domainId)) 
            {
                throw new UserException(MESSAGES, "exception.sce.admin.user.filter.images.fail", new Object[]{user.getName()});
            }
            else if ("*".equals(domainId) && user.isSCEAdmin())
            {
                // Passes a null user so the store does not narrow the results by user.
                return imageManager.getImages(null,pagination);
            }
            else
            {
                // A non-admin's "*" is narrowed to the user's own domain before the filter is
                // added back.
                if ("*".equals(domainId) && !user.isSCEAdmin())
                {
                    domainId = user.getDomain().getId();
                }
                pagination.addFilter(Image.Attribute.DOMAINID, domainId);
                return imageManager.getImages(user,pagination);
            }
        }
        
        
    }

    
    /**
     * Each call builds a new delegate with this service, the current context and the cloud event
     * source, and runs it synchronously; the factory is built once, for this instance's cloud.
     */
    @Override
	public void refresh() 
    {
        if (imageRefreshDelegateFactory == null) 
        {
            imageRefreshDelegateFactory = new ImageRefreshDelegateFactoryImpl(cloud);
        }
        imageRefreshDelegateFactory.createDelegate(context, this, getCloudEventSource()).refresh();
    }

    /**
     * getImage applies the browse check first. Deletion then also needs the deletion role or being
     * the image's creator. Non-master images are removed only from the store. Master images go to
     * the cloud unless they are local, UNKNOWN or FAILED.
     */
    @Override
    public void deleteImage(String imageId) throws ImageLibraryException
    {
        Image image = getImage(imageId);
        // getImage returns null for an unknown id, which becomes ResourceDoesNotExistException
        // here.
        if(image == null)
            throw new ResourceDoesNotExistException(imageId, locale);

        if(!getRoleChecker().can(context.getUser(), ImageEvent.Action.IMAGE_DELETION, loadProjectWithMembers(image.getProject())) && 
        				!(context.getUser().equals(image.getCreator())))
        {
              throw new ImageLibraryException(MESSAGES, "exception.appliance.cannot.delete", 
                                             new Object[]
                                                       { 
                                                         context.getUser().getUsername(), 
                                                         roleChecker.whoCan(ImageEvent.Action.IMAGE_DELETION)
                                                       });
        }
        if(! image.isMaster())
        {
            // Copies are only store records, so no cloud call is made for them.
            removeImage(image);
            return;
        }
        // Reached only for master images, because non-masters returned above.
        if(image.isMaster())
        {
            // A repeated delete of an image that is already being deleted returns quietly instead
            // of calling the cloud again.
            if(Image.State.DELETING == image.getState())
            {
                Log.getInstance().finest("Ignoring attempt to delete image "+image.getName()+" that is already in DELETING state");
                return;
            }  
            // Images still being imported or captured cannot be deleted; the caller gets an
            // ImageLibraryException.
            if(Image.State.IMPORTING == image.getState() || Image.State.CAPTURING == image.getState())
            {
                throw new ImageLibraryException(MESSAGES, "exception.image.importing.or.capturing.remove.error", new Object[] { image.getName() });
            }

        }
        // With no cloud id, or in an UNKNOWN or FAILED state, the master and its copies are
        // removed from the store only, with no cloud call.
        if (image.getCloudId() == null || (image.getState() == Image.State.UNKNOWN) || (image.getState() == Image.State.FAILED)) 
        {
            removeImage(image);
            /*
             * if the master image is deleted, need to delete all the copied images of master image
             */
            removeCopiedImages(image);
            return;
        }
        // Stays true on every failure path, so the finally block puts back the state the image had
        // before DELETING.
        boolean restoreState = true;
        Image.State oldState = image.getState();
        // The cloud call below runs under the image's project on the thread context.
        addProjectToCFSContext(image);
        try
        {
			// The lock is taken inside the try, so the finally block releases it on every path.
			writeLock.acquireNonExclusive();
			            	  
			// Mark image as deleting
			image.setState(Image.State.DELETING);
            // DELETING is saved before the cloud call, so a concurrent delete of the same image
            // returns early at the DELETING check.
            imageManager.save(image);
            cloud.deleteImage(image.getCloudId());
            // Reached only when the cloud delete returns normally; the record stays in DELETING
            // state.
            restoreState = false;
        }
        catch(CouldNotConnectToCloudException cnctce)
        {
            // A connection failure keeps restoreState true, so the previous state is saved back
            // before the wrapped exception leaves.
            Log.getInstance().fine("Time out status received deleting image "+image.getName()+".  Will restore the image state.");
            throw new ImageLibraryException(cnctce, MESSAGES, "exception.image.remove.error", 
       				 new Object[] { image.getName(), PRODUCT.getShortname(), cnctce.getResponse(locale), cnctce.getLocalizedMessage(locale) });
        }
        catch(BadCloudRequestException bre)
        {
        	// A 404 means the image is already gone from the cloud, so the local one is removed
        	if ((bre.getStatus() == 404)) 
        	{
        		// Cleared before removeImage; otherwise the finally block would save the removed
        		// image back to the store.
        		restoreState = false;
                Log.getInstance().fine("404 status received deleting image "+image.getName()+".  Will delete this image.");
        		removeImage(image);
        		
        		//remove the copied image(shown in cloud) if exist
        		removeCopiedImages(image);
        	} else {
                // Any other bad-request status leaves restoreState true and is wrapped with the
                // cloud's response text.
                throw new ImageLibraryException(MESSAGES, "exception.image.remove.error", 
     				 new Object[] { image.getName(), PRODUCT.getShortname(), bre.getResponse(locale), bre.getLocalizedMessage(locale) });
        	}
        }
        catch(CloudException e)
        {
            // An unsupported operation is rethrown with its own message key; every other
            // CloudException is wrapped as an ImageLibraryException.
            if(e instanceof CloudOperationNotSupportedException)
                throw new CloudOperationNotSupportedException(MESSAGES, "exception.image.remove.first", new Object[] { image.getName(), PRODUCT.getShortname() });
            else
            {
                throw new ImageLibraryException(MESSAGES, "exception.image.remove.error", 
                		new Object[] { image.getName(), PRODUCT.getShortname(), e.getResponse(locale), e.getLocalizedMessage(locale) });
            }
        }
        finally
        {
            // Either the old state is restored or the image stays as it was left by the try and
            // catch blocks.
            if(restoreState)
            {
                image.setState(oldState);
                imageManager.save(image);
            }
            writeLock.releaseNonExclusive();
        }
    }
    
    /**
     * Finds copies by the master's cloud id and removes each through removeImage, so one deletion
     * event is sent per copy.
     */
    private void  removeCopiedImages(Image master)
    {
    	// get image copies and revisions
    	List<Image> copiedImageList = imageManager.getCopiedImagesByCloudID(master.getCloudId());
    	for(Image copiedImage : copiedImageList) 
    	{
    		removeImage(copiedImage);
    	}
    }
    /**
     * Removes the image from CFS only: the OVA file is deleted first (a failure is only logged),
     * then the store record under the lock, then listeners receive IMAGE_DELETION.
     */
    private void removeImage(Image image)
    {
        Log.getInstance().fine("Known image \""+image.getName()+"\" is no longer in the Cloud and will be removed from "+PRODUCT.getShortname()+" too.");
        File ova = image.getOva();
        if(ova != null)
        {
            // File.delete returns false instead of throwing, so a missing or locked OVA still lets
            // the store deletion go ahead.
            if(ova.delete())
                Log.getInstance().fine("Removed OVA for image \""+image.getName()+"\"");
            else
                Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.imagelibraryserviceimpl.couldnot.remove.ova", new Object[] { image.getName(), ova.getAbsolutePath() }));
        }
        try 
     	{
    		writeLock.acquireNonExclusive();
    		
        	//Delete the image in DataStore
            imageManager.deleteImage(image.getId());
        	
        } finally 
  	  	{
  	      writeLock.releaseNonExclusive();
  	}

        // Notify listeners that image has been deleted.
        ImageEvent e = new ImageEvent(image, ImageEvent.Action.IMAGE_DELETION, context); 
        // Listeners are notified after the lock is released, with the in-memory image, which no
        // longer exists in the store.
        notifyListeners(e);
        
    }
    
    /**
     * Saves the image whether or not a record with the same cloud id exists, and returns the id
     * the image carries after saving. Listeners receive IMAGE_CREATION after the lock is released.
     */
    @Override
    public String createImage(Image image)
    {   
    	try 
     	{
    		writeLock.acquireNonExclusive();
            	  
            // check if the image has been stored in the db
            Image dbImage = imageManager.getImageByCloudID(image.getCloudId()); 
                        
            if(dbImage != null) 
            {
                Log.getInstance().fine("The image \""+image.getName()+"\" has been stored in DB");
                // When the cloud id is already stored, the state is cleared to null before this
                // save.
                image.setState(null);
            }
        	
        	imageManager.save(image);
        	
        } finally 
  	  	{
  	      writeLock.releaseNonExclusive();
  	    }

        // Notify listeners that image has been created
        ImageEvent e = new ImageEvent(image, ImageEvent.Action.IMAGE_CREATION, context); 
        notifyListeners(e);
        return image.getId();
    }
    
	/**
	 * Returns null when the image has no project.
	 */
	private String getProjectId(Image image) {
		String projectId = null;
		if(image.getProject() != null) {
			projectId = image.getProject().getId();
		}
		return projectId;
	}
    /**
     * Sets the image's project on this thread's context, so cloud calls made afterwards on this
     * thread run under it; a null image leaves the context unchanged.
     */
    private void addProjectToCFSContext(Image image)
    {
        if( image != null)
        {
            // The project is reloaded from the store by id, with false as the second argument,
            // rather than taken from the image object.
            Project currentProject = projectManager.getProjectByID(getProjectId(image), false);
            CFSContext.getThreadContext().setProject(currentProject);
        }
        
    }

    /**
     * getImage applies the browse check. Local images get an empty list; cloud images get the
     * cloud's targets, sorted by their natural order.
     */
    public List<DeploymentTarget> getDeploymentTargets(String imageId) throws ImageLibraryException 
    {
        Image image = getImage(imageId);
        if(image == null)
            throw new ResourceDoesNotExistException(imageId, locale);
        
        List<DeploymentTarget> targets = new ArrayList<DeploymentTarget>();
        if(image.getCloudId() == null)
        {
            //Could not get targets for local images
            return targets;
        }

        addProjectToCFSContext(image);
        // Replaces the empty list with the list from the cloud; the true flag is passed through to
        // the target service as given.
        targets = cloud.getTargetService().getDeploymentTargets(image.getCloudId(), true);
        Collections.sort(targets);
        return targets;
    }
    
    /**
     * Unlike getImage, this reads the store directly and checks the browse permission itself. It
     * returns null for an unknown id, and returns a local image or an already configured one
     * unchanged. Otherwise it builds a definition from the cloud, marks the image OK, runs the
     * preconfiguration processor, saves, and sends IMAGE_INITIALIZATION.
     */
    @Override
    public com.ibm.cfs.core.resources.Image getImageWithDefinition(String imageId) throws ImageLibraryException 
    {
        Image image = imageManager.getImageByID(imageId);
        if(image == null)
        {
            return null;
        }
        if(!getRoleChecker().can(context.getUser(), ImageEvent.Action.IMAGE_BROWSE, loadProjectWithMembers(image.getProject())))
        {
              Log.getInstance().finest("current user ["+context.getUser().getUsername()+"] is not authorized to browse the appliance["+image.toString()+"]");
              throw new ImageLibraryException(MESSAGES, "exception.appliance.cannot.reset", 
                                             new Object[]
                                                       { 
                                                         context.getUser().getUsername(), 
                                                         roleChecker.whoCan(ImageEvent.Action.IMAGE_BROWSE)
                                                       });
        }
        // Images without a cloud id have no cloud definition to fetch.
        if(image.getCloudId() == null)
        {
            //Could not get definition for local images.
            return image;
        }
        //If image is already configured, avoid reconfiguring again.
        if(image != null && image.getDeploymentDefinition() != null &&
           !image.getDeploymentDefinition().getDeploymentProperties().isEmpty() && ! image.isOldDefinition())
        {
            // Restores the definition's back-reference to this image object before returning it.
            image.getDeploymentDefinition().setImage(image);
            return image;
        }

        Log.getInstance().fine("Image \""+imageId+"\" is not configured, initializing configuration...");
        com.ibm.cfs.core.resources.DeploymentDefinition definition = null;
        DeploymentTarget selectedTarget = null;
        // A target stored in an old or empty definition is reused, so the rebuilt definition stays
        // on the same target.
        if(image.getDeploymentDefinition() != null)
        {
            selectedTarget = image.getDeploymentDefinition().getTarget();
        }
        addProjectToCFSContext(image);
        if(selectedTarget != null)
        {
            definition = cloud.getVirtualizationProperties(image.getCloudId(), selectedTarget.getId(), locale);
        }
        else
        {
            List<DeploymentTarget> targets = cloud.getTargetService().getDeploymentTargets(image.getCloudId(), true);
            // The strategy name may be absent from the configuration; it is passed to the strategy
            // factory as is.
            String strategyName = deploymentPropertiesFile.getProperty(DEPLOYMENT_TARGETS_STRATEGY);

            // The strategy factory is chosen by the image's cloud group id, not by this service's
            // cloud.
            TargetSelectionStrategy strategy = cloud.getTargetSelectionStrategyFactory(image.getCloudInfo().getId()).getStrategy(strategyName);
            // May drop targets that reject the request and retry with the rest.
            definition = getImageDefinitionByTargetStrategy(targets, strategy, image);
        }
        if(definition == null)
        {
            // The second argument is the stored target id, or null when the strategy path produced
            // no definition.
            throw new ImageLibraryException(MESSAGES, "exception.image.not.compatible.target", new Object[]{image.getName(), selectedTarget != null ? selectedTarget.getId() : null});
        }
        // The definition comes from the cloud with its own image object, which is given this
        // library's image id.
        definition.getImage().setId(imageId);
        image.setDeploymentDefinition(definition);
        image.setIsOldDefinition(false);
        // The image is marked OK before the processor runs, so the processor sees an OK image.
        image.setState(Image.State.OK);
        CloudGroup cloudInfo = image.getCloudInfo();
        // Returns the processor registered for this cloud type, version and hypervisor, or null if
        // none is registered.
        AbstractProcessor processor = processorExtensions.getAppliancePreconfigurationProcessor(cloudInfo.getCloudType(), cloudInfo.getVersion(), image.getHypervisor
                ());

        try 
        {

			if (useProcessor) 
			{
				if (processor != null) 
				{
					// The processor's steps use the service's locale for their messages.
					processor.updateLocaleForSteps(locale);
					//This method fix the definition
					processor.process(image);
				} else 
				{
					Log.getInstance().info(
							MESSAGES.getString("log.info.ImageLibraryServicesImpl.no.appliance.preconfiguration.processor.extensions.registered"));
				}
			} else {
				Log.getInstance().warning(
						MESSAGES.getDetailedMessage("warning.hyervisor.specific.processing.is.off"));
			}
		} catch (DeploymentPreparationException e) 
		{
			// A preparation failure is wrapped; nothing has been saved yet, so the store keeps its
			// old definition.
			throw new ImageLibraryException(e, MESSAGES, "exception.image.library.config.definition", new Object[] { image.getName() });
		}
        // Saves only if the image still exists and still has a cloud id. Either way processing
        // continues, so the event below is sent even when nothing was saved.
        checkAndSaveImage(image);
        Log.getInstance().fine("Done initializing default configuration for image \""+imageId+"\".");
        // Sets the back-reference again after saving, so callers get a definition that points to
        // this image object.
        image.getDeploymentDefinition().setImage(image);
        Log.getInstance().fine("Done initializing default configuration for image \""+image.getName()+"\".");
        
        // Notify listeners that image definition has been initialized.
        ImageEvent e = new ImageEvent(image, ImageEvent.Action.IMAGE_INITIALIZATION, context);
        notifyListeners(e);
         
        return image;
    }
    
    /**
     * Asks the strategy for a target and fetches that target's definition. On
     * BadCloudRequestException the target is removed from the caller's list and the method
     * retries, so with targets [A, B] and A rejected, B's definition is returned. If the strategy
     * returns null, an exception is thrown. A null definition from the cloud is returned without a
     * retry.
     */
    private DeploymentDefinition getImageDefinitionByTargetStrategy(List<com.ibm.cfs.core.resources.DeploymentTarget> targets, TargetSelectionStrategy strategy, com.ibm.cfs.core.resources.Image image) throws ImageLibraryException
    {
        com.ibm.cfs.core.resources.DeploymentDefinition definition = null;
        com.ibm.cfs.core.resources.DeploymentTarget selectedTarget = null;
        try
        {
            // selectedTarget stays null if the strategy itself throws BadCloudRequestException;
            // then remove(null) leaves the list unchanged and the retry runs with the same
            // targets.
            selectedTarget = strategy.selectTarget(targets);
            if(selectedTarget == null)
            {
                throw new ImageLibraryException(MESSAGES, "exception.image.cannot.execute", new Object[]{image.getName(), strategy});
            }
            // The project is placed on the thread context before each attempt, including retries.
            addProjectToCFSContext(image);
            definition = cloud.getVirtualizationProperties(image.getCloudId(), selectedTarget.getId(), locale);
        }
        catch(BadCloudRequestException e)
        {
            //Try with a different target
            targets.remove(selectedTarget);
            return getImageDefinitionByTargetStrategy(targets, strategy, image);
        }
        return definition;
    }
    
    /**
     * Takes the lock exclusively, re-reads the image and saves only if the stored record still
     * exists with a cloud id; this stops a definition being written back over an image that was
     * deleted or lost its cloud id meanwhile.
     */
    private void checkAndSaveImage(com.ibm.cfs.core.resources.Image image) {
    	writeLock.acquireExclusive();
    	try {
            /* verify that image still exists.*/
            Image dbImage = imageManager.getImageByID(image.getId());
            if(dbImage == null)
                return;
            /* Verify if image in cloud has disappeared.  */
            if(dbImage.getCloudId() == null)
                return;
            imageManager.save(image);
    	} finally {
            writeLock.releaseExclusive();
    	}
    }
    
    /**
     * Copies the header map entry by entry (the value lists are shared, not copied), then adds the
     * library image id header and an is-public header set to "true", overwriting any values
     * already under those two keys.
     */
    private Map<String, List<String>> ManageHeaders(Map<String, List<String>> imageHeaders, String imageId){
    	
    	Map<String, List<String>> finalMap = new HashMap<String,List<String>>();
    
    	for (String key : imageHeaders.keySet()){
    		finalMap.put(key, imageHeaders.get(key));
    	}
    	
    	List<String> list = new ArrayList<String>();
    	list.add(imageId);
    	finalMap.put("x-image-meta-property-sce-image-id",list);
    	List<String> isPublicList = new ArrayList <String>();
    	isPublicList.add(Boolean.TRUE.toString());
    	finalMap.put("x-image-meta-is-public",isPublicList);
    	
    	return finalMap;
    }
    
    /**
     * Checks the name and the project header, then creates a local IMPORTING record owned by the
     * current user and attaches it to the project. It sends the stream and adjusted headers
     * through the cloud client, then in finally updates the record from the cloud's answer or from
     * the failure. Both the client and its send method are found by reflection.
     */
    @Override
    public String importImage(String imageName, Cloud oscloud, String service, String resourceURI, InputStream imageStream, Map<String, List<String>> imageHeaders) throws java.lang.Exception {
    	
    	String respId = null;
    	String imageId = null;
    	boolean persistAppliance = false;
    	
        // Only the image name is null-checked; a null header map would fail at the containsKey
        // call below.
        if(imageName == null) {
        	throw new IllegalArgumentException(MESSAGES.getDetailedMessage("illegal.argument.imported.image.name.null"));
        }

        // The project header is required; it names the local project and is removed before the
        // headers are sent on.
        if (! imageHeaders.containsKey("x-image-meta-sce-project") )
        {
            throw new IllegalArgumentException(MESSAGES.getDetailedMessage("illegal.argument.imported.image.project.id.null"));
        }
        
        String localProject = null;
        
        List<String> projectId = imageHeaders.get("x-image-meta-sce-project");
        // Only the first value of the project header is used; an empty list throws
        // IndexOutOfBoundsException here.
        localProject = projectId.get(0);
        Project project = this.projectManager.getProjectByID(localProject);
        
        if (project == null)
        {
            throw new ImageLibraryException(MESSAGES, "exception.request.imported.image.project.null", new Object[] {localProject});  
        }
        
        // The import runs under the named project on this thread, including the later cloud
        // lookups.
        CFSContext.getThreadContext().setProject(project);
        
        // The client getter is looked up on the runtime class of the given cloud, which must have
        // a public no-argument getClient; otherwise the reflective exception propagates before any
        // record is created.
        java.lang.reflect.Method clientMethod = oscloud.getClass().getMethod("getClient", new Class[] {});
        
        Object client = clientMethod.invoke(oscloud);
        
        Image newImage = new Image();
        Date importDate = new Date();
        // The description is built from a localized template with the image name and the import
        // time as arguments.
        String imageDescription = MESSAGES.getString(locale, "image.services.importimage.description", new Object[] { imageName, importDate });
        
        newImage.setCloudInfo(oscloud.getCloudInfo());
        newImage.setDescription(imageDescription);
        newImage.setName(imageName);
        newImage.setChangedDate(importDate.getTime());
        newImage.setState(Image.State.IMPORTING);
        newImage.setHypervisor(OPENSTACK_CLOUD_TYPE);
        newImage.setCreator(context.getUser());
        
        try {
            // createImage returns the new id; the cloud id is still null at this point.
            imageId = createImage(newImage);
            projectManager.attachImageToProject(imageId, project.getId());
            // From here on, the finally block updates the stored record.
            persistAppliance = true;
            
            // The outgoing headers carry the new library id, so the cloud-side image can be linked
            // to this record.
            Map<String, List<String>> changedHeaders = ManageHeaders(imageHeaders,imageId);
            //Remove the project from the headers to send to openstack
            changedHeaders.remove("x-image-meta-sce-project");
        
            // The client class must have a public method with exactly these four parameter types;
            // otherwise the reflective exception is caught below and the import is marked FAILED.
            java.lang.reflect.Method sendMethod = client.getClass().getMethod("sendAdminPostRequest", new Class[] {String.class,String.class,InputStream.class, Map.class});
        
            // The returned string is taken as the cloud's id for the new image and is used below
            // to fetch its state and build the cloud id.
            respId = (String) sendMethod.invoke(client, new Object[] {service,resourceURI, imageStream, changedHeaders});
            
        } catch (Exception e) {
            // The failure is recorded on the in-memory image; the finally block copies this state
            // and log text to the stored record.
            newImage.setState(Image.State.FAILED);
            newImage.setCreationLogs(e.getMessage());
            persistAppliance = true;
            Log.getInstance().log(Level.FINE, "Import image canceled since there was an error: " + e.getMessage(), e);
            // The original exception's message is included both as a message argument and in the
            // wrapped cause.
            throw new ImageLibraryException(e, MESSAGES, "exception.request.importimageProblems", new Object[] {newImage.getName(), e.getMessage()});
            
        } finally {
            //Update the image keeping the internal state up to date
            Image dbImage = null;
            Image cloudImage = null;
            // If createImage itself failed, imageId is null and nothing more is written.
            if(persistAppliance && imageId != null)
            {
                // The record is re-read, so the update starts from what the store holds.
                dbImage = imageManager.getImageByID(imageId);
                if (respId != null) 
                {
                    addProjectToCFSContext(dbImage);
                    
                    // The stored state follows the cloud's state for the new image.
                    cloudImage = oscloud.getImage(respId);
                    dbImage.setState(cloudImage.getState());
                    
                    //Build the cloud id through the cloud's UnifiedId class
                    Class<?>[] declaredClasses = cloud.getClass().getDeclaredClasses();
                    for (Class<?> declaredClass : declaredClasses) 
                    {
                        if(declaredClass.getSimpleName().equalsIgnoreCase("UnifiedId"))
                        {
                            java.lang.reflect.Method build = declaredClass.getMethod("build", new Class[] {String.class, String.class});
                            String cloudId = (String) build.invoke(declaredClass, new Object[] { oscloud.getId(), respId });
                            dbImage.setCloudId(cloudId);
                            break;
                        }
                    }
                } else {
                    // With no response id, whether because the send failed or returned null, the
                    // record takes the state and logs from the in-memory image.
                    dbImage.setState(newImage.getState());
                    dbImage.setCreationLogs(newImage.getCreationLogs());
                }
                 
                // The record is attached to the project again after the save.
                imageManager.save(dbImage);
                projectManager.attachImageToProject(imageId, project.getId());
            }

        }
        
 		// Returns the library id, not the cloud's response id.
 		return imageId;
    }

    /**
     * Takes a full image from the caller but keeps the persisted hypervisor, architecture and
     * cloud info, and merges names only when the new name is null. After checks and side steps, it
     * renames the image in the cloud if needed, stamps the change time and saves, then sends
     * IMAGE_UPDATE.
     */
    public void updateImage(com.ibm.cfs.core.resources.Image image) throws ImageLibraryException, ProjectException, ValidationException
    {
        if(image == null)
            throw new IllegalArgumentException(MESSAGES.getString(locale, "illegal.argument.image.update.null"));
        if(image.getId() == null)
            throw new IllegalArgumentException(MESSAGES.getString(locale, "illegal.argument.image.id.update.null"));

        Image persistedImage = imageManager.getImageByID(image.getId());
        if (persistedImage == null) 
        {
            throw new ResourceDoesNotExistException(image.getId(), locale);
        }

        // Names are merged only when the caller sent none; a given name is kept as sent.
        if(persistedImage.getName() != null && image.getName() == null)
        {
            image.mergeNames(persistedImage);
        }

        // Hypervisor, architecture and cloud info cannot be changed through an update while the
        // stored image has them.
        if(persistedImage.getHypervisor() != null)
		{
        	image.setHypervisor(persistedImage.getHypervisor());
		}
        if(persistedImage.getArchitecture() != null)
        {
        	image.setArchitecture(persistedImage.getArchitecture());
        }
        if(persistedImage.getCloudInfo() != null)
        {
        	image.setCloudInfo(persistedImage.getCloudInfo());
        }

        // The project change is applied and checked for permission before the thread context
        // switches to the new project.
        if(image.getProject() != null)
        {
            updateProject(image, persistedImage);
            addProjectToCFSContext(image);

        }
        // The definition and network validations run only when a definition is supplied, and run
        // before any customization is applied.
        if(image.getDeploymentDefinition() != null) 
        {
            validateImageDefinition(image.getDeploymentDefinition(), persistedImage.getDeploymentDefinition());
            validateHostname(image, persistedImage);
            validateSubnet(image, persistedImage);
        	updateCustomization(image, persistedImage);
        }
        // Runs on every update: a passed File is dropped, and an OVA stream, if present, is
        // stored.
        updateOVA(image);
        // A null cloud name keeps the stored one.
        if(image.getCloudName() == null) {
            image.setCloudName(persistedImage.getCloudName());
        }
        // Propagate a name change of a master image to the cloud and to its copies
        if(!persistedImage.getName().equals(image.getName()) && persistedImage.isMaster() ) {
        	boolean result = false;
        	String cloudId = persistedImage.getCloudId();
			String cloudType =  persistedImage.getCloudInfo().getCloudType();
			if (cloudId != null && (cloudType.equals("VMware") || cloudType.equals(OPENSTACK_CLOUD_TYPE))  ) {
	        	try {
	        		// A CloudException counts as a failed rename and ends in the same
	        		// rename-failed exception.
	        		result = cloud.renameImage(cloudId, image.getName());
	        	} catch (CloudException ce) {
	        		result = false;
	        	}	        	
	        	if(!result) {
	    			throw new ImageLibraryException(MESSAGES, "exception.appliance.rename.fail");
	    		}else {
	        		// After a successful cloud rename, the master and every copy record take the
	        		// new name as their cloud name.
	        		image.setCloudName(image.getName());
	        		// Null pagination asks for all copies of this image.
	        		List<Image> copiedImageList =  getImageCopies(image.getId(),null);
	        		for(Image imageItem : copiedImageList){
	        			try {
	            	           writeLock.acquireNonExclusive();
	            	           //Update the entity in the datastore
	        	               imageItem.setCloudName(image.getName());
	                    	   imageManager.save(imageItem);
	            		} finally {
	                		writeLock.releaseNonExclusive();
	        		        }
	        		}
	        	} 
			}
        }
        
        //be sure we set the correct date
        Date changeDate = new Date();
        // The change time is stamped just before the save, whatever else changed.
        image.setChangedDate(changeDate.getTime());

        try 
        {
		   writeLock.acquireNonExclusive();
		   //Update the entity in the datastore
           imageManager.save(image);
        } finally 
        {
      	   writeLock.releaseNonExclusive();
        }

        // The event carries the image re-read after saving, not the caller's object.
        ImageEvent e = new ImageEvent(imageManager.getImageByID(image.getId()), ImageEvent.Action.IMAGE_UPDATE, context); 
        notifyListeners(e);
    }

    /**
     * Checks that the new project id is non-null and exists. The user needs the project-change
     * role on the domains of both the old and new projects, then on both projects themselves. The
     * image is then attached; an event is sent only when the project really changed.
     */
    private void updateProject(com.ibm.cfs.core.resources.Image newImage, com.ibm.cfs.core.resources.Image persistedImage) throws ProjectException
    {
        Project newProject = newImage.getProject();
        
        if(newProject.getId() == null)
            throw new IllegalArgumentException(MESSAGES.getString(locale, "illegal.argument.image.project.id.null"));
        
        // Both missing-id and unknown-id cases are IllegalArgumentException, not ProjectException.
        if (! projectManager.exists(newProject.getId()))
        {
            throw new IllegalArgumentException(MESSAGES.getString(locale, "illegal.argument.image.project.id.not.exist", new Object[] { newProject.getId() }));
        }

        
        // First check if the user can change the domain of an appliance
        if (getDomainRoleChecker().can(context.getUser(), 
        		                       ImageEvent.Action.IMAGE_UPDATE_PROJECT_CHANGE, persistedImage.getProject().getDomain())
            && getDomainRoleChecker().can(context.getUser(), 
        		                       ImageEvent.Action.IMAGE_UPDATE_PROJECT_CHANGE, projectManager.getProjectByID(newProject.getId()).getDomain())
        ) // now checking if the user can change a project within a domain                               
        {
            if(getRoleChecker().can(context.getUser(), 
                               ImageEvent.Action.IMAGE_UPDATE_PROJECT_CHANGE, 
                               loadProjectWithMembers(persistedImage.getProject())
                               ) 
                    && getRoleChecker().can(context.getUser(), 
                                            ImageEvent.Action.IMAGE_UPDATE_PROJECT_CHANGE, 
                                            loadProjectWithMembers(newImage.getProject()))
                    )
            {        
                // Attaches even when the project is unchanged; the event below is sent only on a
                // real change.
                projectManager.attachImageToProject(newImage.getId(), newProject.getId());
                Image updatedImage = imageManager.getImageByID(newImage.getId()); 
                Project oldProject = persistedImage.getProject(); 
    
                // The comparison uses Project.equals between the stored project and the project
                // object sent by the caller.
                if (! oldProject.equals(newProject)) {
                    ImageEvent e = new ImageEvent(updatedImage, ImageEvent.Action.IMAGE_UPDATE_PROJECT_CHANGE, context);
                    //Adding the second project
                    e.addEventParticipant(projectManager.getProjectByID(oldProject.getId(), false));
                    notifyListeners(e);
                }
            }
            else
            {
                throw new ProjectException(MESSAGES, "exception.appliance.project.cannot.update", 
                        new Object[]
                                  { 
                                    context.getUser().getUsername(), 
                                    newImage.getProject().getName(),
                                    Role.convertToString(
                                                   getRoleChecker().whoCan(ImageEvent.Action.IMAGE_UPDATE_PROJECT_CHANGE), context.getLocale())
                                  });
            }
       }
       else
       {
           // A domain refusal and a project refusal give the same message, which lists the roles
           // from the project role checker.
           throw new ProjectException(MESSAGES, "exception.appliance.project.cannot.update", 
                                      new Object[]
                                                { 
                                                  context.getUser().getUsername(), 
                                                  newImage.getProject().getName(),
                                                  Role.convertToString(
                                                                 getRoleChecker().whoCan(ImageEvent.Action.IMAGE_UPDATE_PROJECT_CHANGE), context.getLocale())
                                                });
       }

    }

    /**
     * Needs the customization role on the stored project. If the new definition names a target,
     * that target must be among the image's deployment targets and accepted by the cloud. The
     * stored definition is then reset and the matched target object is put into the new
     * definition. IMAGE_UPDATE_CUSTOMIZATION is sent whether or not a target was given.
     */
    private void updateCustomization(com.ibm.cfs.core.resources.Image newImage, com.ibm.cfs.core.resources.Image persistedImage) throws ProjectException, ImageLibraryException
    {
        if(! getRoleChecker().can(context.getUser(), ImageEvent.Action.IMAGE_UPDATE_CUSTOMIZATION, loadProjectWithMembers(persistedImage.getProject())))
        {
            throw new ProjectException(MESSAGES, "exception.appliance.customization.cannot.update", 
                    new Object[]
                              { 
                                context.getUser().getUsername(), persistedImage.getProject().getName(),
                                Role.convertToString(getRoleChecker().whoCan(ImageEvent.Action.IMAGE_UPDATE_CUSTOMIZATION), context.getLocale())
                              });
        }
        
        com.ibm.cfs.core.resources.DeploymentDefinition imageDefinition = newImage.getDeploymentDefinition();
        com.ibm.cfs.core.resources.DeploymentTarget target = imageDefinition.getTarget();
        if(target != null)
        {
            if(target.getId() == null)
            {
                throw new IllegalArgumentException(MESSAGES.getString(locale, "illegal.argument.image.target.id.null"));
            }

            // Also applies getImage's browse check; a local image gets no targets, so any named
            // target ends in the not-compatible exception.
            List<DeploymentTarget> targets = getDeploymentTargets(persistedImage.getId());

            addProjectToCFSContext(persistedImage);
            boolean found = false;
            for(com.ibm.cfs.core.resources.DeploymentTarget deploymentTarget : targets)
            {
                if(deploymentTarget.getId().equals(target.getId()))
                {
                	try
                	{
                		// The fetched definition only proves the target works for this image; it
                		// is not stored.
                		com.ibm.cfs.core.resources.DeploymentDefinition definition = cloud.getVirtualizationProperties(persistedImage.getCloudId(), target.getId(), locale);
                		if(definition == null)
                        {
                			throw new ImageLibraryException(MESSAGES, "exception.image.not.compatible.target", new Object[]{newImage.getName(), target.getId()});
                        }
                	}catch(BadCloudRequestException e)
                	{
                		throw new ImageLibraryException(MESSAGES, "exception.image.not.compatible.target", new Object[]{newImage.getName(), target.getId()});
                	}
                	// Deletes the stored definition, which needs the reset role and sends
                	// IMAGE_RESET before the customization event.
                	resetImageDefinition(newImage.getId());
                    // Replaces the caller's target object with the full target returned by the
                    // cloud.
                    newImage.getDeploymentDefinition().setTarget(deploymentTarget);
                    found = true;
                    break;
                }
            }

            if(! found)
            {
                throw new ImageLibraryException(MESSAGES, "exception.image.not.compatible.target", new Object[]{newImage.getName(), target.getId()});
            }
            
        }

        ImageEvent e = new ImageEvent(newImage, ImageEvent.Action.IMAGE_UPDATE_CUSTOMIZATION, context); 
        notifyListeners(e);
    }
    
    /**
     * A File set on the image is dropped with a warning. An OVA stream is written into the local
     * repository and set as the image's OVA. A failure while writing is wrapped, and a stored OVA
     * sends IMAGE_IMPORT.
     */
    private void updateOVA(com.ibm.cfs.core.resources.Image image) throws ImageLibraryException
    {
        if(image.getOva() != null)
        {
            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.imagelibraryserviceimpl.ignoring.ova.file", new Object[] { image.getOva().getAbsolutePath() }));
            //remove the ova, never store it
            image.setOva(null);
        }

        if(image.getOvaInputStream() != null)
        {
            File repository = new File(LOCAL_IMAGE_REPOSITORY);
            // mkdir creates only the last directory, so the CFS home must already exist.
            if(! repository.exists())
            {
                if(! repository.mkdir())
                {
                    throw new ImageLibraryException(MESSAGES, "exception.image.create.image.repository");
                }
            }
            // The file is named after the image id, so image "42" is stored at images/42.tgz and a
            // later upload for the same id writes over it.
            File ova = new File(repository, image.getId()+".tgz");

            Log.getInstance().info(MESSAGES.getString("log.info.imagelibraryserviceimpl.import.ova", new Object[] { image.getId() }));
            try
            {
                FileUtils.toFile(image.getOvaInputStream(), ova);
                image.setOva(ova);
            }
            catch(IOException e)
            {
                throw new ImageLibraryException(MESSAGES, "exception.image.import.ova", new Object[] { e.getMessage() });
            }
            Log.getInstance().info(MESSAGES.getString("log.info.imagelibraryserviceimpl.import.ova.into.repository", new Object[] { image.getId(), ova.getAbsolutePath() }));
         
            // Notify listeners that image ova has been imported
            ImageEvent e = new ImageEvent(image, ImageEvent.Action.IMAGE_IMPORT, context); 
            notifyListeners(e);
        }
    }

    /**
     * Needs the reset role on the image's project. It deletes only the stored definition under the
     * exclusive lock, and then sends IMAGE_RESET with the image as read before the deletion.
     */
    public void resetImageDefinition(String imageId) throws ImageLibraryException {
        Image image = imageManager.getImageByID(imageId);
        if(image == null)
            throw new ResourceDoesNotExistException(imageId, locale);
        
        if(!getRoleChecker().can(context.getUser(), ImageEvent.Action.IMAGE_RESET, loadProjectWithMembers(image.getProject())))
        {
              throw new ImageLibraryException(MESSAGES, "exception.appliance.cannot.reset", 
                                             new Object[]
                                                       { 
                                                         context.getUser().getUsername(), 
                                                         roleChecker.whoCan(ImageEvent.Action.IMAGE_RESET)
                                                       });
        }

        try 
        {
         	writeLock.acquireExclusive();
        	// After this deletion, the next getImageWithDefinition builds a new definition from
        	// the cloud, because the image no longer has a configured one.
        	imageManager.deleteImageDefinition(imageId);
        }finally 
        {
      	   writeLock.releaseExclusive();
        } 
        // Notify listeners that image definition has been deleted.
        ImageEvent e = new ImageEvent(image, ImageEvent.Action.IMAGE_RESET, context); 
        notifyListeners(e);
    }

    /**
     * No duplicate check and no synchronization.
     */
    public void addEventListener(EventListener<ImageEvent> listener)
    {
        this.listeners.add(listener);
    }

    /**
     * Calls each listener in order on the caller's thread; a listener's exception reaches the
     * caller after the change has already been stored.
     */
    @Override
    public void notifyListeners(ImageEvent event)
    {
        for (EventListener<ImageEvent> listener : listeners)
        {
            listener.notify(event);
        }
    }

    /**
     * Removes only the first occurrence of the listener.
     */
    public void removeEventListener(EventListener<ImageEvent> listener)
    {
        this.listeners.remove(listener);
    }

    @Override
    public String toString()
    {
        return MESSAGES.getString("toString.imagelibraryserviceimpl.image.library.on.cloud", 
                new Object[]{cloud});
    }
    
    public RoleChecker<Project> getRoleChecker()
    {
        return roleChecker;
    }

    
    public void setRoleChecker(RoleChecker<Project> roleChecker)
    {
        this.roleChecker = roleChecker;
    }

    public RoleChecker<Domain> getDomainRoleChecker()
    {
        return domainRoleChecker;
    }
    
    
    public void setDomainRoleChecker(RoleChecker<Domain> domainRoleChecker)
    {
        this.domainRoleChecker = domainRoleChecker;
    }

    /**
     * Delegates to a DeploymentDefinitionValidator built around the stored definition, which
     * throws ValidationException for an invalid new definition.
     */
    private void validateImageDefinition(com.ibm.cfs.core.resources.DeploymentDefinition newDefinition, com.ibm.cfs.core.resources.DeploymentDefinition existingDefinition) throws ValidationException
	{
		Validator<DeploymentDefinition> validator = new DeploymentDefinitionValidator(existingDefinition);
		validator.validate(newDefinition);
	}
    
    /**
     * Picks the hostname pattern for the cloud type, version and hypervisor, preferring the stored
     * hypervisor. For each matching property with a literal value (non-empty and not starting with
     * "{"), the hostname must pass IPAddressUtils; a null pattern disables the check.
     */
    private void validateHostname(com.ibm.cfs.core.resources.Image newImage, com.ibm.cfs.core.resources.Image persistedImage) throws ImageLibraryException
    {
		DeploymentProperties newImageDeploymentProperties = newImage.getDeploymentDefinition().getDeploymentProperties();
		
		CloudGroup cloudInfo = persistedImage.getCloudInfo();
		// Stored in the shared field even though only this call uses it.
		hostnamePattern = networkPatterns.getHostnamePattern(cloudInfo.getCloudType(), cloudInfo.getVersion(), (
                persistedImage.getHypervisor() != null ? persistedImage.getHypervisor() : newImage
                .getHypervisor()));
		
		for(DeploymentProperty property: newImageDeploymentProperties)
		{
			if(hostnamePattern != null && matcher.matches(property, hostnamePattern.toString()))
			{				
				// Values starting with "{" are the same pool-type references that the network code
				// resolves, so they are not checked as hostnames.
				if(property.getValuesString() != null && !property.getValuesString().equals("") && !property.getValuesString().startsWith("{"))
				{
					if(! IPAddressUtils.isHostnameValid(property.getValuesString()))
					{
						throw new ImageLibraryException(MESSAGES, "exception.imagelibraryserviceimpl.update.hostname.invalid", new Object[] { property.getValuesString() });
					}
				}
			}
		}
    }
    
    /**
     * Puts each new value into the matching stored property, which changes the stored image's
     * property objects. It groups IP, subnet, gateway and DHCP values into one Network per
     * property group, and keeps ungrouped gateways as system gateways. Then it checks each static
     * network and the system gateways against those networks.
     */
    private synchronized void validateSubnet(com.ibm.cfs.core.resources.Image newImage, com.ibm.cfs.core.resources.Image persistedImage) throws ImageLibraryException
    {
		// Drops the networks from the previous call, so only this image's properties are grouped.
		networks.clear();
		DeploymentProperties newImageDeploymentProperties = newImage.getDeploymentDefinition().getDeploymentProperties();
		DeploymentProperties persistedImageDeploymentProperties = persistedImage.getDeploymentDefinition().getDeploymentProperties();	
        
        CloudGroup cloudInfo = persistedImage.getCloudInfo();
		
    	// Each pattern is looked up with the stored hypervisor, falling back to the new image's
    	// hypervisor when the stored one is null.
    	ipAddressPattern = networkPatterns.getIPAddressPattern(cloudInfo.getCloudType(), cloudInfo.getVersion(), (
                persistedImage.getHypervisor() != null ? persistedImage.getHypervisor() : newImage.getHypervisor()));
    	subnetPattern = networkPatterns.getSubnetPattern(cloudInfo.getCloudType(), cloudInfo.getVersion(), (
                 persistedImage.getHypervisor() != null ? persistedImage.getHypervisor() : newImage
                         .getHypervisor()));
    	gateway1Pattern = networkPatterns.getGatewayPattern(cloudInfo.getCloudType(), cloudInfo.getVersion(),  (
                 persistedImage.getHypervisor() != null ? persistedImage.getHypervisor() : newImage
                         .getHypervisor()));
    	gateway2Pattern = networkPatterns.getGateway2Pattern(cloudInfo.getCloudType(), cloudInfo.getVersion(), (
                 persistedImage.getHypervisor() != null ? persistedImage.getHypervisor() : newImage
                         .getHypervisor()));
    	dhcpPattern = networkPatterns.getUseDHCPPattern(cloudInfo.getCloudType(), cloudInfo.getVersion(), (
                 persistedImage.getHypervisor() != null ? persistedImage.getHypervisor() : newImage
                         .getHypervisor()));
    	
		NetworkConfiguration networkConfiguration = null;
    	
    	String systemGateway1 = null;
    	String systemGateway2 = null;

		
		// Only properties present in the stored definition are examined; a new value is used when
		// the new definition has a property of the same name.
		for(DeploymentProperty property: persistedImageDeploymentProperties) 
		{
			if(dhcpPattern != null && matcher.matches(property, dhcpPattern.toString()))
			{
				if(newImageDeploymentProperties.findByName(property.getName()) != null)
        	    {
					property.setValue(newImageDeploymentProperties.findByName(property.getName()).getValuesString());
        	    }
				
				// Marks the group's network as DHCP from this property's value; isUseDHCP is read
				// later to skip that network.
				setNetworkProperty(property, "useDHCP");
			}
			// IP address properties are ignored for the OpenStack cloud type, so their networks
			// get no IP and are skipped below.
			if(!cloudInfo.getCloudType().equalsIgnoreCase(OPENSTACK_CLOUD_TYPE) && ipAddressPattern != null && matcher.matches(property, ipAddressPattern.toString()))
			{
				if(property.getGroup() != null && networks.get(property.getGroup()) == null) {
					networks.put(property.getGroup(), new Network());
				}				
        	    if(newImageDeploymentProperties.findByName(property.getName()) != null) 
        	    {
					property.setValue(newImageDeploymentProperties.findByName(property.getName()).getValuesString());
        	    } 
				
        	    // A null value clears the group's IP, and a literal value becomes the IP. A pool
        	    // reference is looked up, with a warning when the pool has no free address, and is
        	    // then stored as the IP; the "{" prefix makes the loop below skip that network.
        	    if(property.getValuesString() == null && property.getGroup() != null) {
        	    	networks.get(property.getGroup()).setIpAddress(null);
        	    } else if (property.getValuesString() != null && !property.getValuesString().startsWith("{"))
        	    {
        	    	networks.get(property.getGroup()).setIpAddress(property.getValuesString());
				} else {
        	    	networkConfiguration = getNetworkConfiguration(property.getValuesString());
        	    	// A pool with no free addresses only logs a warning here; the update is not
        	    	// refused.
        	    	if(networkConfiguration.freeCount() == 0) {
        	    		Log.getInstance().warning("There is no more IP address in the network configuration " + property.getValuesString());
        	    	}
        	    	networks.get(property.getGroup()).setIpAddress(property.getValuesString());
        	    }
			}
			// Subnet values, literal or from a pool, are stored in the group's network through
			// setNetworkProperty.
			if(subnetPattern != null && matcher.matches(property, subnetPattern.toString()))
			{
				if(newImageDeploymentProperties.findByName(property.getName()) != null)
        	    {
					property.setValue(newImageDeploymentProperties.findByName(property.getName()).getValuesString());
        	    }

				setNetworkProperty(property, "subnet");
			}
			if(gateway1Pattern != null && matcher.matches(property, gateway1Pattern.toString()))
			{
				if(newImageDeploymentProperties.findByName(property.getName()) != null)
        	    {
					property.setValue(newImageDeploymentProperties.findByName(property.getName()).getValuesString());
        	    }
				// A gateway without a group is a system gateway, and a pool value is replaced by
				// the pool's gateway; if several match, the last one seen wins.
				if(property.getGroup() == null) {
					systemGateway1 = setSystemGatewayProperty(property, "gateway1");
				} else {
					setNetworkProperty(property, "gateway1");
				}
			}
			if(gateway2Pattern != null && matcher.matches(property, gateway2Pattern.toString()))
			{
				if(newImageDeploymentProperties.findByName(property.getName()) != null)
        	    {
					property.setValue(newImageDeploymentProperties.findByName(property.getName()).getValuesString());
        	    }
				if(property.getGroup() == null) {
					systemGateway2 = setSystemGatewayProperty(property, "gateway2");
				} else {
					setNetworkProperty(property, "gateway2");
				}
			}
		}
		
		// Set to true once a system gateway lies in the subnet of at least one checked network.
		boolean isSystemGateway1Validated = false;
		boolean isSystemGateway2Validated = false;
		// Counts networks skipped as DHCP, without a literal IP, or without a subnet; if it equals
		// the number of networks, the system gateway checks are skipped.
		int countIgnoreValidation = 0;
		
		// The first checked network's IP and subnet are used only as arguments of the system
		// gateway error messages; which network is first depends on HashMap order.
		String primaryIp = null;
		String primarySubnet = null;
		
		// An absent or empty system gateway has nothing to check and counts as validated.
		if(systemGateway1 == null || systemGateway1.equals("")){
			isSystemGateway1Validated = true;
		}
		
		if(systemGateway2 == null || systemGateway2.equals("")) {
			isSystemGateway2Validated = true;
		}
		// Each network must have a valid IP and subnet mask unless it is skipped as DHCP, without
		// a literal IP, or without a subnet.
		for(Map.Entry<String, Network> network : networks.entrySet()) {
			if (network.getValue().isUseDHCP()) // don't validate this network
			{
				countIgnoreValidation++;
				continue;
			}
			String ip = network.getValue().getIpAddress();
			String subnet = network.getValue().getSubnet();
			String gateway1 = network.getValue().getGateway1();
			String gateway2 = network.getValue().getGateway2();

			if ((ip == null || ip.equals("") || ip.startsWith("{"))) { // don't validate this network
				countIgnoreValidation++;
				continue;
			}
			if (subnet == null || subnet.equals("")) {
			// don't validate this network
				countIgnoreValidation++;
				continue;
			}
			if (!IPAddressUtils.isIpAddressValid(ip)) {
				throw new ImageLibraryException(MESSAGES, "exception.imagelibraryserviceimpl.update.ipaddress.invalid",
						new Object[] { ip });
			}
			if(primaryIp == null) {
				primaryIp = ip;
			}
			if (!IPAddressUtils.isSubnetMaskValid(subnet)) {
				
				throw new ImageLibraryException(MESSAGES, 
						"exception.imagelibraryserviceimpl.update.subnet.mask.invalid", new Object[] { subnet });
			}
			if(primarySubnet == null) { 
				primarySubnet = subnet;
			}
			if(systemGateway1 == null && systemGateway2 == null) {
				if (gateway1 != null && !gateway1.equals("")) {
					if (!IPAddressUtils.isIpAddressValid(gateway1)) {
						throw new ImageLibraryException(MESSAGES,
								"exception.imagelibraryserviceimpl.update.gateway.invalid", new Object[] { gateway1 });
					}

					if (!IPAddressUtils.isIpAddressInSameSubnet(gateway1, ip, subnet)) {
						throw new ImageLibraryException(MESSAGES,
								"exception.imagelibraryserviceimpl.update.ipaddress.and.gateway.are.not.in.same.subnet",
								new Object[] { gateway1, ip, subnet });

					}
				}
				
				if (gateway2 != null && !gateway2.equals("")) {
					if (!IPAddressUtils.isIpAddressValid(gateway2)) {
						throw new ImageLibraryException(MESSAGES,
								"exception.imagelibraryserviceimpl.update.gateway.invalid",
								new Object[] { gateway2 });
					}

					if (!IPAddressUtils.isIpAddressInSameSubnet(gateway2, ip, subnet)) {
						throw new ImageLibraryException(MESSAGES,
								"exception.imagelibraryserviceimpl.update.ipaddress.and.gateway.are.not.in.same.subnet",
								new Object[] { gateway2, ip, subnet });
					}
				}
			}
			else {
				// With a system gateway, a bad address fails at once; being outside this network's
				// subnet is not an error by itself, because one matching network is enough.
				if(systemGateway1 != null && !systemGateway1.equals("")){
					if (!IPAddressUtils.isIpAddressValid(systemGateway1)) {
						throw new ImageLibraryException(MESSAGES,
								"exception.imagelibraryserviceimpl.update.gateway.invalid",
								new Object[] { systemGateway1 });
					}
					// The flag is only ever set to true here, so once a matching network has been
					// found, later networks cannot clear it.
					if(IPAddressUtils.isIpAddressInSameSubnet(systemGateway1, ip, subnet))
					{
						isSystemGateway1Validated = IPAddressUtils.isIpAddressInSameSubnet(systemGateway1, ip, subnet);
					}
				}
				if(systemGateway2 != null && !systemGateway2.equals("")){
					if (!IPAddressUtils.isIpAddressValid(systemGateway2)) {
						throw new ImageLibraryException(MESSAGES,
								"exception.imagelibraryserviceimpl.update.gateway.invalid",
								new Object[] { systemGateway2 });
					}
					if(IPAddressUtils.isIpAddressInSameSubnet(systemGateway2, ip, subnet))
					{
						isSystemGateway2Validated = IPAddressUtils.isIpAddressInSameSubnet(systemGateway2, ip, subnet);
					}
				}
			}			
		}

		// Runs only when a system gateway was found; with no networks at all, both counts are zero
		// and the method returns.
		if(systemGateway1 != null || systemGateway2 != null){
		// all the IP addresses are dhcp or none networks configured then don't validate
		if(countIgnoreValidation == networks.size()) 
		{
			return;
		}
		// A system gateway that fits no checked network's subnet is reported with the first
		// checked network's IP and subnet.
		if(!isSystemGateway1Validated){
			throw new ImageLibraryException(MESSAGES,
			"exception.imagelibraryserviceimpl.update.ipaddress.and.gateway.are.not.in.same.subnet",
			new Object[] { systemGateway1, primaryIp, primarySubnet});
			}
		if(!isSystemGateway2Validated){
			throw new ImageLibraryException(MESSAGES,
			"exception.imagelibraryserviceimpl.update.ipaddress.and.gateway.are.not.in.same.subnet",
			new Object[] { systemGateway2, primaryIp, primarySubnet});
			}
		}
    }
    /**
     * Returns a literal gateway value unchanged. A value starting with "{" is looked up as a pool,
     * and the pool's first or second gateway is returned to match the field name. A null property,
     * or a pool with any other field name, gives null.
     */
    private String setSystemGatewayProperty(DeploymentProperty property, String networkField) throws ImageLibraryException
    {
    	if(property == null) return null;
    	
    	String valueFromProperty = property.getValuesString();
    	
    	if(valueFromProperty != null && valueFromProperty.startsWith("{")) // pool type
		{
    		NetworkConfiguration networkConfiguration = getNetworkConfiguration(valueFromProperty);
    		if(networkField.equals("gateway1")) {
    			return networkConfiguration.getGateway1();
    		} else if (networkField.equals("gateway2")){
    			return networkConfiguration.getGateway2();
    		}
    		return null;
		} else {
			return valueFromProperty;
		}
    }
    
    /**
     * Stores a value in the property group's Network, creating the entry when the group has none.
     * A literal value is stored under the field name. A pool reference supplies the pool's gateway
     * or subnet, and for any other field name, such as "useDHCP", a pool reference stores nothing.
     */
    private void setNetworkProperty(DeploymentProperty property, String networkField) throws ImageLibraryException
    {
    	if(property == null) return;
    	
    	String valueFromProperty = property.getValuesString();
    	
    	if(valueFromProperty != null && valueFromProperty.startsWith("{")) // pool type
		{
    		NetworkConfiguration networkConfiguration = getNetworkConfiguration(valueFromProperty);
    		
    		if(networkField.equals("gateway1")) {
    			if(networks.get(property.getGroup()) == null)
    			{
    				networks.put(property.getGroup(), new Network());
    			}
    			networks.get(property.getGroup()).setValue(networkField, networkConfiguration.getGateway1());
    		} else if (networkField.equals("gateway2")){
    			if(networks.get(property.getGroup()) == null)
    			{
    				networks.put(property.getGroup(), new Network());
    			}
    			networks.get(property.getGroup()).setValue(networkField,networkConfiguration.getGateway2());
    		} else if(networkField.equals("subnet")) {
    			if(networks.get(property.getGroup()) == null)
    			{
    				networks.put(property.getGroup(), new Network());
    			}
    			networks.get(property.getGroup()).setValue(networkField,networkConfiguration.getSubnet());
    		}
		} else {
			if(networks.get(property.getGroup()) == null)
			{
				networks.put(property.getGroup(), new Network());	
			}
			networks.get(property.getGroup()).setValue(networkField, valueFromProperty);
		}
    }
    
    /**
     * Builds a new proxy for each lookup; an unknown pool reference becomes an
     * ImageLibraryException naming the value.
     */
    private NetworkConfiguration getNetworkConfiguration(String propertyValue) throws ImageLibraryException
    {
    	NetworkConfigurationProxy networkConfigurationsProxy = new NetworkConfigurationProxy(new DSIPPoolProxy().getService());
		NetworkConfiguration networkConfiguration = networkConfigurationsProxy.getNetworkConfiguration(propertyValue);
		if(networkConfiguration == null)
		{
			throw new ImageLibraryException(MESSAGES, "exception.imagelibraryserviceimpl.update.ipaddress.pool.not.exist", new Object[] { propertyValue });
		}
		
		return networkConfiguration;
    }
    
	/**
	 * Reads the store directly, with no permission check.
	 */
	@Override
	public com.ibm.cfs.core.resources.Image getImageByCloudID(String cloudId) {
		return imageManager.getImageByCloudID(cloudId);
	}
	
	// Reload the project so that the role checks see its members
	private Project loadProjectWithMembers(Project project)
	{
		if (project == null) return project;
		
		// The false argument is passed to the project store as is; the returned project is what
		// the role checks receive.
		return projectManager.getProjectByID(project.getId(), false);
	}

	/**
	 * Removes every image the store returns for the cloud id: it deletes each OVA file, deletes
	 * the record under the lock and sends IMAGE_DELETION. There is no permission check and no
	 * cloud call.
	 */
	public void deletingImageByCloud(String cloudId)
	{
		List<Image> images = imageManager.getImages(cloudId);
		for(Image image : images)
		{
		    Log.getInstance().fine("Known image \""+image.getName()+"\" is no longer in the Cloud and will be removed from "+PRODUCT.getShortname()+" too.");
		    File ova = image.getOva();
		    if(ova != null)
		    {
		        if(ova.delete())
		            Log.getInstance().fine("Removed OVA for image \""+image.getName()+"\"");
		        else
		            Log.getInstance().warning(MESSAGES.getDetailedMessage("log.warning.imagelibraryserviceimpl.couldnot.remove.ova", new Object[] { image.getName(), ova.getAbsolutePath() }));
		    }
	
            try 
         	{
        		writeLock.acquireNonExclusive();
            	//Delete the image in DataStore
                imageManager.deleteImage(image.getId());
            	
            } finally 
      	  	{
      	      writeLock.releaseNonExclusive();
      	    }
           
		    // Notify listeners that image has been deleted.
		    ImageEvent e = new ImageEvent(image, ImageEvent.Action.IMAGE_DELETION, context); 
		    notifyListeners(e);
		    
		}	
	}

    public EventSource<CloudConfigurationEvent> getCloudEventSource()
    {
        // Gives access to the cloud configuration source that refresh delegates publish to.
        return cloudEventSource;
    }

    public void addCloudEventListener(EventListener<CloudConfigurationEvent> listener)
    {
            cloudEventSource.addEventListener(listener);
    }
    
    public void removeCloudEventListener(EventListener<CloudConfigurationEvent> listener)
    {
            cloudEventSource.removeEventListener(listener);
    }
    
    /**
     * Turns the loaded source object itself into the copy and saves it as a new record. Backups
     * and unknown ids get the same does-not-exist error, and sources being captured or imported
     * are refused. The caller needs the copy role on the source project, and listeners receive
     * IMAGE_COPIED.
     */
    public String copyImage(String sourceImageId,String imageName,String imageDescription,Project project) throws ImageLibraryException
    {
    	if(sourceImageId == null) {
            throw new IllegalArgumentException(MESSAGES.getString(locale, "illegal.argument.image.id.null"));
        }
    	com.ibm.cfs.core.resources.Image sourceImage = imageManager.getImageByID(sourceImageId);
    	if(sourceImage != null && !sourceImage.isBackup()) {
    		if(sourceImage.getState().equals(com.ibm.cfs.core.resources.Image.State.CAPTURING) || sourceImage.getState().equals(com.ibm.cfs.core.resources.Image.State.IMPORTING))
    		{
    			throw new IllegalArgumentException(MESSAGES.getString(locale, "illegal.argument.image.be.copied.state.transition", new Object[]{sourceImageId}));
    		}
    		if(!getRoleChecker().can(context.getUser(), ImageEvent.Action.IMAGE_COPIED, loadProjectWithMembers(sourceImage.getProject()))){
    			throw new ImageLibraryException(MESSAGES, "exception.appliance.cannot.copy", new Object[]{context.getUser().getUsername(), roleChecker.whoCan(ImageEvent.Action.IMAGE_COPIED)});
    		}
    		
    		//reset sourceImage id to generate a new uid.
    		sourceImage.setId(null);
    		// The definition is pointed at the copy, and each property id is cleared so the save
    		// writes new property records instead of reusing the source's.
    		if(sourceImage.getDeploymentDefinition()!=null){
    			sourceImage.getDeploymentDefinition().setImage(sourceImage);
    			if(sourceImage.getDeploymentDefinition().getDeploymentProperties() != null) {
    				for(DeploymentProperty dp : sourceImage.getDeploymentDefinition().getDeploymentProperties() ) {
    					dp.setId(null);
    				}
    			}	
    		}
    		//if name is not set, generate a name for the copied image
    		if(imageName == null || imageName.trim().equals("")){
    			sourceImage.setName(sourceImage.getName()+"-"+System.currentTimeMillis());
    		}else{
    			sourceImage.setName(imageName);
    		}
    		//if description is not empty,set the value of it.
    		if(imageDescription != null && !imageDescription.trim().equals("")){
    			sourceImage.setDescription(imageDescription);
    		}
    		
    		// A project given without an id is ignored and the source's project is kept; an id
    		// that does not exist is refused.
    		if(project != null && project.getId() != null)
    		{
    			Project projectByID = projectManager.getProjectByID(project.getId(), false);
    			if(projectByID == null) 
    			{
    				throw new IllegalArgumentException(MESSAGES.getString(locale, "illegal.argument.image.be.copied.project.id.not.exist", new Object[]{project.getId()}));
    			}
    			sourceImage.setProject(projectByID);
    		}
    		// The cloud id and cloud info are not changed, so the copy refers to the same cloud
    		// image as its source.
    		sourceImage.setChangedDate(System.currentTimeMillis());
    		//copied image is not master
    		sourceImage.setIsMaster(Boolean.FALSE);
    		sourceImage.setCreator(context.getUser());
    		// Saving with a null id makes the store assign the id that is returned below.
    		imageManager.save(sourceImage);
    		ImageEvent e = new ImageEvent(sourceImage, ImageEvent.Action.IMAGE_COPIED, context); 
    	    notifyListeners(e);
    		return sourceImage.getId();	
    	} else{
    		// A missing source and a backup source both end here.
    		throw new IllegalArgumentException(MESSAGES.getString(locale, "image.be.copied.does.not.exist", new Object[]{sourceImageId}));
    	}
    }
}
