/*
 * Holds one provider's pending packages in a concurrent FIFO queue that is saved to a file after
 * each change and reloaded by initWithQueue, so unsent events survive restarts. Sending runs on
 * the app's scheduled executor. Each task sends the head package and removes it on success or on
 * an exception. A send that returns false is retried after a doubling delay. Changes post a
 * TKPackageQueueChangedEvent with a snapshot for listeners. initWithQueue must run before
 * addPackage or getQueueCopy because it creates the queue.
 */
package com.velsavan.tracking.serializable;

import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.util.FileUtil;
import com.velsavan.tracking.manager.TKManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

public class TKPackageQueue {
    /**
     * Default cap used by initWithQueue(String); each write drops the oldest packages beyond it.
     */
    private static final int PACKAGE_QUEUE_MAX_SIZE = 1000;


    /**
     * Failed attempts on the current head, which set the retry delay; reset when a package is
     * removed after success or an exception.
     */
    private int retryCount = 0;
    private String queueName;
    private String providerName;
    private ConcurrentLinkedQueue<TKPackage> packageQueue;
    private int maxQueueSize = 0;
    // True while a send task waits to run, so an added package does not cut a retry delay short.
    private final AtomicBoolean sendScheduled = new AtomicBoolean(false);

    public void initWithQueue(String providerName) {
        this.initWithQueue(providerName, PACKAGE_QUEUE_MAX_SIZE);
    }

    /**
     * Does nothing while a send is already pending, so several adds in a row yield one task; if
     * scheduling throws, the flag is cleared so a later call can try again.
     */
    private void scheduleSendFirstPackage(long delay) {
        if (!this.sendScheduled.compareAndSet(false, true)) {
            return;
        }
        try {
            ZenApp.getInstance().getExecutorService().schedule(new Runnable() {
                @Override
                public void run() {
                    TKPackageQueue.this.iSendFirstPackage();
                }
            }, delay, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            this.sendScheduled.set(false);
            e.printStackTrace();
            LogTool.e("ztk", "Failed to schedule send package task:" + e);
        }

    }

    /**
     * Runs on the shared executor, one send at a time, so that two tasks never send the same head.
     * After an invalid or throwing package, it recurses directly to the next head.
     */
    private synchronized void iSendFirstPackage() {
        // Cleared first so that adds during this run, and the follow-up schedule below, can queue
        // the next task.
        this.sendScheduled.set(false);
        try {
            if (this.packageQueue.isEmpty()) {
                return;
            }
            TKPackage pack = this.packageQueue.peek();
            if(pack ==null){
                return;
            }
            if (!pack.isUrlValid()) {
                LogTool.w("ztk", "pack has Invalid URL, skip the pack.");
                this.packageQueue.poll();
                EventBus.getDefault().post(new TKPackageQueueChangedEvent(this.providerName, this.getQueueCopy()));
                iWritePackageQueue();
                iSendFirstPackage();
                return;
            }
            try{
                boolean shouldRemovePackage = pack.sendOnQueue();
                // On false the head stays and retryCount is incremented before the delay
                // 5000·2^retryCount ms is computed: 10 000 ms after the first failure, then 20
                // 000, then 40 000.
                if (shouldRemovePackage) {
                    this.packageQueue.poll();
                    this.retryCount = 0;
                    EventBus.getDefault().post(new TKPackageQueueChangedEvent(this.providerName, this.getQueueCopy()));
                    this.iWritePackageQueue();
                    this.scheduleSendFirstPackage(0L);
                } else {
                    // Exponential backoff before retrying the same package
                    this.scheduleSendFirstPackage((long)(5 * 1000 * Math.pow(2.0D, ++this.retryCount)));
                }
            }catch (Exception e){
                LogTool.e("ztk", "pack is not able to be sent, and can not be handled, just remove and skip.");
                this.packageQueue.poll();
                this.retryCount = 0;
                EventBus.getDefault().post(new TKPackageQueueChangedEvent(this.providerName, this.getQueueCopy()));
                iWritePackageQueue();
                iSendFirstPackage();
            }
        } catch (Exception e) {
            LogTool.e("ztk", "Error on tracking thread : ", e.getMessage());
        }
    }

    public void initWithQueue(String providerName, int maxQueueSize) {
        this.providerName = providerName;
        // Derived from the provider name, so each provider keeps its own saved file.
        this.queueName = "io.zentk.serializable.queue." + providerName;
        this.maxQueueSize = maxQueueSize;
        this.iReadPackageQueue();
        this.scheduleSendFirstPackage(0L);
    }

    public void addPackage(TKPackage newTracking) {
        // The package is saved before any send is scheduled, so it is on disk even if no send ever
        // runs.
        this.packageQueue.offer(newTracking);
        this.iWritePackageQueue();
        EventBus.getDefault().post(new TKPackageQueueChangedEvent(this.providerName, this.getQueueCopy()));
        this.scheduleSendFirstPackage(0L);
    }


    public String getQueueName() {
        return this.queueName;
    }

    public List<TKPackage> getQueueCopy() {
        return new ArrayList(this.packageQueue);
    }

    /**
     * Uses the queue name as both file arguments; if the read throws or yields null, the queue
     * starts empty, and only a successful read posts a change event.
     */
    void iReadPackageQueue() {
        try {
            this.packageQueue = (ConcurrentLinkedQueue) FileUtil.readObjectFromFile(TKManager.getInstance().getContext(), this.queueName, this.queueName, ConcurrentLinkedQueue.class);
        } catch (Exception e) {
            LogTool.e("ztk", "Failed to read %s file (%s)", this.queueName, e.getMessage());
            this.packageQueue = null;
        }

        if (this.packageQueue != null) {
            LogTool.d("ztk", "Package handler read %d packages", this.packageQueue.size());
            EventBus.getDefault().post(new TKPackageQueueChangedEvent(this.providerName, this.getQueueCopy()));
        } else {
            this.packageQueue = new ConcurrentLinkedQueue();
        }
    }

    void iWritePackageQueue() {
        // With the default cap of 1000, a queue of 1001 after an add loses its head and logs one
        // skipped package.
        int skippedPackages = 0;
        // Drop the oldest packages beyond the queue size limit
        for (; this.packageQueue.size() > this.maxQueueSize; skippedPackages++) {
            this.packageQueue.poll();
        }
        if (skippedPackages > 0) {
            LogTool.i("ztk", "%d packages skipped.", skippedPackages);
        }
        FileUtil.writeObjectToFile(this.packageQueue, TKManager.getInstance().getContext(), this.queueName, this.queueName);
    }


    /**
     * Posted on the default EventBus after each queue change, with the provider name and a
     * snapshot list.
     */
    public static class TKPackageQueueChangedEvent {
        String providerName;
        List<TKPackage> packageList;

        public TKPackageQueueChangedEvent(String providerName, List<TKPackage> packageList) {
            this.providerName = providerName;
            this.packageList = packageList;
        }

        public List<TKPackage> getPackageList() {
            return packageList;
        }

        public String getProviderName() {
            return providerName;
        }
    }
}
