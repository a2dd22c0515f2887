// Stand-in for the device's documents provider behind a folder picked with ACTION_OPEN_DOCUMENT_TREE
// (on a phone, the system's external storage provider), which Robolectric lacks. It serves this
// machine's files as a document tree whose document ids are absolute paths, so a local folder's
// tree Uri is DocumentsContract.buildTreeDocumentUri(AUTHORITY, folder.getAbsolutePath()).
// It answers DocumentsContract's document and children Uris as a plain ContentProvider, because
// Robolectric's resolver queries providers in the pre-O form that DocumentsProvider refuses. Only
// what DocumentFile's fromTreeUri, listFiles, findFile, getName and openInputStream reach is served.
// Tests and runs register it (Robolectric.setupContentProvider); the app's manifest does not.
package com.android.externalstorage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;

public class ExternalStorageProvider extends ContentProvider {

    public static final String AUTHORITY = "com.android.externalstorage.documents";

    @Override
    public boolean onCreate() {
        return true;
    }

    /** A document Uri gives that document's row; a children Uri (tree/x/document/y/children) its folder's rows. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File document = new File(DocumentsContract.getDocumentId(uri));
        boolean children = uri.getPathSegments().size() == 5 && "children".equals(uri.getLastPathSegment());
        File[] files = children ? document.listFiles() : new File[] { document };
        MatrixCursor cursor = new MatrixCursor(projection);
        if (files != null) {
            for (File file : files) {
                MatrixCursor.RowBuilder row = cursor.newRow();
                row.add(Document.COLUMN_DOCUMENT_ID, file.getAbsolutePath());
                // Only the id and display name are filled. Other projected columns, such as mime
                // type, size and flags, stay null here, where a device's provider reports them.
                row.add(Document.COLUMN_DISPLAY_NAME, file.getName());
            }
        }
        return cursor;
    }

    /** Like a device's provider, a tree Uri (no document in it) is refused: getDocumentId throws. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // Always null, where a device's documents provider gives the document's MIME type.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
