/*
 * Fixed set of base tabs, each carrying the string id that getId returns.
 */
package com.ibm.cfs.web.widget;

public enum BaseTabs {
    WELCOME("Welcome"),
    DEPLOYMENTS("Deployments"),
    VOLUMES("Volumes"),
    APPLIANCES("Appliances"),
    PROJECTS("Projects"),
    USERS("Users"),
    REQUESTS("Requests"),
    ACCOUNTS("Accounts"),
    KEYS("Keys"),
    /**
     * The id is "RecentEvents", not "Events", unlike the constant name.
     */
    EVENTS("RecentEvents"),
    CLOUD("Cloud"),
    NETWORK("Network"),
    CONFIGURATION("Configuration"),
    LDAP("Ldap")
    ;
    
    private String id = null;

    private BaseTabs(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

}
