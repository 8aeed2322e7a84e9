/*
 * Helpers that the rename flow uses to reach Storage Access Framework folders and to decide new
 * names. Folder strings are parsed as tree URIs into DocumentFile objects. Shown paths come from
 * the last URI segment, and a new path is built by swapping the part after its last slash. Names
 * are tested against a rule's filename filter, which is either a regex that must cover the whole
 * name or a plain pattern with a single asterisk. New names come from literal, case-insensitive or
 * regex replacement, and the validate methods mirror the checks the matching methods make.
 */
package co.prilevia.secco.renamemyfiles.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import co.prilevia.secco.renamemyfiles.datamodel.RuleBO;

import com.anggrayudi.storage.file.DocumentFileUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

// about file handling
public class FileUtils {
    private static final String CLASS_NAME = "FileUtils ";

    /**
     * A rule's folder counts as usable only when its string is non-empty and resolves to a
     * DocumentFile that is a directory the app can write to; every other case returns false.
     */
    public static boolean doesFolderExist(Context context, RuleBO ruleBO) {
        Log.d("RenameMyFiles", CLASS_NAME + "doesFolderExist in " + ruleBO.getFolder());

        if (ruleBO.getFolder() == null) {
            Log.w("RenameMyFiles", CLASS_NAME + "doesFolderExist is NULL");
            return false;
        } else if (ruleBO.getFolder().isEmpty()) {
            Log.w("RenameMyFiles", CLASS_NAME + "doesFolderExist is empty string");
            return false;
        }

        DocumentFile newDocumentFile = getDocumentFileFromPath(context, ruleBO.getFolder());
        if (newDocumentFile != null) {
            Log.d("RenameMyFiles", CLASS_NAME + "doesFolderExist newDocumentFile " +
                    DocumentFileUtils.getAbsolutePath(newDocumentFile, context));
            return newDocumentFile.canWrite() && newDocumentFile.isDirectory();
        } else {
            Log.w("RenameMyFiles", CLASS_NAME + "doesFolderExist newDocumentFile NULL");
            return false;
        }
    }

