/*
 * Serves document queries and file opens straight from the files under the shadow external-storage
 * root, so code using DocumentsContract uris reads real files a test has written. file maps a
 * document id to a file, and id maps a file back. query builds a MatrixCursor with one row per
 * file: either the document itself or, for a uri ending in children, every entry of its folder.
 * insert, delete and update change nothing. The WhatsApp list test registers it under AUTHORITY
 * with Robolectric.setupContentProvider before any uri is resolved.
 */
package app.sticker.wa;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The test device's "external storage" documents provider (com.android.externalstorage.documents)
 * over Environment.getExternalStorageDirectory(): document ids are "primary:" plus the path below
 * it, as the system's provider names them. It answers the document and children uris that
 * DocumentFile and DocumentsContract build (a plain ContentProvider: Robolectric's resolver calls
 * the query form DocumentsProvider refuses).
 */
public class ExternalStorageDocs extends ContentProvider {
    static final String AUTHORITY = "com.android.externalstorage.documents";

    private static File file(String documentId) throws FileNotFoundException {
        // Ids without the primary: prefix raise FileNotFoundException, which query turns into a
        // null cursor.
        if (!documentId.startsWith("primary:")) throw new FileNotFoundException(documentId);
        String path = documentId.substring("primary:".length());
        // An empty path, the id primary: alone, is the storage root itself.
        return path.isEmpty() ? Environment.getExternalStorageDirectory()
                : new File(Environment.getExternalStorageDirectory(), path);
    }

    private static String id(File f) {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String path = f.getAbsolutePath();
        // The inverse of file: for root/Android/media the id is primary:Android/media. The +1
        // drops the separator after the root, and the root itself maps to primary: alone.
        return "primary:" + (path.equals(root) ? "" : path.substring(root.length() + 1));
    }

    private static String[] columns(String[] projection) {
        // A null projection gets the five columns that row fills. A caller's projection is used as
        // given, and MatrixCursor ignores row values for columns it lacks.
        return projection != null ? projection : new String[]{Document.COLUMN_DOCUMENT_ID,
                Document.COLUMN_DISPLAY_NAME, Document.COLUMN_MIME_TYPE, Document.COLUMN_FLAGS, Document.COLUMN_SIZE};
    }

    private static void row(MatrixCursor c, File f) {
        MatrixCursor.RowBuilder row = c.newRow();
        row.add(Document.COLUMN_DOCUMENT_ID, id(f));
        row.add(Document.COLUMN_DISPLAY_NAME, f.getName());
        // Any non-folder is reported as image/webp, whatever its extension.
        row.add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "image/webp");
        // Every row claims both write and delete support.
        row.add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_WRITE | Document.FLAG_SUPPORTS_DELETE);
        row.add(Document.COLUMN_SIZE, f.length());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            String id = DocumentsContract.getDocumentId(uri);
            MatrixCursor c = new MatrixCursor(columns(projection));
            // Children uris end in the children segment; the id taken from such a uri is the
            // parent folder's.
            if ("children".equals(uri.getLastPathSegment())) {
                File[] children = file(id).listFiles();
                // listFiles gives null for a missing path or a plain file, which leaves the cursor
                // empty instead of failing.
                if (children != null) {
                    for (File f : children) row(c, f);
                }
            } else {
                row(c, file(id));
            }
            return c;
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Always opens read-only, whatever mode is asked for; an id outside primary: throws, as in
        // file.
        return ParcelFileDescriptor.open(file(DocumentsContract.getDocumentId(uri)), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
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
