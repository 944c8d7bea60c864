/*
 * The event posted on the EventBus when a test starts or finishes. It carries the test name, plus
 * the success flag and message for finished events.
 */
package com.velsavan.ad.ui.test;

public class TestEvent {
    public TestEventType type;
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

    public TestEventType getType() {
        return type;
    }

    public enum TestEventType {
        TestStarted,
        TestFinished
    }
    /**
     * Used for start events. success stays false and message stays null.
     */
    public TestEvent(TestEventType type, String name) {
        this.type = type;
        this.name = name;
    }

    public TestEvent(TestEventType type, String name, boolean success, String message) {
        this(type, name);
        this.success = success;
        this.message = message;
    }
}
