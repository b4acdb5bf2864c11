/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.htc.android.htcsetupwizard.utils;

class UnusedPlaceholder {
}
