/*
 * The tracking system: inited once with the application and whether it runs in production. It
 * keeps the UAC25 recorder, which adds up today's ad revenue from the AdRevenuePaidMessages posted
 * on the EventBus, kept in the local settings across restarts and starting again at 0 on a new day.
 */
package com.velsavan.tracking.manager;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.velsavan.core.LogTool;
import com.velsavan.tracking.message.AdRevenuePaidMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.LocalDate;

public class TKManager {
    private static final TKManager instance = new TKManager();

    private Context context;
    private boolean production = true;
    private boolean inited = false;
    private UAC25Recorder uac25Recorder;

    public static TKManager getInstance() {
        return instance;
    }

    public synchronized void init(Application application, boolean production) {
        if (inited) {
            return;
        }
        inited = true;
        this.context = application;
        this.production = production;
        uac25Recorder = new UAC25Recorder(application);
        EventBus.getDefault().register(uac25Recorder);
        LogTool.i("ztk", "TKManager initialized, isProduction: %b", production);
    }

    public Context getContext() {
        return context;
    }

    public boolean isProduction() {
        return production;
    }

    public UAC25Recorder getUAC25Recorder() {
        return uac25Recorder;
    }

    public static class UAC25Recorder {
        private static final String KEY_DAY = "day";
        private static final String KEY_REVENUE = "revenue";
        private final SharedPreferences prefs;

        UAC25Recorder(Context context) {
            prefs = context.getSharedPreferences("ztk_uac25", Context.MODE_PRIVATE);
        }

        public synchronized double getTodayAdRevenue() {
            if (!LocalDate.now().toString().equals(prefs.getString(KEY_DAY, null))) {
                return 0;
            }
            return Double.longBitsToDouble(prefs.getLong(KEY_REVENUE, 0));
        }

        @Subscribe
        public synchronized void onAdRevenuePaid(AdRevenuePaidMessage message) {
            double revenue = getTodayAdRevenue() + message.getRevenue();
            prefs.edit().putString(KEY_DAY, LocalDate.now().toString())
                    .putLong(KEY_REVENUE, Double.doubleToLongBits(revenue)).commit();
        }
    }
}
