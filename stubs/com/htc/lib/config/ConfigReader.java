/*
 * Stand-in for the system image's config reader: its sections read the same settings file as
 * com.htc.customization.reader.CustomizationManager (see stubs/customization.properties).
 */
package com.htc.lib.config;

public class ConfigReader {

    /** Mode and flag do not change what is read. */
    public ConfigSection getSection(String section, int mode, boolean flag) {
        return new ConfigSection(section);
    }
}
