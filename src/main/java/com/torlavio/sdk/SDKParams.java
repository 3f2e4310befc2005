package com.torlavio.sdk;

import java.util.Properties;

/**
 * The SDK's settings, read from the properties file in the app's assets.
 */
public class SDKParams {
    private final Properties props;

    public SDKParams(Properties props) {
        this.props = props;
    }

    public boolean contains(String key) {
        return props.containsKey(key);
    }

    /**
     * Null when the key is absent.
     */
    public String getString(String key) {
        String value = props.getProperty(key);
        // The value is trimmed, so stray spaces in the file don't affect parsing or comparison.
        return value == null ? null : value.trim();
    }

    /**
     * Null when the key is absent.
     */
    public Boolean getBoolean(String key) {
        String value = getString(key);
        // Any value other than "true", ignoring case, reads as false.
        return value == null ? null : Boolean.valueOf(value);
    }

    /**
     * 0 when the key is absent or not a number.
     */
    public int getInt(String key) {
        try {
            // An absent key gives null, and parseInt(null) also throws NumberFormatException, so
            // that case maps to 0 too.
            return Integer.parseInt(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
