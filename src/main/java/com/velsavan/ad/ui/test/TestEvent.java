package com.velsavan.ad.ui.test;

/**
 * Bus payload posted when a test starts and when it finishes.
 */
public class TestEvent {
    public TestEventType test;
    public String name;
    public boolean success;
    public String message;

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    public boolean isSuccess() {
        return success;
    }

    public TestEventType getTest() {
        return test;
    }

    public enum TestEventType {
        TestStarted,
        TestFinished
    }
    /**
     * Start events leave success false and message null.
     */
    public TestEvent(TestEventType event, String name) {
        this.test = event;
        this.name = name;
    }

    public TestEvent(TestEventType event, String name, boolean success, String message) {
        this(event, name);
        this.success = success;
        this.message = message;
    }
}
