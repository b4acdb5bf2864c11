/*
 * Selects which item attribute MvnoMapParser compares against the pattern.
 */
package com.htc.android.htcsetupwizard;

public enum MvnoKeyType {
    GID1 /* 0 */,
    SPN /* 1 */;
}
