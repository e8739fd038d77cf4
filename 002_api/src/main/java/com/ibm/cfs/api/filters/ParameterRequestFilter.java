/*
 * Narrows requests by a filter string of terms separated by semicolons. Each term is applied to
 * the survivors of the previous one, so all terms must hold. A term "name:v1,v2" keeps requests
 * whose parameter name has any of the listed values. A bare "name" keeps requests whose parameters
 * contain that name.
 */
package com.ibm.cfs.api.filters;

import com.ibm.cfs.core.resources.requests.Request;

import java.util.ArrayList;
import java.util.List;

public class ParameterRequestFilter implements Filter<Request>{
    final private String filter;
    private static final String COLON = ":";
    private static final String SEMICOLON = ";";
    private static final String COMMA = ",";
  
    public ParameterRequestFilter(String filter){
        this.filter = filter;
    }
    
    @Override
    public List<Request> filter(List<Request> resources) {
        if(resources == null || filter == null){
            // Don't filter out anything. So just return what are input
            return resources;
        }
        else{
            List<Request> requests = null;
            List<Request> originalRequest = resources;
             
            // For example, "color:red,blue;size" first keeps requests whose color is red or blue,
            // then keeps only those that also have a size parameter.
            for(String parm: filter.split(SEMICOLON)){
                requests = new ArrayList<Request>();
                //filter out any items that don't match the filter
                for(Request request: originalRequest){
                    // Only the parts before and after the first colon are used; in "a:b:c" the
                    // text after the second colon is ignored.
                    if(parm.split(COLON).length > 1){
                        String parameters = parm.split(COLON)[0];
                        String parmValues = parm.split(COLON)[1];

                        for(String value :parmValues.split(COMMA)){
                            if(value.equals(request.getRequestParameters().getValue(parameters))){
                                requests.add(request);
                                // Stopping at the first matching value adds a request at most once
                                // per term.
                                break;
                            }
                        }
                    }
                    else{
                        if(request.getRequestParameters().contains(parm)){
                            requests.add(request);
                        }
                    }
                }
                originalRequest = requests;
            }
            
            return originalRequest;
        }
    }
}
