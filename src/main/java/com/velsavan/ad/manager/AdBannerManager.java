/*
 * Controls a single banner placement. init builds it from the default slot of the banner2 config,
 * showBanner displays the placement's top ad instance on an activity, and hideBanner takes it
 * down. If no instance is ready at show time, the manager still marks itself shown and asks the
 * placement to load; the placement's onAdInstanceAdded callback then displays the new instance,
 * replacing a current one only with a different top instance. Listeners get the banner height
 * after each show and 0 after each hide. While a banner is displayed, the manager subscribes to
 * the EventBus so that destruction of its activity hides the banner.
 */
package com.velsavan.ad.manager;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.velsavan.ad.AdBannerListener;
import com.velsavan.ad.AdManager;
import com.velsavan.ad.common.AdConstant;
import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.banner.BannerHeightMode;
import com.velsavan.ad.message.ActivityDestroyedMessage;
import com.velsavan.ad.model.bo.AdInstance;
import com.velsavan.ad.model.bo.BannerInstance;
import com.velsavan.ad.model.bo.BannerInstanceBase;
import com.velsavan.ad.model.bo.Placement;
import com.velsavan.ad.model.po.AdPlacement;
import com.velsavan.core.util.DeviceTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdBannerManager implements Placement.Listener{
	 private static final String TAG = "ZAD:Banner ->";

	 public Placement placement;
	 public Activity currentActivity;
	 /**
	  * Instance on screen, or null. isShowing reports on this field, while shown records that a
	  * show was requested even if nothing is displayed yet.
	  */
	 public BannerInstance currentBanner;
	 public List<AdBannerListener> listeners;
	 /**
	  * Persisted under the preference key "banner"; the constructor reads it and setEnabled writes
	  * it.
	  */
	 public boolean enabled;
	 public boolean initialized = false;
	 public SharedPreferences preferences = null;
	 public boolean shown = false;
	 public boolean fullWidth = false;
	 /**
	  * Offset from the last showBanner call, reapplied when onAdInstanceAdded swaps in a new
	  * instance.
	  */
	 public int showOffset = 0;

	/**
	 * Returns 0 when AdManager has no activity, because display metrics come from that activity's
	 * resources; on a screen with density 2, for example, 50 dp becomes 100 px.
	 */
	synchronized public final float dpToPixels(float dp){
	    if (AdManager.getInstance().getActivity() == null) {
	        return 0.0f;
        }
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, AdManager.getInstance().getActivity().getResources().getDisplayMetrics());
	}

	public AdBannerManager(SharedPreferences preferences) {
		super();
		listeners = new ArrayList<AdBannerListener>();
		enabled = false;
		this.preferences = preferences;
		// Replaces the false set above with the stored value, which defaults to false; a null
		// preferences argument throws here.
		enabled = this.preferences.getBoolean("banner", false);
	}
	
	public void addAdBannerListener(AdBannerListener listener){
		listeners.add(listener);
	}
	
	/**
	 * Loads a new ad only when the banner is enabled, a show is requested and a placement exists;
	 * it skips loading while the current instance is a mediation instance.
	 */
	public void cache(){
		if (!this.isEnabled()){
			return;
		}
		if (!this.isShown()){
			return;
		}
		if(placement==null){
			return;
		}
		if (this.currentBanner == null || !this.currentBanner.isMediationInstance()){
			placement.cache();
			LogTool.e(TAG, getAdInfo());
		}
	}

	public List<AdBannerListener> getAdBannerListeners(){
		return this.listeners;
	}

	public String getAdInfo() {
		if (this.placement == null) {
			return "\nbanner manager not init successfully.";
		}
		StringBuilder infoBuilder = new StringBuilder();
		infoBuilder.append("\n===============================");
		infoBuilder.append("\nBanner : " + "shown = " + shown + " isEnabled: " + this.isEnabled()
				+ "bannerMode:" + getBannerHeightMode().getDescription() 
				+ " bannerHeight: " + BannerInstanceBase.getAdSizeBannerHeight());
		infoBuilder.append(this.placement.getAdInfo());
		if (this.currentBanner != null) {
			infoBuilder.append("\nCurrentBanner:");
			infoBuilder.append(this.currentBanner.adunit.partner).append(" : ");
			infoBuilder.append(this.currentBanner.adunit.id).append(" , ecpm : ");
			infoBuilder.append(this.currentBanner.adunit.ecpm);
		}
		infoBuilder.append("\nBanner height in pixel:" + getBannerHeightInPixels());
		infoBuilder.append("\n===============================");
		
		return infoBuilder.toString();
	}

	public int getBannerAdSizeHeight() {
		return BannerInstanceBase.getAdSizeBannerHeight();
	}

	/**
	 * Height in dp from the ad size, or 0 when the placement is missing or no show is requested;
	 * getBannerHeightInPixels converts this value.
	 */
	synchronized public float getBannerHeight() {
		if(this.placement==null){
			return 0; // invalid placement
		}
		if (!isShown()) {
			return 0; // hidden
		}
		return getBannerAdSizeHeight();
	}

	public synchronized float getBannerHeightInPixels() {
		return dpToPixels(getBannerHeight());
	}

	/**
	 * Adaptive mode from the config falls back to standard mode when the partner manager reports
	 * no partner that supports adaptive banners; other modes pass through unchanged.
	 */
	public BannerHeightMode getBannerHeightMode() {
		BannerHeightMode mode = AdConfigManager.getInstance().getBannerHeightMode();
		if (mode == BannerHeightMode.BannerAdaptiveMode) {
			if (AdManager.getInstance().getPartnerManager().getPartnerWithAdaptiveBannerSupported() == null) {
				com.velsavan.core.LogTool.w("ZAD:", "Banner mode is adaptive, but no partner with adaptive banner support is installed. Fallback to standard mode.");
				mode = BannerHeightMode.BannerStandardMode;
			}
		}
		return mode;
	}

	public Placement getPlacement() {
		return this.placement;
	}

	/**
	 * Picks the tablet or the standard dp constant from the device check, whether or not a banner
	 * is shown.
	 */
	synchronized public float getPredefinedBannerHeightInPixels() {
		if (DeviceTool.checkIsTablet(AdManager.getInstance().getActivity())) {
			return dpToPixels(BannerInstanceBase.AD_BANNER_HEIGHT_TABLET);
		}
		return dpToPixels(BannerInstanceBase.AD_BANNER_HEIGHT_STANDARD);
	}

	/**
	 * Reports a navigation bar only when the device has neither a permanent menu key nor a
	 * hardware back key.
	 */
	public boolean hasNavigationBar() {
		boolean hasMenuKey = ViewConfiguration.get(AdManager.getInstance().getActivity()).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		return !hasMenuKey && !hasBackKey;
	}
	
	public void hideBanner(){
		LogTool.e(TAG, "hideBanner, isShown:" + shown);
		// shown is cleared before the checks, so even an early return lets a later showBanner
		// proceed and stops onAdInstanceAdded from displaying a late-loaded instance.
		shown = false;
		if (this.placement == null) {
			LogTool.e(TAG, "hideBanner skipped, placement is null, not successfully initialized.");
			return;
		}
		
		if (currentBanner == null) {
			LogTool.e(TAG, "hideBanner failed, self.currentBanner is empty (no banner was shown now.)");
			return;
		}
		
		this.currentBanner.hide();
		// Unsubscribing stops activity-destroyed messages until the next show registers again;
		// failures are only logged.
		try {
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
		} catch (Exception e) {
			LogTool.e(TAG, e.toString());
		}
		
		for (AdBannerListener listener : this.getAdBannerListeners()) {
			listener.onAdHeightChanged(0);
		}
		LogTool.e(TAG, "hideBanner finished, currentActivity = " + currentActivity + " currentBanner = " + currentBanner);
		// Cleared last so the log line above still prints the old references.
		this.currentActivity = null;
		this.currentBanner = null;
	}

	/**
	 * Runs at most once. initialized is set before the config is read, so a config without the
	 * default banner2 slot leaves placement null and later calls cannot retry.
	 */
	public void init(final AdConfigManager config){
		if(this.initialized){
			return;
		}

		this.initialized = true;

		final Map<String, AdPlacement> placementMap = config.getBanner2Map();
		if (placementMap != null && placementMap.containsKey(AdConstant.AD_PLACEMENT_SLOT_DEFAULT)){
			com.velsavan.core.LogTool.i(TAG, "banner2 config detected, using banner2 logic.");
			this.fullWidth = AdConfigManager.getInstance().isBannerFullWidth();
			this.placement = Placement.create("banner", placementMap.get(AdConstant.AD_PLACEMENT_SLOT_DEFAULT));
			if (this.placement != null){
				// Registering as listener is what lets onAdInstanceAdded display ads that finish
				// loading after showBanner.
				this.placement.addListener(this);
			}
		}
	}

	public synchronized boolean isEnabled() {
		return enabled;
	}

	public boolean isFullWidth() {
		return this.fullWidth;
	}

	public synchronized boolean isShowing(){
		return currentBanner != null;
	}

	public synchronized boolean isShown(){
		return shown;
	}

	/**
	 * Runs on the main thread. Messages for any other activity are ignored, so only destruction of
	 * the activity the banner was shown on hides it.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onActivityDestroyed(ActivityDestroyedMessage message) {
		LogTool.e(TAG, "onActivityDestroyed : " + message);
		if (message.getActivity() != this.currentActivity) {
			return;
		}
		LogTool.e(TAG, "activity: " + message.getActivity().getClass().getName() + " destroyed.");
		this.hideBanner();
	}

	/**
	 * Ignores loads while no show is requested. With a banner on screen it keeps the current
	 * instance if the placement returns it as top; otherwise it hides the old instance and shows
	 * the new one with the saved activity and offset.
	 */
	@Override
	public void onAdInstanceAdded(Placement placement, AdInstance instance) {
		if (!isShown()) {
			LogTool.e(TAG, "onAdInstanceAdded, do nothing with isShown() == false");
			return;
		}
		
		BannerInstance bannerInstance = null;
		
		if (currentBanner != null) {
			// Passing the current ecpm makes the placement choose relative to the shown banner's
			// value; getting the same object back means nothing better has loaded.
			bannerInstance = (BannerInstance) this.placement.getTopAdInstance(currentBanner.adunit.ecpm);
			if (bannerInstance == currentBanner) {
				LogTool.e(TAG, "onAdInstanceAdded, do nothing because top ad instance is current showing.");
				return;
			}
		} else {
			bannerInstance = (BannerInstance) this.placement.getTopAdInstance();
		}
		if (bannerInstance == null) {
			LogTool.e(TAG, "onAdInstanceAdded, failed to get top ad instance from placement: " + this.placement);
			return;
		}
		
		// The old instance is taken down before the new one is shown.
		if (currentBanner != null) {
			currentBanner.hide();
		}
		
		this.currentBanner = bannerInstance;
		this.currentBanner.setActivity(this.currentActivity);
		this.currentBanner.setShowOffset(this.showOffset);
		this.currentBanner.show(AdConstant.AD_PLACEMENT_SLOT_DEFAULT, "");
		com.velsavan.core.LogTool.i(TAG, "showBanner(onAdInstanceAdded): offset %d, height: %f, getBannerHeight():%f getBannerHeightInPixels: %f",
				this.showOffset, currentBanner.getBannerHeight(),
				AdManager.getInstance().getBannerHeight(), AdManager.getInstance().getBannerHeightInPixels());

		for (AdBannerListener listener : this.getAdBannerListeners()) {
			listener.onAdHeightChanged((int)currentBanner.getBannerHeight());
		}
		try {
			// As in showBanner: destruction of currentActivity hides the banner.
			if (!EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().register(this);
			}
		} catch (Exception e) {
			LogTool.e(TAG, e.toString());
		}
	}

	/**
	 * Empty, so removal of an instance from the placement leaves the shown banner unchanged.
	 */
	@Override
	public void onAdInstanceRemoved(Placement placement) {

	}
	
	public void printAdInfo() {
		LogTool.e(TAG, this.getAdInfo());
	}

	public void removeAdBannerListener(AdBannerListener listener){
		listeners.remove(listener);
	}

	/**
	 * Does nothing when the value is unchanged or preferences is null. Otherwise the field and the
	 * stored "banner" key are updated together, with commit writing synchronously.
	 */
	synchronized public void setEnabled(boolean enabled) {
		if (this.enabled == enabled){
		    return;
        }

		if(this.preferences==null){
			LogTool.e("ZAD:","AdBannerManager setEnabled, no valid sharedPreferences.");
			return;
		}
		this.enabled = enabled;
		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean("banner", enabled);
		editor.commit();    
	}
	
	/**
	 * Rejects a second call while a show is requested, even if no instance is displayed yet; call
	 * hideBanner first to change the offset or activity.
	 */
	public void showBanner(int offset, Activity activity){
		LogTool.e(TAG, "showBanner with: " + offset + " : " + activity);
		
		if (this.placement == null) {
			LogTool.e(TAG, "showBanner failed, invalid placement");
			return;
		}
		
		if(this.isShown()){
			LogTool.e(TAG, "showBanner failed, banner is already shown.");
			return;
		}

		// Set before looking for an instance so that, if none is ready, onAdInstanceAdded shows
		// the one produced by the load below.
		this.shown = true;

		this.showOffset = offset;
		this.currentActivity = activity;
		// A null activity falls back to AdManager's current activity.
		if (activity == null) {
			this.currentActivity = AdManager.getInstance().getActivity();
		}
		BannerInstance bannerInstance = (BannerInstance) this.placement.getTopAdInstance();
		if (bannerInstance == null) {
			// Loads without waiting for the placement's load interval. The banner then appears
			// through onAdInstanceAdded, and listeners get no height change until then.
			this.placement.cacheWithoutLoadInterval();
			return;
		}
		
		this.currentBanner = bannerInstance;
		
		this.currentBanner.setActivity(this.currentActivity);
		this.currentBanner.setShowOffset(this.showOffset);
		this.currentBanner.show(AdConstant.AD_PLACEMENT_SLOT_DEFAULT, "");
		com.velsavan.core.LogTool.i(TAG, "showBanner: offset %d, height: %f, getBannerHeight():%f getBannerHeightInPixels: %f",
				this.showOffset, currentBanner.getBannerHeight(),
				AdManager.getInstance().getBannerHeight(), AdManager.getInstance().getBannerHeightInPixels());
		
		// Subscribing here lets onActivityDestroyed hide the banner when currentActivity is
		// destroyed.
		try {
			if (!EventBus.getDefault().isRegistered(this)) {
				com.velsavan.core.LogTool.i(TAG, "registered subscriber for ActivityDestroyedMessage");
				EventBus.getDefault().register(this);
			}
		} catch (Exception e) {
			LogTool.e(TAG, e.toString());
		}
		
		// Listeners receive the instance height cast to int, so 50.7 becomes 50.
		for (AdBannerListener listener : this.getAdBannerListeners()) {
			listener.onAdHeightChanged((int)this.currentBanner.getBannerHeight());
		}
	}
}
