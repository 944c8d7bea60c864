/*
 * One tracking event waiting to be sent, holding its target URL, event name, common and
 * event-specific parameters and creation time. Subclasses decide in sendOnQueue how to send it and
 * whether it may leave the queue. The parameters are kept twice, as transient JSON objects and as
 * strings, so a package can be written to disk by Java serialization and rebuilt later. getJson
 * then merges everything into one request body.
 */
package com.velsavan.tracking.serializable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.manager.TKRuntimeProperties;

import java.io.Serializable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public abstract class TKPackage implements Serializable {
    protected String eventName;
    protected DateTime timestamp;
    protected String url;
    protected String strCommonParam;
    protected String strParam;

    public String getEventName() {
        return this.eventName;
    }

    public DateTime getTimestamp() {
        return this.timestamp;
    }

    public String getUrl() {
        return this.url;
    }

    public abstract boolean sendOnQueue();

    /**
     * Transient, so null after deserialization; getCommonParam and getParam rebuild them from the
     * string copies on first use, or use an empty object if the string is empty.
     */
    private transient JsonObject commonParam;
    private transient JsonObject param;

    /**
     * Both JSON arguments must be non-null because their string forms are taken here; the
     * timestamp is the construction time, not the send time.
     */
    public TKPackage(String url, String eventName, JsonObject commonParam, JsonObject param) {
        this.url = url;
        this.eventName = eventName;
        this.commonParam = commonParam;
        this.strCommonParam = commonParam.toString();
        this.param = param;
        this.strParam = param.toString();
        this.timestamp = new DateTime();
    }

    public boolean isUrlValid() {
        return this.url != null;
    }

    public JsonObject getCommonParam() {
        if (this.commonParam == null) {
            if (this.strCommonParam != null && !this.strCommonParam.isEmpty()) {
                this.commonParam = (new JsonParser()).parse(this.strCommonParam).getAsJsonObject();
            } else {
                this.commonParam = new JsonObject();
            }
        }
        return this.commonParam;
    }

    public JsonObject getParam() {
        if (this.param == null) {
            if (this.strParam != null && !this.strParam.isEmpty()) {
                this.param = (new JsonParser()).parse(this.strParam).getAsJsonObject();
            } else {
                this.param = new JsonObject();
            }
        }
        return this.param;
    }

    /**
     * Keys added here overwrite same-named keys from the common params; for example, a common
     * "userId" is replaced by the current runtime value. The ids and production flag are read when
     * the body is built, not when the event was recorded. Any exception yields the empty object
     * "{}".
     */
    public String getJson() {
        try {
            JsonObject json = this.getCommonParam().deepCopy();
            json.addProperty("adjustId", TKRuntimeProperties.getAdjustId());
            json.addProperty("userId", TKRuntimeProperties.getUserId());
            json.addProperty("isProduction", TKManager.getInstance().isProduction());
            json.add("parameters", this.getParam());
            json.addProperty("eventName", this.eventName);
            json.addProperty("timestamp", this.timestamp.toDateTime(DateTimeZone.UTC).toString());
            json.addProperty("timeIntervalSince1970", this.timestamp.getMillis());
            return json.toString();
        } catch (Exception ex) {
            return new JsonObject().toString();
        }

    }

    public String toString() {
        return "TKPackage{" +
                "eventName='" + eventName + '\'' +
                ", timestamp=" + timestamp +
                ", url='" + url + '\'' +
                ", strCommonParam='" + strCommonParam + '\'' +
                ", strParam='" + strParam + '\'' +
                ", commonParam=" + commonParam +
                ", param=" + param +
                '}';
    }


}
