/* Stand-in for the setup-wizard layout library's navigation bar listener. */
package com.android.setupwizardlib.view;

public interface c {
    /** The back button was clicked. */
    void a();

    /** The next button was clicked. */
    void b();
}
