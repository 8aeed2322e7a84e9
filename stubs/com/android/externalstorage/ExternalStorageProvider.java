/*
 * Maps each document id of the form "primary:" plus a relative path to a file under the static
 * rootFolder, so setRootFolder must run before any query, and every instance serves that one
 * folder. Every row claims write, delete and rename support, and folders also claim create
 * support. The MIME type is only the directory type or application/octet-stream, whatever the file
 * name.
 */
package com.android.externalstorage;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract.Document;
import android.provider.DocumentsContract.Root;
import android.provider.DocumentsProvider;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the device's storage documents provider (authority
 * com.android.externalstorage.documents), which the host here lacks. It serves one folder of this
 * machine as the primary storage, with document ids as on a device: "primary:" is that folder,
 * "primary:DCIM/a.jpg" a file below it. Listing, renaming and deleting act on the real files.
 * Whoever hosts the app registers it and sets the folder with setRootFolder; the manifest does not.
 */
public class ExternalStorageProvider extends DocumentsProvider {
    public static final String AUTHORITY = "com.android.externalstorage.documents";
    private static final String ROOT_ID = "primary";
    private static final String[] DOCUMENT_PROJECTION = {Document.COLUMN_DOCUMENT_ID, Document.COLUMN_MIME_TYPE,
            Document.COLUMN_DISPLAY_NAME, Document.COLUMN_LAST_MODIFIED, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};
    private static File rootFolder;

    public static void setRootFolder(File folder) {
        rootFolder = folder;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor queryRoots(String[] projection) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[]{Root.COLUMN_ROOT_ID,
                Root.COLUMN_DOCUMENT_ID, Root.COLUMN_TITLE, Root.COLUMN_FLAGS});
        cursor.newRow().add(Root.COLUMN_ROOT_ID, ROOT_ID).add(Root.COLUMN_DOCUMENT_ID, ROOT_ID + ":")
                .add(Root.COLUMN_TITLE, rootFolder.getName()).add(Root.COLUMN_FLAGS, Root.FLAG_SUPPORTS_IS_CHILD);
        return cursor;
    }

    @Override
    public Cursor queryDocument(String documentId, String[] projection) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_PROJECTION);
        addRow(cursor, documentId, getFile(documentId));
        return cursor;
    }

    @Override
    public Cursor queryChildDocuments(String parentDocumentId, String[] projection, String sortOrder) throws FileNotFoundException {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : DOCUMENT_PROJECTION);
        File[] children = getFile(parentDocumentId).listFiles();
        if (children != null) {
            for (File child : children) {
                addRow(cursor, getDocumentId(child), child);
            }
        }
        return cursor;
    }

    @Override
    public boolean isChildDocument(String parentDocumentId, String documentId) {
        String parentPath = parentDocumentId.substring(ROOT_ID.length() + 1);
        String path = documentId.substring(ROOT_ID.length() + 1);
        return documentId.startsWith(ROOT_ID + ":") && (parentPath.isEmpty() ? !path.isEmpty() : path.startsWith(parentPath + "/"));
    }

    @Override
    public String renameDocument(String documentId, String displayName) throws FileNotFoundException {
        File file = getFile(documentId);
        File renamed = new File(file.getParentFile(), displayName);
        // As on a device, an existing file is never overwritten by a rename.
        if (renamed.exists() || !file.renameTo(renamed)) {
            throw new IllegalStateException("Failed to rename " + documentId + " to " + displayName);
        }
        return getDocumentId(renamed);
    }

    @Override
    public void deleteDocument(String documentId) throws FileNotFoundException {
        if (!getFile(documentId).delete()) {
            throw new IllegalStateException("Failed to delete " + documentId);
        }
    }

    @Override
    public ParcelFileDescriptor openDocument(String documentId, String mode, CancellationSignal signal) throws FileNotFoundException {
        return ParcelFileDescriptor.open(getFile(documentId), ParcelFileDescriptor.parseMode(mode));
    }

    private static File getFile(String documentId) throws FileNotFoundException {
        File file = new File(rootFolder, documentId.substring(ROOT_ID.length() + 1));
        if (!documentId.startsWith(ROOT_ID + ":") || !file.exists()) {
            throw new FileNotFoundException("Missing document " + documentId);
        }
        return file;
    }

    private static String getDocumentId(File file) {
        return ROOT_ID + ":" + rootFolder.toURI().relativize(file.toURI()).getPath().replaceAll("/$", "");
    }

    private static void addRow(MatrixCursor cursor, String documentId, File file) {
        int flags = Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE | Document.FLAG_SUPPORTS_RENAME;
        cursor.newRow().add(Document.COLUMN_DOCUMENT_ID, documentId)
                .add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream")
                .add(Document.COLUMN_DISPLAY_NAME, file.getName())
                .add(Document.COLUMN_LAST_MODIFIED, file.lastModified())
                .add(Document.COLUMN_FLAGS, file.isDirectory() ? flags | Document.FLAG_DIR_SUPPORTS_CREATE : flags)
                .add(Document.COLUMN_SIZE, file.length());
    }
}
