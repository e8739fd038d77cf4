package com.ibm.cfs.core.resources;

import com.ibm.cfs.core.internal.Messages;
import com.ibm.cfs.util.nls.Localizable;

import java.util.List;
import java.util.Locale;

/**
 * Defines the user roles and the rules for comparing them. Roles run from ADMIN down through OWNER
 * and USER to VIEWER.
 */
public enum Role implements Localizable
{
    ADMIN,
    OWNER,
    USER,
    VIEWER;
    
    public String toLocalizedString(Locale locale)
    {
        // The key has the form "Role.ADMIN" and is resolved by Messages for the given locale.
        String key = this.getClass().getSimpleName() + "." + name();
        return Messages.getInstance().getString(locale, key);
    }
    
    @Override
    public String toString()
    {
        return toLocalizedString(null);
    }
    
    public static String convertToString(List<Role> roles, Locale locale)
    {
    	if(roles == null || roles.isEmpty())
    		return "";
    	
        StringBuilder result = new StringBuilder();
        for (Role role : roles)
        {
            result.append(role.toLocalizedString(locale));
            result.append(",");
        }
        // Drops the trailing comma, e.g. [ADMIN, VIEWER] becomes "<admin text>,<viewer text>".
        return result.substring(0, result.length()-1);
    }
    
    /**
     * Returns true when currentRole ranks at least as high as other, matching names
     * case-insensitively. For example, OWNER against "admin" gives false, USER against "viewer"
     * gives true, VIEWER is true only against "viewer", and an unknown currentRole gives false.
     */
    public static boolean compareRole(String currentRole, String other)
    {
    	boolean result = true;
    	if(ADMIN.name().equalsIgnoreCase(currentRole))
    		result = true;
    	else if(OWNER.name().equalsIgnoreCase(currentRole))
    		result = !ADMIN.name().equalsIgnoreCase(other);
    	else if(USER.name().equalsIgnoreCase(currentRole))
    		result = !ADMIN.name().equalsIgnoreCase(other) && !OWNER.name().equalsIgnoreCase(other);
    	else if(VIEWER.name().equalsIgnoreCase(currentRole))
    		result = VIEWER.name().equalsIgnoreCase(other);
    	else
    		result = false;
    	
    	return result;
    }
    
    public static boolean isRoleLegal(String role)
    {
    	// Matches names case-insensitively, so "owner" is legal; null matches no role.
    	for(Role tmp : values())
    	{
    		if(tmp.name().equalsIgnoreCase(role))
    			return true;
    	}
    	return false;
    }
}
