/*
 * Labels the two connection checks; ordinals pick adapter rows.
 */
package com.htc.android.htcsetupwizard.activity;

enum ConnectionKind {
	NETWORK, DATA;
	private ConnectionKind() {
	}
}
