/*
 * Defines the app's local SQLite schema and hands out one shared helper through getInstance. The
 * record utilities in this package use that helper to open readable or writable databases. Nested
 * column classes hold each table's name and column strings, and onCreate builds every table from
 * them in one pass. Version 2 changed only the search history table, so onUpgrade rebuilds just
 * that table for databases older than version 2. A schema edit must go both into onCreate and into
 * an upgrade step, with the version raised.
 */
package cn.com.teldadex.dz.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import cn.com.teldadex.dz.config.AppEnvironment;

public final class MagookDBHelper extends SQLiteOpenHelper {

    /**
     * Created lazily on first use; every caller of getInstance shares this helper and, through it,
     * the database object SQLiteOpenHelper caches.
     */
    private static MagookDBHelper mInstance;
    private static final String DBNAME = "bookandzdb";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new versions on the
     * next open; onCreate runs only for a database file that does not exist yet.
     */
    private static final int DATABASE_VERSION = 2;

    /**
     * Uses the fixed database name, the current version and the default cursor factory; nothing is
     * opened on disk until a readable or writable database is first requested.
     */
    public MagookDBHelper(Context context) {
        super(context, DBNAME, null, DATABASE_VERSION);
    }

    /**
     * Lets a caller choose the name, cursor factory and version; a helper built this way is
     * separate from the shared instance.
     */
    public MagookDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Synchronized so that concurrent first calls create only one helper;
     * AppEnvironment.appContext must already be set when this is first called.
     */
    public static synchronized MagookDBHelper getInstance() {
        if (null == mInstance) {
            mInstance = new MagookDBHelper(AppEnvironment.appContext);
        }
        return mInstance;
    }

