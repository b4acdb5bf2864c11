/* Stand-in for the setup-wizard layout library's tap listener: told the count of consecutive taps. */
package com.android.setupwizardlib.a;

public interface b {
    void a(int count);
}
