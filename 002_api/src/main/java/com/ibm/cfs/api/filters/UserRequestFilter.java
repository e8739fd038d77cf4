/*
 * Limits requests to what the named user may see. The filter is a user identifier looked up
 * through UserServices. Admins and approvers get the full list, and other users get only the
 * requests they made. An unknown user is a client error reported as BadRequestException, and a
 * null list or filter returns the input unchanged.
 */
package com.ibm.cfs.api.filters;

import com.ibm.cfs.api.exceptions.BadRequestException;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.requests.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UserRequestFilter implements Filter<Request>{
    final private UserServices userServices;
    final private Locale locale;
    final private String filter;
    
    public UserRequestFilter (String filter, Locale locale, UserServices userServices){
        this.userServices = userServices;
        this.locale = locale;
        this.filter = filter;
    }
    
    @Override
    public List<Request> filter(List<Request> resources) {
        if(resources == null || filter == null){
            // Don't filter out anything. So just return what are input
            return resources;
        }
        else{
            User user = userServices.getUser(filter);
            if(user == null){
                throw new BadRequestException(locale, "bad.request.exception.user.does.not.exist", filter);
            }
            else if(user.isAdmin() || user.isApprover()){
                // Returns the input list itself, not a copy.
                return resources;
            }
            else{
                List<Request> requests = new ArrayList<Request>();
                for(Request request: resources){
                    // Matching relies on the found user's equals against each requestor, so a
                    // request with a null requestor never matches.
                    if(user.equals(request.getRequestor())){
                        requests.add(request);
                    }
                }
                return requests;
            }
        }
    }

}
