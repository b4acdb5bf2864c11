package com.htc.android.htcsetupwizard;

import com.android.internal.widget.LockPatternUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The lock settings service that Robolectric lacks: a device with no secure lock screen set. */
@Implements(value = LockPatternUtils.class, isInAndroidSdk = false)
public class ShadowLockPatternUtils {
    @Implementation
    protected boolean isSecure(int userId) {
        return false;
    }
}
