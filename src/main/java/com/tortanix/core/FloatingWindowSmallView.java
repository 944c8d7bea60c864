/*
 * Builds a small draggable overlay window from a title, content text and a JSON payload, and turns
 * a tap or a press of its play button into a launch of the app's launcher activity. The
 * constructor reads an image name and an optional language from the JSON, adds a notificationTime
 * field and stores the result in the static strJson, then inflates the layout and records the
 * static viewWidth and viewHeight. The owner must call setParams with the window's layout params
 * before any drag, because updateViewPosition writes into them. Touch handling keeps the press and
 * current screen coordinates in fields across ACTION_DOWN, ACTION_MOVE and ACTION_UP.
 * FloatingWindowManager.removeSmallWindow takes the window down after a launch or a close.
 */
package com.tortanix.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.safedk.android.utils.Logger;
import com.zentertain.unity.tortanix.R;

import java.lang.reflect.Field;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatingWindowSmallView extends LinearLayout {
    /**
     * 记录窗口的宽度
     */
    public static int viewWidth;

    /**
     * 记录窗口的高度
     */
    public static int viewHeight;

    /**
     * 记录系统状态栏的高度
     */
    private static int statusBarHeight;

    /**
     * 用于更新窗口的位置
     */
    private WindowManager windowManager;

    /**
     * 小悬浮窗的参数
     */
    private WindowManager.LayoutParams mParams;

    private final String TAG = "FloatingWindowSmallView";
    /**
     * Shared by all instances: every construction overwrites it, and both launch paths send the
     * current value as the extra_strJson extra, so the activity gets the payload of the most
     * recently built view.
     */
    public static String strJson = "";
    private ImageView mImageView;

    /**
     * 记录当前手指位置在屏幕上的横坐标值
     */
    private float xInScreen;

    /**
     * 记录当前手指位置在屏幕上的纵坐标值
     */
    private float yInScreen;

    /**
     * 记录手指按下时在屏幕上的横坐标的值
     */
    private float xDownInScreen;

    /**
     * 记录手指按下时在屏幕上的纵坐标的值
     */
    private float yDownInScreen;

    /**
     * 记录手指按下时在小悬浮窗的View上的横坐标的值
     */
    private float xInView;

    /**
     * 记录手指按下时在小悬浮窗的View上的纵坐标的值
     */
    private float yInView;

    public FloatingWindowSmallView(Context context, String title, String content, String strJson, String strTimeNotification) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // Stored before parsing, so if the JSON is malformed the raw input still travels unchanged
        // with the launch intent.
        FloatingWindowSmallView.strJson = strJson;
        String strImage = "";
        try {
            JSONObject json = new JSONObject(FloatingWindowSmallView.strJson);
            // getString throws when "image" is absent, which jumps to the catch. The language and
            // notificationTime steps are then skipped, and strImage stays empty, which selects the
            // default drawable.
            strImage = json.getString("image");

            String strLanguage = "";
            if (json.has("language")) {
                strLanguage = json.getString("language");
                // This runs before the inflate below, so text resolved from the layout uses the
                // new locale.
                changeLocale(context, strLanguage);
            }

            // Adds or overwrites notificationTime; the reserialized JSON then replaces the static
            // strJson.
            json.put("notificationTime", strTimeNotification);
            FloatingWindowSmallView.strJson = json.toString();

        } catch (JSONException e) {
            Log.e("Notification", "Float Window onCreate Exception: cant parse strJsonParam " + strJson);
        }

        LayoutInflater.from(context).inflate(R.layout.small_window_port, this);

        // 获取悬浮框的高宽
        View view = findViewById(R.id.float_window_port);
        // These are the values declared in the layout for the root child (pixels, or negative
        // constants such as MATCH_PARENT and WRAP_CONTENT), not measured sizes.
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;

        setTitleInfo(title);

        setContentInfo(content, strImage);

        setButtonListener();
    }

    /**
     * Returns a square whose side is min(width, height). A wide bitmap is cut at its horizontal
     * middle: 300x200 gives x = 50, y = 0 and a 200x200 square. For a tall or square bitmap x is 0
     * and y is h - w, so 200x300 gives the square covering rows 100 to 300. Null input returns
     * null.
     */
    public static Bitmap ImageCrop(Bitmap bitmap) {
        if (null == bitmap) {
            return null;
        }

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        int newSize;
        if (w > h) {
            newSize = h;
        } else {
            newSize = w;
        }

        int x = 0;
        int y = 0;
        if (w > h) {
            x = (w - h) / 2;
            y = 0;
        } else {
            x = 0;
            y = (h - w);
        }

        return Bitmap.createBitmap(bitmap, x, y, newSize, newSize, null, false);
    }

    /**
     * Puts a locale built from the given language code into the configuration of the context's
     * resources. Any exception is logged and ignored, so the view still gets built.
     */
    public static void changeLocale(Context context, String strLanguage) {
        try {
            Resources resources = context.getResources();
            Configuration config = resources.getConfiguration();
            config.locale = new Locale(strLanguage);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        } catch (Exception e) {
            Log.e("Notification", "ChangeLocale Exception" + e.getMessage());
        }
    }

    /**
     * Reads an int field by name through reflection, such as an id in a generated R class. For a
     * static field, getInt ignores its argument. Any failure, such as an unknown name, returns -1.
     */
    public static int getResId(String variableName, Class<?> c) {
        try {
            Field idField = c.getDeclaredField(variableName);
            return idField.getInt(idField);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Looks up the internal status_bar_height dimension once and caches its pixel size in the
     * static field. Zero means not yet found, so after a failure the lookup is retried on every
     * call and 0 is returned.
     */
    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int statusBarHeightId = (Integer) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(statusBarHeightId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * Starts the activity through the given context after logging the call, and does nothing when
     * the intent is null.
     */
    public static void startActivityIfNotNull(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }

    /**
     * Keeps the first touched point under the finger by placing the window at the screen position
     * minus the grab offset. A finger at raw (500, 800) with a 50 px status bar, grabbed at (20,
     * 30) in the view, puts the window at (480, 720). mParams must already be set through
     * setParams.
     */
    private void updateViewPosition() {
        mParams.x = (int) (xInScreen - xInView);
        mParams.y = (int) (yInScreen - yInView);
        windowManager.updateViewLayout(this, mParams);
    }

    /**
     * get activity class for intent.
     * @return the launcher activity class, or null if it can not be found
     */
    public Class<?> getActivityClass() {
        // Takes the class name of the component in the package's launch intent, then loads that
        // class by name; a load failure is logged and gives null.
        String activityClassName = getContext().getPackageManager().getLaunchIntentForPackage(getContext().getPackageName()).getComponent().getClassName();
        if (activityClassName == null) {
            Log.e(TAG, "main activity class name is null.");
            return null;
        }

        Class<?> activityClass = null;
        try {
            activityClass = Class.forName(activityClassName);
        } catch (Exception e) {
            Log.e(TAG, "can not find the main activity class.");
            activityClass = null;
        }

        if (activityClass == null) {
            Log.e(TAG, "main activity class is null.");
            return null;
        }

        return activityClass;
    }

    /**
     * get resource id.
     *
     * @param resName name of the drawable resource
     * @return int the drawable id, or 0 if not found
     */
    public int getResourceId(String resName) {
        Context context = getContext();
        // Searches for a drawable by name in the app's own package; the framework returns 0 for an
        // unknown name, which setContentInfo treats as missing.
        return getResources().getIdentifier(resName, "drawable", context.getPackageName());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                yDownInScreen = event.getRawY() - getStatusBarHeight();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                // 手指移动的时候更新小悬浮窗的位置
                updateViewPosition();
                break;
            case MotionEvent.ACTION_UP:
                // 如果手指离开屏幕时，按下位置与当前位置的横纵坐标相差都不超过15，则视为触发了单击事件。
                if (Math.abs(xDownInScreen - xInScreen) <= 15 && Math.abs(yDownInScreen - yInScreen) <= 15) {
                    Intent intent = new Intent(getContext(), getActivityClass());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // These extras mark the launch as coming from the floating window and carry
                    // the JSON, exactly as in the play button path.
                    intent.putExtra("extra_isLaunchFromThis", "true");
                    intent.putExtra("extra_strJson", strJson);

                    startActivityIfNotNull(getContext(), intent);
                    FloatingWindowManager.removeSmallWindow(getContext());
                }
                break;
        }
        // Returning true consumes every event, including ACTION_DOWN, which is what keeps the
        // following MOVE and UP events coming here.
        return true;
    }

    /**
     * Close only removes the window. The play button performs the same launch as a tap on the
     * window and then removes it.
     */
    public void setButtonListener() {
        //按钮监听操作
        Button close = findViewById(R.id.title_close_button);
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatingWindowManager.removeSmallWindow(getContext());
            }
        });

        Button playButton = this.findViewById(R.id.content_play_button);
        playButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), getActivityClass());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                intent.putExtra("extra_isLaunchFromThis", "true");
                intent.putExtra("extra_strJson", strJson);

                startActivityIfNotNull(getContext(), intent);
                FloatingWindowManager.removeSmallWindow(getContext());
            }
        });
    }

    public void setContentInfo(String textContent, String strImageName) {
        //文本操作
        TextView content = findViewById(R.id.content_text);
        content.setText(textContent);

        mImageView = findViewById(R.id.content_anim_img);

        // A non-empty name that resolves to a drawable is shown. An empty name or an unknown one
        // (id 0) falls back to push_level.
        if(strImageName.length() > 0) {
            int iImgID = this.getResourceId(strImageName);
            if(iImgID != 0) {
                mImageView.setImageResource(iImgID);
            }
            else {
                mImageView.setImageResource(R.drawable.push_level);
            }
        }
        else {
            mImageView.setImageResource(R.drawable.push_level);
        }
    }

    /**
     * Must receive the params the window was added with before the first drag, since
     * updateViewPosition changes them and reapplies them.
     */
    public void setParams(WindowManager.LayoutParams params) {
        mParams = params;
    }

    public void setTitleInfo(String textTitle) {
        //显示图标
        ImageView icon = findViewById(R.id.title_icon);
        // The icon is always the fixed icon drawable; only the title text varies.
        icon.setImageResource(R.drawable.icon);

        //显示标题
        TextView title = findViewById(R.id.title_text);
        title.setText(textTitle);
    }
}
