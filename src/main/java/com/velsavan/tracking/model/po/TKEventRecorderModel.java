/*
 * Holds the settings for sending an event to one provider. It is Serializable so a TKDebugEventLog
 * can carry it, and Gson converts it to and from JSON.
 */
package com.velsavan.tracking.model.po;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 用于描述一个sdk事件的model
 */

public class TKEventRecorderModel implements Serializable {
    public String provider;
    public String eventToken;  // adjust 发送事件时，对一个事件token的需求
    public int level;

    public TKEventRecorderModel(){}

    public TKEventRecorderModel(String provider){
        this.provider = provider;
    }

    /**
     * Malformed JSON prints a stack trace and returns null. Fields missing from the JSON keep
     * their defaults: null strings and level 0.
     */
    public static TKEventRecorderModel fromJSON(String json) {
        TKEventRecorderModel model = null;
        try {
            Gson gson = new Gson();
            model = gson.fromJson(json,TKEventRecorderModel.class);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }
    String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
