package com.torlavio.sdk.utils;

import android.content.Context;

/**
 * Looks up the app's resources by a "R.type.name" text, as the plugins name them.
 */
public class ResourceHelper {

    /**
     * The name needs at least three dot parts: "R.string.app_name" gives type string and name
     * app_name. Fewer parts throw. An unknown name gives 0.
     */
    public static int getIdentifier(Context context, String name) {
        String[] parts = name.split("\\.");
        return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
    }

    public static String getString(Context context, String name) {
        // An unknown name gives id 0, and getString then throws Resources.NotFoundException.
        return context.getString(getIdentifier(context, name));
    }
}
