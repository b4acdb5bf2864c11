/* Stand-in for the setup-wizard layout library's WizardManagerHelper: builds the intent that hands
 * a step's result to the platform's wizard manager. */
package com.android.setupwizardlib.util;

import android.content.Intent;

public final class WizardManagerHelper {
    private static final String ACTION_NEXT = "com.android.wizard.NEXT";
    private static final String EXTRA_RESULT_CODE = "com.android.setupwizard.ResultCode";

    private WizardManagerHelper() {
    }

    /** The next-step intent: the result code plus the wizard extras the step was started with. */
    public static Intent getNextIntent(Intent original, int resultCode) {
        Intent intent = new Intent(ACTION_NEXT);
        if (original.hasExtra("wizardBundle")) {
            intent.putExtra("wizardBundle", original.getBundleExtra("wizardBundle"));
        }
        for (String key : new String[] {"scriptUri", "actionId", "theme"}) {
            if (original.hasExtra(key)) {
                intent.putExtra(key, original.getStringExtra(key));
            }
        }
        intent.putExtra(EXTRA_RESULT_CODE, resultCode);
        return intent;
    }
}
