package com.ibm.cfs.core.resources;

import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.util.Formatter;
import com.ibm.cfs.util.nls.Localizable;

import java.io.File;
import java.io.InputStream;
import java.util.Locale;

/**
 * A virtual appliance that consists of an OVF deployment descriptor, some meta-data and a set of disks.             
 */
@SuppressWarnings("deprecation")
public class Image implements Resource, Comparable<Image>, Deployable, CloudResource, Cloneable {

	/**
	 * An attribute of {@link Image}. Can be used when querying virtual appliances
	 * 
	 * @see Image
	 * 
	 */
	public enum Attribute {
		/**
		 * Each constant carries a property path, and toString returns that path ("cloudGroup.id")
		 * rather than the constant name. Query code therefore receives the path form.
		 */
		CHANGEDDATE("changedDate"),
		NAME("name"),
		DESCRIPTION("description"),
		VERSION("specificationVersion"),
		STATE("state"),
		PROJECTNAME ("project.name"),
		ARCHITECTURE("architecture"),
		CLOUDGROUPID("cloudGroup.id"),		
		ISMASTER("isMaster"),
		CLOUDGROUPNAME("cloudGroup.cloudGroupName"),
		DOMAINNAME("project.domain.name"),
		DOMAINID("project.domain.id");
		
		
		private String attribute;
		
		private Attribute (String attribute)
		{
			this.attribute = attribute;
		}
		
		public String toString()
		{
			return attribute;
		}
	};

	/**
	 * State of a virtual appliance.
	 * 
	 * @see Image
	 * 
	 */
	public enum State implements Localizable {
		OK, CAPTURING, IMPORTING, UNDEPLOYABLE, FAILED, DELETING, UNKNOWN;
		
		@Override
		public String toString() {
			// Passes a null locale, so the choice of language is left to Messages.
			return toLocalizedString(null);
		}
		
		@Override
		public String toLocalizedString(Locale locale) {
			// The key joins the enum's simple name and the constant name, e.g. FAILED looks up
			// "State.FAILED". Renaming the enum or a constant changes the key.
			String key = new StringBuilder(this.getClass().getSimpleName()).append(".").append(this.name()).toString();
			
			Messages messages = Messages.getInstance();
			return messages.getString(locale, key);
		}
	};
	
	public final static String SNAPSHOT_SIGN = "snapshot";
	/**
	 * The exact text that isBackup() compares against. The isBackup field holds a string, not a
	 * flag.
	 */
	public final static String ISBACKUP = "isBackup";
	
	private String id;
	private String cloudId;
	
	
	private String name;
	private String cloudName;
	private String description;
	private String cloudDescription;
	
	private Long changedDate;
	private String specificationVersion;
	private String revision;
	private String revisionComments;
	
	private User creator;
	// Deployment Definition of the Image imported from OVA file.
	private DeploymentDefinition deploymentDefinition;
	
	private Project project;
	
	private String ovaPath;
	private File ova;
	
	private InputStream ovaInputStream;
	private State state;
	
	private String creationLogs;
	
	/**
	 * Fixed at construction. In this class it is used only for the compareTo error message.
	 */
	private final Locale locale;
	
	private String hypervisor;
	private String architecture;
	private CloudGroup cloudInfo;
	
	/**
	 * Boxed flags default to true, true and false. The setters accept null, and the getters return
	 * whatever was set.
	 */
	private Boolean isMaster = true;
	private Boolean isPublic = true;
	private Boolean isOldDefinition = false;
	private String isBackup;
	
	
	/**
	 * Creates a new default {@link Image} instance.
	 */
	public Image() {
		// Captures the default locale at the moment of construction.
		this(Locale.getDefault());
	}
	
	/**
	 * Creates a new default {@link Image} instance.
	 * @param locale The locale to use
	 */
	public Image(Locale locale) {
		this.locale = locale;
		this.hypervisor = Hypervisor.UNKNOWN.name();
	}

	/**
	 * Creates a new {@link Image} instance with a preset ID.
	 * @param id The ID
	 */
	public Image(String id) {
		// this() already sets the default locale and an UNKNOWN hypervisor, so id is the only new
		// state.
		this();
		this.id = id;
		this.hypervisor = Hypervisor.UNKNOWN.name();
	}

	
	/**
	 * Set name of the grouped cloud definition for cross-cloud.
	 */
	public void setCloudName(String name) {
		this.cloudName = name;
	}
	
