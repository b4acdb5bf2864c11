/*
 * Checks how MvnoMapParser.parse2 picks an operator profile from a map file. It finds the MCCMNC
 * group for the given code and compares the chosen key attribute of each item with the given key.
 * It then reports a MatchCase together with a menu list, a preselected index and the matched
 * profile. writeMap() writes a fresh map before each test, and the tests parse it with different
 * codes, keys and key types, reading the getters after each parse.
 */
package com.htc.android.htcsetupwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules by which the MVNO map picks an operator profile for a SIM's MCC/MNC and key. */
@RunWith(RobolectricTestRunner.class)
public class MvnoMapParserTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private String map;

    @Before
    public void writeMap() throws IOException {
        // Group 310260 holds two menu items, A1 with "Y" and B2 with "y", around a Menu="N" item.
        // Group 310410 holds a GID1 item without Menu, an item whose GID1 is the text "null", and
        // an item without GID1. Group 310150 holds a single Menu="N" item.
        map = write("<map><profiles>\n"
                + "<MCCMNC name=\"310260\">\n"
                + "  <item GID1=\"A1\" SPN=\"Alpha\" operator=\"OpA\" displayname=\"Op A\" Menu=\"Y\" mapfile=\"a.xml\"/>\n"
                + "  <item GID1=\"C3\" operator=\"OpC\" displayname=\"Op C\" Menu=\"N\" mapfile=\"c.xml\"/>\n"
                + "  <item GID1=\"B2\" operator=\"OpB\" displayname=\"Op B\" Menu=\"y\" mapfile=\"b.xml\"/>\n"
                + "</MCCMNC>\n"
                + "<MCCMNC name=\"310410\">\n"
                + "  <item GID1=\"D4\" operator=\"OpD\" mapfile=\"d.xml\"/>\n"
                + "  <item GID1=\"null\" operator=\"OpDefault\" Menu=\"N\" mapfile=\"default.xml\"/>\n"
                + "  <item operator=\"OpLater\" Menu=\"N\" mapfile=\"later.xml\"/>\n"
                + "</MCCMNC>\n"
                + "<MCCMNC name=\"310150\">\n"
                + "  <item GID1=\"E5\" operator=\"OpE\" Menu=\"N\" mapfile=\"e.xml\"/>\n"
                + "</MCCMNC>\n"
                + "</profiles></map>\n");
    }

    private String write(String text) throws IOException {
        // TemporaryFolder deletes the file after each test; parse2 takes the path rather than the
        // file.
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Test
    public void matchingMenuItemListsEveryMenuItemAndPreselectsIt() {
        MvnoMapParser parser = new MvnoMapParser(MvnoKeyType.GID1);
        assertEquals(MatchCase.MATCH_PATTERN_MENU_Y, parser.parse2(map, "310260", "B2"));
        // Only menu items enter the list, and a lowercase "y" counts. So C3 is left out, and B2
        // sits at index 1 even though it is third in the file.
        assertEquals(Arrays.asList("Op A", "Op B"), parser.getDisplayNames());
        assertEquals(1, parser.getDefaultIndex());
        assertEquals("b.xml", parser.getFileNameByIndex(1));
        assertEquals("OpA", parser.getOperatorByIndex(0));
        // Index 2 is past the two menu items, so both lookups give null instead of throwing.
        assertNull(parser.getFileNameByIndex(2));
        assertNull(parser.getOperatorByIndex(2));
    }

    @Test
    public void matchingItemWithoutMenuNamesItsProfileAndEndsTheList() {
        MvnoMapParser parser = new MvnoMapParser(MvnoKeyType.GID1);
        assertEquals(MatchCase.MATCH_PATTERN_MENU_N, parser.parse2(map, "310260", "C3"));
        // getMatchedOperator gives the matched item's mapfile and getDefaultOperator gives its
        // operator attribute. Op B comes after C3 in the file and is absent from the list, so
        // items after the match are not listed.
        assertEquals("c.xml", parser.getMatchedOperator());
        assertEquals("OpC", parser.getDefaultOperator());
        assertEquals(Collections.singletonList("Op A"), parser.getDisplayNames());

        // A missing Menu attribute counts as N.
        assertEquals(MatchCase.MATCH_PATTERN_MENU_N, parser.parse2(map, "310410", "D4"));
        assertEquals("OpD", parser.getDefaultOperator());
    }

    @Test
    public void withoutAMatchTheMenuOrTheFirstNullItemOrNothingIsUsed() {
        MvnoMapParser parser = new MvnoMapParser(MvnoKeyType.GID1);
        // Keys match exactly, case included; a missing key matches nothing.
        assertEquals(MatchCase.NO_MATCH_PATTERN_MENU_Y, parser.parse2(map, "310260", "b2"));
        // No item has the GID1 "b2", so nothing is preselected: -1 is reported while the menu
        // stays full.
        assertEquals(-1, parser.getDefaultIndex());
        assertEquals(Arrays.asList("Op A", "Op B"), parser.getDisplayNames());
        assertEquals(MatchCase.NO_MATCH_PATTERN_MENU_Y, parser.parse2(map, "310260", null));

        // Nothing matches and the group has no menu items, so the first item whose GID1 reads
        // "null" is taken. The later item with no GID1 at all is not chosen, and the menu is
        // empty.
        assertEquals(MatchCase.NULL_PATTERN_MENU_N, parser.parse2(map, "310410", "ZZ"));
        assertEquals("default.xml", parser.getMatchedOperator());
        assertEquals("OpDefault", parser.getDefaultOperator());
        assertEquals(Collections.emptyList(), parser.getDisplayNames());

        // The only item in 310150 neither matches nor reads "null", and the group has no menu, so
        // no profile is matched.
        assertEquals(MatchCase.NO_MATCH_PATTERN, parser.parse2(map, "310150", "ZZ"));
        assertNull(parser.getMatchedOperator());
    }

    @Test
    public void keyTypeChoosesTheAttributeCompared() {
        MvnoMapParser parser = new MvnoMapParser(MvnoKeyType.SPN);
        assertEquals(MatchCase.MATCH_PATTERN_MENU_Y, parser.parse2(map, "310260", "Alpha"));
        assertEquals(0, parser.getDefaultIndex());
        // With SPN as the key, the GID1 value "A1" matches nothing, while "Alpha" matched the
        // first menu item.
        assertEquals(MatchCase.NO_MATCH_PATTERN_MENU_Y, parser.parse2(map, "310260", "A1"));
    }

    @Test
    public void unknownOperatorOrUnreadableMapMatchNothing() throws IOException {
        MvnoMapParser parser = new MvnoMapParser(MvnoKeyType.GID1);
        assertEquals(MatchCase.NO_MATCH_MCCMNC, parser.parse2(map, "999999", "A1"));
        // A missing file and an empty file both give PARSE_ERROR, and afterwards the menu list is
        // empty.
        assertEquals(MatchCase.PARSE_ERROR, parser.parse2(map + ".missing", "310260", "A1"));
        assertEquals(MatchCase.PARSE_ERROR, parser.parse2(write(""), "310260", "A1"));
        assertEquals(Collections.emptyList(), parser.getDisplayNames());
    }
}
