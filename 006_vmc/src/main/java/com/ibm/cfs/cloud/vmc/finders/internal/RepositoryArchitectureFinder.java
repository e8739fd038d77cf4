/*
 * Resolves the architecture of the image repository behind a deployment, a workload or a
 * repository ID. Each overload narrows to the next: deployment to workload through VMControl,
 * workload to virtual appliance to repository ID, then repository to architecture through a
 * Director related-resource query. Results are stored in three static maps keyed by workload ID,
 * appliance ID and repository ID. These maps are shared by every instance and never cleared here,
 * so a stored value, UNKNOWN included, is reused on later calls. Failures of the remote calls
 * surface as CloudException with a single message key.
 */
package com.ibm.cfs.cloud.vmc.finders.internal;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Repository.RepositoryArchitecture;
import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.base.client.resources.DirectorResource;
import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.resources.VirtualAppliance;
import com.ibm.cfs.director.vmc.client.resources.Workload;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class RepositoryArchitectureFinder
{
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    /**
     * Keyed by workload ID; the deployment overload also reads it with the deployment's cloud ID,
     * which it passes to getWorkload as the workload ID.
     */
    private static final Map<String, RepositoryArchitecture> workloadArchCACHE = new HashMap<String, RepositoryArchitecture>();
    /**
     * Keyed by the appliance ID taken from the last segment of a workload's virtual appliance URI.
     */
    private static final Map<String, RepositoryArchitecture> applianceArchCACHE = new HashMap<String, RepositoryArchitecture>();
    /**
     * Keyed by repository ID; also holds UNKNOWN when Director gave no usable architecture for
     * that repository.
     */
    private static final Map<String, RepositoryArchitecture> repositoryArchCACHE = new HashMap<String, RepositoryArchitecture>();
    private VMControlClient vmcontrol;
    private DirectorClient director;

    public RepositoryArchitectureFinder(VMControlClient vmcontrol,
        DirectorClient director)
    {
        this.vmcontrol = vmcontrol;
        this.director = director;
    }

    /**
     * finds the image repository architecture from the OVF metadata used in a deployment
     *
     * @param deployment the deployment in which the OVF metadata resides
     * @return the architecture of the image repository, or
     *     RepositoryArchitecture.UNKNOWN if it could not be determined
     * @see RepositoryArchitecture
     */
    public RepositoryArchitecture findRepositoryArchitecture(Deployment deployment)
    {
        if (deployment == null)
            return RepositoryArchitecture.UNKNOWN;

        // A hit skips the remote getWorkload call; on a miss the workload overload fills this map
        // under the workload's own ID.
        RepositoryArchitecture architecture = workloadArchCACHE.get(deployment.getCloudId());

        if (architecture != null)
            return architecture;

        Workload workload = new Workload();

        try
        {
            // A null workload from this call reaches the workload overload, which returns UNKNOWN.
            workload = vmcontrol.getWorkload(deployment.getCloudId());
        }
        catch (Exception e)
        {
            throw new CloudException(e, MESSAGES, "exception.determining.deployment.repository.type");
        }

        return findRepositoryArchitecture(workload);
    }

    /**
     * finds the image repository architecture from the OVF metadata used in a workload
     *
     * @param workload the workload in which the OVF metadata resides
     * @return the architecture of the image repository, or
     *     RepositoryArchitecture.UNKNOWN if it could not be determined
     * @see RepositoryArchitecture
     */
    public RepositoryArchitecture findRepositoryArchitecture(Workload workload)
    {
        if (workload == null)
            return RepositoryArchitecture.UNKNOWN;

        RepositoryArchitecture architecture = workloadArchCACHE.get(workload.getId());

        if (architecture != null)
            return architecture;

        String virtualApplianceURI = workload.getVirtualApplianceUri();
        // With no appliance URI nothing can be resolved; UNKNOWN is returned without caching, so
        // the next call repeats the lookup.
        if (virtualApplianceURI == null)
            return RepositoryArchitecture.UNKNOWN;
        // Takes the text after the last slash, e.g. "a/b/1234" gives "1234"; with no slash
        // lastIndexOf yields -1, so the whole URI is used.
        String virtualApplianceID = virtualApplianceURI.substring(virtualApplianceURI.lastIndexOf("/") + 1);

        try
        {
            RepositoryArchitecture repositoryArchitecture = applianceArchCACHE.get(virtualApplianceID);
            if (repositoryArchitecture != null)
            {
                // Another workload on the same appliance already resolved it, so only the workload
                // entry is added.
                workloadArchCACHE.put(workload.getId(), repositoryArchitecture);
                return repositoryArchitecture;
            }

            VirtualAppliance appliance = vmcontrol.getVirtualAppliance(virtualApplianceID);
            // A missing appliance returns UNKNOWN and is not cached.
            if (appliance == null)
                return RepositoryArchitecture.UNKNOWN;
            String repositoryID = appliance.getRepository();
            repositoryArchitecture = findRepositoryArchitecture(repositoryID);

            workloadArchCACHE.put(workload.getId(), repositoryArchitecture);
            // Both maps take the result even when it is UNKNOWN, so a repository that later
            // reports its architecture stays UNKNOWN for this workload and appliance.
            applianceArchCACHE.put(virtualApplianceID, repositoryArchitecture);
            return repositoryArchitecture;
        }
        catch (Exception e)
        {
            // Also catches a CloudException thrown by the repository overload and wraps it again
            // under the same message key.
            throw new CloudException(e, MESSAGES, "exception.determining.deployment.repository.type");
        }
    }

    /**
     * finds the architecture of an image repository
     *
     * @param repositoryID the ID of the image repository
     * @return the architecture of the image repository, or
     *     RepositoryArchitecture.UNKNOWN if it could not be determined
     * @see RepositoryArchitecture
     */
    public RepositoryArchitecture findRepositoryArchitecture(String repositoryID)
    {
        if (repositoryID == null)
            return RepositoryArchitecture.UNKNOWN;

        RepositoryArchitecture repositoryArchitecture = repositoryArchCACHE.get(repositoryID);
        if (repositoryArchitecture != null)
            return repositoryArchitecture;

        try
        {
            // Asks Director for the servers related to the repository, requesting only their
            // Architecture property; only the first server returned is read.
            RESTResourceList<DirectorResource> repositoryRelatedResources = director.getRelatedResource(
                DirectorResourceType.ImageRepository, repositoryID, "Server?Props=Architecture");

            if (repositoryRelatedResources != null && repositoryRelatedResources.size() != 0)
            {
                Properties repositoryProperties = repositoryRelatedResources.get(0).getProperties();

                if (repositoryProperties != null)
                {
                    String architectureString = repositoryProperties
                        .getProperty("Architecture");

                    if (architectureString != null)
                    {
                        try
                        {
                            // Matching is by enum constant name after upper-casing, so the letter
                            // case of Director's string does not matter; a string naming no
                            // constant yields UNKNOWN.
                            repositoryArchitecture = RepositoryArchitecture.valueOf(architectureString.toUpperCase());
                        }
                        catch (IllegalArgumentException iae)
                        {
                            repositoryArchitecture = RepositoryArchitecture.UNKNOWN;
                        }
                    }
                }
            }
            // Covers a null or empty list, missing properties or a missing Architecture value.
            if (repositoryArchitecture == null)
                repositoryArchitecture = RepositoryArchitecture.UNKNOWN;

            // UNKNOWN is cached as well, so this repository is not queried again.
            repositoryArchCACHE.put(repositoryID, repositoryArchitecture);
            return repositoryArchitecture;
        }
        catch (Exception e)
        {
            throw new CloudException(e, MESSAGES, "exception.determining.deployment.repository.type");
        }
    }

}
