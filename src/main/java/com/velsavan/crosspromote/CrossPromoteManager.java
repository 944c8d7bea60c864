/*
 * Shows the cross-promotion that the ad config names ("crossPromote": HTML text or a URL) on the
 * HTML screen; with none it only logs.
 */
package com.velsavan.crosspromote;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.core.LogTool;
import com.velsavan.core.ui.ZenHTMLActivity;

public class CrossPromoteManager {
    private static final String TAG = "ZAD:CrossPromote ->";
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final CrossPromoteManager instance = new CrossPromoteManager();

    public static CrossPromoteManager getInstance() {
        return instance;
    }

    /**
     * Reads the config and the current activity again on every call, so a config change takes
     * effect on the next show.
     */
    public void showCrossPromoteAd() {
        JsonObject promote = AdConfigManager.getInstance().getCrossPromote();
        final Activity activity = AdManager.getInstance().getCurrentActivity();
        // Skips when there is no config, when it has neither key, or when there is no current
        // activity to host the dialog.
        if (promote == null || !(promote.has("html") || promote.has("url")) || activity == null) {
            LogTool.i(TAG, "showCrossPromoteAd: the ad config names no cross-promotion.");
            return;
        }
        final boolean isHtml = promote.has("html");
        // The value must be a JSON primitive; an object, array or JSON null makes Gson throw here.
        final String content = promote.get(isHtml ? "html" : "url").getAsString();
        // Posted to the UI thread because the caller may be on any thread.
        activity.runOnUiThread(() -> ZenHTMLActivity.showHTMLDialog(activity, isHtml, content, null));
    }
}