	/**
	 * Returns name of the grouped cloud definition for cross-cloud.
	 */
	public String getCloudName(){
		return cloudName;
	}
	
	
	/**
	 * Sets the description for cross-cloud grouped definition.
	 * @param description The description
	 */
	public void setCloudDescription(String description){
		this.cloudDescription = description;
	}
	
	/**
	 * Returns the description for cross-cloud grouped definition.
	 * @return The description
	 */
	public String getCloudDescription(){
		return cloudDescription;
	}
	
	/**
	 * Returns as unique identifier of a virtual appliance for a cloud.
	 * @return The UUID
	 */
	@Override
	public String getId() {
		return id;
	}

	/**
	 * Sets the UUID as unique identifier of a virtual appliance for a cloud.
	 * @param id The UUID
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Returns the name of a virtual appliance.
	 */
	@Override
	public String getName() {
		// Falls back to cloudName when no local name is set. compareTo, toString and mergeNames
		// all see this fallback.
		return (name == null ? cloudName : name);
	}

	/**
	 * Sets the name of a virtual appliance.
	 * @param name The name
	 */
	public void setName(String name) {
		this.name = name;
	}



	/**
	 * Returns the description of a virtual appliance.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the description of a virtual appliance.
	 * @param description The description
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	/**
	 * Copies the name and the cloud name from the given image.
	 * @param image The image which has the names to merge
	 */
	public void mergeNames(Image image) {
		// Because getName falls back to the cloud name, a source that has only cloud name "X" sets
		// both name and cloudName here to "X".
		setName(image.getName());
		setCloudName(image.getCloudName());
	}
	
	/**
	 * Copies the description and the cloud description from the given image.
	 * @param image The image which has the descriptions to merge
	 */
	public void mergeDescriptions(Image image) {
		setDescription(image.getDescription());
		setCloudDescription(image.getCloudDescription());
	}

	/**
	 * Returns the date when the virtual appliance was last changed.
	 * @return The date in milliseconds
	 */
	public Long getChangedDate() {
		return changedDate;
	}

	/**
	 * Sets the date when the virtual appliance was last changed.
	 * @param changedDate The date in milliseconds
	 */
	public void setChangedDate(Long changedDate) {
		this.changedDate = changedDate;
	}
	
	/**
	 * Return specification version of the OVA deployment descriptor.
	 * @return The version
	 */
	public String getSpecificationVersion() {
		return specificationVersion;
	}

	/**
	 * Sets specification version of the OVA deployment descriptor.
	 * @param specificationVersion The version
	 */
	public void setSpecificationVersion(String specificationVersion) {
		this.specificationVersion = specificationVersion;
	}

	/**
	 * Returns information about the revision of the image.
	 * @return The revision
	 */
	public String getRevision() {
		return revision;
	}

	/**
	 * Sets information about the revision of the image.
	 * @param revision The revision
	 */
	public void setRevision(String revision) {
		this.revision = revision;
	}

	/**
	 * Returns comments about the current revision of an image.
	 * @return The comment
	 */
	public String getRevisionComments() {
		return revisionComments;
	}

	/**
	 * Sets comments about the current revision of an image.
	 * @param revisionComments The comments
	 */
	public void setRevisionComments(String revisionComments) {
		this.revisionComments = revisionComments;
	}

	

	/**
	 * Returns the {@link DeploymentDefinition} of the image imported from OVA file.
	 * @return The {@link DeploymentDefinition}
	 */
	@Override
	public DeploymentDefinition getDeploymentDefinition() {
		return deploymentDefinition;
	}

	/**
	 * Sets the {@link DeploymentDefinition} of the image.
	 * @param deploymentDefinition The {@link DeploymentDefinition}
	 */
	public void setDeploymentDefinition(DeploymentDefinition deploymentDefinition) {
		this.deploymentDefinition = deploymentDefinition;
	}
	
	/**
	 * Returns the project where the virtual appliance was created.
	 * @return The project
	 */
	public Project getProject() {
		return project;
	}
	
	/**
	 * Sets the project where the virtual appliance was created.
	 * @param project The project
	 */
	public void setProject(Project project) {
		this.project = project;
	}
	
	/**
	 * Return cloudId of the vm of this image.
	 * @return
	 */
	public String getCloudId() {
    	return cloudId;
    }
	
