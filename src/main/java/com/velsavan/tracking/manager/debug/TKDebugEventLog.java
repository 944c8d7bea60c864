/*
 * Keeps a debug record of one event bound for one provider. The factory methods stamp a random
 * UUID and the current time, and store each parameter set as a JSON string. The getters parse
 * those strings into JsonObjects on first use and cache them. The JsonObject fields are transient,
 * so a serialized copy keeps only the strings and parses them again after it is read back. The
 * model field is a TKEventRecorderModel, which is Serializable.
 */
package com.velsavan.tracking.manager.debug;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.tracking.model.po.TKEventRecorderModel;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

/**
 * 用于记录调试信息中事件记录的model
 */

public class TKDebugEventLog implements Serializable {
    String provider;       // 这条事件将要发往哪个SDK
    TKEventRecorderModel model;  // 事件针对这个sdk的模型
    String name;  // 事件名
    UUID uuid;    // 做为该事件的唯一标示

    Date recordTime;  // 记录事件的时间

    /**
     * This string form is the copy that survives serialization. It stays null when createEventLog
     * is used, so getStandardParams then returns an empty object.
     */
    String jsonStandardParams;
    transient JsonObject standardParams;  // 标准事件参数

    String jsonCommonParams;
    transient JsonObject commonParams;   // 公共参数

    String jsonParams;
    transient JsonObject params;  // 上报事件时，参数的最终值

    /**
     * 这个函数适用于普通SDK的事件上报调试信息model构建
     */
    public static TKDebugEventLog createEventLog(String provider, TKEventRecorderModel model, String name, JsonObject commonParams, JsonObject params) {
        TKDebugEventLog log = new TKDebugEventLog(UUID.randomUUID());
        log.provider = provider;
        log.model = model;
        log.name = name;
        // commonParams and params must be non-null here, or toString throws a NullPointerException
        // before the log is returned.
        log.jsonCommonParams = commonParams.toString();
        log.jsonParams = params.toString();
        log.recordTime = new Date();
        return log;
    }
    /**
     * 这个函数适用于标准事件的上报调试信息model构建
     */
    public static TKDebugEventLog createStandardEventLog(String provider, TKEventRecorderModel model, String name, JsonObject standardParams, JsonObject commonParams, JsonObject params) {
        TKDebugEventLog log = new TKDebugEventLog(UUID.randomUUID());
        log.provider = provider;
        log.model = model;
        log.name = name;
        log.jsonStandardParams = standardParams.toString();
        log.jsonCommonParams = commonParams.toString();
        log.jsonParams = params.toString();
        log.recordTime = new Date();
        return log;
    }

    public TKDebugEventLog(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Null or empty text gives a new empty object. Text that is valid JSON but not an object, such
     * as "[1]", makes getAsJsonObject throw.
     */
    private JsonObject getJsonObjectFromString(String text) {
        if(text == null || text.isEmpty()) {
            return new JsonObject();
        } else {
            return new JsonParser().parse(text).getAsJsonObject();
        }
    }

    /**
     * The cached object is handed out directly, so a caller's changes show on later calls but
     * never reach jsonCommonParams.
     */
    public JsonObject getCommonParams() {
        if(commonParams == null) {
            commonParams = getJsonObjectFromString(jsonCommonParams);
        }
        return commonParams;
    }

    public TKEventRecorderModel getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public JsonObject getParams() {
        if(params == null) {
            params = getJsonObjectFromString(jsonParams);
        }
        return params;
    }

    public String getProvider() {
        return provider;
    }

    public JsonObject getStandardParams() {
        if(standardParams == null) {
            standardParams = getJsonObjectFromString(jsonStandardParams);
        }
        return standardParams;
    }

    public Date getTimestamp() {
        return recordTime;
    }

    public UUID getUUID() {
        return uuid;
    }
}
