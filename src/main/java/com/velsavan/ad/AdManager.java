/*
 * Acts as the process-wide facade for the ad SDK: one eagerly built singleton holds the placement
 * managers for app-open, interstitial and rewarded ads plus a separate banner manager, and routes
 * public calls to them. init runs once and splits the work. SDK and lifecycle setup run on the UI
 * thread, while setupAdSystem builds the managers, tracking providers and timer on a private
 * worker HandlerThread. Most state-changing calls post to that same worker looper, so they run one
 * at a time after setup in posting order. Process ON_START/ON_STOP events toggle timerRunning,
 * which gates the 5-second cache timer and the app-open polling loop. Show requests share a
 * 2-second throttle kept in lastTryToShowTime.
 */
package com.velsavan.ad;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.velsavan.ad.manager.AdBannerManager;
import com.velsavan.ad.manager.AdCacheLimitation;
import com.velsavan.ad.manager.AdCacheScheduler;
import com.velsavan.ad.manager.AdConfigManager;
import com.velsavan.ad.manager.AdInterstitialManager;
import com.velsavan.ad.manager.AdPartnerManager;
import com.velsavan.ad.manager.AdRewardedVideoManager;
import com.velsavan.ad.manager.AppOpenManager;
import com.velsavan.ad.manager.BasePlacementManager;
import com.velsavan.ad.partner.AdInstanceCreator;
import com.velsavan.ad.tracking.AdTracker;
import com.velsavan.ad.tracking.TKProviderAdsHTTP;
import com.velsavan.ad.ui.BlockPartnerActivity;
import com.velsavan.ad.ui.UserBirthdaySelectorLandscapeActivity;
import com.velsavan.ad.ui.UserBirthdaySelectorLiteActivity;
import com.velsavan.ad.ui.UserBirthdaySelectorPortraitActivity;
import com.velsavan.ad.ui.ZenAdDebugActivity;
import com.velsavan.core.LogTool;
import com.velsavan.core.ZenApp;
import com.velsavan.core.ZenModule;
import com.velsavan.core.ZenModuleManager;
import com.velsavan.core.ZenModuleValidationResult;
import com.velsavan.core.util.AdvertisingIdClient;
import com.velsavan.core.util.DeviceTool;
import com.velsavan.crosspromote.CrossPromoteManager;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.manager.TKProviderManager;
import com.velsavan.tracking.manager.TKRuntimeProperties;
import com.velsavan.tracking.model.bo.TKProvider;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * The interface of the ad manager
 */
public class AdManager extends ZenModule implements LifecycleObserver {

  /**
   * Created when the class loads, so its constructor starts the worker thread before init is ever
   * called.
   */
  public static final AdManager instance = new AdManager();

  /**
   * Set once inside the synchronized init and never cleared here, so a failure later in setup
   * still leaves the manager marked initialized.
   */
  public boolean initialized = false;
  /**
   * Written only on the worker thread by the lifecycle callbacks. While false, the ad timer skips
   * its work and any app-open polling loop ends at its next check.
   */
  public boolean timerRunning = false;
  /**
   * True only while an app-open polling loop with a nonzero timeout runs. Any new
   * showAppOpenWithTimeout call made meanwhile is dropped.
   */
  public boolean appOpenShowing = false;
  /**
   * Static, so isProduction reads it without the instance; each init call that passes the guard
   * overwrites it.
   */
  public static boolean production = false;
  public Activity activity;
  public Application application;
  /**
   * Single background looper shared by setup, show requests, enable toggles, listener changes and
   * the timer, so those tasks never overlap one another.
   */
  public HandlerThread workerThread;
  public Handler workerHandler;

  /**
   * Wall-clock millis of the last show that showAd passed on to a manager; zero means no show yet.
   */
  public long lastTryToShowTime = 0L;

  /**
   * Registered for activity callbacks in init; getCurrentActivity prefers the activity it tracks
   * over the one given to init.
   */
  public ActivityTracker activityTracker = new ActivityTracker();

  /**
   * Resolved in init from manifest meta-data, then replaced by a non-null channel argument.
   */
  public String channel = null;
  public AdManagerCustomizer customizer = null;

  public AppOpenManager appOpenManager = null;
  public AdInterstitialManager interstitialManager = null;
  public AdRewardedVideoManager rewardedVideoManager = null;
  public AdBannerManager bannerManager = null;

  public AdPartnerManager partnerManager = new AdPartnerManager();
  public SharedPreferences prefs;

  /**
   * After setupAdSystem it holds the keys "appOpen", "interstitial" and "rewardedVideo". Banner is
   * kept in bannerManager instead, so a lookup by "banner" yields null. Before setup the map is
   * empty, which is how most methods detect an uninitialized state.
   */
  public Map<String, BasePlacementManager> placementManagers = new HashMap<>();

  /**
   * Points at the handler of the app-open attempt in progress and is reset to null when that
   * attempt finishes.
   */
  public Handler appOpenHandler = null;

