/*
 * Receives onPoaChanged from PoaObserver whenever the POA provider reports a change.
 */
package com.htc.android.htcsetupwizard.utils;

public abstract class PoaChangeListener {
    public abstract void onPoaChanged();
}
