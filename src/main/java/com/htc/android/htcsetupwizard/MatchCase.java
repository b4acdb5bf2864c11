/*
 * Outcome kinds returned by MvnoMapParser.parse2, from a parse error to specific match types.
 */
package com.htc.android.htcsetupwizard;

public enum MatchCase {
    PARSE_ERROR,
    NO_MATCH_MCCMNC,
    NO_MATCH_PATTERN,
    MATCH_PATTERN_MENU_N,
    MATCH_PATTERN_MENU_Y,
    NO_MATCH_PATTERN_MENU_Y,
    NULL_PATTERN_MENU_N;
}
