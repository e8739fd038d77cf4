/*
 * Tracks failed login attempts per username in one shared in-memory map and reports when a user is
 * locked out. addToMap records an attempt, lock pushes the count straight to the limit, and
 * isLocked and the getters read the entry. An entry lapses 24 hours after its first attempt, but
 * only isLocked and addToMap check this, dropping or replacing the stale entry.
 */
package com.ibm.cfs.util;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class UserLoginUtils
{
    /**
     * The synchronized wrapper guards single calls only; addToMap locks the map itself so that its
     * read-then-write happens as one step.
     */
    private static final Map<String, UserLoginInfo> map = Collections.synchronizedMap(new HashMap<String, UserLoginInfo>());
    public static final long EXPIRATION = 24 * 3600 * 1000; // 24 hours in
                                                            // milliseconds
    public static final int MAXATTEMPTS = 3;

    public static boolean isLocked(String username)
    {
        UserLoginInfo user = map.get(username);
        if (user != null)
        {
            if (isExpired(user))
            {
                map.remove(username);
                return false;
            }

            // Locked means exactly MAXATTEMPTS, which addFailedTimes never goes past.
            if (user.getFailedTimes() == MAXATTEMPTS)
            {
                return true;
            }
        }

        return false;
    }

    public static void unlock(String username)
    {
        if (map.containsKey(username))
        {
            map.remove(username);
        }
    }

    /**
     * addToMap makes sure an entry exists, then setFailed jumps its count to the limit, so
     * isLocked stays true until expiry or unlock.
     */
    public static void lock(String username)
    {
        addToMap(username);
        UserLoginInfo userLoginInfor = map.get(username);
        userLoginInfor.setFailed();
    }

    public static void addToMap(String username)
    {
        synchronized (map)
        {
            UserLoginInfo user = map.get(username);
            // An unexpired entry gains one attempt (1, 2, 3, then stays 3). A missing or expired
            // entry is replaced by a fresh one at count 1 with a new first-attempt time.
            if (user != null && !isExpired(user))
            {
                user.addFailedTimes();
            }
            else
            {
                user = new UserLoginInfo(username);
                map.put(username, user);
            }
        }
    }

    public static String getFirstAttemptTime(String username)
    {
        if (map.containsKey(username))
        {
            UserLoginInfo user = map.get(username);
            // Expiry is not checked here, so a stale entry is still reported; the time is
            // formatted in the default time zone.
            long time = user.getFirstAttemptTime();
            Date date = new Date(time);

            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return sf.format(date);
        }
        return null;
    }

    public static int getFailedTimes(String username)
    {
        if (map.containsKey(username))
        {
            UserLoginInfo user = map.get(username);
            return user.getFailedTimes();
        }

        // -1 means no entry; expiry is ignored, as in getFirstAttemptTime.
        return -1;
    }

    private static boolean isExpired(UserLoginInfo user)
    {
        long expiredTime = System.currentTimeMillis() - user.getFirstAttemptTime();
        // Counted from the first attempt, so later failures do not extend the window; it lapses
        // only beyond 86,400,000 ms.
        return (expiredTime > UserLoginUtils.EXPIRATION);
    }

    private static class UserLoginInfo
    {
        private long  firstAttemptTime = System.currentTimeMillis();
        private int failedTimes = 1;

        /**
         * Basic Constructor
         *
         * @param username
         *            user name
         */
        public UserLoginInfo(String username)
        {
        }

        public long getFirstAttemptTime()
        {
            return this.firstAttemptTime;
        }

        public int getFailedTimes()
        {
            return this.failedTimes;
        }

        public void addFailedTimes()
        {
            if (this.failedTimes < MAXATTEMPTS)
            {
                this.failedTimes++;
            }
        }

        public void setFailed()
        {
            this.failedTimes = MAXATTEMPTS;
        }

    }

}
