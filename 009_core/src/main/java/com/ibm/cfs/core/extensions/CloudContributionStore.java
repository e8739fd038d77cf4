package com.ibm.cfs.core.extensions;

/**
 * Maps a hypervisor to something else.
 */
public interface CloudContributionStore<T> {

    /**
     * Adds a contribution to the contributionStore
     * 
     * @param type The type of the cloud group (i.e. VMM, PVM).
     * @param version The version of the cloud group (i.e. 2A, 2B, 3A)
     * @param hypervisor The hypervisor that this operates with
     * @param cloudResource The resource to be stored in the contributionStore
     */
    public void add(String type, String version, String hypervisor, T cloudResource);

    /**
     * Returns an element matching the type, version, and hypervisor or the closest match that has been added to the store or null
     * 
     * @param type The type of the cloud group to find (i.e. VMM, PVM).
     * @param version The version of the cloud group to find (i.e. 2A, 2B, 3A).
     * @param hypervisor The hypervizor that the contribution must work with.
     * 
     * @return The response type or null if no match was found.
     */
    public T query(String type, String version, String hypervisor);

}
