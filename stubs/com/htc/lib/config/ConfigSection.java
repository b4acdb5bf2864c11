/*
 * Stand-in for one section of the system image's config reader: the values of that section in
 * the settings file, or the caller's default where a key is absent (see stubs/customization.properties).
 */
package com.htc.lib.config;

import com.htc.customization.reader.CustomizationManager;

public class ConfigSection extends CustomizationManager.Reader {

    ConfigSection(String section) {
        super(section);
    }

    public boolean getBoolean(String key, boolean def) {
        return readBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return readInt(key, def);
    }

    /** The items of a comma-separated value. */
    public String[] getStringArray(String key, String[] def) {
        String value = readString(key, null);
        return value == null ? def : value.trim().split("\\s*,\\s*");
    }
}
