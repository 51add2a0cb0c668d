// Stand-in for the device's media store, the "media" authority (Robolectric has none): the images
// and files collections of MediaStore as the app uses them at API 29+ (insert, query, open, delete;
// the app updates no rows). Rows live in an in-memory SQLite table, only with the columns the app
// reads or selects on, their files under the external storage directory at <RELATIVE_PATH><DISPLAY_NAME>.
// Not declared in the manifest; whoever hosts the app registers it for MediaStore.AUTHORITY, e.g.
// Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY).
package host.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Serves insert, query, openFile, delete and getType for the media store's image and file URIs
 * from an in-memory SQLite table, and creates each row's empty file under external storage at
 * insert time. Query and delete build their where clause from the URI, and openFile and getType
 * look up the item through query.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "files";

    private SQLiteDatabase db;
    private File root;

    @Override
    public boolean onCreate() {
        root = Environment.getExternalStorageDirectory();
        db = SQLiteDatabase.create(null);
        // Only these columns exist, so a projection or selection naming another media store
        // column, such as SIZE or DATE_ADDED, fails with an SQLite error, unlike the real
        // provider. All rows live in memory and are lost when the provider is created again.
        db.execSQL("CREATE TABLE " + TABLE + " (" + FileColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + FileColumns.DATA + " TEXT, " + FileColumns.DISPLAY_NAME + " TEXT, "
                + FileColumns.MIME_TYPE + " TEXT, " + FileColumns.MEDIA_TYPE + " INTEGER, "
                + FileColumns.RELATIVE_PATH + " TEXT, " + FileColumns.BUCKET_DISPLAY_NAME + " TEXT, "
                + FileColumns.DATE_TAKEN + " INTEGER, " + FileColumns.ORIENTATION + " INTEGER DEFAULT 0)");
        return true;
    }

    /** The collection a uri names: content://media/<volume>/images/media[/id] or /<volume>/file[/id]. */
    private static boolean isImages(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (s.size() >= 3 && s.size() <= 4 && s.get(1).equals("images") && s.get(2).equals("media")) {
            return true;
        }
        if (s.size() >= 2 && s.size() <= 3 && s.get(1).equals("file")) {
            return false;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    private static Long itemId(Uri uri) {
        return uri.getPathSegments().size() == (isImages(uri) ? 4 : 3) ? ContentUris.parseId(uri) : null;
    }

    /** The rows a uri and a selection reach, as a where clause; args gets its arguments. */
    private static String where(Uri uri, String selection, String[] selectionArgs, List<String> args) {
        StringBuilder where = new StringBuilder(isImages(uri)
                ? FileColumns.MEDIA_TYPE + "=" + FileColumns.MEDIA_TYPE_IMAGE : "1");
        Long id = itemId(uri);
        if (id != null) {
            where.append(" AND ").append(FileColumns._ID).append("=?");
            args.add(String.valueOf(id));
        }
        if (selection != null && !selection.isEmpty()) {
            where.append(" AND (").append(selection).append(')');
            if (selectionArgs != null) {
                args.addAll(Arrays.asList(selectionArgs));
            }
        }
        return where.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        Cursor cursor = db.query(TABLE, projection, where, args.toArray(new String[0]), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (itemId(uri) != null) {
            throw new IllegalArgumentException("Insert into an item " + uri);
        }
        ContentValues row = new ContentValues(values);
        String mimeType = row.getAsString(FileColumns.MIME_TYPE);
        boolean image = mimeType != null && mimeType.startsWith("image/");
        if (isImages(uri) && !image) {
            throw new IllegalArgumentException("MIME type " + mimeType + " cannot be inserted into " + uri);
        }
        String relativePath = row.getAsString(FileColumns.RELATIVE_PATH);
        if (relativePath == null) {
            relativePath = image ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_DOWNLOADS;
        }
        // Any relative path is accepted here. The real media store instead throws
        // IllegalArgumentException when an image's top-level directory is not one it allows, such
        // as DCIM or Pictures.
        relativePath = folderPath(relativePath);
        File file = uniqueFile(relativePath, withExtension(row.getAsString(FileColumns.DISPLAY_NAME), mimeType));
        file.getParentFile().mkdirs();
        try {
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot create " + file, e);
        }
        putLocation(row, relativePath, file);
        row.put(FileColumns.MEDIA_TYPE, image ? FileColumns.MEDIA_TYPE_IMAGE : FileColumns.MEDIA_TYPE_NONE);
        if (!row.containsKey(FileColumns.DATE_TAKEN)) {
            row.put(FileColumns.DATE_TAKEN, System.currentTimeMillis());
        }
        Uri item = ContentUris.withAppendedId(uri, db.insertOrThrow(TABLE, null, row));
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    /** A relative path as the media store keeps it: no leading slash, one trailing slash. */
    private static String folderPath(String relativePath) {
        relativePath = relativePath.replaceAll("^/+", "");
        return relativePath.endsWith("/") ? relativePath : relativePath + "/";
    }

    /** Name, folder and path columns of a row whose file is file, in the folder relativePath. */
    private static void putLocation(ContentValues row, String relativePath, File file) {
        String name = file.getName();
        row.put(FileColumns.DATA, file.getAbsolutePath());
        row.put(FileColumns.DISPLAY_NAME, name);
        row.put(FileColumns.RELATIVE_PATH, relativePath);
        row.put(FileColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
    }

    /** The display name ends with the extension of its MIME type, as the media store makes it. */
    private static String withExtension(String name, String mimeType) {
        if (name == null) {
            name = String.valueOf(System.currentTimeMillis());
        }
        String extension = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        int dot = name.lastIndexOf('.');
        String current = dot < 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1));
        if (extension == null || mimeType.equals(current)) {
            return name;
        }
        return name + "." + extension;
    }

    /** A file at relativePath/name, numbered "name (n).ext" if that one is taken. */
    private File uniqueFile(String relativePath, String name) {
        File folder = new File(root, relativePath);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String extension = dot > 0 ? name.substring(dot) : "";
        File file = new File(folder, name);
        for (int n = 1; file.exists(); n++) {
            file = new File(folder, base + " (" + n + ")" + extension);
        }
        return file;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Every update throws in this stub, while the real media store accepts updates to its
        // rows.
        throw new UnsupportedOperationException("No updates");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        String where = where(uri, selection, selectionArgs, args);
        String[] whereArgs = args.toArray(new String[0]);
        try (Cursor rows = db.query(TABLE, new String[]{FileColumns.DATA}, where, whereArgs, null, null, null)) {
            while (rows.moveToNext()) {
                new File(rows.getString(0)).delete();
            }
        }
        int count = db.delete(TABLE, where, whereArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (itemId(uri) == null) {
            throw new FileNotFoundException("Not an item: " + uri);
        }
        try (Cursor row = query(uri, new String[]{FileColumns.DATA}, null, null, null)) {
            if (!row.moveToFirst()) {
                throw new FileNotFoundException("No item " + uri);
            }
            File file = new File(row.getString(0));
            file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public String getType(Uri uri) {
        if (itemId(uri) == null) {
            return null;
        }
        try (Cursor row = query(uri, new String[]{FileColumns.MIME_TYPE}, null, null, null)) {
            return row.moveToFirst() ? row.getString(0) : null;
        }
    }
}
