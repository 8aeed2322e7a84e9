/*
 * Each test calls static FileUtils helpers directly with inline inputs and needs no activity; only
 * the path test uses the app context, to build document files from a tree URI.
 */
package co.prilevia.secco.renamemyfiles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import co.prilevia.secco.renamemyfiles.datamodel.RuleBO;
import co.prilevia.secco.renamemyfiles.utils.FileUtils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The naming rules: new names in the three modes, filename filters and their checks, new paths.
 */
public class FileUtilsTest extends AppTestCase {

    /**
     * Builds a rule that sets only the search text, the replacement and the two mode flags, so
     * each case below depends on those four values alone; note that regex comes before ignoreCase
     * here, the reverse of fits.
     */
    private static String rename(String filename, String what, String with, boolean regex, boolean ignoreCase) {
        RuleBO rule = new RuleBO();
        rule.setReplaceWhat(what);
        rule.setReplaceWith(with);
        rule.setRegex(regex);
        rule.setIgnoreCase(ignoreCase);
        return FileUtils.getNewFilename(filename, rule);
    }

    private static boolean fits(String filename, String filter, boolean ignoreCase, boolean regex) {
        return FileUtils.isFilenameFittingFileNameFilter(filename, filter, ignoreCase, regex);
    }

    /**
     * Trace of the regex case: in a12b3.jpg the pattern (\\d+) matches 12 and then 3, and each
     * becomes n plus its group, giving an12bn3.jpg.
     */
    @Test
    public void newNamesInTheThreeModes() {
        // regex: every match, groups expanded
        assertEquals("an12bn3.jpg", rename("a12b3.jpg", "(\\d+)", "n$1", true, false));
        // ignoring case: every case replaced, the rest keeps its case, nothing is a metacharacter
        assertEquals("photo_1_photo.JPG", rename("img_1_IMG.JPG", "Img", "photo", false, true));
        // In a.B.c only the two dots change, and B keeps its upper case although the search ran
        // ignoring case.
        assertEquals("a_B_c", rename("a.B.c", ".", "_", false, true));
        // a replacement holding the searched text is not searched again
        assertEquals("aaaa", rename("Aa", "a", "aa", false, true));
        // literal: every exact occurrence only, "$" is plain text
        assertEquals("photo_1_photo_2_img_.jpg", rename("IMG_1_IMG_2_img_.jpg", "IMG_", "photo_", false, false));
        assertEquals("a$1b$1c", rename("a.b.c", ".", "$1", false, false));
    }

    @Test
    public void wildcardFilterFitsStartEndOrBoth() {
        // Null, empty, blank and a lone star padded with spaces are all treated as no filter, so
        // any name fits.
        for (String all : new String[]{null, "", " ", " * "}) {
            assertTrue(all, fits("any.name", all, false, false));
        }
        // The single star splits the filter into a start and an end: IMG* needs the name to begin
        // with IMG, *.jpg needs it to end with .jpg, and IMG*.jpg needs both.
        assertTrue(fits("IMG_1.jpg", "IMG*", false, false));
        assertFalse(fits("x_IMG_1.jpg", "IMG*", false, false));
        assertTrue(fits("a.jpg", "*.jpg", false, false));
        assertFalse(fits("a.jpg.txt", "*.jpg", false, false));
        assertTrue(fits("IMG_1.jpg", "IMG*.jpg", false, false));
        assertFalse(fits("IMG_1.png", "IMG*.jpg", false, false));
        assertFalse(fits("DSC_1.jpg", "IMG*.jpg", false, false));
        // no star or more than one star never fits
        assertFalse(fits("IMG", "IMG", false, false));
        assertFalse(fits("IMG_1.jpg", "IMG*.jp*", false, false));
        assertFalse(fits("a*b", "a**b", false, false));
        assertFalse(fits("IMG_1.JPG", "img*.jpg", false, false));
        assertTrue(fits("IMG_1.JPG", "img*.jpg", true, false));
    }

