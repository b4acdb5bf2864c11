/*
 * Handler whose message 400 clears navigable on the list activity, ending the input lock that
 * onResume schedules; other message codes are ignored.
 */
package com.htc.insets;

import android.os.Handler;
import android.os.Message;

class ListResumeHandler extends Handler {
	final BaseSetupWizardListActivity activity;
	
	ListResumeHandler(BaseSetupWizardListActivity activity) {
		super();
		this.activity = activity;
	}
	
	 @Override  
     public void handleMessage(Message msg) {  
        switch (msg.what) {  
             case 400:  
    		activity.navigable = false;
    		break;
         }  
       
     }

};