  /**
   * Private, so instance is the only object; the thread is started before its looper is read, as
   * Handler needs a prepared looper.
   */
  private AdManager() {
    workerThread = new HandlerThread("adWorkerThread");
    workerThread.start();
    workerHandler = new Handler(workerThread.getLooper());
  }

  public static AdManager getInstance() {
    return instance;
  }

  public static boolean isProduction() {
    return production;
  }

  @Override public ModuleType getModuleType() {
    return ModuleType.ZENAd;
  }

  @Override public String getModuleVersion() {
    return ZenApp.getSdkVersion();
  }

  @Override public ZenModuleValidationResult validateModule() {
    ZenModuleValidationResult result = new ZenModuleValidationResult();
    AdConfigManager.getInstance().validateModule(result);
    if (partnerManager != null) {
      partnerManager.validateModule(result);
    }
    return result;
  }

  public Activity getActivity() {
    return activity;
  }

  public Context getContext() {
    // Prefers the application context, falls back to the init activity, and yields null before
    // init.
    return application != null ? application : (activity != null ? activity : null);
  }

  public Activity getCurrentActivity() {
    return activityTracker.getTrackedActivity() == null ? activity : activityTracker.getTrackedActivity();
  }

  public ExecutorService getExecutorService() {
    return ZenApp.getInstance().getExecutorService();
  }

  /**
   * Initialization function of ZenAd.
   *
   * @param activity the main activity of the app
   * @param production the environment of ZenAd
   * @param customizer the customizer of the ZenAd
   */
  public void init(final Activity activity, boolean production, AdManagerCustomizer customizer) {
    // Passes a null channel, so only the manifest value can set the channel.
    init(activity, production, null, customizer);
  }

  public String getAdConfigServerUrl() {
    return customizer != null ? customizer.getAdConfigServerUrl(production) : null;
  }

  public String getBiServerUrl() {
    return customizer != null ? customizer.getBiServerUrl(production) : null;
  }

  /**
   * The synchronized guard makes any second call a logged no-op, even with different arguments.
   * activity must be non-null, since its application is read at once.
   */
  public synchronized void init(final Activity activity, boolean production, String channel, AdManagerCustomizer customizer) {
    if (initialized) {
      LogTool.e("ZAD:AdManager ->", "init Failed, already initialized");
      return;
    }
    initialized = true;
    this.activity = activity;
    this.application = activity.getApplication();
    // Must happen before activities change so the tracker can follow the current one.
    application.registerActivityLifecycleCallbacks(activityTracker);
    AdManager.production = production;

    ZenModuleManager.getInstance().registerModule(this);

    // Manifest key "com.zenad.channel" is read first; a null result means no channel restriction.
    this.channel = DeviceTool.getManifestMetaDataString(application, "com.zenad.channel");
    if (this.channel == null) {
      LogTool.d("ZAD:AdManager ->",
          "channel is not configured. consider the package as suitable for all channels.\nSet channel value by key(%s) if needed",
          "com.zenad.channel");
    }

    // Example: manifest "a" with argument "b" logs a warning and keeps "b"; a null argument keeps
    // "a".
    if (channel != null) {
      if (this.channel != null && !this.channel.equals(channel)) {
        LogTool.w("ZAD:AdManager ->", String.format("channel(%s) configured in manifest is not equal to channel(%s) passed in", this.channel, channel));
      }
      this.channel = channel;
    }

    // Assigned before setupAdSystem is posted, because the banner manager and
    // isAnySlotEnabledInPrefs read prefs on the worker thread.
    prefs = application.getSharedPreferences("zad_local_setting", Context.MODE_PRIVATE);
    this.customizer = customizer;

    // runOnUiThread runs at once when init is called on the UI thread, so initSdks then finishes
    // before the worker task is posted. Called from another thread, the two tasks may overlap.
    activity.runOnUiThread(() -> {
      initSdks(production);
    });
    workerHandler.post(() -> {
      // Receives the raw channel argument, so logInitInfo logs that value while the closing log
      // line reports the resolved this.channel.
      setupAdSystem(production, channel, this, customizer, activity);
    });
  }

  private void initSdks(boolean production) {
    ZenApp.getInstance().init(application, production);
    TKManager.getInstance().init(application, production);
    // Subscribes onForeground/onBackground to process start and stop. Until ON_START arrives
    // timerRunning stays false, so the timer only idles.
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
  }

