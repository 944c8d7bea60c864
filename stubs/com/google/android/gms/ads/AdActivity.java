/*
 * Stand-in for Google Mobile Ads' full-screen ad screen: a plain screen with the ad unit id
 * (android.R.id.text1) and a close button (android.R.id.closeButton). It reports shown when it
 * opens and dismissed when it closes; a tap on the ad is a click. A rewarded ad grants its reward
 * when closed with the button (shown through), not when left with back.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.rewarded.RewardItem;

public class AdActivity extends Activity {
    private static String adUnitId;
    private static FullScreenContentCallback callback;
    private static OnUserEarnedRewardListener rewardListener;

    /** Shows one full-screen ad; only one can be on screen at a time. */
    public static void show(Activity activity, String unitId, FullScreenContentCallback contentCallback,
                            OnUserEarnedRewardListener onReward) {
        if (callback != null) {
            if (contentCallback != null) {
                contentCallback.onAdFailedToShowFullScreenContent(new AdError(3, "Another ad is showing."));
            }
            return;
        }
        adUnitId = unitId;
        callback = contentCallback != null ? contentCallback : new FullScreenContentCallback() {};
        rewardListener = onReward;
        activity.startActivity(new Intent(activity, AdActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        TextView ad = new TextView(this);
        ad.setText("Test ad: " + adUnitId);
        ad.setGravity(Gravity.CENTER);
        ad.setId(android.R.id.text1);
        ad.setOnClickListener(v -> {
            if (callback != null) callback.onAdClicked();
        });
        root.addView(ad, new FrameLayout.LayoutParams(-1, -1));
        Button close = new Button(this);
        close.setText("Close");
        close.setId(android.R.id.closeButton);
        close.setOnClickListener(v -> close(true));
        root.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        setContentView(root);
        if (callback != null) callback.onAdShowedFullScreenContent();
    }

    @Override
    public void onBackPressed() {
        close(false);
    }

    private void close(boolean shownThrough) {
        FullScreenContentCallback closing = callback;
        if (shownThrough && rewardListener != null) {
            rewardListener.onUserEarnedReward(new RewardItem());
        }
        callback = null;
        rewardListener = null;
        finish();
        if (closing != null) closing.onAdDismissedFullScreenContent();
    }
}
