/*
 * Serves a folder on disk as documents to code that goes through DocumentsContract, mapping each
 * document id onto a file under the static base folder that register sets. query reports whether a
 * document exists and whether it is a directory that takes new children or a writable file. call
 * creates an empty file for a new child and returns its URI. openFile opens the matching file in
 * the mode asked for, and the remaining ContentProvider operations return null or 0.
 */
package galvano.app.extract;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * The system's external-storage documents provider, played by a folder: document ids are "primary:path".
 * A plain ContentProvider answering DocumentsContract's calls (Robolectric's resolver can't query a DocumentsProvider).
 */
public class TreeProvider extends ContentProvider {
    /**
     * SettingsTest builds its tree URI on this authority.
     */
    public static final String AUTHORITY = "galvano.test.documents";
    /**
     * Static and shared by all instances; register must set it before any URI is resolved.
     */
    static File base;

    /** Registers the provider over {@code folder}. */
    public static void register(File folder) {
        base = folder;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        // Creating the provider with this info registers it under AUTHORITY with Robolectric's
        // content resolver.
        Robolectric.buildContentProvider(TreeProvider.class).create(info);
    }

    private static File file(Uri uri) {
        // Drops the "primary:" prefix, so id "primary:Extracted" maps to base/Extracted.
        return new File(base, DocumentsContract.getDocumentId(uri).substring("primary:".length()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file = file(uri);
        // The cursor uses the caller's projection, and RowBuilder.add skips columns that aren't in
        // it. A missing file gives an empty cursor, which callers read as not existing.
        MatrixCursor cursor = new MatrixCursor(projection);
        if (file.exists()) {
            MatrixCursor.RowBuilder row = cursor.newRow();
            // A directory reports the directory MIME type and support for creating children; a
            // file reports octet-stream and write support.
            row.add(Document.COLUMN_MIME_TYPE, file.isDirectory() ? Document.MIME_TYPE_DIR : "application/octet-stream");
            row.add(Document.COLUMN_FLAGS, file.isDirectory() ? Document.FLAG_DIR_SUPPORTS_CREATE : Document.FLAG_SUPPORTS_WRITE);
        }
        return cursor;
    }

    /** DocumentsContract.createDocument */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // The method name is not checked, so every call is handled as createDocument, with the
        // parent read under "uri" and the name under COLUMN_DISPLAY_NAME.
        Uri parent = extras.getParcelable("uri");
        Uri document = DocumentsContract.buildDocumentUriUsingTree(parent,
                DocumentsContract.getDocumentId(parent) + "/" + extras.getString(Document.COLUMN_DISPLAY_NAME));
        try {
            // If the file already exists, createNewFile leaves it as it is and the same URI is
            // returned.
            file(document).createNewFile();
        } catch (IOException e) {
            // call can't throw checked exceptions, so the IOException is wrapped in an unchecked
            // one.
            throw new IllegalStateException(e);
        }
        Bundle out = new Bundle();
        // The new document's URI goes back under the same "uri" key.
        out.putParcelable("uri", document);
        return out;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns a mode string such as "w" into the flags that open needs.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is given here; query supplies it per document.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
