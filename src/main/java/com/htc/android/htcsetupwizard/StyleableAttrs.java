package com.htc.android.htcsetupwizard;

/**
 * Attribute sets read with obtainStyledAttributes, each in ascending id order as that call needs.
 */
public final class StyleableAttrs {
    /** The list item background (index 0) and the divider (index 1) of a list style. */
    public static final int[] ListView = {android.R.attr.listSelector, android.R.attr.divider};

    private StyleableAttrs() {
    }
}
