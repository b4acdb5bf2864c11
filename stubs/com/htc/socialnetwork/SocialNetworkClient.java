// Stand-in for the social-network sign-in library's client of one network: signs out of it and
// gives its stored-account helper.
package com.htc.socialnetwork;

public interface SocialNetworkClient {
    DataHelper getDataHelper();

    void Logout() throws SocialNetworkException;

    interface DataHelper {
        void removeActiveAccount() throws SocialNetworkException;
    }
}
