/*
 * Status values for one connection-test row; WAITING marks a test still in progress.
 */
package com.htc.android.htcsetupwizard.activity;

enum ConnectionTestResult
{
    NONE, SUCCESS, WAITING, FAIL;
    
    private ConnectionTestResult() {
    }
}
