// Stand-in for the UI control library's progress dialog: the framework's own ProgressDialog, which
// shows its title, message and spinner.
package com.htc.lib1.cc.app;

import android.app.ProgressDialog;
import android.content.Context;

public class HtcProgressDialog extends ProgressDialog {

    public HtcProgressDialog(Context context) {
        super(context);
    }
}
