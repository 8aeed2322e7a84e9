/*
 * Pairs a current and a new file path, both empty strings until assigned.
 */
package co.prilevia.secco.renamemyfiles.datamodel;

public class FilenameChangeBO {
    public String currentFilePath;
    public String newFilePath;

    public FilenameChangeBO() {
        currentFilePath = "";
        newFilePath = "";
    }
}
