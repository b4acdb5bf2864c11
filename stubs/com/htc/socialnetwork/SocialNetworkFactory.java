// Stand-in for the social-network sign-in library's factory. It answers as a device without that
// sign-in service: no network is listed and no client can be made.
package com.htc.socialnetwork;

import android.content.Context;

public class SocialNetworkFactory {
    // null: no social-network service is installed.
    public static String[] getServiceNames(Context context) {
        return null;
    }

    public static SocialNetworkClient getSNClientByName(String name, Context context) throws SocialNetworkException {
        throw new SocialNetworkException(0, "No social network service: " + name);
    }
}
