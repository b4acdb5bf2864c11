package com.htc.android.htcsetupwizard;

import java.util.Set;

/** The same walk through the manifest in the carrier build (customer 13), carrier pages included. */
public class ComponentsVzwTest extends ComponentsTest {
    @Override
    protected Set<String> carrierOnly() {
        return Set.of();
    }
}