    @Test
    public void regexFilterMustConsumeTheWholeName() {
        // The pattern has to match the whole name, not just a part of it, so a trailing .bak or a
        // leading x_ makes the name fail.
        assertTrue(fits("IMG_12.jpg", "IMG_\\d+\\.jpg", false, true));
        assertFalse(fits("IMG_12.jpg.bak", "IMG_\\d+\\.jpg", false, true));
        assertFalse(fits("x_IMG_12.jpg", "IMG_\\d+\\.jpg", false, true));
        // the rule's ignoreCase does not reach a regex filter
        assertFalse(fits("IMG_1.jpg", "img_\\d\\.jpg", true, true));
        // a broken or missing regex fits nothing
        assertFalse(fits("IMG_1.jpg", "IMG_(", false, true));
        assertFalse(fits("IMG_1.jpg", null, false, true));
    }

    @Test
    public void filtersAndReplaceWhatAreValidated() {
        // In regex mode validation only asks whether the pattern compiles, and the unclosed group
        // does not.
        assertTrue(FileUtils.validateFileNameFilter("IMG_(\\d+)", true));
        assertFalse(FileUtils.validateFileNameFilter("IMG_(", true));
        // In wildcard mode null, blank or exactly one star is valid, and no star or two stars is
        // rejected, matching what fits accepts and refuses above.
        for (String good : new String[]{null, " ", "*", "IMG*", "*.jpg", "I*.jpg"}) {
            assertTrue(good, FileUtils.validateFileNameFilter(good, false));
        }
        for (String bad : new String[]{"IMG", "IMG*.jp*", "**"}) {
            assertFalse(bad, FileUtils.validateFileNameFilter(bad, false));
        }

        RuleBO rule = new RuleBO();
        rule.setReplaceWhat("(\\d+");
        // With regex off the unclosed group is never compiled, so the check passes; it fails only
        // once regex is set, and passes again when the group is closed.
        assertTrue(FileUtils.successIfRuleReplaceWhatRegexCompiles(rule));
        rule.setRegex(true);
        assertFalse(FileUtils.successIfRuleReplaceWhatRegexCompiles(rule));
        rule.setReplaceWhat("(\\d+)");
        assertTrue(FileUtils.successIfRuleReplaceWhatRegexCompiles(rule));
    }

    @Test
    public void newPathKeepsTheFolderOfTheOldOne() {
        // Document ids under this tree carry the volume and folder before the file name; the new
        // path keeps that folder part and puts the new name after it.
        Uri tree = Uri.parse(AppHost.treeUri("DCIM"));
        DocumentFile nested = DocumentFile.fromSingleUri(app,
                DocumentsContract.buildDocumentUriUsingTree(tree, "primary:DCIM/sub/old.jpg"));
        assertEquals("primary:DCIM/sub/new.jpg", FileUtils.getNewPathToShow(nested, "new.jpg"));
        DocumentFile top = DocumentFile.fromSingleUri(app,
                DocumentsContract.buildDocumentUriUsingTree(tree, "primary:old.jpg"));
        // A file directly under the volume root has no folder part, and a null file has no path at
        // all; both give an empty string.
        assertEquals("", FileUtils.getNewPathToShow(top, "new.jpg"));
        assertEquals("", FileUtils.getNewPathToShow(null, "new.jpg"));
    }

    @Test
    public void existingNamesAreFoundIgnoringCase() {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList("primary:DCIM/a.jpg", "primary:DCIM/B.JPG"));
        // Whole paths are compared ignoring case, so a different case in either the name or the
        // folder still finds the entry, while a different folder does not.
        assertTrue(FileUtils.doesSuchFileExist(paths, "primary:DCIM/b.jpg"));
        assertTrue(FileUtils.doesSuchFileExist(paths, "primary:dcim/A.JPG"));
        assertFalse(FileUtils.doesSuchFileExist(paths, "primary:DCIM/sub/a.jpg"));
    }
}
