/*
 * Asks the Play services factory reset protection client whether a challenge is supported and
 * required, and returns the answers as a CapabilityStatus or a Bundle. getFrpStatus builds on
 * getStatus but copies only the two flags, so a failed query reaches Bundle callers as the flags'
 * initial values.
 */
package com.htc.android.htcsetupwizard.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FrpHelper {

    /**
     * If isChallengeRequired throws after isChallengeSupported succeeded, supported keeps its
     * queried value while challengeRequired keeps its initial one.
     */
    public static CapabilityStatus getStatus(Context context) {
        com.google.android.gms.auth.frp.FrpClient frpManager = new com.google.android.gms.auth.frp.FrpClient(context);
        CapabilityStatus status = new CapabilityStatus();
        try {
            status.supported = frpManager.isChallengeSupported();
            status.challengeRequired = frpManager.isChallengeRequired();
            // error is false after a successful query and true only when it threw; supported and
            // challengeRequired then keep their initial values.
            status.error = false;
        } catch (Exception e) {
            Log.w("OOBE_FrpHelper", "getStatus: ", e);
            status.error = true;
        }

        return status;
    }

    public static Bundle getFrpStatus(Context context) {
        CapabilityStatus status = getStatus(context);
        Bundle result = new Bundle();
        result.putBoolean("isChallengeSupported", status.supported);
        result.putBoolean("isChallengeRequired", status.challengeRequired);
        return result;
    }
}
