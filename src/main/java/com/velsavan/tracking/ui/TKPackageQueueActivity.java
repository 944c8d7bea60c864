/*
 * Debug screen of a provider's queue: lists the packages handed in its extras, with event name
 * and time.
 */
package com.velsavan.tracking.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.velsavan.tracking.serializable.TKPackage;

import java.util.ArrayList;
import java.util.List;

public class TKPackageQueueActivity extends Activity {
    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // The cast is unchecked, so the element type is not verified here; a list holding other
        // types fails with ClassCastException in the loop below. Missing extras, or a missing key,
        // give an empty list.
        List<TKPackage> packages = extras == null ? null : (List<TKPackage>) extras.getSerializable("packageList");
        String providerName = extras == null ? null : extras.getString("providerName");
        // For example "adsHTTP queue", or " queue" when no name was given.
        setTitle((providerName == null ? "" : providerName) + " queue");
        List<String> rows = new ArrayList<>();
        if (packages != null) {
            for (TKPackage pack : packages) {
                // Each row has two lines: the event name, then the timestamp exactly as the
                // package returns it.
                rows.add(pack.getEventName() + "\n" + pack.getTimestamp());
            }
        }
        // The list is built in code, so the screen needs no layout resource.
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        setContentView(list);
    }
}
