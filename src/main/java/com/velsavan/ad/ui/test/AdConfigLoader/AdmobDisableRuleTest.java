/*
 * Runs one server-config check: it asks the ad config service for a config while posing as a fixed
 * test device model, and passes only if the returned partner list marks admob as banned and no
 * other partner carries a banned field. execute builds the request from the AdManager and
 * AdConfigManager singletons and starts the load. The asynchronous callback then walks the
 * partners and ends the test through one of four report helpers, each of which calls
 * notifyFinished.
 */
package com.velsavan.ad.ui.test.AdConfigLoader;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.loader.AdConfigLoaderBase;
import com.velsavan.ad.manager.loader.ServerConfigLoader;
import com.velsavan.ad.ui.test.BaseTest;

public class AdmobDisableRuleTest extends BaseTest {
    @Override
    public void execute() {
        notifyStarted("admob disable rule");

        AdConfigLoaderBase adConfigLoader = new ServerConfigLoader(AdConfigManager.getInstance().getAdConfigApiUrl());
        ServerConfigLoader.RequestBuilder requestBuilder = new ServerConfigLoader.RequestBuilder(AdManager.getInstance().getContext());
        requestBuilder.setAdjustId(AdManager.getInstance().getAdjustId());
        requestBuilder.setChannel(AdManager.getInstance().getChannel());

        JsonObject request = requestBuilder.buildRequest();
        // Replaces the real device model in the built request with a fixed test value, so the
        // server evaluates its rules for that model rather than for this device.
        request.addProperty("deviceModel", "testrule-1-device");

        adConfigLoader.loadConfig(request, new AdConfigLoaderBase.ConfigCallback() {
            @Override
            public void onResult(JsonObject config, boolean isRemote, String errorMessage) {
                try {
                    JsonArray partners = config.getAsJsonArray("partners");
                    // The first decisive entry ends the walk: an admob entry with banned true
                    // passes, any other partner that merely has a banned key (even false) fails,
                    // and an admob entry without banned true is skipped.
                    for(int i = 0; i < partners.size(); i++) {
                        JsonObject partner = partners.get(i).getAsJsonObject();
                        if ("admob".equals(partner.get("name").getAsString())) {
                            if(partner.has("banned") && partner.get("banned").getAsBoolean()) {
                                reportBanned(AdmobDisableRuleTest.this, "admob disable rule", true, "admob is banned");
                                return;
                            }
                        } else {
                            if(partner.has("banned")) {
                                reportUnexpectedPartner(AdmobDisableRuleTest.this, "admob disable rule", false,
                                        String.format("Unexpected partner %s is banned", partner.get("name").getAsString()));
                                return;
                            }
                        }
                    }

                    // Reached only when no entry ended the walk, which includes an empty partners
                    // array.
                    reportNotBanned(AdmobDisableRuleTest.this, "admob disable rule", false,
                            String.format("admob is not banned"));
                } catch (Exception e) {
                    reportError(AdmobDisableRuleTest.this, "admob disable rule", false, e.getLocalizedMessage());
                }
            }
        });
    }

    public static void reportBanned(AdmobDisableRuleTest reportingTest, String title, boolean success, String message) {
        reportingTest.notifyFinished(title, success, message);
    }

    public static void reportUnexpectedPartner(AdmobDisableRuleTest reportingTest, String title, boolean success, String message) {
        reportingTest.notifyFinished(title, success, message);
    }

    public static void reportNotBanned(AdmobDisableRuleTest reportingTest, String title, boolean success, String message) {
        reportingTest.notifyFinished(title, success, message);
    }

    public static void reportError(AdmobDisableRuleTest reportingTest, String title, boolean success, String message) {
        reportingTest.notifyFinished(title, success, message);
    }
}
