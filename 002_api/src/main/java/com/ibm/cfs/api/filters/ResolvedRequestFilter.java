/*
 * Splits requests into pending ones and all others. A filter of "true" keeps the non-pending
 * requests, and any other text keeps the pending ones. Input order is kept, and a null list or
 * filter returns the input unchanged.
 */
package com.ibm.cfs.api.filters;

import com.ibm.cfs.core.resources.requests.Request;
import com.ibm.cfs.core.resources.requests.State;

import java.util.ArrayList;
import java.util.List;

public class ResolvedRequestFilter implements Filter<Request>{
    final private String filter;

    public ResolvedRequestFilter(String resolved){
        this.filter = resolved;
    }
    
    @Override
    public List<Request> filter(List<Request> resources) {
        if(resources == null || filter == null){
            // Don't filter out anything. So just return what are input
            return resources;
        }
        else{
            // parseBoolean is true only for "true" in any letter case, so " TRUE " selects
            // resolved requests after trimming, while "yes" or "1" select pending ones.
            boolean wantsResolved = Boolean.parseBoolean(filter.trim());
            List<Request> requests = new ArrayList<Request>();
            
            // Compare each requests states to the resolved value.
            for(Request request:resources){
                if(request.getState() == State.PENDING && !wantsResolved){
                    requests.add(request);
                }
                else if(request.getState() != State.PENDING && wantsResolved){
                    requests.add(request);
                }
            }
            return requests;
        }
    }

}
