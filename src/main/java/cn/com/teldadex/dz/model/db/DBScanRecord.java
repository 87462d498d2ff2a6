/*
 * Tracks which issues have been scanned, as rows of the "scanrecord" table matched on resource
 * type, resource id and issue id. The issue id is used as is for every resource type. Insert and
 * delete tasks go to SerialExecutor.execute followed by scheduleNext. isScanREcordContext queries
 * synchronously and returns whether a matching row exists. GetScanRecordContext runs the same
 * lookup inside a Runnable and reports the answer through a DBCallback.
 */
package cn.com.teldadex.dz.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.app.utils.SerialExecutor;

public class DBScanRecord {

    private static volatile DBScanRecord mInstance;

    /**
     * Double-checked lazy singleton; the volatile field makes the constructed instance visible
     * across threads.
     */
    public static DBScanRecord getInstance() {

        if (mInstance == null) {
            synchronized (DBScanRecord.class) {
                if (mInstance == null)
                    mInstance = new DBScanRecord();
            }
        }
        return mInstance;
    }

    private DBScanRecord() {

    }

    public void delete(IssueInfo Issueid) {
            SerialExecutor.getInstance().execute(new DeleteScanRecordContext(Issueid));
            SerialExecutor.getInstance().scheduleNext();
    }

    public void insert(IssueInfo Issueid) {
            SerialExecutor.getInstance().execute(new InsertScanRecordContext(Issueid));
            SerialExecutor.getInstance().scheduleNext();
    }

    /**
     * Returns false for a null argument without opening the database. Otherwise it returns true
     * once the cursor yields a single matching row, so duplicate rows make no difference.
     */
    public boolean isScanREcordContext(IssueInfo issueInfo) {
            if (issueInfo == null) {
                return false;
            }
            SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
            db.acquireReference();
            // All three values are bound as strings, in the order of the placeholders in the
            // selection below.
            String[] selectionArgs = {issueInfo.getResourceType() + "",
                    issueInfo.getResourceId() + "", issueInfo.getIssueId() + ""};
            String selection = "resourceType=? And resourceid=? And issueid=?";

            Cursor cur = db.query("scanrecord", null, selection,
                    selectionArgs, null,
                    null,
                    null);

            boolean isScan = false;
            if (cur.moveToNext()) {
                isScan = true;
            }
            cur.close();
            db.close();
            return isScan;
    }

    private class InsertScanRecordContext implements Runnable {
        private IssueInfo mIssueid;

        InsertScanRecordContext(IssueInfo Issueid) {
            mIssueid = Issueid;

        }

        @Override
        public void run() {
            // A null IssueInfo is ignored; otherwise each call adds one row through
            // SQLiteDatabase.insert, whose result is not checked.
            if (mIssueid == null) {
                return;
            }
            SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
            db.acquireReference();
            ContentValues value = new ContentValues();
            value.put("resourceType", mIssueid.getResourceType());
            value.put("resourceid", mIssueid.getResourceId());
            value.put("issueid", mIssueid.getIssueId());
            db.insert("scanrecord", null, value);
            db.close();
        }
    }

    private class DeleteScanRecordContext implements Runnable {
        private IssueInfo mIssueid;

        DeleteScanRecordContext(IssueInfo Issueid) {
            mIssueid = Issueid;

        }

        @Override
        public void run() {
            if (mIssueid == null) {
                return;
            }
            SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
            db.acquireReference();
            // Removes every row matching all three columns, so rows added by repeated inserts go
            // in one call.
            db.delete("scanrecord", "resourceType=? AND resourceid=? AND issueid=?",
                    new String[]{mIssueid.getResourceType() + "",
                            mIssueid.getResourceId(), mIssueid.getIssueId() + ""});
            db.close();
        }
    }

    /**
     * Runs the same existence query as isScanREcordContext and passes true or false to the
     * callback. With a null callback the query still runs, but nothing is reported.
     */
    private class GetScanRecordContext implements Runnable {

        private IssueInfo issueInfo;
        private DBCallback<Boolean> mCallback;

        GetScanRecordContext(IssueInfo issueInfo, DBCallback<Boolean> callback){
            this.issueInfo = issueInfo;
            this.mCallback = callback;
        }

        @Override
        public void run() {
            SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
            db.acquireReference();
            Cursor cur = db.query("scanrecord", null, "resourceType=? And resourceid=? And issueid=?",
                    new String[]{issueInfo.getResourceType() + "",
                            issueInfo.getResourceId() + "",
                            issueInfo.getIssueId() + ""},
                    null,
                    null,
                    null);
            if (cur.moveToNext()) {
                if(mCallback != null){
                    mCallback.onComplete(true);
                }
            } else {
                if(mCallback != null){
                    mCallback.onComplete(false);
                }
            }
            cur.close();
            db.close();
        }
    }

}
