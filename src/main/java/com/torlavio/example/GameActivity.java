/*
 * Starts the SDK and then channel sign-in when created, and passes pause and resume on to the
 * plugins' callbacks.
 */
package com.torlavio.example;

import android.app.Activity;
import android.os.Bundle;

import com.torlavio.sdk.MARSDK;
import com.torlavio.sdk.platform.MARPlatform;

/**
 * The example game's activity: the host's part of the SDK and no more.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Init runs first, so the settings and plugins are ready before sign-in begins.
        MARSDK.getInstance().init(this);
        MARPlatform.getInstance().login(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MARSDK.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MARSDK.getInstance().onResume();
    }
}
