/*
 * Feeds CslMapParser a temporary XML file and checks the two parallel lists it exposes: profile
 * names and mapped paths. TemporaryFolder creates a fresh file for each test and removes it
 * afterwards. The first test shows that only named item elements under map/profiles count, kept in
 * document order, with the two lists lined up by index. The second test shows that a missing file
 * and an empty file both give empty lists instead of failing.
 */
package com.htc.android.htcsetupwizard.csl;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The CSL map: the named profiles in map/profiles and the profile file each names. */
@RunWith(RobolectricTestRunner.class)
public class CslMapParserTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void namedItemsOfTheMapGiveProfilesAndTheirPaths() throws Exception {
        File file = folder.newFile();
        // The outside item sits under root/profiles, not map/profiles, so it is left out. The
        // nameless item is dropped from both lists, which keeps index 1 of each list on profile
        // 45400_3 and its path 3.xml.
        Files.write(file.toPath(), ("<root><profiles><item name=\"outside\">/x.xml</item></profiles>\n"
                + "<map><profiles>\n"
                + "<item name=\"45400_1\">/system/customize/MNS/1.xml</item>\n"
                + "<item>/system/customize/MNS/nameless.xml</item>\n"
                + "<item name=\"45400_3\">/system/customize/MNS/3.xml</item>\n"
                + "</profiles></map></root>\n").getBytes(StandardCharsets.UTF_8));
        CslMapParser parser = new CslMapParser(file.getPath());
        assertEquals(Arrays.asList("45400_1", "45400_3"), parser.getProfileNames());
        assertEquals(Arrays.asList("/system/customize/MNS/1.xml", "/system/customize/MNS/3.xml"),
                parser.getMappedPaths());
    }

    @Test
    public void missingOrEmptyMapGivesNoProfiles() throws Exception {
        // This path names a file that was never created. It still gives an empty list, the same as
        // the empty file below.
        assertEquals(Collections.emptyList(), new CslMapParser(folder.getRoot() + "/none.xml").getProfileNames());
        CslMapParser empty = new CslMapParser(folder.newFile().getPath());
        assertEquals(Collections.emptyList(), empty.getProfileNames());
        assertEquals(Collections.emptyList(), empty.getMappedPaths());
    }
}
