/*
 * Builds parameters for one named event in chained calls and passes the name and the JsonObject to
 * TKInternalManager.trackSDKEventWithSdkHttp on send. Adding a name that is already present
 * replaces the earlier value.
 */
package com.velsavan.tracking.provider.http;

import com.google.gson.JsonObject;
import com.velsavan.core.LogTool;
import com.velsavan.tracking.manager.TKInternalManager;

public class SDKTracker {
    String eventName;
    JsonObject parameters;

    public SDKTracker(String eventName) {
        this.eventName = eventName;
        parameters = new JsonObject();
    }

    /**
     * The first argument is the key and the second is the value. A null or empty value is skipped,
     * so addProperty("level", "") adds nothing; the other overloads always add. Exceptions are
     * logged and swallowed, and the builder is returned either way.
     */
    public SDKTracker addProperty(String name, String value) {
        try {
            if (value != null && value.length() > 0) {
                parameters.addProperty(name, value);
            }
        } catch (Exception e) {
            LogTool.e("ZEN:", e.getMessage());
        }
        return this;
    }

    public SDKTracker addProperty(String name, boolean value) {
        parameters.addProperty(name, value);
        return this;
    }

    public SDKTracker addProperty(String name, int value) {
        parameters.addProperty(name, value);
        return this;
    }

    public SDKTracker addProperty(String name, float value) {
        parameters.addProperty(name, value);
        return this;
    }

    public SDKTracker addProperty(String name, double value) {
        parameters.addProperty(name, value);
        return this;
    }

    public SDKTracker addProperty(String name, JsonObject value) {
        parameters.add(name, value);
        return this;
    }

    /**
     * The same parameters object is passed on each call, so calling send again sends the event
     * again with whatever has been added since.
     */
    public void send() {
        TKInternalManager.trackSDKEventWithSdkHttp(eventName, parameters);
    }
}