  private void setupAdSystem(boolean production, String channel, AdManager adManager, AdManagerCustomizer customizer, Activity activity) {
    long initStartTime = System.currentTimeMillis();
    logInitInfo(application, production, channel);

    // Managers are created and mapped even when initPlacementManagers is skipped below. Lookups
    // then succeed against managers whose init has not yet run.
    appOpenManager = new AppOpenManager(application);
    interstitialManager = new AdInterstitialManager(application);
    rewardedVideoManager = new AdRewardedVideoManager(application);

    placementManagers.put("appOpen", appOpenManager);
    placementManagers.put("interstitial", interstitialManager);
    placementManagers.put("rewardedVideo", rewardedVideoManager);

    // Built from the shared prefs and kept outside placementManagers, so isShowing and the
    // map-based calls never touch it.
    bannerManager = new AdBannerManager(adManager.prefs);

    // partnerManager is installed as the global instance creator only when a customizer was given.
    if (adManager.customizer != null) {
      // set customized ad creators to global
      AdInstanceCreator.setInstanceCreator(partnerManager);
    }

    // Config must be initialized before its tracking provider list is read two steps later.
    AdConfigManager.getInstance().init(customizer);

    // register ad networks
    partnerManager.registerAllPartnerInstances();

    // Config-listed providers come first. TKProviderAdsHTTP is then registered unconditionally, in
    // addition to any instance made for an "adsHTTP" entry.
    registerTrackingProviders(AdConfigManager.getInstance().getTrackingProviders());

    TKProviderManager.getInstance().registerProvider(new TKProviderAdsHTTP());

    // init the placements if any ad type is enabled in the local settings
    if (isAnySlotEnabledInPrefs()) {
      initPlacementManagers(activity, customizer);
    }

    // start timer
    startAdTimer();

    LogTool.i("ZAD:AdManager ->", "AdManager init succeed in channel: %s isProduction: %s time used: %d ms", adManager.channel, String.valueOf(production),
        System.currentTimeMillis() - initStartTime);
  }

