/*
 * Builds a launch Intent for one wizard page from a slash-separated spec and starts it for a
 * result. The constructor parses the spec once, and the getters expose its parts. setFinalPage
 * toggles a FinalPage extra on the same Intent, and launch starts it with the page's activity code
 * as the request code.
 */
package com.htc.android.htcsetupwizard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PageConfig {
	
    private Activity activity;
	
	private String config = null;
	private String packageName = null;
	private String className = null;
	private String action = null;
	private String shortName = null;
	
	private Intent intent = null;
	private int activityCode = -1;
	private int resultCode = -1;
	private boolean finalPage = false;
	
	public PageConfig(Activity activity, String spec) {
	    this.activity = activity;
		config = spec;
		intent = new Intent();
		parseConfig(config);
	}
	
	/**
	 * Example: "5/pkg.name/pkg.name.PageActivity" gives an explicit component, activity code 5 and
	 * short name PageActivity, while "7/some.action.NAME" gives an action intent with short name
	 * NAME. The first part must parse as an integer, and a spec with no slash fails at args[1].
	 */
	private void parseConfig(String pageConfig) {
		String[] args = pageConfig.split("/");
		
		if (args[0] != null) {
			activityCode = Integer.parseInt(args[0]);
		}
		
		if (args.length >= 3) {
			if (args[1] != null) {
				packageName = args[1];
			}
			if (args[2] != null) {
				className = args[2];
				shortName = lastSegment(args[2]);
			}
			intent.setClassName(packageName, className);
		}
		else if (args[1] != null) {
			action = args[1];
			intent.setAction(action);
			shortName = lastSegment(args[1]);
		}
		
		intent.putExtra("ActivityCode", activityCode);
		intent.putExtra("LaunchBySetupWizard", true);
	}
	
	private String lastSegment(String name) {
		String segmnets[] = name.split("\\.");
		if (segmnets != null) {
			return segmnets[segmnets.length - 1];
		}
		else {
			return null;
		}
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public String getClassName() {
		return className;
	}
	
	public String getAction() {
		return action;
	}
	
	public String getShortName() {
		return shortName;
	}
	
	public int getActivityCode() {
		return activityCode;
	}
	
	public Intent getIntent() {
		return intent;
	}
	
	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}
	
	public void setFinalPage(boolean finalPage) {
	    // The extra changes only when the flag changes, so repeated calls with the same value do
	    // nothing.
	    if(this.finalPage != finalPage) {
	        if(finalPage) {
	            intent.putExtra("FinalPage", true);
	        }
	        else {
	            intent.removeExtra("FinalPage");
	        }
	        this.finalPage = finalPage;
	    }
	}
	
	public boolean isFinalPage() {
	    return finalPage;
	}

	public void launch(Bundle bundle) {
		activity.startActivityForResult(intent, activityCode, bundle);
	}
}
