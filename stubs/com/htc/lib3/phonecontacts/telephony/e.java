/*
 * Stand-in for the phone maker's telephony extension: a() gives its handle, and a(name, args)
 * answers a named request (such as getPcoExtra) with a Bundle of results. A plain system image has
 * no such extension, so every request answers an empty Bundle, as a phone with no data to report.
 */
package com.htc.lib3.phonecontacts.telephony;

import android.os.Bundle;

public class e {

    public static e a() {
        return new e();
    }

    public Bundle a(String name, Bundle args) {
        return new Bundle();
    }
}