  /**
   * Maps the two known config keys to class names and creates each listed provider by reflection.
   * Unknown keys are skipped silently. A missing class, an inaccessible no-arg constructor or a
   * class that is not a TKProvider is caught and printed, so one bad entry does not stop the rest.
   * Example: ["grpc", "x"] skips "x" and loads the grpc class by name. The list must not be null.
   */
  public void registerTrackingProviders(List<String> trackingProviders) {
    Map<String, String> trackingProviderMap = new HashMap<>();
    trackingProviderMap.put("adsHTTP", "com.velsavan.ad.tracking.TKProviderAdsHTTP");
    trackingProviderMap.put("grpc", "com.velsavan.tracking.provider.grpc.TKProviderGrpc");
    for (String trackingProviderKey : trackingProviders) {
      if (!trackingProviderMap.containsKey(trackingProviderKey)) {
        continue;
      }
      String className = trackingProviderMap.get(trackingProviderKey);
      try {
        // Loading by name means the class only has to exist at runtime when config lists its key.
        Class trackingProviderClass = Class.forName(className);
        TKProvider tkProvider = (TKProvider) trackingProviderClass.newInstance();
        TKProviderManager.getInstance().registerProvider(tkProvider);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Partners are set up before the placements that depend on them, and the banner last. Every
   * setAdTypeEnabled(..., true) calls this again, so each manager's init can run several times.
   */
  public final void initPlacementManagers(Activity activity, AdManagerCustomizer customizer) {
    partnerManager.init(activity, customizer);
    appOpenManager.init();
    interstitialManager.init();
    rewardedVideoManager.init();
    bannerManager.init(AdConfigManager.getInstance());
  }

  /**
   * Reads four boolean keys that default to false. Null prefs before init gives false.
   */
  public final boolean isAnySlotEnabledInPrefs() {
    return (prefs != null) && (prefs.getBoolean("appOpen", false) || prefs.getBoolean("interstitial", false)
        || prefs.getBoolean("rewardedVideo", false) || prefs.getBoolean("banner", false));
  }

  /**
   * Show full screen ad of specified type
   */
  public void showInterstitial(String slot, String trigger) {
    showAd("interstitial", slot, trigger);
  }

  /**
   * Show rewarded video of specified type
   */
  public void showRewardedVideo(String slot, String trigger) {
    showAd("rewardedVideo", slot, trigger);
  }

  public void showAppOpen(String slot, String trigger) {
    // A zero timeout means a single availability check with no polling.
    showAppOpenWithTimeout(slot, trigger, 0);
  }

  /**
   * Polls for a loaded app-open ad every 200 ms until it shows, the timeout passes or the app goes
   * to the background. Example: timeout 3 allows about 15 polls over 3000 ms, and 15 is clamped to
   * 10 seconds. A negative timeout fails the time test on its first run, so the loop ends at once.
   */
  public void showAppOpenWithTimeout(String slot, String trigger, float timeout) {
    // Read on the caller's thread before anything is posted.
    if (appOpenShowing) {
      LogTool.e("ZAD:AdManager ->", "Last app open ad is still trying to show... this showAppOpenWithTimeout invoke will be ignored.");
      return;
    }
    // Each attempt polls on its own handler, so one that ends cannot take it from another.
    final Handler handler = new Handler(workerThread.getLooper());
    appOpenHandler = handler;
    // Captured at call time, so any delay in the worker queue counts against the timeout.
    final long startTime = Calendar.getInstance().getTimeInMillis();
    handler.post(new Runnable() {
      @Override public void run() {
        if (!initialized) {
          LogTool.e("ZAD:AdManager ->", "showAppOpenWithTimeout failed, AdManager is not yet initialized.");
          return;
        }
        // Runs again on every poll, because each repost reuses this same Runnable.
        if (isRequestTooFrequent()) {
          LogTool.e("ZAD:AdManager ->", "Request show ad too frequently, 2s interval. Try again later.");
          new AdTracker("appOpen_show").addProperty("result", false).addProperty("slot", slot)
              .addProperty("reason", "Request show too frequently.").send();
          return;
        }
        final float timeoutSeconds = (timeout > 10) ? 10 : timeout;
        // The zero path never sets appOpenShowing, so it cannot block later calls.
        if (timeoutSeconds == 0) {
          // showAd posts yet another task, so the actual show happens later on the worker and
          // passes its own throttle check there.
          if (appOpenManager != null && AdManager.getInstance().hasAppOpen(slot)) {
            showAd("appOpen", slot, trigger);
          }
          return;
        }
        LogTool.v("ZAD:AdManager ->", "App open ad try showing loop: " + (Calendar.getInstance().getTimeInMillis() - lastTryToShowTime) + ", lastTryToShowTime : " + lastTryToShowTime);
        appOpenShowing = true;
        // Leaving the foreground clears timerRunning, which ends the loop at its next poll.
        if (Calendar.getInstance().getTimeInMillis() - startTime < timeoutSeconds * 1000 && timerRunning) {
          if (appOpenManager != null && AdManager.getInstance().hasAppOpen(slot)) {
            showAd("appOpen", slot, trigger);
            appOpenHandler = null;
            appOpenShowing = false;
          } else {
            handler.postDelayed(this, 200);
          }
        } else {
          appOpenHandler = null;
          appOpenShowing = false;
        }
      }
    });
  }

  /**
   * Example: with last=10000, now=11500 gives 1500 < 2000 and is too frequent, while now=12000 is
   * allowed. A timestamp in the future, as after the clock is set back, is reset to 0 so the
   * throttle cannot block until the clock catches up.
   */
  public final boolean isRequestTooFrequent() {
    if (lastTryToShowTime > Calendar.getInstance().getTimeInMillis()) {
      lastTryToShowTime = 0;
    }
    return Calendar.getInstance().getTimeInMillis() - lastTryToShowTime < 2000L;
  }

  /**
   * Posting to the worker makes a show requested right after init run after setupAdSystem.
   * "banner" is not a map key here, so banner requests fail with a log and must use showBanner.
   */
  public final void showAd(String adType, String slot, String trigger) {
    workerHandler.post(new Runnable() {
      @Override public void run() {
        if (!initialized) {
          LogTool.e("ZAD:AdManager ->", "show_"+adType+" failed, should call init first.");
          return;
        }
        if (placementManagers.get(adType) == null) {
          LogTool.e("ZAD:AdManager ->", "show_"+adType+" failed, " + adType + "Manager is null, should call init first.");
          return;
        }
        if (isRequestTooFrequent()) {
          LogTool.e("ZAD:AdManager ->", "Request show ad too frequently, 2s interval. Try again later.");
          new AdTracker(adType + "_show").addProperty("result", false).addProperty("slot", slot)
              .addProperty("reason", "Request show too frequently.").send();
          return;
        }
        // Stamped only when the request is passed on, so rejected requests do not extend the
        // 2-second window.
        lastTryToShowTime = Calendar.getInstance().getTimeInMillis();
        // The manager's outcome is not checked; the throttle window starts whether or not an ad
        // appears.
        placementManagers.get(adType).show(slot, trigger);
      }
    });
  }

  /**
   * Check if there is available ad of specified type
   */
  public boolean hasAd(String adType, String slot) {
    // Runs synchronously on the caller's thread and returns false before setup has filled the map.
    BasePlacementManager adPlacementManager = placementManagers.get(adType);
    if (adPlacementManager == null) {
      LogTool.e("ZAD:AdManager ->", "Check has ad failed, " + adType + "Manager is null, should call init first.");
      return false;
    }
    return adPlacementManager.hasAd(slot);
  }

  /**
   * Check if there is available interstitial ad
   */
  public boolean hasInterstitial(String slot) {
    return hasAd("interstitial", slot);
  }

  /**
   * Check if there is available rewarded video ad
   */
  public boolean hasRewardedVideo(String slot) {
    return hasAd("rewardedVideo", slot);
  }

  public boolean hasAppOpen(String slot) {
    return hasAd("appOpen", slot);
  }

  /**
   * Get the current interstitial ecpm for specified slot
   */
  public float getInterstitialEcpm(String slot) {
    return getEcpm("interstitial", slot);
  }

  /**
   * Get the current rewarded video ecpm for specified slot
   */
  public float getRewardedVideoEcpm(String slot) {
    return getEcpm("rewardedVideo", slot);
  }

  public float getAppOpenEcpm(String slot) {
    return getEcpm("appOpen", slot);
  }

  /**
   * Get the current ecpm for specified slot & type
   */
  public float getEcpm(String adType, String slot) {
    // Returns 0 for an unknown type or before setup.
    BasePlacementManager adPlacementManager = placementManagers.get(adType);
    if (adPlacementManager == null) {
      LogTool.e("ZAD:AdManager ->", "getEcpm, failed to get adManager for type: " + adType);
      return 0;
    }
    return adPlacementManager.getEcpm(slot);
  }

  /**
   * Enable/disable specified ad type
   */
  public void setAdTypeEnabled(final String adType, final boolean enabled) {
    // Posted, so it runs after setup. Once the banner manager exists, the check below passes for
    // any adType, and with enabled true an unknown type still reaches initPlacementManagers.
    workerHandler.post(new Runnable() {
      @Override public void run() {
        if (!initialized) {
          LogTool.e("ZAD:AdManager ->", "setAdTypeEnabled failed, should call init first.");
          return;
        }

        if (placementManagers.get(adType) == null && bannerManager == null) {
          LogTool.e("ZAD:AdManager ->", "setAdTypeEnabled failed, can not find adType manager for " + adType);
          return;
        }

        if ("banner".equals(adType)) {
          bannerManager.setEnabled(enabled);
        } else if (placementManagers.get(adType) != null) {
          placementManagers.get(adType).setEnabled(enabled);
        }

        // when adType is enabled, initManager
        if (enabled) {
          initPlacementManagers(activity, customizer);
          LogTool.d("ZAD:AdManager ->", "setAdTypeEnabled: %s %s, initManager", adType, Boolean.toString(enabled));
        }
      }
    });
  }

  /**
   * Check if specified ad type is enabled
   */
  public boolean isAdTypeEnabled(String adType) {
    // Banner state lives in bannerManager, which the map does not contain.
    if ("banner".equals(adType)) {
      if (bannerManager == null) {
        return false;
      }
      return bannerManager.isEnabled();
    } else {
      return placementManagers.get(adType) != null && placementManagers.get(adType).isEnabled();
    }
  }

  /**
   * Enable/disable specified slot in specified ad type
   */
  public void setSlotEnabled(final String adType, final String slot, final boolean enabled) {
    // No initialized check is needed, because the map stays empty until setup and the null-manager
    // branch then applies.
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        final BasePlacementManager manager = placementManagers.get(adType);
        if (manager == null) {
          LogTool.e("ZAD:AdManager ->", "Set ad enabled failed " + adType + " : " + slot + ", no valid manager exist, should call init first.");
          return;
        }
        manager.setPlacementEnabled(slot, enabled);
      }
    });
  }

