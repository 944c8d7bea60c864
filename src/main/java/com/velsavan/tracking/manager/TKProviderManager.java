/*
 * The registered tracking providers, one per name. Registering inits the provider with the
 * model that says where its events go.
 */
package com.velsavan.tracking.manager;

import com.velsavan.core.LogTool;
import com.velsavan.tracking.model.bo.TKProvider;

import java.util.LinkedHashMap;
import java.util.Map;

public class TKProviderManager {
    private static final TKProviderManager instance = new TKProviderManager();
    /**
     * Insertion order is kept, so iteration follows registration order; every access goes through
     * the synchronized methods.
     */
    private final Map<String, TKProvider> providers = new LinkedHashMap<>();

    public static TKProviderManager getInstance() {
        return instance;
    }

    /**
     * Only the first provider stored under a name counts; a later one with the same name is
     * ignored, even if it is a different object.
     */
    public synchronized void registerProvider(TKProvider provider) {
        String name = provider.getProviderName();
        if (providers.containsKey(name)) {
            LogTool.d("ztk", "Provider %s is registered already.", name);
            return;
        }
        // The context comes from TKManager and is null until TKManager.init has run. The default
        // initWithModel succeeds whenever createModel returns non-null, and a provider that fails
        // is not stored, so it can be registered again later.
        if (!provider.initWithModel(TKManager.getInstance().getContext(), provider.createModel())) {
            LogTool.e("ztk", "Provider %s failed to init.", name);
            return;
        }
        providers.put(name, provider);
    }

    /**
     * Null for a name that was never registered or whose init failed.
     */
    public synchronized TKProvider getProvider(String name) {
        return providers.get(name);
    }
}
