/*
 * A module of the SDK (the ad mediation is one). It registers itself with ZenModuleManager, and
 * ZenApp forwards the app's lifecycle calls to it; the hooks do nothing unless a module overrides
 * them.
 */
package com.velsavan.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

public abstract class ZenModule {
    public enum ModuleType {
        ZENAd
    }

    public abstract ModuleType getModuleType();

    public abstract String getModuleVersion();

    public abstract ZenModuleValidationResult validateModule();

    public abstract void showDebugView(Activity activity);

    public void onApplicationCreated(Application application) {
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
