/*
 * The SDK's own HTTP tracking provider ("adsHTTP"): ad events and SDK events go to the BI server
 * that the AdManager customizer names (its "/events" API), through the provider's queue. Without a
 * BI server its packages have no address and are dropped.
 */
package com.velsavan.ad.tracking;

import com.velsavan.ad.AdManager;
import com.velsavan.tracking.manager.TKInternalManager;
import com.velsavan.tracking.model.po.TKProviderModel;
import com.velsavan.tracking.provider.http.TKProviderHTTP;

public class TKProviderAdsHTTP extends TKProviderHTTP {

    @Override
    public String getProviderName() {
        return TKInternalManager.SDK_HTTP_PROVIDER;
    }

    @Override
    public TKProviderModel createModel() {
        TKProviderModel model = super.createModel();
        AdManager adManager = AdManager.getInstance();
        if (adManager.getCustomizer() != null) {
            String beta = adManager.getCustomizer().getBiServerUrl(false);
            String prod = adManager.getCustomizer().getBiServerUrl(true);
            model.betaUrl = beta == null ? null : beta + "/events";
            model.prodUrl = prod == null ? null : prod + "/events";
        }
        return model;
    }
}
