/*
 * Keeps the registered SDK modules, each once, in the order they registered.
 */
package com.velsavan.core;

import java.util.ArrayList;
import java.util.List;

public class ZenModuleManager {
    /**
     * Created eagerly when the class loads, so getInstance needs no lock.
     */
    private static final ZenModuleManager instance = new ZenModuleManager();
    private final List<ZenModule> modules = new ArrayList<>();

    public static ZenModuleManager getInstance() {
        return instance;
    }

    public synchronized void registerModule(ZenModule module) {
        // contains compares with equals; a null module and a repeat registration are both ignored,
        // and the list keeps the registration order.
        if (module != null && !modules.contains(module)) {
            modules.add(module);
        }
    }

    public synchronized List<ZenModule> getRegisteredModules() {
        // Returns a copy, so a caller can iterate it while other threads register modules.
        return new ArrayList<>(modules);
    }
}
