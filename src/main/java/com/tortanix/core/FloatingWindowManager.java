/*
 * Shows one FloatingWindowSmallView as a small overlay window on the screen and takes it down
 * again. The window is added through the WindowManager of the application context, so it stays
 * above the app's activities.
 */
package com.tortanix.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * The static field holds at most one window at a time.
 */
public class FloatingWindowManager {
    private static FloatingWindowSmallView smallWindow;

    public static void createSmallWindow(Context context, String title, String content, String strJson, String strTimeNotification) {
        if (smallWindow != null) {
            // The old window is removed before a new one is built. Otherwise it would stay
            // attached with no reference left to remove it.
            removeSmallWindow(context);
        }
        WindowManager windowManager = getWindowManager(context);
        // Built on the application context, so the view is not tied to the activity passed in.
        smallWindow = new FloatingWindowSmallView(context.getApplicationContext(), title, content, strJson, strTimeNotification);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // From API 26, app overlays must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_PHONE.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // NOT_TOUCH_MODAL lets touches outside the window reach the windows behind it;
        // NOT_FOCUSABLE keeps key input away from it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With LEFT | TOP gravity, the window's x and y are offsets from the screen's top-left
        // corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.width = FloatingWindowSmallView.viewWidth;
        params.height = FloatingWindowSmallView.viewHeight;
        smallWindow.setParams(params);
        windowManager.addView(smallWindow, params);
    }

    public static void removeSmallWindow(Context context) {
        if (smallWindow != null) {
            getWindowManager(context).removeView(smallWindow);
            // Cleared so that a second remove does nothing.
            smallWindow = null;
        }
    }

    private static WindowManager getWindowManager(Context context) {
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }
}
