package com.htc.android.htcsetupwizard.activity;

import com.android.internal.widget.LockPatternUtils;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The lock settings service that Robolectric lacks, on a device where a test sets a screen lock. */
@Implements(value = LockPatternUtils.class, isInAndroidSdk = false)
public class ShadowSecureLockPatternUtils {
    static boolean secure;

    @Implementation
    protected boolean isSecure(int userId) {
        return secure;
    }
}
