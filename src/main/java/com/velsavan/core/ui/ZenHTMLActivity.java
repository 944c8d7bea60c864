/*
 * A screen that shows HTML text or a web page in a WebView, with a button that closes it. The
 * listener of the caller hears when it closes. In only-once mode a page is shown at most once: the
 * pages shown that way are kept in the local settings.
 */
package com.velsavan.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.velsavan.core.LogTool;
import com.velsavan.core.ZenHTMLListener;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A listener cannot travel in an Intent, so showHTMLDialog parks it in a static map under an id
 * carried as an extra. When this screen finishes, it takes the listener out and calls it once.
 */
public class ZenHTMLActivity extends Activity {
    public static final String EXTRA_IS_HTML_TEXT = "isHTMLText";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_LISTENER_ID = "listenerId";
    private static final String PREFS = "zen_html_dialog";
    private static final String KEY_SHOWN_URLS = "shown_urls";

    /**
     * Concurrent, because showHTMLDialog may be called from any thread while finish runs on the
     * main thread.
     */
    private static final Map<Integer, ZenHTMLListener> listeners = new ConcurrentHashMap<>();
    /**
     * Starts at 1, because 0 is the default that finish reads when there is no id extra, so 0
     * never names a listener.
     */
    private static final AtomicInteger nextListenerId = new AtomicInteger(1);

    /**
     * Guards against finish running twice, for example through the close button and then Back, so
     * the listener is called only once.
     */
    private boolean closed = false;

    public static boolean isHTMLDialogShownInOnlyOnceMode(Activity activity, String url) {
        // Compares the content string exactly, so the same page under a differently written URL
        // counts as not shown.
        return getShownUrls(activity).contains(url);
    }

    private static Set<String> getShownUrls(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Copied because the set returned by getStringSet must not be modified in place.
        return new HashSet<>(prefs.getStringSet(KEY_SHOWN_URLS, new HashSet<>()));
    }

    public static boolean showHTMLDialog(Activity activity, boolean isHTMLText, String content, ZenHTMLListener listener) {
        // The short form never uses only-once mode.
        return showHTMLDialog(activity, isHTMLText, content, listener, false);
    }

    /**
     * False when nothing is shown: no activity or content, or a page already shown in only-once
     * mode.
     */
    public static boolean showHTMLDialog(Activity activity, boolean isHTMLText, String content, ZenHTMLListener listener, boolean onlyOnce) {
        if (activity == null || content == null) {
            LogTool.e("ZEN:", "showHTMLDialog failed, invalid activity or content.");
            return false;
        }
        if (onlyOnce) {
            Set<String> shown = getShownUrls(activity);
            // add returns false when the content is already in the set, which is how a repeat is
            // detected.
            if (!shown.add(content)) {
                LogTool.i("ZEN:", "showHTMLDialog, %s was shown once already.", content);
                return false;
            }
            // The page is marked as shown when it is requested, before the screen starts, not when
            // the user sees it.
            activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                    .putStringSet(KEY_SHOWN_URLS, shown).apply();
        }
        Intent intent = new Intent(activity, ZenHTMLActivity.class);
        intent.putExtra(EXTRA_IS_HTML_TEXT, isHTMLText);
        intent.putExtra(EXTRA_CONTENT, content);
        // Only a non-null listener is registered; without one, no id extra is sent and finish
        // finds nothing to call.
        if (listener != null) {
            int id = nextListenerId.getAndIncrement();
            listeners.put(id, listener);
            intent.putExtra(EXTRA_LISTENER_ID, id);
        }
        activity.startActivity(intent);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button close = new Button(this);
        close.setText("Close");
        // The button goes through finish, which notifies the caller's listener.
        close.setOnClickListener(v -> finish());
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps the links the user taps inside this WebView instead of
        // passing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        layout.addView(close, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // A height of 0 with weight 1 lets the WebView fill all the space below the button.
        layout.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        String content = getIntent().getStringExtra(EXTRA_CONTENT);
        if (getIntent().getBooleanExtra(EXTRA_IS_HTML_TEXT, false)) {
            // The base URL is null, so relative links in the HTML text have nothing to resolve
            // against.
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(content);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (!closed) {
            closed = true;
            // Removing the entry frees the map slot. A screen with no id extra reads 0, which
            // matches no entry.
            ZenHTMLListener listener = listeners.remove(getIntent().getIntExtra(EXTRA_LISTENER_ID, 0));
            if (listener != null) {
                // Runs on the thread that called finish, which is the main thread for the button
                // and for Back.
                listener.onHTMLDialogClosed();
            }
        }
    }
}