    /**
     * Treats the stored path as a tree URI string. Any exception from parsing or
     * DocumentFile.fromTreeUri is logged and turned into null, so callers must check for null.
     */
    public static DocumentFile getDocumentFileFromPath(Context context, String path) {
        DocumentFile newDocumentFile;
        try {
            Log.d("RenameMyFiles", CLASS_NAME + "getDocumentFileFromPath path " + path);
            Uri uri = Uri.parse(path);
            Log.d("RenameMyFiles", CLASS_NAME + "getDocumentFileFromPath uri " + uri.getPath());
            newDocumentFile = DocumentFile.fromTreeUri(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
            Log.w("RenameMyFiles", CLASS_NAME + "getDocumentFileFromPath " + e.getMessage());
            return null;
        }
        return newDocumentFile;
    }

    /**
     * The shown path is the URI's last decoded segment, and it is the string the path comparisons
     * in this class work on; a null file gives an empty string.
     */
    public static String getPathToShowFromDocumentFile(DocumentFile documentFile) {
        if (documentFile == null) {
            return "";
        } else {
            return documentFile.getUri().getLastPathSegment();
        }
    }

    /**
     * Every occurrence is replaced. The regex branch compiles replaceWhat on each call and does
     * not catch PatternSyntaxException, so rules should pass successIfRuleReplaceWhatRegexCompiles
     * first. Its replaceWith follows Matcher.replaceAll, where $ group references and backslashes
     * are special. The literal branch uses String.replace, so replaceWhat "IMG" with replaceWith
     * "Photo" turns "IMG_IMG.jpg" into "Photo_Photo.jpg".
     */
    public static String getNewFilename(String filename, RuleBO ruleBO) {
        // rename file
        String newFilename;
        if (ruleBO.isRegex()) {
            Pattern p = Pattern.compile(ruleBO.getReplaceWhat());
            Matcher m = p.matcher(filename);
            newFilename = m.replaceAll(ruleBO.getReplaceWith());
            Log.d("RenameMyFiles", CLASS_NAME + "getNewFilename REGEX c: " + filename + " n: " + newFilename);
        } else {
            if (ruleBO.isIgnoreCase()) {
                // case insensitive
                newFilename = replaceCaseInsensitive(filename, ruleBO.getReplaceWhat(), ruleBO.getReplaceWith());
                Log.d("RenameMyFiles", CLASS_NAME + "getNewFilename CASE IN c: " + filename + " n: " + newFilename);
            } else {
                // case sensitive
                newFilename = filename.replace(ruleBO.getReplaceWhat(), ruleBO.getReplaceWith());
                Log.d("RenameMyFiles", CLASS_NAME + "getNewFilename CASE SEN c: " + filename + " n: " + newFilename);
            }
        }
        return newFilename;
    }

    /**
     * Finds matches in a lower-cased copy and applies each edit at the same index to both the
     * result and the copy, so positions stay aligned. The search resumes after the inserted text,
     * so a replacement that contains the search term is not matched again. Example: "AbcABC",
     * "abc", "x" first gives result "xABC" and copy "xabc", then a match at index 1 gives "xx". A
     * null in any argument returns the source untouched.
     */
    private static String replaceCaseInsensitive(String sourceStr, String replaceWhatStr, String replaceWithStr){
        if (sourceStr == null || replaceWhatStr == null || replaceWithStr == null) {
            return sourceStr;
        }

        StringBuilder resultStr = new StringBuilder(sourceStr);
        StringBuilder workingStr = new StringBuilder(sourceStr.toLowerCase());

        replaceWhatStr = replaceWhatStr.toLowerCase();

        int index = workingStr.indexOf(replaceWhatStr);

        int startIndex = 0;
        while (index != -1) {
            resultStr.replace(index, index + replaceWhatStr.length(), replaceWithStr);
            workingStr.replace(index, index + replaceWhatStr.length(), replaceWithStr);
            startIndex = index + replaceWithStr.length();
            index = workingStr.indexOf(replaceWhatStr, startIndex);
        }

        return resultStr.toString();
    }

    /**
     * Keeps everything up to and including the last slash of the old shown path and appends the
     * new name, so "dir/sub/a.txt" with "b.txt" gives "dir/sub/b.txt". A shown path with no slash
     * yields an empty string.
     */
    public static String getNewPathToShow(DocumentFile documentFile, String newFilename) {
        String oldPath = FileUtils.getPathToShowFromDocumentFile(documentFile);
        int posLastSlash = oldPath.lastIndexOf("/");
        if (posLastSlash == -1) {
            return "";
        } else if (posLastSlash >= oldPath.length()) {
            return "";
        }
        return oldPath.substring(0, posLastSlash + 1) + newFilename;
    }

    /**
     * The comparison ignores case, so a name that differs from an existing path only in letter
     * case counts as taken.
     */
    public static boolean doesSuchFileExist(ArrayList<String> pathInFolder, String newPathToShow) {
        for (String pathInFolderCurrent : pathInFolder) {
            if (pathInFolderCurrent.equalsIgnoreCase(newPathToShow)) {
                Log.w("RenameMyFiles", CLASS_NAME + "doesSuchFileExist true for: " + newPathToShow);
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike doesSuchFileExist, this compares case-sensitively and returns the first file whose
     * shown path equals pathToFind, or null if none does.
     */
    public static DocumentFile getDocumentFileByPath(ArrayList<DocumentFile> allFilesInScope, String pathToFind) {
        for (DocumentFile currentFile : allFilesInScope) {
            if (pathToFind.equals(getPathToShowFromDocumentFile(currentFile))) {
                Log.i("RenameMyFiles", CLASS_NAME + "getDocumentFileByPath FOUND : " + pathToFind);
                return currentFile;
            }
        }
        return null;
    }

    /**
     * Only compiling matters here: the find on a fixed dummy string just logs, and non-regex rules
     * always pass.
     */
    public static boolean successIfRuleReplaceWhatRegexCompiles(RuleBO ruleBO) {
        try {
            if (ruleBO.isRegex()) {
                Pattern p = Pattern.compile(ruleBO.getReplaceWhat());
                Matcher m = p.matcher("xxxxxxxxxxxxxxxx");
                if (m.find()) {
                    Log.d("RenameMyFiles", CLASS_NAME + "successIfRuleReplaceWhatRegexCompiles regex");
                }
            }
        } catch (PatternSyntaxException e) {
            Log.d("RenameMyFiles", CLASS_NAME + "successIfRuleReplaceWhatRegexCompiles " + e.getMessage());
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean isFilenameFittingFileNameFilter(String filename,
                                                          String filenameFilterPattern,
                                                          boolean ignoreCase,
                                                          boolean isRegex) {
        // In regex mode a name fits only if replacing every match with nothing leaves an empty
        // string, meaning the matches cover the whole name; ignoreCase is not applied here.
        // Example: ".*\.jpg" turns "a.jpg" into "" and fits, while "jpg" leaves "a." and does not.
        // A null or uncompilable pattern means no fit.
        if (isRegex) {
            if (filenameFilterPattern == null) {
                return false;
            }
            // let's test the regex
            try {
                Pattern p = Pattern.compile(filenameFilterPattern);
                Matcher m = p.matcher(filename);
                String newFilename = m.replaceAll("");
                Log.d("RenameMyFiles", CLASS_NAME + "isFilenameFittingFileNameFilter current: " + newFilename);
                if (newFilename.isEmpty()) {   // will be empty only if regex filter pattern matches everything
                    Log.d("RenameMyFiles", CLASS_NAME + "isFilenameFittingFileNameFilter regex FOUND");
                    return true;
                } else {
                    Log.d("RenameMyFiles", CLASS_NAME + "isFilenameFittingFileNameFilter NOT FOUND");
                    return false;
                }
            } catch (PatternSyntaxException e) {
                Log.d("RenameMyFiles", CLASS_NAME + "successIfRuleRegexCompiles " + e.getMessage());
                e.printStackTrace();
                return false;
            }
        } else {
            return isFilenameFittingFileNameFilter(filename, filenameFilterPattern, ignoreCase);
        }
    }

    // allowed formats in filename filter are: empty, *, ~*, *~, ~*~ with ~ being the pattern
    private static boolean isFilenameFittingFileNameFilter(String filename, String filenameFilterPattern, boolean ignoreCase) {
        // A missing, blank or lone-asterisk pattern accepts every name.
        if (filenameFilterPattern == null) {
            return true;
        }
        filenameFilterPattern = filenameFilterPattern.trim();
        if ("".equals(filenameFilterPattern) || "*".equals(filenameFilterPattern)) {
            return true;
        } else {
            // case insensitive
            if (ignoreCase) {
                // Lowering both sides makes the prefix and suffix tests below case-insensitive.
                filenameFilterPattern = filenameFilterPattern.toLowerCase();
                filename = filename.toLowerCase();
            }

            // only allow one *
            int cnt = countOccurrences(filenameFilterPattern, '*', 0);
            // A pattern with no asterisk or with several is rejected outright, so "report.pdf" as
            // a pattern fits no name; validateFileNameFilter flags such patterns too.
            if (cnt != 1) {
                return false;
            }

            int filenameFilterAsteriskPosition = filenameFilterPattern.indexOf('*');
            Log.v("RenameMyFiles", CLASS_NAME + "isFilenameFittingFileNameFilter filenameFilterAsteriskPosition " + filenameFilterAsteriskPosition);
            int filenameFilterLength = filenameFilterPattern.length();
            Log.v("RenameMyFiles", CLASS_NAME + "isFilenameFittingFileNameFilter filenameFilterLength " + filenameFilterLength);

            String beginning;
            String ending;
            if (filenameFilterAsteriskPosition == 0) {   // first char is *
                ending = filenameFilterPattern.substring(filenameFilterAsteriskPosition + 1);
                Log.d("RenameMyFiles", CLASS_NAME + "isFilenameFittingFileNameFilter first beginning null ending " + ending + " filename " + filename);
                return filename.endsWith(ending);
            } else if (filenameFilterAsteriskPosition == filenameFilterLength - 1) {     // last char is *
                beginning = filenameFilterPattern.substring(0, filenameFilterAsteriskPosition);
                Log.d("RenameMyFiles", CLASS_NAME + "isFilenameFittingFileNameFilter last beginning " + beginning + " ending null filename " + filename);
                return filename.startsWith(beginning);
            } else {     // * in the middle
                beginning = filenameFilterPattern.substring(0, filenameFilterAsteriskPosition);
                ending = filenameFilterPattern.substring(filenameFilterAsteriskPosition + 1);
                Log.d("RenameMyFiles", CLASS_NAME + "isFilenameFittingFileNameFilter middle beginning " + beginning + " ending " + ending + " filename " + filename);
                // The length check stops the prefix and suffix from sharing characters: "ab*ba"
                // against "aba" starts with "ab" and ends with "ba", but "aba" is shorter than 4,
                // so it does not fit.
                return (filename.length() >= beginning.length() + ending.length() && filename.endsWith(ending) && filename.startsWith(beginning));
            }
        }
    }

    // allowed formats in filename filter are: empty, *, ~*, *~, ~*~ with ~ being the pattern
    public static boolean validateFileNameFilter(String filenameFilterPattern, boolean isRegex) {
        // Regex patterns are only compiled, as in the regex matcher. Plain patterns pass when
        // null, blank, a lone asterisk or holding exactly one asterisk, which are the same cases
        // the plain matcher can accept.
        if (isRegex) {
            // let's test the regex
            try {
                Pattern p = Pattern.compile(filenameFilterPattern);
                Matcher m = p.matcher("xxxxxxxxxxxxxxxx");
                if (m.find()) {
                    Log.d("RenameMyFiles", CLASS_NAME + "validateFileNameFilter regex");
                }
            } catch (PatternSyntaxException e) {
                Log.d("RenameMyFiles", CLASS_NAME + "validateFileNameFilter " + e.getMessage());
                return false;
            }
            return true;
        } else {    // string
            if (filenameFilterPattern == null) {
                return true;
            }
            filenameFilterPattern = filenameFilterPattern.trim();
            if ("".equals(filenameFilterPattern) || "*".equals(filenameFilterPattern)) {
                return true;
            } else {
                int cnt = countOccurrences(filenameFilterPattern, '*', 0);
                return (cnt == 1);
            }
        }
    }

    /**
     * Counts c from index from to the end by recursion, one call per character, so a pattern of n
     * characters nests n+1 calls; "*.jpg" counted from 0 gives 1.
     */
    private static int countOccurrences(String filenameFilterPattern, char c, int from) {
        if (from >= filenameFilterPattern.length()) {
            return 0;
        }
        return (filenameFilterPattern.charAt(from) == c ? 1 : 0) + countOccurrences(filenameFilterPattern, c, from + 1);
    }
}
