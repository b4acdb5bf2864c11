// Stand-in for the maker's common library's platform check: tells whether the running framework
// carries the maker's power-manager extension, which a stock framework lacks.
package com.htc.common;

public class PlatformCheck {
    public static boolean isSupported() {
        try {
            Class.forName("android.os.PowerManager").getMethod("customizeScreenDelay_Always", int.class, boolean.class);
            return true;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
