/*
 * The client of the SDK's server APIs: JSON over HTTP.
 */
package com.velsavan.security;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.core.network.SimpleHTTP;

public class SecureClient {
    private static final SecureClient instance = new SecureClient();

    public static SecureClient getInstance() {
        return instance;
    }

    /**
     * The answer as JSON; null when the server gives no answer; throws when the answer is not JSON.
     */
    public JsonElement post(String url, JsonObject request) {
        String body = SimpleHTTP.postJsonToUrl(request.toString(), url);
        if (body == null || body.isEmpty()) {
            return null;
        }
        return JsonParser.parseString(body);
    }
}