  /**
   * Check if specified slot in specified ad type is enabled
   */
  public boolean isSlotEnabled(final String adType, final String slot) {
    BasePlacementManager manager = placementManagers.get(adType);
    if (manager == null) {
      LogTool.e("ZAD:AdManager ->",
          "Check ad enabled failed " + adType + " : " + slot + ", no valid manager exist, should call init first.");
      return false;
    }
    return manager.isPlacementEnabled(slot);
  }

  /**
   * Enable/disable specified interstitial slot
   */
  public void setInterstitialEnabled(String slot, boolean enabled) {
    setSlotEnabled("interstitial", slot, enabled);
  }

  /**
   * Check if specified interstitial slot is enabled
   */
  public boolean isInterstitialEnabled(String slot) {
    return isSlotEnabled("interstitial", slot);
  }

  /**
   * Enable/disable specified rewarded video slot
   */
  public void setRewardedVideoEnabled(String slot, boolean enabled) {
    setSlotEnabled("rewardedVideo", slot, enabled);
  }

  /**
   * Check if specified rewarded video slot is enabled
   */
  public boolean isRewardedVideoEnabled(String slot) {
    return isSlotEnabled("rewardedVideo", slot);
  }

  public void setAppOpenEnabled(String slot, boolean enabled) {
    setSlotEnabled("appOpen", slot, enabled);
  }

  public boolean isAppOpenEnabled(String slot) {
    return isSlotEnabled("appOpen", slot);
  }

