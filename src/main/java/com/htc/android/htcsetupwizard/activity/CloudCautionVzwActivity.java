package com.htc.android.htcsetupwizard.activity;

/**
 * Last cloud page (request code 47): a text page like the first one, for page PageIndex.
 */
public class CloudCautionVzwActivity extends CloudWelcomeVzwActivity {
}
