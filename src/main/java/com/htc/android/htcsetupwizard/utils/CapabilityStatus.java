package com.htc.android.htcsetupwizard.utils;

public class CapabilityStatus {

    public boolean supported = false;

    public boolean challengeRequired = false;

    /**
     * Not part of toString.
     */
    public boolean error = false;

    @Override
    public String toString() {
        return "supported: " + supported + ", challengeRequired: " + challengeRequired;
    }

    /**
     * A challenge counts only when the capability is also supported.
     */
    public boolean isChallengeNeeded() {
        return supported && challengeRequired;
    }

    /**
     * Nothing stands in the way of going on: no challenge is needed, so no network is required.
     */
    public boolean isPassed() {
        return !isChallengeNeeded();
    }
}
