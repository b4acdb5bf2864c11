/*
 * Final class with no members, so it cannot be subclassed.
 */
package com.htc.android.htcsetupwizard;

public final class SetupConstants {
}
