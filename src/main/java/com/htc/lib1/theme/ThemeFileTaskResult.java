/*
 * Outcome of one load, with package-private fields filled by the loader and read through getters.
 */
package com.htc.lib1.theme;

public class ThemeFileTaskResult {
    String path;
    boolean success;
    /**
     * Elapsed time in milliseconds once the load finishes.
     */
    long elapsedTime;
    ThemeComponent[] components;

    public String getPath() {
        return path;
    }

    public boolean isSuccess() {
        return success;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }
}
