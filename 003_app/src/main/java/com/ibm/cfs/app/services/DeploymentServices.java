/*
 * Declares the whole lifecycle of deployments: drafts, deploying, power-state changes, deletion,
 * snapshots, backups, storage and volume attachment, migration, and per-project counts of
 * instances being deployed or migrated. Most calls refer to a deployment by a String id, while the
 * draft and compatibility calls pass the whole Deployment. Most calls that change state declare
 * DeploymentException. The interface extends Refreshable and declares refresh again.
 */
package com.ibm.cfs.app.services;

import com.ibm.cfs.app.roles.RoleChecker;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.ProjectException;
import com.ibm.cfs.app.services.exceptions.UserException;
import com.ibm.cfs.app.services.exceptions.VirtualMachineException;
import com.ibm.cfs.app.services.exceptions.VolumeException;
import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.CloudStorage;
import com.ibm.cfs.core.resources.Credentials;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.Pagination;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.core.resources.Repository;
import com.ibm.cfs.core.resources.Snapshot;
import com.ibm.cfs.core.resources.Stat;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.TargetNetwork;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.Volume;
import com.ibm.cfs.core.resources.requests.Request;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface DeploymentServices extends Refreshable
{
    /**
     * Configuration key for whether multi-instance deployment is on;
     * MULTI_DEPLOYMENT_MAX_INSTANCES holds the key for its upper bound.
     */
    public static final String MUTLI_DEPLOYMENT_ENABLED = "com.ibm.cfs.deployments.multi.enabled";
    
    public static final String MULTI_DEPLOYMENT_MAX_INSTANCES = "com.ibm.cfs.deployments.multi.max.value";
    
    public static final String DEPLOY_TO_PUBLIC_PROJECT = "com.ibm.cfs.deployment.to.public.project";
    
    public static final String STATIC_APPLIANCE_CUSTOMIZATION = "com.ibm.cfs.deployment.static.appliance.customization";

    /**
     * Takes a project id and returns a String, the same type that getDeployment and
     * deleteDeployment accept as a deployment id.
     */
    public String prepareDeployment( String projectId )
    throws DeploymentException;
        
    public String saveDeploymentDraft( Deployment deployment )
    throws DeploymentException;
    
    /**
     * Both draft updates take a Deployment and return one, so callers receive an object after the
     * change rather than nothing.
     */
    public Deployment updateDeploymentTargetOfDraft(Deployment deployment) 
    throws DeploymentException;
    
    public Deployment updateDeploymentProjectOfDraft(Deployment deployment) 
    throws DeploymentException;
    
    /**
     * Both compatibility checks return a DeploymentDefinition and declare no exception, unlike the
     * draft updates above.
     */
    public DeploymentDefinition checkTargetCompatible(Deployment deployment);
    
    public DeploymentDefinition checkProjectCompatible(Deployment deployment);
    
    /**
     * Counterpart of the draft updates, for deployments that are not drafts; it returns nothing
     * and reports failure only by exception.
     */
    public void modifyNonDraftDeployment(Deployment deployment) throws DeploymentException;
    
    /**
     * Copies an existing deployment given its id and returns a String for the copy.
     */
    public String duplicateDeployment(String existDeploymentId) throws DeploymentException;
    
    public Deployment getDeployment( String deploymentId )
    throws DeploymentException;
        
    public Deployment getDeploymentWithoutDefinition( String deploymentId )
    throws DeploymentException;
  
    /**
     * Declares no exception, unlike getDeployment.
     */
    public Deployment getDeploymentFromVS( String virtualServerId );
    
    public List<VirtualServer> getVirtualServers();
        
    public VirtualServer getVirtualServer( String vsId );
    
    public List<Storage> getStoragesFromVirtualServer( String virtualServerId )
    throws DeploymentException;
    
    public List<Backup> getVirtualServerBackups( String virtualServerId )
    throws DeploymentException;
    
    public List<DeploymentProperty> getDeploymentDynamicProperties( String deploymentId )
    throws DeploymentException;

    public List<Deployment> getDeployments( Pagination pagination );

    /**
     * User-scoped variant of getDeployments; it declares UserException instead of
     * DeploymentException.
     */
    public List<Deployment> getDeployments( User user, Pagination pagination )
    throws UserException;
    
    public List<Deployment> getDeploymentsHasExpiratedDate( boolean hasExpirateDate );
        
    public DeploymentTarget getDeploymentTarget( String targetId );
    
    public Collection<User> getOwnersOfDeployments( User user );
            
    /**
     * deploy returns nothing, while redeploy returns a String.
     */
    public void deploy( Deployment deployment )
    throws DeploymentException;
    
    public String redeploy( Deployment deployment )
    throws DeploymentException;

    public void deleteDeployment( String id, boolean checkPinFlag )
    throws DeploymentException;

    /**
     * Adds a forceDelete flag to the two-argument overload above.
     */
    public void deleteDeployment( String deploymentId, boolean checkPinFlag, boolean forceDelete )
    throws DeploymentException;

    /**
     * The start, suspend, stop, pause, unpause and resume calls each take only a deployment id and
     * report failure through DeploymentException.
     */
    public void startDeployment( String deploymentId )
    throws DeploymentException;
            
    public void suspendDeployment( String deploymentId )
    throws DeploymentException;
            
    public void stopDeployment( String deploymentId )
    throws DeploymentException;

    public void pauseDeployment( String deploymentId )
    throws DeploymentException;
            
    public void unpauseDeployment( String deploymentId )
    throws DeploymentException;
            
    public void resumeDeployment( String deploymentId )
    throws DeploymentException;
            
    public void pinDeployment( String deploymentId )
    throws DeploymentException;
    
    public void unpinDeployment( String deploymentId )
    throws DeploymentException;

    public void resizeDeployment( Deployment deployment )
    throws DeploymentException;
    
    public void showDeployment( String deploymentId )
    throws DeploymentException;
    
    /**
     * Takes a snapshot with a name, a description and a new DeploymentDefinition; the overload
     * below takes only a description. Both also declare ProjectException.
     */
    public String takeDeploymentSnapshot( String deploymentId, String name, String desc, DeploymentDefinition newDef )
    throws DeploymentException, ProjectException;
    
    public String takeDeploymentSnapshot( String deploymentId, String desc )
    throws DeploymentException, ProjectException;
    
    public void refresh();

    /**
     * Needs both the deployment id and the virtual server id, plus the new Credentials.
     */
    public void updateVirtualServerCredentials( String deploymentId, String vsId, Credentials creds )
    throws DeploymentException;

    public List<Stat> getDeploymentsStats( Deployment.Attribute attribute );
    
    /**
     * Same as the overload above, scoped to one user.
     */
    public List<Stat> getDeploymentsStats( User user, Deployment.Attribute attribute );
    
    public RoleChecker<Project> getRoleChecker();
    
    /**
     * attachStorage returns a String; detachStorage takes the volume id and a permanent flag. Both
     * also declare VirtualMachineException.
     */
    public String attachStorage( String virtualServerId, Storage storage )
    throws DeploymentException, VirtualMachineException;
    
    public void detachStorage( String virtualServerId, String volumeId, boolean permanent )
    throws DeploymentException, VirtualMachineException;
    
    /**
     * Returns a String; restoreBackup, deleteBackup and getBackupByID each take a backup id
     * String.
     */
    public String backupVirtualServer( String deploymentId, String virtualServerId, String description )
    throws DeploymentException;
    
    public String restoreBackup( String backupId )
    throws DeploymentException;
    
    public void deleteBackup( String backupId )
    throws DeploymentException;
    
    public List<Snapshot> getVirtualServerSnapshots( String virtualServerId )
    throws DeploymentException;
    
    /**
     * Returns a String; deleting and reverting each take a snapshot id String. The properties map
     * pairs String keys with String values.
     */
    public String takeVirtualServerSnapshot( String virtualServerId, String snapshotName, String snapshotDescription, Map<String, String> properties )
    throws DeploymentException;
    
    public void deleteVirtualServerSnapshot( String snapshotId )
    throws DeploymentException;
    
    public void revertToVirtualServerSnapshot( String snapshotId )
    throws DeploymentException;
    
    public void expireDeployment( String deploymentId )
    throws DeploymentException;
    
    public Request getDeploymentRequest( String deploymentId );

    /**
     * Returns nothing, so a refused move can only be signalled through DeploymentException.
     */
    public void verifyMoveProjectPrivilege( String deploymentId, Project destProject )
    throws DeploymentException;
    
    public void handleBackupMaxLimitZero()
    throws DeploymentException;
    
    /**
     * Takes only a deployment id and declares no exception.
     */
    public void deletingDeploymentByCloud( String deploymentId );
    
    /**
     * The priority is read back as a DeploymentProperty but written as a plain String.
     */
    public DeploymentProperty getDeploymentPriority( String deploymentId )
    throws DeploymentException;
    
    public void updateDeploymentPriority( String deploymentId, String priority )
    throws DeploymentException;
    
    public List<DeploymentTarget> getTargets() throws DeploymentException;
    
    public void failedDeployment(String id) throws DeploymentException;
    
    public void setDeploymentUnknown(String id) throws DeploymentException;
    
    /**
     * Storages are looked up per target id, while networks below are looked up per region.
     */
    public List<CloudStorage> getStorages(String targetId) throws DeploymentException;
    
    public List<TargetNetwork> getNetworks(String region);
    
    public List<Repository> getVirtualServerRepositories( String vsId ) throws DeploymentException;
    
    public DeploymentDefinition getVirtualServerRepositoryDefinition( String vsId, String definitionId ) throws DeploymentException;
    
    public DeploymentDefinition getVirtualServerCustomization( String vsId, String reponame ) throws DeploymentException;
    
    /**
     * Takes any number of attributes and returns one map per entry, keyed by Deployment.Attribute;
     * calling it with no attributes passes an empty array.
     */
    public List<Map<Deployment.Attribute, Object>> getDeploymentAttributes(Pagination pagination, Deployment.Attribute... attributes );
    
    public String getVirtualServerLogs( String virtualServerId )
    throws DeploymentException;

    public Backup getBackupByID(String backupId) throws DeploymentException;
    
    public void reduceDeployingInstanceNum(String projectId);
    
    /**
     * The check-and-add calls take a project id, a current count and the number to add, and return
     * a boolean. The reduce calls and getDeployingInstanceNum take only the project id.
     */
    public boolean checkAndAddDeployingInstanceNum(String projectId, int currentNumOfDeployingInstances, int instanceNumForAdding);
    
    public boolean checkAndAddMigratingInstanceNum(String projectId, int currentNumOfDeployingInstances, int instanceNumForAdding);
    
    public int getDeployingInstanceNum(String projectId);
    
    /**
     * Takes a single String argument named stack.
     */
    public void updateDeletingDeploymentWithErrorState(String stack);
    
    /**
     * Moves a virtual server to a target id; getMigrationTargets lists candidate targets per
     * project.
     */
    public void migrateVirtualServer(String virtualServerId, String targetId) throws DeploymentException;
    
    public List<DeploymentTarget> getMigrationTargets(String projectId);
    
    public void reduceMigratingInstanceNum(String projectId);
    
    public void updateDeploymentLogs(Deployment deployment);
    
    /**
     * Attaching takes a deployment id and a Volume, while detaching takes a virtual server id and
     * a volume id; both also declare VolumeException.
     */
    public void attachVirtualServerVolume(String dep_id,  Volume volume) throws DeploymentException, VolumeException;
    
    public void detachVirtualServerVolume(String vsId, String volumeId) throws DeploymentException, VolumeException;
    
    public VirtualServer getVirtualServerByVSCloudId(String cloudId);
    
    /**
     * The inDraft flag is passed together with the cloud id.
     */
    public List<Deployment> getSCEDeploymentsByCloudId(String cloudId, boolean inDraft);
}
