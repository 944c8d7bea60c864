/*
 * Holds three process-wide identifiers (user id, adjust id and gps adid) in static fields that
 * start as empty strings, and announces each accepted change on the default EventBus with a small
 * event object carrying the new value. Every setter drops null, so the getters never return null,
 * and an empty string means the value was never set. Only setAdjustId is synchronized; the other
 * setters and all getters are not.
 */
package com.velsavan.tracking.manager;

import com.velsavan.core.LogTool;

import org.greenrobot.eventbus.EventBus;

public class TKRuntimeProperties {


    private static String mUserId = "";

    /**
     * Posted by setUserId after the new value is stored, so a subscriber calling getUserId sees
     * the same value.
     */
    public static class RuntimeUserIdUpdated {
        String userId;
        public RuntimeUserIdUpdated(String userId) {
            this.userId = userId;
        }
    }

    public static String getUserId() {
        return mUserId != null ? mUserId : "";
    }

    /**
     * A null value is dropped without logging or posting. Any other value, including an empty
     * string or the current value, is stored and posted again, so subscribers may receive repeats.
     */
    public static void setUserId(String userId) {
        if (userId == null) return;
        TKRuntimeProperties.mUserId = userId;
        LogTool.d("ztk", "userId updated: " + userId);
        EventBus.getDefault().post(new RuntimeUserIdUpdated(userId));
    }


    private static String mAdjustId = "";

    public static class RuntimeAdjustIdUpdated {
        private String adjustId;
        public RuntimeAdjustIdUpdated(String adjustId){
            this.adjustId = adjustId;
        }
    }

    public static String getAdjustId() {
        return mAdjustId != null ? mAdjustId : "";
    }

    /**
     * The class-level lock covers this setter only and does not order it against the
     * unsynchronized getters.
     */
    public static synchronized void setAdjustId(String adjustId) {
        if (adjustId == null) return;
        TKRuntimeProperties.mAdjustId = adjustId;
        LogTool.d("ztk", "adjustId updated: " + adjustId);
        EventBus.getDefault().post(new RuntimeAdjustIdUpdated(adjustId));
    }


    private static String mGpsAdid = "";

    public static class RuntimeGpsAdidUpdated {
        String gpsAdid;

        public RuntimeGpsAdidUpdated(String gpsAdid) {
            this.gpsAdid = gpsAdid;
        }
    }

    public static String getGpsAdid() {
        return mGpsAdid != null ? mGpsAdid : "";
    }

    public static void setGpsAdid(String gpsAdid) {
        if (gpsAdid == null) return;
        TKRuntimeProperties.mGpsAdid = gpsAdid;
        LogTool.d("ztk", "gpsAdid updated: " + gpsAdid);
        EventBus.getDefault().post(new RuntimeGpsAdidUpdated(gpsAdid));
    }
}
