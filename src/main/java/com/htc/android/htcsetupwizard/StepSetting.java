/*
 * Turns one step description of the form id/package/class into an explicit Intent and starts it
 * through MainActivity, using the id as the request code. The constructor parses the string right
 * away. Callers then add int extras and the final-page flag before execute, because execute sends
 * that same Intent object.
 */
package com.htc.android.htcsetupwizard;

import android.content.Intent;

public class StepSetting {
    
    private static final String TAG = "StepSetting";
    
    private String mActivityInfo = null;
    private String mPackageName = null;
    private String mClassName = null;
    
    private int mActivityId = HTCSetupWizardConstants.DEFAULT_VALUE; 
    private int mProgressBarNumber = HTCSetupWizardConstants.DEFAULT_VALUE; 
    private int mProgressBarResource = HTCSetupWizardConstants.DEFAULT_VALUE; 
    private int mProgressBarWidth = HTCSetupWizardConstants.DEFAULT_VALUE;
    private int stepNumber = HTCSetupWizardConstants.DEFAULT_VALUE;

    private int mIfFinalPage = HTCSetupWizardConstants.DEFAULT_VALUE;
    
    private Intent mIntent = null;
    
    private MainActivity mMainActivity = null;
    
    public StepSetting(MainActivity mainActivity, String stepSettingString) {
        mMainActivity = mainActivity;
        mActivityInfo = stepSettingString;
        mIntent = new Intent();
        parseActivityInfo(mActivityInfo);
    }
    
    /**
     * For "5/a.b/a.b.C" the id is 5, the package is a.b and the class is a.b.C, and any later
     * fields are ignored. Fewer than three fields throw ArrayIndexOutOfBoundsException, and a
     * non-integer id throws NumberFormatException. Calling this again retargets the same Intent
     * but keeps its earlier extras.
     */
    public void parseActivityInfo(String stepSettingString) {
        String splitTemp[] = stepSettingString.split("/");
        if (splitTemp[0] != null) {
            mActivityId = Integer.parseInt(splitTemp[0]);
        }
        if (splitTemp[1] != null) {
            mPackageName = splitTemp[1];
        }
        if (splitTemp[2] !=null) {
            mClassName = splitTemp[2];
        }
        mIntent.setClassName(mPackageName, mClassName);
        mIntent.putExtra(HTCSetupWizardConstants.INTENT_STRING_LAUNCH_BY_SETUP_WIZARD, true);
    }
    
    public String getPackageName() {
        return mPackageName;
    }
    
    public String getClassName() {
        return mClassName;
    }
    
    public int getId() {
        return mActivityId;
    }
    
    public void setIntentExtra(String key, int value) {
        mIntent.putExtra(key, value);
    }
    
    public Intent getIntent() {
        return mIntent;
    }
    
    /**
     * The value is only stored here and is not added to the Intent.
     */
    public void setProgressBarNumber(int name) {
        mProgressBarNumber = name;
    }
    
    public int getProgressBarNumber() {
        return mProgressBarNumber;
    }

    public void setStepNumber(int name) {
    	stepNumber = name;
    }
    
    public int getStepNumber() {
        return stepNumber;
    }
    
    /**
     * Only the value 1 adds the FinalPage extra; other values change the field but never remove an
     * extra that was already added.
     */
    public void setIfFinalPage(int value) {
        mIfFinalPage = value;
        if (1 == value) {
            mIntent.putExtra(HTCSetupWizardConstants.INTENT_STRING_FINAL_PAGE, true);
        }
    }

    public int getIfFinalPage() {
        return mIfFinalPage;
    }
    
    /**
     * The result returns to MainActivity's onActivityResult, with this step's id as the
     * requestCode.
     */
    public void execute() {
        mMainActivity.startActivityForResult(mIntent, mActivityId); 
    }
}
