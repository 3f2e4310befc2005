package com.torlavio.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Lifecycle of the game's activity, forwarded by MARSDK to every plugin that set one.
 */
public interface IActivityCallback {
    /**
     * No Bundle is passed, so implementations get no saved state through this.
     */
    void onCreate();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onStart();

    /**
     * MARSDK calls these two on every registered callback, in the order they were registered.
     */
    void onPause();

    void onResume();

    void onNewIntent(Intent newIntent);

    void onStop();

    void onDestroy();

    void onRestart();

    void onBackPressed();

    void onConfigurationChanged(Configuration newConfig);

    void attachBaseContext(Context newBase);

    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
