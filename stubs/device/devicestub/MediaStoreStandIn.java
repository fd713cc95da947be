// Stand-in of the device's media store (the "media" content provider) for running the app under
// Robolectric. The app's code does not know it: it queries, inserts and deletes through its
// ContentResolver as on a device, and the rows live in a real SQLite table here.
package devicestub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import org.robolectric.Robolectric;

public class MediaStoreStandIn extends ContentProvider {

    public static final String AUTHORITY = "media";

    // All collections (video external and internal) share this one table.
    static final String TABLE = "files";

    // The last installed instance, whose database is closed when the next one is installed.
    private static MediaStoreStandIn current;

    private SQLiteOpenHelper helper;

    /**
     * Creates a fresh stand-in with an empty store and registers it for the "media" authority, in
     * place of Robolectric's own media provider.
     */
    public static MediaStoreStandIn install() {
        if (current != null) {
            current.shutdown();
        }
        current = Robolectric.setupContentProvider(MediaStoreStandIn.class, AUTHORITY);
        return current;
    }

    @Override
    public boolean onCreate() {
        // A null name gives an in-memory database, so each installed instance starts empty.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE + " ("
                        + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + "_data TEXT, "
                        + "title TEXT, "
                        + "duration INTEGER, "
                        + "bucket_id INTEGER, "
                        + "bucket_display_name TEXT, "
                        + "date_added INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // A projection such as {"Distinct bucket_id", "bucket_display_name"} goes through as
        // "SELECT Distinct bucket_id, bucket_display_name", which SQLite accepts.
        return helper.getReadableDatabase()
                .query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insertOrThrow(TABLE, null, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, whereas the platform's media provider reports a MIME type for its
        // collection and item URIs.
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes no row and always returns 0, whereas the platform's media provider updates the
        // matching rows and returns their count.
        return 0;
    }

    @Override
    public void shutdown() {
        helper.close();
    }
}
