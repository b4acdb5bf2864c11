/*
 * Stand-in for the system image's config manager: its readers read the same settings file as
 * com.htc.customization.reader.CustomizationManager (see stubs/customization.properties).
 */
package com.htc.common.config;

public class ConfigManager {

    /** Mode and flag do not change what is read. */
    public ConfigReader getReader(String section, int mode, boolean flag) {
        return new ConfigReader(section);
    }
}
