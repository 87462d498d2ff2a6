// Stand-in for OkGo 3's DownloadManager (com.lzy.okgo.db.DownloadManager; the callers also wrote
// it obfuscated as com.lzy.okgo.db.g_2): the download task table, one Progress row per task,
// kept in SQLite (database okgo.db, table download) with every value bound as a parameter.
// Members carry the names the callers use: M() = getAll, O() = getDownloading, P() = getFinished.
package com.lzy.okgo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

    private static final String TABLE = "download";

    private static DownloadManager instance;

    private final Context context;

    private final SQLiteOpenHelper helper;

    private DownloadManager(Context context) {
        this.context = context;
        helper = new SQLiteOpenHelper(context, "okgo.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The table keeps only extra1 and extra2, while OkGo's own download table also
                // stores the priority, the serialized request and a third extra field.
                db.execSQL("CREATE TABLE " + TABLE + " (tag TEXT PRIMARY KEY, url TEXT, folder TEXT,"
                        + " filePath TEXT, fileName TEXT, fraction REAL, totalSize INTEGER,"
                        + " currentSize INTEGER, status INTEGER, date INTEGER, extra1 BLOB, extra2 BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /** The table of the application OkGo was last given. */
    public static synchronized DownloadManager getInstance() {
        Context current = OkGo.p().getContext();
        // OkGo's own DownloadManager is a singleton made once, but this one opens a new
        // SQLiteOpenHelper whenever OkGo holds a different Application, so each application
        // context gets its own handle on okgo.db.
        if (instance == null || instance.context != current) {
            instance = new DownloadManager(current);
        }
        return instance;
    }

    /** The row of the task with this tag, or null. */
    public synchronized Progress get(String tag) {
        List<Progress> list = query("tag=?", new String[]{tag});
        return list.isEmpty() ? null : list.get(0);
    }

    /** getAll: every task, oldest first. */
    public synchronized List<Progress> M() {
        return query(null, null);
    }

    /** getDownloading: every task not finished. */
    public synchronized List<Progress> O() {
        return query("status<>?", new String[]{String.valueOf(Progress.FINISH)});
    }

    /** getFinished: every finished task. */
    public synchronized List<Progress> P() {
        return query("status=?", new String[]{String.valueOf(Progress.FINISH)});
    }

    /** Inserts or overwrites the row of progress.tag. */
    public synchronized void replace(Progress progress) {
        ContentValues values = new ContentValues();
        values.put("tag", progress.tag);
        values.put("url", progress.url);
        values.put("folder", progress.folder);
        values.put("filePath", progress.filePath);
        values.put("fileName", progress.fileName);
        values.put("fraction", progress.fraction);
        values.put("totalSize", progress.totalSize);
        values.put("currentSize", progress.currentSize);
        values.put("status", progress.status);
        values.put("date", progress.date);
        values.put("extra1", toBytes(progress.extra1));
        values.put("extra2", toBytes(progress.extra2));
        helper.getWritableDatabase().replace(TABLE, null, values);
    }

    public synchronized void delete(String tag) {
        helper.getWritableDatabase().delete(TABLE, "tag=?", new String[]{tag});
    }

    private List<Progress> query(String selection, String[] args) {
        List<Progress> list = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, null, selection, args, null, null, "date ASC");
        try {
            while (cursor.moveToNext()) {
                Progress progress = new Progress();
                progress.tag = cursor.getString(cursor.getColumnIndexOrThrow("tag"));
                progress.url = cursor.getString(cursor.getColumnIndexOrThrow("url"));
                progress.folder = cursor.getString(cursor.getColumnIndexOrThrow("folder"));
                progress.filePath = cursor.getString(cursor.getColumnIndexOrThrow("filePath"));
                progress.fileName = cursor.getString(cursor.getColumnIndexOrThrow("fileName"));
                progress.fraction = cursor.getFloat(cursor.getColumnIndexOrThrow("fraction"));
                progress.totalSize = cursor.getLong(cursor.getColumnIndexOrThrow("totalSize"));
                progress.currentSize = cursor.getLong(cursor.getColumnIndexOrThrow("currentSize"));
                progress.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
                progress.date = cursor.getLong(cursor.getColumnIndexOrThrow("date"));
                progress.extra1 = fromBytes(cursor.getBlob(cursor.getColumnIndexOrThrow("extra1")));
                progress.extra2 = fromBytes(cursor.getBlob(cursor.getColumnIndexOrThrow("extra2")));
                list.add(progress);
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static byte[] toBytes(Serializable value) {
        if (value == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static Serializable fromBytes(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            return (Serializable) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
