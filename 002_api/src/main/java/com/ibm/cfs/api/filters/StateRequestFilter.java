/*
 * Keeps requests whose state is one of the states named in a comma-separated filter. An
 * unrecognized name throws a 400 BadRequestException that names the first bad piece. The parsed
 * states live in an instance list that each filter call clears and refills before matching, so the
 * list reflects only the latest call.
 */
package com.ibm.cfs.api.filters;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.core.resources.requests.Request;
import com.ibm.cfs.core.resources.requests.State;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StateRequestFilter implements Filter<Request> {
    final private String filter;
    final private Locale locale;
    final private List<State> stateList;
    private static final String COMMA = ",";
  
    public StateRequestFilter(String filter, Locale locale){
        this.filter = filter;
        this.locale = locale;
        this.stateList = new ArrayList<State>();
    }
    
    @Override
    public List<Request> filter(List<Request> resources) {
        if(resources == null || filter == null){
            // Don't filter out anything. So just return what are input
            return resources;
        }
        else{
            // Clearing first stops states left from an earlier call from adding to this one.
            stateList.clear();
            parseState(filter);
            List<Request> requests = new ArrayList<Request>();
    
            // Output is grouped by state in the order first named in the filter, then by input
            // order within each state; a filter naming state A then state B lists all A requests
            // before any B request.
            for(State state: stateList){
                for(Request request: resources){
                    if(request.getState() == state){
                         requests.add(request);
                    }
                }
            }
            return requests;
        }
    }
    
    private void parseState(String filter){
        State state;
        if(filter.contains(COMMA)){
            for(String stateString: filter.split(COMMA)){
                try{
                    // Enum.valueOf needs the exact constant name, so a letter-case difference or a
                    // space after a comma makes the lookup fail.
                    state = State.valueOf(State.class, stateString);
                    // Skipping repeats keeps a request from being added twice when the filter
                    // names the same state more than once.
                    if(!this.stateList.contains(state)){
                        this.stateList.add(state);
                    }
                }
                catch (IllegalArgumentException e){
                    // The IllegalArgumentException from the lookup becomes a client error carrying
                    // the offending piece of text.
                    throw new BadRequestException(locale, "web.service.exception.invalid.state", 
                                                        stateString);
                }
            }
        }
        else{
            try{
                // With no comma present, the whole filter is taken as one state name.
                state = State.valueOf(State.class, filter);
                if(!this.stateList.contains(state)){
                    this.stateList.add(state);
                }
            }
            catch (IllegalArgumentException e){
                throw new BadRequestException(locale, "web.service.exception.invalid.state", 
                                                    filter);
            }
        }
    }
}
