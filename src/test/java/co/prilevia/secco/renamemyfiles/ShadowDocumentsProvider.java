package co.prilevia.secco.renamemyfiles;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContentProvider;

/**
 * Robolectric's ContentResolver calls the old query form, which DocumentsProvider refuses; a device
 * calls the Bundle form. This routes the one to the other.
 */
@Implements(DocumentsProvider.class)
public class ShadowDocumentsProvider extends ShadowContentProvider {
    @RealObject
    private DocumentsProvider realProvider;

    @Implementation
    protected Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return realProvider.query(uri, projection, (Bundle) null, null);
    }
}
