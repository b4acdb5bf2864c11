/* Stand-in for the setup-wizard layout library's SetupWizardListLayout: a SetupWizardLayout whose
 * template holds the list (android.R.id.list) in place of the content area. */
package com.android.setupwizardlib;

import android.content.Context;

public class SetupWizardListLayout extends SetupWizardLayout {
    public SetupWizardListLayout(Context context) {
        super(context, R.layout.suw_list_template);
    }

    public SetupWizardListLayout(Context context, int template) {
        super(context, template);
    }
}
