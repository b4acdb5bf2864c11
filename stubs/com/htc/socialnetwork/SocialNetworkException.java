// Stand-in for the social-network sign-in library's exception, carrying the library's error code.
package com.htc.socialnetwork;

public class SocialNetworkException extends Exception {
    private final int errorCode;

    public SocialNetworkException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
