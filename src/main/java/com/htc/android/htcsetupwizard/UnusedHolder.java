/*
 * Empty package-private class with no fields or methods.
 */
package com.htc.android.htcsetupwizard;

class UnusedHolder
{

}
