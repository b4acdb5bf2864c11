/*
 * Stand-in for one section of the system image's config manager: the values of that section in
 * the settings file, or the caller's default where a key is absent (see stubs/customization.properties).
 */
package com.htc.common.config;

import com.htc.customization.reader.CustomizationManager;

public class ConfigReader extends CustomizationManager.Reader {

    ConfigReader(String section) {
        super(section);
    }

    public boolean getBoolean(String key, boolean def) {
        return readBoolean(key, def);
    }
}