  /**
   * Unlike most calls this is not posted to the worker. initialized is read on the caller's thread
   * and the activity starts on the UI thread.
   */
  public void showBlockPartner(final Activity activity) {
    if (this.initialized && activity != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          Intent goToBlockPartner = new Intent(activity, BlockPartnerActivity.class);
          activity.startActivity(goToBlockPartner);
        }
      });
    } else {
      LogTool.e("ZAD:AdManager ->", "showBlockPartner failed, should call init first");
    }
  }

  @Deprecated
  public void showUserBirthdaySelector(boolean isLandscape, final Activity activity) {
    // setNeedCheckGoogleAgePolicy is set on the worker before the selector activity is launched on
    // the UI thread.
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        if (initialized && activity != null) {
          getPartnerManager().setNeedCheckGoogleAgePolicy(true);
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              if (isLandscape) {
                Intent goToBirthdaySettings = new Intent(activity, UserBirthdaySelectorLandscapeActivity.class);
                activity.startActivity(goToBirthdaySettings);
              } else {
                Intent goToBirthdaySettings = new Intent(activity, UserBirthdaySelectorPortraitActivity.class);
                activity.startActivity(goToBirthdaySettings);
              }
            }
          });
        } else {
          LogTool.e("ZAD:AdManager ->", "showUserBirthdaySelector failed, should call init first");
        }
      }
    });
  }

  @Deprecated
  public void showUserBirthdaySelectorLite(final Activity activity) {
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        // Only initialized is checked here; unlike the other selector, the activity is used
        // without a null test.
        if (!initialized) {
          LogTool.e("ZAD:AdManager ->", "showUserBirthdaySelectorLite failed, mainActivity is null, should call init first.");
          return;
        }
        getPartnerManager().setNeedCheckGoogleAgePolicy(true);

        activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Intent goToBirthdaySelectorLite = new Intent(activity, UserBirthdaySelectorLiteActivity.class);
            activity.startActivity(goToBirthdaySelectorLite);
          }
        });
      }
    });
  }

  public boolean isUserBirthdaySet() {
    // Before init this reports true rather than asking the age policy manager.
    if (!initialized) {
      LogTool.e("ZAD:AdManager ->", "isUserBirthdaySet invalid return value, should call AdManager.init first.");
      return true;
    }
    return getPartnerManager().getAgePolicyManager().isUserBirthdaySet();
  }

  @Override public void showDebugView(final Activity activity) {
    // The initialized check runs on the UI thread, not the worker.
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (!initialized) {
          LogTool.e("ZAD:AdManager ->", "showDebugView failed, mainActivity is null, should call init first");
          return;
        }
        Intent goToZenAdDebugView = new Intent(activity, ZenAdDebugActivity.class);
        activity.startActivity(goToZenAdDebugView);
      }
    });
  }

  /**
   * Caches only app-open ads; the other types are refilled by the timer loop.
   */
  public void startAdOperation() {
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        if (appOpenManager != null && appOpenManager.isEnabled()) {
          appOpenManager.cache();
        }
      }
    });
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  public void onForeground() {
    LogTool.i("ZAD:AdManager ->", "AdManager received application onForeground, startAdOperation");
    // Posting keeps timerRunning written on the worker thread, the same thread the timer and
    // polling loop read it on.
    workerHandler.post(new Runnable() {
      @Override public void run() {
        timerRunning = true;
        startAdOperation();
      }
    });
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  public void onBackground() {
    LogTool.i("ZAD:AdManager ->", "AdManager received application onBackground, stopAdOperation");
    // Only clears the flag. The timer keeps rescheduling every 5 seconds but skips its cache work.
    workerHandler.post(new Runnable() {
      @Override public void run() {
        timerRunning = false;
      }
    });
  }

  public void shareLog(final Activity activity) {
    if (!initialized) {
      LogTool.e("ZAD:AdManager ->", "share log failed, mainActivity is null, should call init first.");
      return;
    }
    LogTool.shareLog(activity);
  }

  public void setUserId(String userId) {
    LogTool.i("ZAD:AdManager ->", "setUserId: " + userId);
    TKRuntimeProperties.setUserId(userId);
  }

  public String getUserId() {
    return TKRuntimeProperties.getUserId();
  }

  /**
   * The runtime property is stored even before init. A server config refresh follows only after
   * init and only for a non-empty id.
   */
  public void setAdjustId(String adjustId) {
    LogTool.i("ZAD:AdManager ->", "setAdjustId: " + adjustId);
    TKRuntimeProperties.setAdjustId(adjustId);
    if (!initialized) {
      LogTool.e("ZAD:AdManager ->", "setAdjustId, AdManager is not initialized yet.");
      return;
    }
    if (adjustId != null && adjustId.length() > 0) {
      AdConfigManager.getInstance().checkAndGetAdConfigFromServer();
    }
  }

  public String getAdjustId() {
    return TKRuntimeProperties.getAdjustId();
  }

  public String getChannel() {
    return channel;
  }

  public void setChannel(String channel) {
    // Changes only the stored value; nothing built from the old channel is updated.
    LogTool.e("ZAD:AdManager ->", "setChannel:" + channel);
    this.channel = channel;
  }

  public Handler getAdWorkerHandler() {
    return workerHandler;
  }

  /**
   * Add an interstitial ad listener.
   *
   * @param adListener the listener of interstitial ad.
   */
  public void addInterstitialListener(final AdListener adListener) {
    addAdListener("interstitial", adListener);
  }

  /**
   * Remove an existing interstitial ad listener.
   *
   * @param adListener the listener of interstitial ad.
   */
  public void removeInterstitialListener(AdListener adListener) {
    removeAdListener("interstitial", adListener);
  }

  /**
   * Add a rewarded ad listener.
   *
   * @param adListener the listener of rewarded ad.
   */
  public void addRewardedVideoListener(AdListener adListener) {
    addAdListener("rewardedVideo", adListener);
  }

  /**
   * Remove an existing rewarded ad listener.
   *
   * @param adListener the listener of rewarded ad.
   */
  public void removeRewardedVideoListener(AdListener adListener) {
    removeAdListener("rewardedVideo", adListener);
  }

  public void addAppOpenListener(AdListener adListener) {
    addAdListener("appOpen", adListener);
  }

  /**
   * Remove an existing app open ad listener
   */
  public void removeAppOpenListener(AdListener adListener) {
    removeAdListener("appOpen", adListener);
  }

  /**
   * add an existing banner ad listener
   */
  public void addBannerListener(final AdBannerListener adBannerListener) {
    workerHandler.post(new Runnable() {
      @Override public void run() {
        if (!initialized || bannerManager == null) {
          LogTool.e("ZAD:AdManager ->", "Add ad listener failed, BannerManager is null, should call init first.");
          return;
        }
        bannerManager.addAdBannerListener(adBannerListener);
      }
    });
  }

  /**
   * remove an existing banner ad listener
   */
  public void removeBannerListener(final AdBannerListener adBannerListener) {
    workerHandler.post(new Runnable() {
      @Override public void run() {
        if (!initialized || bannerManager == null) {
          LogTool.e("ZAD:AdManager ->", "Remove ad listener failed, BannerManager is null, should call init first.");
          return;
        }
        bannerManager.removeAdBannerListener(adBannerListener);
      }
    });
  }

  public AdPartnerManager getPartnerManager() {
    return partnerManager;
  }

  @Deprecated
  public void setNeedCheckGoogleAgePolicy(final boolean enabled) {
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        if (!initialized) {
          LogTool.e("ZAD:AdManager ->", "setNeedCheckGoogleAgePolicy failed, mainActivity is null, should call init first.");
          return;
        }
        getPartnerManager().setNeedCheckGoogleAgePolicy(enabled);
      }
    });
  }

  /**
   * Posted, so a listener added right after init attaches after setup has filled the map. Before
   * init it is logged and dropped.
   */
  public void addAdListener(final String adType, final AdListener adListener) {
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        BasePlacementManager placementManager = placementManagers.get(adType);
        if (placementManager == null) {
          LogTool.e("ZAD:AdManager ->", "Add ad listener failed, " + adType + "Manager is null, should call init first.");
          return;
        }
        placementManager.addAdListener(adListener);
      }
    });
  }

  public void removeAdListener(final String adType, final AdListener adListener) {
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        BasePlacementManager placementManager = placementManagers.get(adType);
        if (placementManager == null) {
          LogTool.e("ZAD:AdManager ->", "Remove ad listener failed, " + adType + "Manager is null, should call init first.");
          return;
        }
        placementManager.removeAdListener(adListener);
      }
    });
  }

  /**
   * Offset 0 and a null activity are passed through to the banner manager unchanged.
   */
  public void showBanner() {
    showBanner(0, null);
  }

  public void showBanner(final int offset) {
    showBanner(offset, null);
  }

  /**
   * Show banner
   *
   * @param offset the offset of the banner
   * @param activity you can show banner in different activity if you want
   */
  public void showBanner(final int offset, Activity activity) {
    // No initialized check is made; a null banner manager before setup is the guard.
    // setAdTypeEnabled posts a further task, so the enable and initPlacementManagers run after
    // bannerManager.showBanner in this task.
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        if (bannerManager == null) {
          LogTool.e("ZAD:AdManager ->", "showBanner failed, mBannerManager is null, should call init first");
          return;
        }
        setAdTypeEnabled("banner", true);
        bannerManager.showBanner(offset, activity);
        LogTool.d("ZAD:AdManager ->", "showBanner: %d", offset);
      }
    });
  }

  /**
   * Any failure reading the advertising id is caught, leaving an empty id and false in the log
   * line. The method runs on the worker thread during setup.
   */
  public final void logInitInfo(Context context, boolean isProduction, String channel) {
    String advertisingId = "";
    boolean isLimitedAdTrackingEnabled = false;
    try {
      AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
      advertisingId = adInfo.getId();
      isLimitedAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
    } catch (Exception e) {
      e.printStackTrace();
    }
    LogTool.i("ZAD:AdManager ->",
        "Init ZenAd... Version : " + ZenApp.getSdkVersion() + ", isProduction : " + isProduction + ", advertisingId : " + advertisingId
            + ", isLimitedAdTrackingEnabled: " + isLimitedAdTrackingEnabled + ", in channel: " + channel);
  }

  /**
   * Check if any ad is showing
   *
   * @return true if any placement manager is showing an ad
   */
  public boolean isShowing() {
    // Covers only the three mapped placements; banner state comes from isBannerShowing.
    for (BasePlacementManager placementManager : placementManagers.values()) {
      if (placementManager.isShowing()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Check when banner is showing
   */
  public boolean isBannerShowing() {
    if (bannerManager != null) {
      return bannerManager.isShowing();
    } else {
      return false;
    }
  }

  /**
   * Check when banner is shown
   */
  public boolean isBannerShown() {
    if (bannerManager != null) {
      return bannerManager.isShown();
    } else {
      return false;
    }
  }

  /**
   * Hide the banner view
   */
  public void hideBanner() {
    workerHandler.post(new Runnable() {
      @Override
      public void run() {

        // Checks both flags, because the banner manager is created later than initialized is set.
        if (!initialized || bannerManager == null) {
          LogTool.e("ZAD:AdManager ->", "hideBanner failed, should call init first");
          return;
        }

        bannerManager.hideBanner();
        LogTool.d("ZAD:AdManager ->", "hideBanner");
      }
    });
  }

  /**
   * Get the banner height in pixels
   *
   * @return the height of banner view
   */
  public float getBannerHeightInPixels() {
    // Returns 0 until setup has created the banner manager.
    if (bannerManager == null) {
      LogTool.e("ZAD:AdManager ->", "getBannerHeightInPixels failed, mBannerManager is null, should call init first.");
      return 0;
    }
    return bannerManager.getBannerHeightInPixels();
  }

  /**
   * Get the predefined height of the banner view
   *
   * @return the predefined height of the banner view
   * @see AdBannerManager#getPredefinedBannerHeightInPixels()
   */
  public float getPredefinedBannerHeightInPixels() {
    if (bannerManager == null) {
      LogTool.e("ZAD:AdManager ->", "getPredefinedBannerHeightInPixels failed, mBannerManager is null, should call init first.");
      return 0;
    }
    return bannerManager.getPredefinedBannerHeightInPixels();
  }

  /**
   * Get banner height
   *
   * @return banner height
   */
  public float getBannerHeight() {
    if (bannerManager == null) {
      LogTool.e("ZAD:AdManager ->", "getBannerHeight failed, mBannerManager is null, should call init first.");
      return 0;
    }
    return bannerManager.getBannerHeight();
  }

  public void showCrossPromoteAd() {
    // Runs on the worker without an initialized check.
    workerHandler.post(new Runnable() {
      @Override
      public void run() {
        CrossPromoteManager.getInstance().showCrossPromoteAd();
      }
    });
  }

  /**
   * Each call creates its own handler on the worker looper and starts a separate 5-second loop;
   * setupAdSystem calls it once. When in the foreground, each tick checks the interstitial and
   * rewarded caches, caches banners and runs the cache scheduler. Each manager is null-checked
   * because the loop may tick before setup's fields are set.
   */
  public void startAdTimer() {
    final Handler timerHandler = new Handler(workerThread.getLooper());
    timerHandler.post(new Runnable() {
      @Override
      public void run() {
        if (!timerRunning) {
          LogTool.e("ZAD:AdManager ->", "Timer is stopped.");
          // Keeps rescheduling while stopped, so work resumes within 5 seconds of the next
          // ON_START.
          timerHandler.postDelayed(this, 5000L);
          return;
        }
        LogTool.d("ZAD:AdManager ->", "Ad timer.");

        if (interstitialManager != null) {
          interstitialManager.checkCacheWithTimer();
        }

        if (rewardedVideoManager != null) {
          rewardedVideoManager.checkCacheWithTimer();
        }

        if (bannerManager != null) {
          bannerManager.cache();
        }

        AdCacheScheduler.getInstance().runScheduled();

        timerHandler.postDelayed(this, 5000L);
      }
    });
  }

  /**
   * Get ad info
   *
   * @return ad info
   */
  public String getAdInfo() {
    // Returns "" until all four managers exist; otherwise it joins their info and the cache
    // limitation dump.
    if (appOpenManager == null || interstitialManager == null || rewardedVideoManager == null || bannerManager == null) {
      return "";
    }
    return appOpenManager.getAdInfo() + interstitialManager.getAdInfo() + rewardedVideoManager.getAdInfo() + bannerManager.getAdInfo()
        + AdCacheLimitation.getInstance().dump();
  }

  public AppOpenManager getAppOpenManager() {
    return appOpenManager;
  }

  public AdInterstitialManager getInterstitialManager() {
    return interstitialManager;
  }

  public AdRewardedVideoManager getRewardedVideoManager() {
    return rewardedVideoManager;
  }

  public AdBannerManager getBannerManager() {
    return bannerManager;
  }

  public AdManagerCustomizer getCustomizer() {
    return customizer;
  }
}
