/*
 * Keeps only the deployments whose project id equals the given id, in input order, in a new list.
 * A null list or a null id returns the input list itself, unfiltered.
 */
package com.ibm.cfs.api.filters;

import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.Project;

import java.util.ArrayList;
import java.util.List;

public class DeploymentsByProjectFilter implements Filter<Deployment>{
    final private String projectId;
    
    public DeploymentsByProjectFilter(String projectId){
        this.projectId = projectId;
    }

    @Override
    public List<Deployment> filter(List<Deployment> resources) {
        if(resources == null || projectId == null){
            return resources;
        }
        else{
            List<Deployment> deployments = new ArrayList<Deployment>();
            for(Deployment dep: resources){
                Project proj = dep.getProject();
                
                // Deployments without a project cannot match and are dropped.
                if(proj == null ){
                    continue;
                }
                
                // Calling equals on projectId, known to be non-null here, lets a project with a
                // null id simply fail the match.
                if(projectId.equals(proj.getId())){
                    deployments.add(dep);
                }
            }
            return deployments;
        }
    }
    
}
