/*
 * Holds a fixed JSON page description and a loader that puts a VzwCloudHelper into its started,
 * parsed state with that description. The pages vary in shape on purpose: one has no element list,
 * one has text before its header, and they mix checkboxes with and without a value, a radio group
 * with a preset value, rules, line breaks, and navigation buttons with positive and negative page
 * indexes. Tests use load to get a ready helper without reading any cloud package's assets.
 */
package com.htc.android.htcsetupwizard;

import java.util.Locale;

/**
 * Test side: hands the cloud helper the UI description that the cloud package would supply from
 * its assets (that package is not on the test device), as CloudUiLoader does after reading it.
 */
public final class CloudUiFixture {
    /**
     * Five page objects in one JSON string. The checkbox "photos" has value true, "music" has no
     * value, and the radio group "net" has value 1 of two items.
     */
    public static final String UI = "{\"type\":\"native_ui\",\"components\":["
            + "{\"pageHeader\":\"welcome\",\"elements\":["
            + "{\"type\":\"header\",\"content\":\"Cloud\"},"
            + "{\"type\":\"text\",\"content\":\"Keep your content\"},"
            + "{\"type\":\"line_break\"},{\"type\":\"line_break\"},"
            + "{\"type\":\"text\",\"content\":\"safe\"},"
            + "{\"type\":\"navButton\",\"pageIndex\":-1,\"content\":\"No thanks\"},"
            + "{\"type\":\"navButton\",\"pageIndex\":1,\"content\":\"Set up\"}]},"
            + "{\"pageHeader\":\"nothing\"},"
            + "{\"pageHeader\":\"backup\",\"elements\":["
            + "{\"type\":\"text\",\"content\":\"dropped\"},"
            + "{\"type\":\"header\",\"content\":\"Backup\"},"
            + "{\"type\":\"checkbox\",\"label\":\"Photos\",\"value\":true,\"id\":\"photos\"},"
            + "{\"type\":\"checkbox\",\"label\":\"Music\",\"id\":\"music\"},"
            + "{\"type\":\"navButton\",\"pageIndex\":0,\"content\":\"Back\"},"
            + "{\"type\":\"navButton\",\"pageIndex\":2,\"content\":\"Continue\"}]},"
            + "{\"pageHeader\":\"network\",\"elements\":["
            + "{\"type\":\"header\",\"content\":\"Network\"},"
            + "{\"type\":\"horizontal_rule\"},"
            + "{\"type\":\"radio_group\",\"header\":\"Back up over\",\"value\":1,\"id\":\"net\","
            + "\"items\":[\"Wi-Fi only\",\"Wi-Fi or mobile\"]},"
            + "{\"type\":\"navButton\",\"pageIndex\":1,\"content\":\"Back\"},"
            + "{\"type\":\"navButton\",\"pageIndex\":3,\"content\":\"Done\"}]},"
            + "{\"pageHeader\":\"caution\",\"elements\":["
            + "{\"type\":\"header\",\"content\":\"Caution\"},"
            + "{\"type\":\"text\",\"content\":\"Data charges may apply\"},"
            + "{\"type\":\"navButton\",\"pageIndex\":2,\"content\":\"Back\"},"
            + "{\"type\":\"navButton\",\"pageIndex\":-2,\"content\":\"Finish\"}]}]}";

    /**
     * Private, so the class is used only through its static members.
     */
    private CloudUiFixture() {
    }

    /** A started helper holding the pages of UI, loaded for the current language. */
    public static void load(VzwCloudHelper helper, String json) {
        // The helper is started before the JSON is parsed into it, and its language is set last.
        helper.startCloud();
        helper.parseCloudJson(json);
        // The language is written straight into the helper's field from Locale.getDefault(), so it
        // follows whatever default locale the test has set.
        helper.language = Locale.getDefault().getLanguage();
    }
}
