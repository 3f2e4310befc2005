/*
 * Reads the app's display label and its version name from the package manager.
 */
package com.torlavio.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class GUtils {

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string stands for a version name that could not be read.
            return "";
        }
    }
}
