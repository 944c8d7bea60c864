/*
 * Loads the ad config with the unmodified standard request and passes when the answer came from
 * the server and contains a partners field.
 */
package com.velsavan.ad.ui.test.AdConfigLoader;

import com.google.gson.JsonObject;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.loader.AdConfigLoaderBase;
import com.velsavan.ad.manager.loader.ServerConfigLoader;
import com.velsavan.ad.ui.test.BaseTest;

public class NormalConfigTest extends BaseTest {
    @Override
    public void execute() {
        notifyStarted("normal config test");

        AdConfigLoaderBase adConfigLoader = new ServerConfigLoader(AdConfigManager.getInstance().getAdConfigApiUrl());
        ServerConfigLoader.RequestBuilder requestBuilder = new ServerConfigLoader.RequestBuilder(AdManager.getInstance().getContext());
        requestBuilder.setAdjustId(AdManager.getInstance().getAdjustId());
        requestBuilder.setChannel(AdManager.getInstance().getChannel());

        JsonObject request = requestBuilder.buildRequest();

        adConfigLoader.loadConfig(request, new AdConfigLoaderBase.ConfigCallback() {
            @Override
            public void onResult(JsonObject config, boolean isRemote, String errorMessage) {
                // Short-circuit order matters: a non-remote result fails first, and config is
                // checked for null before has is called, so a failed load never throws here;
                // errorMessage is not reported and the message stays empty.
                reportResult(NormalConfigTest.this, "normal config test", isRemote && config != null && config.has("partners"), "");
            }
        });
    }

    public static void reportResult(NormalConfigTest reportingTest, String title, boolean success, String message) {
        reportingTest.notifyFinished(title, success, message);
    }
}
