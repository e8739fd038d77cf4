/*
 * Users keeps a list of User objects plus two HashMaps built from it: id to User for getUser, and
 * name to id for getUserId. setUsers rebuilds both maps from the list on every call and is the
 * only method that writes them. The maps reflect the list as it was when last set, not later
 * changes to it.
 */
package com.ibm.cfs.openstack.client.resources;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Users extends OpenStackRESTResource {

    private List<User> users;
    private Map<String, User> userMap;
    private Map<String, String> nameToUserIdMap;

    /**
     * Default Constructor
     */
    public Users() {
        userMap = new HashMap<String, User>();
        nameToUserIdMap = new HashMap<String, String>();
    }

    /**
     * @return the users
     */
    public List<User> getUsers() {
        return users;
    }

    /**
     * Returns null for an unknown name, or when the user with that name had no id.
     */
    public String getUserId(String name) {
        return nameToUserIdMap.get(name);
    }

    public User getUser(String uuid) {
        return userMap.get(uuid);
    }

    /**
     * @param users
     *            the users to set
     */
    public void setUsers(List<User> users) {
        this.users = users;
        if (this.users == null) {
            userMap.clear();
            nameToUserIdMap.clear();
        }
        else {
            userMap.clear();
            nameToUserIdMap.clear();
            // A user enters the maps only with a non-null id, and the name map also needs a
            // non-null name. Duplicates resolve to the last one in list order: two users both
            // named x, with ids 1 then 2, leave x mapped to 2.
            for (User user : users) {
                if (user != null) {
                    if (user.getId() != null) {
                        userMap.put(user.getId(), user);
                        if (user.getName() != null) {
                            nameToUserIdMap.put(user.getName(), user.getId());
                        }
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder(256);
        buffer.append("[Users:\n");
        List<User> tmpUsers = this.getUsers();
        if (tmpUsers != null) {
            for (User t : tmpUsers) {
                // StringBuilder.append(Object) prints a null entry as the text null.
                buffer.append(t);
            }
        }
        buffer.append("]\n");

        return buffer.toString();
    }

}
