/*
 * Parcelable creator that rebuilds ThemeFileUtil.ThemeFileTaskFd objects from a Parcel through
 * their Parcel constructor, and allocates typed arrays of them.
 */
package com.htc.lib1.theme;

import android.os.Parcel;
import android.os.Parcelable;

final class ThemeFileTaskFdCreator implements Parcelable.Creator<ThemeFileUtil.ThemeFileTaskFd> {

    @Override
    public ThemeFileUtil.ThemeFileTaskFd createFromParcel(Parcel source) {
        return new ThemeFileUtil.ThemeFileTaskFd(source);
    }

    @Override
    public ThemeFileUtil.ThemeFileTaskFd[] newArray(int size) {
        return new ThemeFileUtil.ThemeFileTaskFd[size];
    }

}