	/**
	 * Set cloudId for the vm of this image.
	 * @param cloudId
	 */
    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }
    
    public String getIsBackup(){
    	return isBackup;
    }
    
    public void setIsBackup(String isBackup){
    	this.isBackup = isBackup;
    }

	/**
	 * @return The file that is either used to import or export an OVA file.
	 */
	public File getOva () {
		// The stored path wins over the stored File. Each call builds a new File from ovaPath
		// whenever one is set.
		if(ovaPath != null) {
			ova = new File(ovaPath);
		}
		return ova;
	}

	public void setOva(File ova) {
		this.ova = ova;
		if(ova != null) {
			// Keeps the absolute path, so getOva can rebuild the same file later even when a
			// relative File was given.
			this.ovaPath = ova.getAbsolutePath();
		}
	}
	
	public InputStream getOvaInputStream () {
		return ovaInputStream;
	}
	
	/**
	 * The stream is stored as given; this class neither opens nor closes it.
	 */
	public void setOVAInputStream (InputStream ova) {
		this.ovaInputStream = ova;
	}
	
	/**
	 * Returns the current state of the virtual appliance.
	 * @return The state
	 */
	public State getState() {
		return state;
	}

	/**
	 * Sets the current state of the virtual appliance.
	 * @param state The state
	 */
	public void setState(State state) {
		this.state = state;
	}

	public String getCreationLogs() {
		return creationLogs;
	}

	public void setCreationLogs(String creationLogs) {
		this.creationLogs = creationLogs;
	}

	/**
	 * Compares a different image against this image. The comparison order is <b>name > description</b>.
	 * If neither image has a name, then the description is checked. 
	 */
	@Override
	public int compareTo(Image o) {
		// A null argument throws IllegalArgumentException, with a message localized for this
		// image's locale.
		if (o == null) {
			throw new IllegalArgumentException(Messages.getInstance().getString(locale, "illegal.argument.null.compare.parameter")); //$NON-NLS-1$
		}
		
		// Descriptions are compared only when both names are null. If just one name is null, the
		// names are still compared through Formatter.stringCompare. Names here include the
		// cloudName fallback.
		if ((this.getName() == null) && (o.getName() == null)) {
			if ((this.getDescription() == null) && (o.getDescription() == null)) {
				return 0;
			} else {
				return (Formatter.stringCompare(this.getDescription(), o.getDescription()));
			}
		} else {
			return (Formatter.stringCompare(this.getName(), o.getName()));
		}
	}
	
	@Override
	public String toString() {
		// Produces text like "Virtual appliance [42]: web". A null id or name appears as "null".
		return new StringBuilder("Virtual appliance [").append(this.getId()).append("]: ").append(this.getName()).toString(); 
	}

	/* (non-Javadoc)
	 * @see com.ibm.cfs.core.resources.Resource#getResourceType()
	 */
	@Override
	public String getResourceType() {
		return ResourceType.IMAGE.toString();
	}

	/**
	 * @return the hypervisor
	 */
	public String getHypervisor() {
		return hypervisor;
	}

	/**
	 * @param hypervisor the hypervisor to set
	 */
	public void setHypervisor(String hypervisor) {
		this.hypervisor = hypervisor;
	}
	
	@Override
	public CloudGroup getCloudInfo() {
		return cloudInfo;
	}

	/**
	 * @param cloudInfo the cloud group to set
	 */
	public void setCloudInfo(CloudGroup cloudInfo) {
		this.cloudInfo = cloudInfo;
	}

	public void setArchitecture(String architecture) {
		this.architecture = architecture;
	}

	public String getArchitecture() {
		return architecture;
	}
	
	/**
	 * Returns true if this image is the master in the cross-cloud definition.
	 * Default: true
	 * @return True: master
	 */
	public Boolean isMaster() {
		return isMaster;
	}

	public void setIsMaster(Boolean isMaster) {
		this.isMaster = isMaster;
	}
	
	public boolean isBackup() {
		// True only for the exact string "isBackup". Null or any other text gives false.
		return ISBACKUP.equals(getIsBackup());
	}
	
	public User getCreator() {
		return creator;
	}

	public void setCreator(User creator) {
		this.creator = creator;
	}


	/**
	 * Returns true if this image is public to share in cross cloud,
	 * otherwise, only to be used in current cloud it's been added.
	 * Default: true
	 * @return True: shared
	 */
	public Boolean isPublic() {
		return isPublic;
	}

	public void setIsPublic(Boolean isPublic) {
		this.isPublic = isPublic;
	}

	public Boolean isOldDefinition() {
		return isOldDefinition;
	}

	public void setIsOldDefinition(Boolean isOldDefinition) {
		this.isOldDefinition = isOldDefinition;
	}
}
