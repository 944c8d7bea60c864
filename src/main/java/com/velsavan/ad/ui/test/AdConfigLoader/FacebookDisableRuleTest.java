/*
 * Checks that the ad config server bans facebook when the request claims facebook SDK version
 * 5.4.1 for a fixed test device model. execute builds the standard request, then overwrites the
 * device model and the facebook entry in partnerVersions before loading the config. The callback
 * scans the partners and passes only for a facebook entry with banned true when no other partner
 * carries a banned field. Every outcome ends through notifyFinished via the static report helpers.
 */
package com.velsavan.ad.ui.test.AdConfigLoader;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.loader.AdConfigLoaderBase;
import com.velsavan.ad.manager.loader.ServerConfigLoader;
import com.velsavan.ad.ui.test.BaseTest;

public class FacebookDisableRuleTest extends BaseTest {
    @Override
    public void execute() {
        notifyStarted("facebook < 5.5.0 disable rule");

        AdConfigLoaderBase adConfigLoader = new ServerConfigLoader(AdConfigManager.getInstance().getAdConfigApiUrl());
        ServerConfigLoader.RequestBuilder requestBuilder = new ServerConfigLoader.RequestBuilder(AdManager.getInstance().getContext());
        requestBuilder.setAdjustId(AdManager.getInstance().getAdjustId());
        requestBuilder.setChannel(AdManager.getInstance().getChannel());

        JsonObject request = requestBuilder.buildRequest();
        request.addProperty("deviceModel", "testrule-3-device");

        // Assumes buildRequest already put a partnerVersions object in the request; if it is
        // absent, get returns null and this line throws out of execute before any load starts.
        JsonObject partnerVersions = request.get("partnerVersions").getAsJsonObject();
        // A version below the 5.5.0 threshold named in the test title; the test passes only if the
        // server answers with facebook banned.
        String test_version = "5.4.1";
        partnerVersions.addProperty("facebook", test_version);

        adConfigLoader.loadConfig(request, new AdConfigLoaderBase.ConfigCallback() {
            @Override
            public void onResult(JsonObject config, boolean isRemote, String errorMessage) {
                try {
                    JsonArray partners = config.getAsJsonArray("partners");
                    // The first decisive entry ends the scan: facebook with banned true passes,
                    // any other partner with a banned key at all fails, and a facebook entry
                    // without banned true is passed over.
                    for(int i = 0; i < partners.size(); i++) {
                        JsonObject partner = partners.get(i).getAsJsonObject();
                        if ("facebook".equals(partner.get("name").getAsString())) {
                            if(partner.has("banned") && partner.get("banned").getAsBoolean()) {
                                reportBanned(FacebookDisableRuleTest.this, "facebook < 5.5.0 disable rule", true,
                                        "Facebook is banned");
                                return;
                            }
                        } else {
                            if(partner.has("banned")) {
                                reportUnexpectedPartner(FacebookDisableRuleTest.this, "facebook < 5.5.0 disable rule", false,
                                        String.format("Unexpected partner %s is banned, expecting only facebook banned",
                                                partner.get("name").getAsString()));
                                return;
                            }
                        }
                    }

                    // Reached when the scan found no decisive entry, for example when the partners
                    // array is empty.
                    reportNotBanned(FacebookDisableRuleTest.this, "facebook < 5.5.0 disable rule", false,
                            "No facebook banned");
                } catch (Exception e) {
                    // A null config, missing partners or a partner without a name lands here; the
                    // stack trace is printed and the test fails with the exception message.
                    e.printStackTrace();
                    reportError(FacebookDisableRuleTest.this, "facebook < 5.5.0 disable rule", false, e.getLocalizedMessage());
                }
            }
        });
    }

    public static void reportBanned(FacebookDisableRuleTest reportingTest, String title, boolean success, String message) {
        reportingTest.notifyFinished(title, success, message);
    }

    public static void reportUnexpectedPartner(FacebookDisableRuleTest reportingTest, String title, boolean success, String message) {
        reportingTest.notifyFinished(title, success, message);
    }

    public static void reportNotBanned(FacebookDisableRuleTest reportingTest, String title, boolean success, String message) {
        reportingTest.notifyFinished(title, success, message);
    }

    public static void reportError(FacebookDisableRuleTest reportingTest, String title, boolean success, String message) {
        reportingTest.notifyFinished(title, success, message);
    }
}
