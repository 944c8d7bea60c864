/*
 * Runs cache tasks on the ad timer: each registered task runs on the first tick after it is
 * registered and then once per its interval.
 */
package com.velsavan.ad.manager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdCacheScheduler {
    private static final AdCacheScheduler instance = new AdCacheScheduler();

    private static class Task {
        final Runnable runnable;
        final long interval;
        long nextRun = 0;

        Task(Runnable runnable, long interval) {
            this.runnable = runnable;
            this.interval = interval;
        }
    }

    private final Map<String, Task> tasks = new ConcurrentHashMap<>();

    public static AdCacheScheduler getInstance() {
        return instance;
    }

    /** Registers a task under a name, replacing the one of that name. */
    public void schedule(String name, Runnable runnable, long intervalMillis) {
        tasks.put(name, new Task(runnable, intervalMillis));
    }

    public void runScheduled() {
        long now = System.currentTimeMillis();
        for (Task task : tasks.values()) {
            if (now >= task.nextRun) {
                task.nextRun = now + task.interval;
                task.runnable.run();
            }
        }
    }
}
