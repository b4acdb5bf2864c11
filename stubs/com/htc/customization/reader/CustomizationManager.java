/*
 * Stand-in for the system image's customization reader: getReader(section, mode, flag) gives the
 * values of one section of the settings file described in stubs/customization.properties, which a
 * run names by the system property customization.file or the environment variable
 * CUSTOMIZATION_FILE. A key that is absent, or no file at all, gives the caller's default.
 */
package com.htc.customization.reader;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class CustomizationManager {

    private static Properties settings;

    /** Mode and flag do not change what is read. */
    public Reader getReader(String section, int mode, boolean flag) {
        return new Reader(section);
    }

    private static synchronized Properties settings() {
        if (settings == null) {
            settings = new Properties();
            String path = System.getProperty("customization.file", System.getenv("CUSTOMIZATION_FILE"));
            if (path != null) {
                try (InputStream in = new FileInputStream(path)) {
                    settings.load(in);
                } catch (IOException e) {
                    Log.w("CustomizationManager", "cannot read " + path, e);
                }
            }
        }
        return settings;
    }

    /** One section's values; a value that is absent or does not parse gives the default. */
    public static class Reader {

        private final String section;

        public Reader(String section) {
            this.section = section;
        }

        public String readString(String key, String def) {
            return settings().getProperty(section + "." + key, def);
        }

        public int readInt(String key, int def) {
            try {
                return Integer.parseInt(readString(key, "").trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public boolean readBoolean(String key, boolean def) {
            String value = readString(key, "").trim();
            return value.isEmpty() ? def : Boolean.parseBoolean(value);
        }
    }
}
