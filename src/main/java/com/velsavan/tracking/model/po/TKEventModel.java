/*
 * Names one event and gathers a recorder model for each provider it goes to. Gson converts it to
 * and from JSON.
 */
package com.velsavan.tracking.model.po;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个事件的所有记录相关信息
 *   当一个事件要上报到多个SDK的时候，它的接口配置件
 */

public class TKEventModel {
    public String name;
    public List<TKEventRecorderModel> recorderGroup;

    public TKEventModel(String name) {
        this.name = name;
        this.recorderGroup = new ArrayList<>();
    }

    /**
     * Returns null when Gson throws after the stack trace is printed. Gson does not run this
     * constructor, so recorderGroup stays null when the JSON omits it.
     */
    public static TKEventModel fromJSON(String json) {
        TKEventModel model = null;
        try {
            Gson gson = new Gson();
            model = gson.fromJson(json,TKEventModel.class);
        }catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    String toJSON() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public void addRecorder(TKEventRecorderModel model) {
        recorderGroup.add(model);
    }
}
