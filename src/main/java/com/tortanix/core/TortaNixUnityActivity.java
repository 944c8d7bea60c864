/*
 * Base activity that creates a Facebook SDK CallbackManager in onCreate and passes it every
 * activity result. It also forwards permission results to NativeGallery, so that a pending
 * gallery-permission listener is notified.
 */
package com.tortanix.core;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;

public class TortaNixUnityActivity extends AppCompatActivity {

    // Facebook SDK
    private CallbackManager    m_callbackManager = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode,resultCode,intent);
        Log.i("ZSA.onActivityResult", "requestCode: " + requestCode + ", resultCode: " + resultCode);

        // onCreate has already run by the time a result arrives, so the manager is set here.
        m_callbackManager.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActivity(this);

        // Facebook SDK
        m_callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int grantResults[]) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        NativeGallery.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
