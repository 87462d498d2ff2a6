/*
 * Stores and reads the page reached in an issue, keyed by issue id and the instance id from
 * AppSettings. Each public method wraps its work in a Runnable, queues it on the shared
 * SerialExecutor and then calls scheduleNext. All database work happens inside those Runnables,
 * and the read result comes back only through a DBCallback.
 */
package cn.com.teldadex.dz.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.ReadPositionRecord;
import cn.com.teldadex.app.utils.SerialExecutor;

public class ReadPositionRecordUtil {
    private static ReadPositionRecordUtil mInstance;

    public static ReadPositionRecordUtil getInstance() {
        if (mInstance == null) {
            mInstance = new ReadPositionRecordUtil();
        }

        return mInstance;
    }

    /**
     * Removes every stored position for this issue under the current instance id.
     */
    public void delete(String issueid) {
        SerialExecutor.getInstance().execute(new DeleteReadPositionRecordContext(issueid));
        SerialExecutor.getInstance().scheduleNext();
    }

    /**
     * The callback receives 0 when no row matches.
     */
    public void getReadPosition(String issueId, DBCallback<Integer> callback) {
        SerialExecutor.getInstance().execute(new GetReadPostionRecordByPageContext(issueId, callback));
        SerialExecutor.getInstance().scheduleNext();
    }

    /**
     * Adds a new row on every call; earlier rows for the same issue and user are not replaced
     * here, and delete removes them.
     */
    public void insert(ReadPositionRecord item) {
        SerialExecutor.getInstance().execute(new InsertReadPositionRecord(item));
        SerialExecutor.getInstance().scheduleNext();
    }

    private class DeleteReadPositionRecordContext implements Runnable {
        private String mIssueid;

        DeleteReadPositionRecordContext(String issueid) {
            mIssueid = issueid;
        }

        @Override
        public void run() {
            MagookDBHelper dbHelper = MagookDBHelper.getInstance();
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            // String.valueOf gives the text "null" for a null issue id, rather than binding a SQL
            // NULL.
            database.delete(MagookDBHelper.ReadPositionRecord.TABLE_NAME,
                    MagookDBHelper.ReadPositionRecord.ISSUEID + "=? And " + MagookDBHelper.ReadPositionRecord.USERID + "=?", new String[]{String.valueOf(mIssueid), String.valueOf(AppSettings.getInstanceId())});
            database.close();
        }

    }

    private class InsertReadPositionRecord implements Runnable {

        private ReadPositionRecord mitem;

        InsertReadPositionRecord(ReadPositionRecord item) {
            mitem = item;
        }

        @Override
        public void run() {
            // A null record is dropped silently and nothing is written.
            if (mitem == null) {
                return;
            }

            MagookDBHelper dbHelper = MagookDBHelper.getInstance();
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            ContentValues contentValues = new ContentValues();
            contentValues.put(MagookDBHelper.ReadPositionRecord.ISSUEID, mitem.issueid);
            contentValues.put(MagookDBHelper.ReadPositionRecord.PAGE, mitem.page);
            // userid is not taken from the record: it is the instance id read when the Runnable
            // runs, not when insert was called.
            contentValues.put(MagookDBHelper.ReadPositionRecord.USERID, AppSettings.getInstanceId());
            database.insert(MagookDBHelper.ReadPositionRecord.TABLE_NAME, null, contentValues);
            database.close();
        }
    }

    private class GetReadPostionRecordByPageContext implements Runnable {

        private DBCallback<Integer> callback;
        private String issueId;

        GetReadPostionRecordByPageContext(String issueId, DBCallback<Integer> callback) {
            this.callback = callback;
            this.issueId = issueId;
        }

        @Override
        public void run() {
            MagookDBHelper dbHelper = MagookDBHelper.getInstance();
            SQLiteDatabase database = dbHelper.getReadableDatabase();
            // This default is returned when no row matches, for example for an issue never opened
            // under this instance id.
            int page = 0;

            Cursor cursor = database.query(MagookDBHelper.ReadPositionRecord.TABLE_NAME,
                    null, MagookDBHelper.ReadPositionRecord.USERID + "=? And " + MagookDBHelper.ReadPositionRecord.ISSUEID + "=?"
                    , new String[]{String.valueOf(AppSettings.getInstanceId()), String.valueOf(issueId)}, null, null, null);

            // Only the first matching row is read. The query sets no ORDER BY, so when one issue
            // has several rows, the one used follows SQLite's scan order.
            if (cursor.moveToFirst()) {
                page = cursor.getInt(cursor.getColumnIndex(MagookDBHelper.ReadPositionRecord.PAGE));
            }

            cursor.close();
            database.close();
            // Called only after the cursor and database are closed; with a null callback the page
            // read is discarded.
            if (callback != null) {
                callback.onComplete(page);
            }
        }
    }
}
