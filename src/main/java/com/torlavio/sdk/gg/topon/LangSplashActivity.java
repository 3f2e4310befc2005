package com.torlavio.sdk.gg.topon;

/**
 * The landscape splash: the manifest fixes its orientation; it shares SplashAdActivity's inst.
 */
public class LangSplashActivity extends SplashAdActivity {
}
