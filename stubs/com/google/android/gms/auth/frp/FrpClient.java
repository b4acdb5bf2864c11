// Stand-in for the Play services factory-reset-protection client. It answers as a device without
// Play services or a Google account: no FRP challenge is supported, so none is required.
package com.google.android.gms.auth.frp;

import android.content.Context;

public class FrpClient {
    public FrpClient(Context context) {
    }

    public boolean isChallengeSupported() {
        return false;
    }

    public boolean isChallengeRequired() {
        return false;
    }
}
