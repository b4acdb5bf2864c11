/*
 * Handler whose message 400 clears navigable on BaseSetupWizardActivity, ending the input lock
 * scheduled in onResume; other codes do nothing.
 */
package com.htc.insets;

import android.os.Handler;
import android.os.Message;

class ResumeHandler extends Handler {
	final BaseSetupWizardActivity activity;
	
	ResumeHandler(BaseSetupWizardActivity activity) {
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
