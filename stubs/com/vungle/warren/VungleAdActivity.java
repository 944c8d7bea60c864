/*
 * Stand-in for the Vungle SDK's ad screen: a plain screen with the placement id and a close
 * button. It reports start when it opens; closing with the button plays the ad through, which
 * rewards it; then the ad ends.
 */
package com.vungle.warren;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;

public class VungleAdActivity extends Activity {
    static PlayAdCallback callback;
    static String placementId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button close = new Button(this);
        close.setId(android.R.id.closeButton);
        close.setText("Close " + placementId);
        close.setOnClickListener(v -> close(true));
        setContentView(close);
        callback.onAdStart(placementId);
    }

    @Override
    public void onBackPressed() {
        close(false);
    }

    private void close(boolean playedThrough) {
        PlayAdCallback ending = callback;
        callback = null;
        finish();
        if (ending != null) {
            if (playedThrough) {
                ending.onAdRewarded(placementId);
            }
            ending.onAdEnd(placementId);
        }
    }
}
