/*
 * Maps each theme component to the relative file paths it consists of; most name one file, while
 * CResources lists its package plus three images.
 */
package com.htc.lib1.theme;

public enum ThemeComponent {
    CBaseline("CBaseline.apk"),
    CCategoryOne("CCategoryOne.apk"),
    CCategoryTwo("CCategoryTwo.apk"),
    CCategoryThree("CCategoryThree.apk"),
    CResources("CResources.apk", "CResources/action_bar_bkg.png", "CResources/status_bar_bkg.png", "CResources/tab_bar_bkg.png"),
    Icons("Icons.apk"),
    Avatar("Avatar.apk"),
    PhoneDialer("PhoneDialer.apk"),

    WallpaperAllapps("wallpaper/allapps.jpg"),
    WallpaperLockscreen("wallpaper/lockscreen.jpg"),
    WallpaperMessage("wallpaper/message.jpg"),
    IME("IME.apk"),
    WeatherClock("WeatherClock.apk"),
    Dotview("DotView.apk"),
    Navigation("NavigationKey.apk")
    ;

    /**
     * Holds the varargs array as given; the reference is final but its elements can still change.
     */
    public final String[] fileNames;

    ThemeComponent(String... fileName) {
        this.fileNames = fileName;
    }
}
