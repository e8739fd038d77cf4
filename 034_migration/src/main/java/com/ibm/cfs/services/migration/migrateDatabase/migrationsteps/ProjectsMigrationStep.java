package com.ibm.cfs.services.migration.migrateDatabase.migrationsteps;

import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Domain;
import com.ibm.cfs.core.resources.Project;
import com.ibm.cfs.persistence.stores.CloudGroupStore;
import com.ibm.cfs.persistence.stores.DomainStore;
import com.ibm.cfs.persistence.stores.ProjectStore;
import com.ibm.cfs.persistence.stores.StoresService;
import com.ibm.cfs.services.migration.Log;
import com.ibm.cfs.services.migration.Messages;
import com.ibm.cfs.services.migration.migrateDatabase.AbstractMigrationStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Migrate project for new database path
 *
 */
public class ProjectsMigrationStep extends AbstractMigrationStep {
    
    public ProjectsMigrationStep(StoresService storesService) {
        super(storesService);
    }
    
    public ProjectsMigrationStep(StoresService preStoresService, StoresService storesService) {
        super(preStoresService, storesService);
    }

    public void migrate() {
        List<String> projectIds = new ArrayList<String>();
        ProjectStore preProjectStore = (ProjectStore)preStoresService.getStore(ProjectStore.class, databasePath);
        ProjectStore newProjectStore = (ProjectStore)storesService.getStore(ProjectStore.class);
        DomainStore newDomainStore = (DomainStore)storesService.getStore(DomainStore.class);
        CloudGroupStore preCloudGroupStore = (CloudGroupStore)preStoresService.getStore(CloudGroupStore.class, databasePath);
        CloudGroupStore cloudGroupStore = (CloudGroupStore)storesService.getStore(CloudGroupStore.class);
        // The default domain is the fallback for projects whose domain is not found, and scopes
        // the Public and Staging lookups below for a project without a domain.
        Domain defaultDomain = newDomainStore.getDefaultDomain();
        // Only this in-memory domain object has its project and user lists emptied here.
        defaultDomain.setProjects(new ArrayList<>());
        defaultDomain.setUsers(new ArrayList<>());

        // get all projects from old DB

        List<Project> projects = preProjectStore.getProjects();
        for(Project project : projects) {
            projectIds.add(project.getName());

            String cloudId = project.getCloudId();
            if (cloudId != null){
                // The cloud ID must contain a "/". For "x//5/abc", trimming the last segment gives
                // "x//5", and the text after "//" gives old group "5".
                int lIndex = cloudId.lastIndexOf("/");
                String cloudIdStr = cloudId.substring(0, lIndex);
                int index = cloudIdStr.indexOf("//");
                String oldCloudGroupId = cloudIdStr.substring(index + 2, cloudIdStr.length());
                CloudGroup cloudGroup = preCloudGroupStore.getCloudGroup(oldCloudGroupId);
                if (cloudGroup != null){
                    CloudGroup newCloudGroup = cloudGroupStore.getCloudGroupByHostName(cloudGroup.getHostname());
                    // Only "//5" is rewritten, to "//" plus the new group ID, and the rest of the
                    // cloud ID is kept.
                    project.setCloudId(cloudId.replace("//"+oldCloudGroupId, "//"+newCloudGroup.getId()));
                }
            }
           
            // locate the new Domain in the new database and connect it to the project

            Domain newDomain = project.getDomain();
            // A project without a domain keeps none. An unknown domain name falls back to the
            // default domain.
            if (newDomain != null){
                Domain domain = newDomainStore.getDomainByName(newDomain.getName());
                if ( domain != null){
                    project.setDomain(domain);
                }
                else {
                    project.setDomain(defaultDomain);
                }
            }

            // reconcile public and staging projects in the new database so we don't end up with duplicates
            // (each domain has its own)
            String domainId = (project.getDomain() != null) ? project.getDomain().getId() : defaultDomain.getId();
            Project newProject = null;
            if (project.isPublicProject()){
                // check if there is a 'Public' project in the new database
                newProject = newProjectStore.getPublicProject(domainId);
            }
            else if (project.isStagingProject()){
                // check if there is a 'Staging' project in the new database
                newProject = newProjectStore.getStagingProject(domainId);
            }
            // Taking the existing Public or Staging project's ID makes updateProject overwrite it
            // instead of adding a second one. If none exists, a new record is created below.
            if (newProject != null){
                project.setId(newProject.getId());
                newProjectStore.updateProject(project);
            }
            else {
                // force a new db record to be created
                project.setId(null);
                // Ordinary projects, and a Public or Staging project its domain lacks, get a new
                // record with a generated ID.
                newProjectStore.createProject(project);
            }
        }

        // The count covers every project read from the old database.
        Log.getInstance().info(Messages.getInstance().getString("migrate.service.database.migration.projectsInfo", new Object[]{projectIds.size()}));
    }
}