    /**
     * Runs once, when the database file is first created, inside the transaction SQLiteOpenHelper
     * opens for it. Each statement uses IF NOT EXISTS, so a table that already exists keeps its
     * columns unchanged.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Download rows keep progress and readtype besides the shared resource columns; _id comes
        // from BaseColumns and uses AUTOINCREMENT, so ids of deleted rows are not handed out
        // again.
        String myTable = "CREATE TABLE IF NOT EXISTS " + DownloadContextConfiguation.TABLE_NAME
                + "(" + DownloadContextConfiguation._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DownloadContextConfiguation.RESOURCE_TYPE + " INTEGER,"
                + DownloadContextConfiguation.RESOURCEID + " INTEGER,"
                + DownloadContextConfiguation.ISSUEID + " INTEGER,"
                + DownloadContextConfiguation.PROGRESS + " INTEGER,"
                + DownloadContextConfiguation.INSTANCEID + " INTEGER,"
                + DownloadContextConfiguation.CONTENT + " TEXT,"
                + DownloadContextConfiguation.READTYPE + " TEXT)";
        db.execSQL(myTable);

        myTable = "create table IF NOT EXISTS " + RecentReadContextConfiguation.TABLE_NAME
                + "(" + RecentReadContextConfiguation._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + RecentReadContextConfiguation.RESOURCE_TYPE + " INTEGER,"
                + RecentReadContextConfiguation.RESOURCEID + " INTEGER,"
                + RecentReadContextConfiguation.ISSUEID + " INTEGER,"
                + RecentReadContextConfiguation.INSTANCEID + " INTEGER,"
                + RecentReadContextConfiguation.CONTENT + " TEXT)";
        db.execSQL(myTable);

        myTable = "create table IF NOT EXISTS " + CollectionContextConfiguation.TABLE_NAME
                + "(" + CollectionContextConfiguation._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CollectionContextConfiguation.RESOURCE_TYPE + " INTEGER,"
                + CollectionContextConfiguation.RESOURCEID + " INTEGER,"
                + CollectionContextConfiguation.ISSUEID + " INTEGER,"
                + CollectionContextConfiguation.INSTANCEID + " INTEGER,"
                + CollectionContextConfiguation.CONTENT + " TEXT)";
        db.execSQL(myTable);

        // The single-person tables repeat the download, recent-read and collection layouts with an
        // extra personid column.
        myTable = "CREATE TABLE IF NOT EXISTS " + DownloadSinglePersonContextConfiguation.TABLE_NAME
                + "(" + DownloadSinglePersonContextConfiguation._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + DownloadSinglePersonContextConfiguation.RESOURCE_TYPE + " INTEGER,"
                + DownloadSinglePersonContextConfiguation.RESOURCEID + " INTEGER,"
                + DownloadSinglePersonContextConfiguation.ISSUEID + " INTEGER,"
                + DownloadSinglePersonContextConfiguation.PROGRESS + " INTEGER,"
                + DownloadSinglePersonContextConfiguation.INSTANCEID + " INTEGER,"
                + DownloadSinglePersonContextConfiguation.PERSONID + " INTEGER,"
                + DownloadSinglePersonContextConfiguation.CONTENT + " TEXT,"
                + DownloadSinglePersonContextConfiguation.READTYPE + " TEXT)";
        db.execSQL(myTable);

        myTable = "create table IF NOT EXISTS " + RecentReadSinglePersonContextConfiguation.TABLE_NAME
                + "(" + RecentReadSinglePersonContextConfiguation._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + RecentReadSinglePersonContextConfiguation.RESOURCE_TYPE + " INTEGER,"
                + RecentReadSinglePersonContextConfiguation.RESOURCEID + " INTEGER,"
                + RecentReadSinglePersonContextConfiguation.ISSUEID + " INTEGER,"
                + RecentReadSinglePersonContextConfiguation.INSTANCEID + " INTEGER,"
                + RecentReadSinglePersonContextConfiguation.PERSONID + " INTEGER,"
                + RecentReadSinglePersonContextConfiguation.CONTENT + " TEXT)";
        db.execSQL(myTable);

        myTable = "create table IF NOT EXISTS " + CollectionSinglePersonContextConfiguation.TABLE_NAME
                + "(" + CollectionSinglePersonContextConfiguation._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CollectionSinglePersonContextConfiguation.RESOURCE_TYPE + " INTEGER,"
                + CollectionSinglePersonContextConfiguation.RESOURCEID + " INTEGER,"
                + CollectionSinglePersonContextConfiguation.ISSUEID + " INTEGER,"
                + CollectionSinglePersonContextConfiguation.INSTANCEID + " INTEGER,"
                + CollectionSinglePersonContextConfiguation.PERSONID + " INTEGER,"
                + CollectionSinglePersonContextConfiguation.CONTENT + " TEXT)";
        db.execSQL(myTable);

        // Must stay identical to the definition rebuilt in upgradeTableToVersion2: new installs
        // get this one, while upgraded installs get that one.
        myTable = "create table IF NOT EXISTS " + SearchContextConfiguation.TABLE_NAME
                + "(" + SearchContextConfiguation._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SearchContextConfiguation.USERID + " INTEGER,"
                + SearchContextConfiguation.RESTYPE + " INTEGER,"
                + SearchContextConfiguation.RESOURCETYPE + " INTEGER,"
                + SearchContextConfiguation.SEARCHTYPE + " INTEGER,"
                + SearchContextConfiguation.CONTENT + " TEXT)";
        db.execSQL(myTable);

        // One page value per issue and user; ReadPositionRecordUtil fills userid with the instance
        // id from AppSettings.
        myTable = "create table IF NOT EXISTS " + ReadPositionRecord.TABLE_NAME
                + "(" + ReadPositionRecord._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ReadPositionRecord.ISSUEID + " INTEGER,"
                + ReadPositionRecord.PAGE + " INTEGER,"
                + ReadPositionRecord.USERID + " INTEGER)";
        db.execSQL(myTable);

        // Audio position rows keep issueid and playissueid as separate columns, next to the
        // resource, user and person ids.
        myTable = "create table IF NOT EXISTS " + AudioPositionRecord.TABLE_NAME
                + "(" + AudioPositionRecord._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + AudioPositionRecord.ISSUEID + " INTEGER,"
                + AudioPositionRecord.RESOURCEID + " INTEGER,"
                + AudioPositionRecord.POSITION + " INTEGER,"
                + AudioPositionRecord.USERID + " INTEGER,"
                + AudioPositionRecord.PERSONID + " INTEGER,"
                + AudioPositionRecord.PLAY_ISSUEID + " INTEGER)";
        db.execSQL(myTable);

        // The resourceType column differs in case from the other tables' resourcetype; SQLite
        // matches column names without regard to case.
        myTable = "create table IF NOT EXISTS " + ScanRecord.TABLE_NAME
                + "(" + ScanRecord._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ScanRecord.RESOURCETYPE + " INTEGER,"
                + ScanRecord.RESOURCEID + " INTEGER,"
                + ScanRecord.ISSUEID + ")";
        db.execSQL(myTable);
    }

    /**
     * Only steps for versions above the stored one run: a database at version 1 opened with
     * DATABASE_VERSION 2 rebuilds the search table, while one already at 2 is left alone. Each
     * later version needs its own oldVersion check, in ascending order.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 2) {
            upgradeTableToVersion2(db);
        }
    }

    /**
     * The drop is needed because CREATE TABLE IF NOT EXISTS alone would keep the old columns; as a
     * result, every search saved under the old version is discarded and no rows are migrated.
     */
    private void upgradeTableToVersion2(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + SearchContextConfiguation.TABLE_NAME + ";");
        String searchHistoryTable = "create table IF NOT EXISTS " + SearchContextConfiguation.TABLE_NAME
                + "(" + SearchContextConfiguation._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SearchContextConfiguation.USERID + " INTEGER,"
                + SearchContextConfiguation.RESTYPE + " INTEGER,"
                + SearchContextConfiguation.RESOURCETYPE + " INTEGER,"
                + SearchContextConfiguation.SEARCHTYPE + " INTEGER,"
                + SearchContextConfiguation.CONTENT + " TEXT)";
        db.execSQL(searchHistoryTable);
    }

    /**
     * BaseColumns supplies _ID. These holders are package-private, so only code in this package
     * builds queries from them.
     */
    static class DownloadContextConfiguation implements BaseColumns {
        public static final String TABLE_NAME = "download";
        public static final String RESOURCE_TYPE = "resourcetype";
        public static final String RESOURCEID = "resourceid";
        public static final String ISSUEID = "issueid";
        public static final String CONTENT = "content";
        public static final String PROGRESS = "progress";
        public static final String INSTANCEID = "instanceid";
        public static final String READTYPE = "readtype";
    }

    /**
     * Same columns as the download table, without progress and readtype.
     */
    static class RecentReadContextConfiguation implements BaseColumns {
        public static final String TABLE_NAME = "recentread";
        public static final String RESOURCE_TYPE = "resourcetype";
        public static final String RESOURCEID = "resourceid";
        public static final String ISSUEID = "issueid";
        public static final String CONTENT = "content";
        public static final String INSTANCEID = "instanceid";

    }

    /**
     * Laid out the same way as the recent-read table.
     */
    static class CollectionContextConfiguation implements BaseColumns {
        public static final String TABLE_NAME = "collection";
        public static final String RESOURCE_TYPE = "resourcetype";
        public static final String RESOURCEID = "resourceid";
        public static final String ISSUEID = "issueid";
        public static final String CONTENT = "content";
        public static final String INSTANCEID = "instanceid";

    }

    /**
     * The same column strings as DownloadContextConfiguation, plus personid.
     */
    static class DownloadSinglePersonContextConfiguation implements BaseColumns {
        public static final String TABLE_NAME = "downloadsingleperson";
        public static final String RESOURCE_TYPE = "resourcetype";
        public static final String RESOURCEID = "resourceid";
        public static final String ISSUEID = "issueid";
        public static final String CONTENT = "content";
        static final String PROGRESS = "progress";
        public static final String INSTANCEID = "instanceid";
        public static final String PERSONID = "personid";
        public static final String READTYPE = "readtype";
    }

    /**
     * This table name is mixed case, unlike the others; SQLite compares table names without regard
     * to case, so queries in any case reach it.
     */
    static class RecentReadSinglePersonContextConfiguation implements BaseColumns {
        public static final String TABLE_NAME = "RecentReadsingleperson";
        public static final String RESOURCE_TYPE = "resourcetype";
        public static final String RESOURCEID = "resourceid";
        public static final String ISSUEID = "issueid";
        public static final String CONTENT = "content";
        public static final String INSTANCEID = "instanceid";
        public static final String PERSONID = "personid";

    }

    static class CollectionSinglePersonContextConfiguation implements BaseColumns {
        public static final String TABLE_NAME = "collectionsingleperson";
        public static final String RESOURCE_TYPE = "resourcetype";
        public static final String RESOURCEID = "resourceid";
        public static final String ISSUEID = "issueid";
        public static final String CONTENT = "content";
        public static final String INSTANCEID = "instanceid";
        public static final String PERSONID = "personid";

    }

    /**
     * restype and resourcetype are separate columns. SearchHistoryUtil filters and deletes by
     * userid and restype, while resourcetype and searchtype are only stored and returned with each
     * entry.
     */
    static class SearchContextConfiguation implements BaseColumns {
        public static final String TABLE_NAME = "searchhistory";
        public static final String USERID = "userid";
        static final String RESTYPE = "restype";

        public static final String RESOURCETYPE = "resourcetype";
        public static final String SEARCHTYPE = "searchtype";

        static final String CONTENT = "content";

    }

    /**
     * ReadPositionRecordUtil selects, inserts and deletes these rows by issueid together with
     * userid.
     */
    static class ReadPositionRecord implements BaseColumns {
        public static final String TABLE_NAME = "readpositionrecord";
        public static final String ISSUEID = "issueid";
        static final String PAGE = "page";
        public static final String USERID = "userid";

    }

    static class AudioPositionRecord implements BaseColumns {
        public static final String TABLE_NAME = "audiopositionrecord";
        public static final String ISSUEID = "issueid";
        public static final String POSITION = "position";
        public static final String USERID = "userid";
        public static final String RESOURCEID = "resourceid";
        public static final String PERSONID = "personid";
        public static final String PLAY_ISSUEID = "playissueid";

    }

    static class ScanRecord implements BaseColumns {
        public static final String TABLE_NAME = "scanrecord";
        public static final String RESOURCETYPE = "resourceType";
        public static final String RESOURCEID = "resourceid";
        public static final String ISSUEID = "issueid";
    }
}
