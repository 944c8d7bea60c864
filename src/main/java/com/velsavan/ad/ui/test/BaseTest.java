/*
 * Base of every test. run stores a completion listener and then calls execute. Subclasses post
 * start and finish events on the default EventBus. notifyFinished also calls the stored listener,
 * and that is how composite tests chain their children.
 */
package com.velsavan.ad.ui.test;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseTest {

    public void notifyStarted(String name) {
        EventBus.getDefault().post(new TestEvent(TestEvent.TestEventType.TestStarted, name));
    }

    public void notifyFinished(String name, boolean success, String message) {
        EventBus.getDefault().post(new TestEvent(TestEvent.TestEventType.TestFinished, name, success, message));
        // The callback is null when execute is called directly instead of through run. The event
        // is still posted.
        if (this.callback != null) {
            callback.onTestFinished(this);
        }
    }

    /**
     * Removes and returns the first element, so callers treat the list as a queue. Returns null
     * for a null or empty list, which marks completion.
     */
    public static BaseTest takeNext(List<BaseTest> list) {
        if (list == null || list.size() == 0) {
            return null;
        }

        BaseTest next = list.get(0);
        list.remove(0);
        return next;
    }

    public interface OnTestFinishedListener {
        void onTestFinished(BaseTest test);
    }
    public OnTestFinishedListener callback;

    public void run(OnTestFinishedListener listener) {
        // The listener is stored before execute because execute may call notifyFinished
        // synchronously.
        this.callback = listener;
        execute();
    }

    public abstract void execute();
}
