/*
 * Caps how many ad loads each registered partner may start within a rolling hour. Each partner key
 * maps to a window that holds the times of its recent loads. isNewCacheAvailable asks whether a
 * load may start, and recordAdCache both checks and records one. Partners without a registered
 * window pass the check but cannot be recorded. A single shared instance is created at class load
 * with one partner registered.
 */
package com.velsavan.ad.manager;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AdCacheLimitation {
    /**
     * Timestamps are appended in call order, so the head of the queue is the oldest; evictExpired
     * relies on this to stop at the first fresh entry.
     */
    public class CacheWindow
    {
        public ConcurrentLinkedQueue<Date> timestamps;
        public int limit;
        public CacheWindow(int maxCacheCount)
        {
            this.timestamps = new ConcurrentLinkedQueue<>();
            this.limit = maxCacheCount;
        }

        public int getLimit() {
            return this.limit;
        }

        public int getCount() {
            return timestamps.size();
        }

        // Drops timestamps older than one hour.
        public void evictExpired()
        {
            while (!this.timestamps.isEmpty()){
                Date firstValue = timestamps.peek();
                Date now = new Date();
                // Integer division truncates, so an entry 3600.9 s old counts as 3600 and stays;
                // it is dropped once the difference reaches 3601 s.
                long seconds = (now.getTime() - firstValue.getTime()) / 1000;
                if (seconds > 3600) {
                    timestamps.poll();
                }else{
                    break;
                }
            }
        }

        public boolean isAvailable()
        {
            evictExpired();
            // With limit 100 and 100 entries whose oldest is 3601 s old, one entry is evicted and
            // the method returns true because 99 < 100.
            return this.timestamps.size() < this.limit;
        }
        /**
         * Synchronized so the check and the append happen as one step for each window, which keeps
         * the count at or below the limit across concurrent tryRecord calls.
         */
        public synchronized boolean tryRecord()
        {
            if (!isAvailable()) {
                return false;
            }
            this.timestamps.add(new Date());
            return true;
        }

        public String describe(){

            StringBuilder builder = new StringBuilder();
            builder.append(getCount());
            builder.append("/");
            builder.append(getLimit());
            if (timestamps.size() > 0) {
                builder.append(" -- ");
                builder.append(timestamps.peek().toString());
            }

            return builder.toString();
        }
    }

    public static final AdCacheLimitation instance = new AdCacheLimitation();
    public ConcurrentHashMap<String, CacheWindow> cacheLimits;
    public AdCacheLimitation() {
        cacheLimits = new ConcurrentHashMap<>();
        // At most 100 facebook caches per rolling hour.
        cacheLimits.put("facebook", new CacheWindow(100));
    }
    
    public static AdCacheLimitation getInstance() {
    	return instance;
    }

    public String dump(){
        StringBuilder builder = new StringBuilder();
        builder.append("\n");

        for (String key : cacheLimits.keySet()){
            CacheWindow window = cacheLimits.get(key);
            builder.append(key + ":");
            builder.append(window.describe());
            builder.append("\n");
        }

        return builder.toString();
    }

    public boolean isNewCacheAvailable(String partnerId)
    {
        // Null or unknown partners are treated as unlimited.
        if (partnerId == null || !cacheLimits.containsKey(partnerId)) {
            return true;
        }

        return cacheLimits.get(partnerId).isAvailable();
    }

    public boolean recordAdCache(String partnerId)
    {
        // Unknown partners return false here although isNewCacheAvailable allows them, so false
        // does not always mean the limit was reached.
        if (partnerId == null || !cacheLimits.containsKey(partnerId)) {
            return false;
        }

        return cacheLimits.get(partnerId).tryRecord();
    }

    public boolean registerAdCacheLimit(String partnerId, int maxCacheCount)
    {
        // An existing window is left in place and false is returned, so a limit cannot be changed
        // once registered.
        if (partnerId == null || cacheLimits.containsKey(partnerId)) {
            return false;
        }

        cacheLimits.put(partnerId, new CacheWindow(maxCacheCount));

        return true;
    }
}
