/*
 * A tracking package that is sent by POSTing its JSON to its URL.
 */
package com.velsavan.tracking.provider.http;

import com.google.gson.JsonObject;
import com.velsavan.core.network.SimpleHTTP;
import com.velsavan.tracking.serializable.TKPackage;

public class TKHTTPPackage extends TKPackage {
    public TKHTTPPackage(String url, String eventName, JsonObject commonParam, JsonObject param) {
        super(url, eventName, commonParam, param);
    }

    /**
     * True once the server took the package (answered 2xx).
     */
    @Override
    public boolean sendOnQueue() {
        return SimpleHTTP.postJsonToUrl(getJson(), getUrl()) != null;
    }
}
