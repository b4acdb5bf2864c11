/*
 * Holds one POA record of four strings as read from the provider, logs each new instance, and
 * compares records field by field.
 */
package com.htc.android.htcsetupwizard.utils;

import android.text.TextUtils;
import android.util.Log;

import com.htc.android.htcsetupwizard.Util;

import java.io.Serializable;

public class PoaState implements Serializable {
    private static final String TAG = "OOBE_POAHelper";

    public String pco;
    public String state;
    public String subState;
    public String detail;

    public PoaState(String pco, String state, String subState, String detail) {
        this.pco = pco;
        this.state = state;
        this.subState = subState;
        this.detail = detail;
        Log.i(TAG, toString());
    }

    /**
     * Returns false for a null argument; otherwise compares all four fields with TextUtils.equals,
     * so a field that is null in both records counts as equal.
     */
    public boolean equalsState(PoaState rhs) {
        return rhs != null
                && TextUtils.equals(rhs.pco, pco)
                && TextUtils.equals(rhs.state, state)
                && TextUtils.equals(rhs.subState, subState)
                && TextUtils.equals(rhs.detail, detail);
    }

    @Override
    public String toString() {
        return Util.concat("[pco: ", pco,  ", state: ", state,
                ", subState: ", subState, ", detail: ", detail, "]");
    }
}
