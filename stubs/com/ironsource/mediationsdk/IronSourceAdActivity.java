/*
 * Stand-in for ironSource's ad screen: a plain screen with the instance id and a close button. It
 * reports opened when it opens; a rewarded video closed with the button (shown through) is
 * rewarded; then the ad is closed.
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

public class IronSourceAdActivity extends Activity {
    private static String instanceId;
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener videoListener;

    static void show(Context context, String id, ISDemandOnlyInterstitialListener interstitial,
                     ISDemandOnlyRewardedVideoListener video) {
        instanceId = id;
        interstitialListener = interstitial;
        videoListener = video;
        context.startActivity(new Intent(context, IronSourceAdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Shows only a close button labelled with the instance id rather than an ad creative, and
     * never reports a click.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button close = new Button(this);
        close.setId(android.R.id.closeButton);
        close.setText("Close " + instanceId);
        close.setOnClickListener(v -> close(true));
        setContentView(close);
        if (interstitialListener != null) {
            interstitialListener.onInterstitialAdOpened(instanceId);
        } else {
            videoListener.onRewardedVideoAdOpened(instanceId);
        }
    }

    @Override
    public void onBackPressed() {
        close(false);
    }

    private void close(boolean shownThrough) {
        ISDemandOnlyInterstitialListener interstitial = interstitialListener;
        ISDemandOnlyRewardedVideoListener video = videoListener;
        interstitialListener = null;
        videoListener = null;
        finish();
        if (interstitial != null) {
            interstitial.onInterstitialAdClosed(instanceId);
        } else if (video != null) {
            if (shownThrough) {
                video.onRewardedVideoAdRewarded(instanceId);
            }
            video.onRewardedVideoAdClosed(instanceId);
        }
    }
}
