package com.ibm.cfs.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Extends ConcurrentHashMap to provide an expiration date for inserted
 * values. Upon construction, a ScheduledThreadPoolExecutor is started that checks
 * all inserted values for expiration at an interval of time (cleanup rate); if values 
 * expired, they will be removed.
 */
public class ExpiringCache<K, Z, V extends ExpiringCache.ExpiringCacheEntry<Z>> extends
        ConcurrentHashMap<K, V> {
    private static final int DEFAULT_RATE = 300;
    private static final int DEFAULT_CAPCITY = 16;
    private final ScheduledThreadPoolExecutor executor;

    private static final long serialVersionUID = 6155938157611924560L;
    private int rate;

    /**
     * A default cleanup rate of five minutes and default capacity of 16.
     */
    public ExpiringCache() {
        this(DEFAULT_RATE);
    }

    /**
     * Uses the default capacity of 16.
     * @param cleanupRate seconds to run the expiring command
     */
    public ExpiringCache(int cleanupRate) {
        this(cleanupRate, DEFAULT_CAPCITY);
    }

    /**
     * Constructs an ExpiringCache object upon which a scheduled job will run
     * to clean up expired items.
     * @param cleanupRate
     *          seconds to check for cache cleanup
     * @param initialCapacity
     *          see {@link ConcurrentHashMap};
     */
    public ExpiringCache(int cleanupRate, int initialCapacity) {
        super(initialCapacity);
        rate = cleanupRate;
        executor = new ScheduledThreadPoolExecutor(1);
        executor.scheduleAtFixedRate(new Runnable() {
            public void run() {
                for (Map.Entry<K, V> entry : entrySet()) {
                    V value = entry.getValue();
                    if (value.isExpired()) {
                        ExpiringCache.this.remove(entry.getKey(), value);
                    }
                }
            }
        }, rate, rate, TimeUnit.SECONDS);

        executor.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
        executor.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
    }

    /**
     * Get the executor reference for this cache's automatic eviction processing.
     */
    public ScheduledThreadPoolExecutor getExecutor() {
        return executor;
    }

    /**
     * @param expiration time in milliseconds
     * @return true if a value in the cache has expired 
     * @throws NullPointerException when expiration is null
     */
    public static boolean isExpired(Long expiration) {
        if (expiration == null) {
            throw new NullPointerException("Cannot validate a null timestamp.");
        }
        if (expiration <= System.currentTimeMillis()) {
            return true;
        }
        return false;
    }

    /**
     * @param expiration time in milliseconds
     * @param duration in milliseconds
     * @return true if the value will not expire in duration milliseconds.
     * @throws NullPointerException when expiration or duration is null
     */
    public static boolean isValidFor(Long expiration, Long duration) {
        if (expiration == null) {
            throw new NullPointerException("Cannot validate a null timestamp.");
        }
        if (duration == null) {
            throw new NullPointerException("Cannot valudate a null duration.");
        }
        if (System.currentTimeMillis() + duration < expiration) {
            return true;
        }
        return false;
    }

    /**
     * Wraps a value with an expiration (milliseconds)
     */
    public static class ExpiringCacheEntry<Z> {
        private final long expiration;
        private final Z value;

        /**
         * @param expiration time in milliseconds
         * @param value data container to cache
         */
        public ExpiringCacheEntry(long expiration, Z value) {
            this.expiration = expiration;
            this.value = value;
        }

        /**
         * @return expiration in milliseconds
         */
        public long getExpiration() {
            return expiration;
        }

        /**
         * @return the contained object
         */
        public Z getValue() {
            return value;
        }

        /**
         * @return true if expiration is passed.
         */
        public boolean isExpired() {
            return ExpiringCache.isExpired(expiration);
        }

        /**
         * @param duration how long to check for validity, in milliseconds
         * @return true if the value will still be valid after duration from now
         */
        public boolean isValidFor(long duration) {
            return ExpiringCache.isValidFor(expiration, duration);
        }

        @Override
        public String toString() {
            return new StringBuilder("[").append(expiration).append(" : ").append(value).append("]")
                    .toString();
        }
    }
}
