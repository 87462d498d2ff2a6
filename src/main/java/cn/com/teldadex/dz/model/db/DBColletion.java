/*
 * Keeps the user's collection entries in two tables: collection, scoped by instance id, and
 * collectionsingleperson, which also stores the person id from AppSettings.getUserId(). Each
 * public method queues a Runnable on the shared SerialExecutor and calls scheduleNext; the task
 * opens the database, runs its statement, closes it and keeps AppSettings.issueBackupCache or
 * ResourceIssueCache in step. Insert and delete tasks then notify the registered ColletionListener
 * on the main thread through a WeakHandler unless their no-callback flag is set, while reads
 * return through a DBCallback. Rows with resource type 5 store their resource id in the issueid
 * column.
 */
package cn.com.teldadex.dz.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.config.ResourceIssueCache;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.SerialExecutor;
import cn.com.teldadex.app.utils.StringUtils;

import com.badoo.mobile.util.WeakHandler;

import java.util.ArrayList;
import java.util.List;

public final class DBColletion {

    private static final String TAG = "cn.com.teldadex.dz.model.db.DBColletion";
    private static volatile DBColletion mInstance;
    /**
     * Every message the tasks send lands here on the main looper; its contents are ignored and the
     * listener set at that moment, if any, gets onDownColletion.
     */
    private WeakHandler mHandler = new WeakHandler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (null != colletionListener) {
                colletionListener.onDownColletion();
            }
            return true;
        }
    });

    /**
     * Lazily creates the one shared instance; the volatile field and the second null check inside
     * the lock make concurrent first callers receive the same object.
     */
    public static DBColletion getInstance() {
        if (mInstance == null) {
            synchronized (DBColletion.class) {
                if (mInstance == null) {
                    mInstance = new DBColletion();
                }
            }
        }
        return mInstance;
    }

    /**
     * Queues a task that empties the per-person table and the backup cache; no listener
     * notification follows.
     */
    public void clean() {
        SerialExecutor.getInstance().execute(new CleanCollectionContext());
        SerialExecutor.getInstance().scheduleNext();
    }

    /**
     * Passing true for isHasNoCallBack suppresses the listener notification after the delete.
     */
    public void delete(IssueInfo issueId, boolean isHasNoCallBack) {
        SerialExecutor.getInstance().execute(new DeleteCollectionContext(issueId, isHasNoCallBack));
        SerialExecutor.getInstance().scheduleNext();
    }

    public void deleteSinglePerson(IssueInfo issueId) {
        SerialExecutor.getInstance().execute(new DeleteSinglePersonCollectionContext(issueId));
        SerialExecutor.getInstance().scheduleNext();
    }

    /**
     * An instanceId of 0 or less returns entries of every instance; which table is read is decided
     * by AppSettings.displayMode when the task runs, not when this is called.
     */
    public void getAll(int instanceId, DBCallback<List<String>> callback) {
        SerialExecutor.getInstance().execute(new GetCollectionContext(instanceId, callback));
        SerialExecutor.getInstance().scheduleNext();
    }

    /**
     * This overload leaves the no-callback flag false, so the listener is notified after the
     * insert.
     */
    public void insert(String issueId, IssueInfo issue) {
        SerialExecutor.getInstance().execute(new InsertCollectionContext(issueId, issue));
        SerialExecutor.getInstance().scheduleNext();
    }

    public void insertSinglePerson(String issueId, IssueInfo issue) {
        SerialExecutor.getInstance().execute(new InsertSinglePersonCollectionContext(issueId, issue));
        SerialExecutor.getInstance().scheduleNext();
    }

    /**
     * Only one listener is kept; a later call replaces it, and null turns notifications off.
     */
    public void setReadRecordListener(ColletionListener colletionListener) {
        this.colletionListener = colletionListener;
    }

    private ColletionListener colletionListener;

    public interface ColletionListener {
        void onDownColletion();
    }


    /**
     * The one-argument form leaves the flag false, so the listener is notified.
     */
    public void delete(IssueInfo issueId) {
        SerialExecutor.getInstance().execute(new DeleteCollectionContext(issueId));
        SerialExecutor.getInstance().scheduleNext();
    }

    public void deleteSinglePerson(IssueInfo issueId, boolean isHasNoCallBack) {
        SerialExecutor.getInstance().execute(new DeleteSinglePersonCollectionContext(issueId, isHasNoCallBack));
        SerialExecutor.getInstance().scheduleNext();
    }

    public void insert(String content, IssueInfo issue, boolean isHasNoCallBack) {
        SerialExecutor.getInstance().execute(new InsertCollectionContext(content, issue, isHasNoCallBack));
        SerialExecutor.getInstance().scheduleNext();
    }

    public void insertSinglePerson(String content, IssueInfo issue, boolean isHasNoCallBack) {
        SerialExecutor.getInstance().execute(new InsertSinglePersonCollectionContext(content, issue, isHasNoCallBack));
        SerialExecutor.getInstance().scheduleNext();
    }

    /**
     * desc: 组织删除内容
     */
    private class DeleteCollectionContext implements Runnable {
        /**
         * Defaults to false when the one-argument constructor is used, which means the listener is
         * notified.
         */
        private boolean isHasNoCallbace;
        private IssueInfo mIssueid;

        DeleteCollectionContext(IssueInfo issueid, boolean isHasNoCallbace) {
            this.mIssueid = issueid;
            this.isHasNoCallbace = isHasNoCallbace;
        }

        DeleteCollectionContext(IssueInfo issueid) {
            this.mIssueid = issueid;
        }

        @Override
        public void run() {
            // A null issue makes the task a no-op: no delete, no cache change, no notification.
            if (mIssueid == null) {
                return;
            }
            SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
            db.acquireReference();
            // The issueid value depends on type: with resource type 5, resource id 88 and issue id
            // 3, the row is matched on issueid 88; with any other type, on issueid 3.
            int result = db.delete("collection",
                    "issueid=? And resourcetype=? And resourceid=? And instanceid=?",
                    new String[]{mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId(), mIssueid.getResourceType() + "", mIssueid.getResourceId(), AppSettings.getInstanceId() + ""});
            // SQLiteDatabase.delete returns the number of rows removed, which is never negative,
            // so the backup cache entry is dropped even when no row matched; its key is the same
            // id as the issueid argument, converted with StringUtils.toInt.
            if (result > -1) {
                AppSettings.issueBackupCache.remove(StringUtils.toInt(mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId()));
            }
            db.close();
            // The notification is sent after the database is closed, so a listener that rereads
            // the collection sees the change.
            if (!isHasNoCallbace) {
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * desc: 组织删除内容
     */
    private class DeleteSinglePersonCollectionContext implements Runnable {
        private boolean mIsHasNoCallback;
        private IssueInfo mIssueid;

        DeleteSinglePersonCollectionContext(IssueInfo issueid, boolean isHasNoCallbace) {
            this.mIssueid = issueid;
            this.mIsHasNoCallback = isHasNoCallbace;
        }

        DeleteSinglePersonCollectionContext(IssueInfo issueid) {
            this.mIssueid = issueid;
        }

        @Override
        public void run() {
            if (mIssueid == null) {
                return;
            }
            SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
            db.acquireReference();
            // Same matching as DeleteCollectionContext, plus the current person id, so another
            // person's entry for the same resource stays.
            int result = db.delete("collectionsingleperson",
                    "issueid=? And resourcetype=? And resourceid=? And instanceid=? And personid = ? ",
                    new String[]{mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId(), mIssueid.getResourceType() + "", mIssueid.getResourceId(), AppSettings.getInstanceId() + "", AppSettings.getUserId() + ""});
            if (result > -1) {
                AppSettings.issueBackupCache.remove(StringUtils.toInt(mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId()));
            }
            db.close();
            if (!mIsHasNoCallback) {
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * desc: 从数据库中取收藏内容
     */
    private class GetCollectionContext implements Runnable {

        private int userId;
        private DBCallback<List<String>> callback;

        GetCollectionContext(int userId, DBCallback<List<String>> callback) {
            this.userId = userId;
            this.callback = callback;
        }

        @Override
        public void run() {
            SQLiteDatabase db = MagookDBHelper.getInstance().getReadableDatabase();
            db.acquireReference();
            List<String> list = new ArrayList<>();
            // With displayMode 1 the per-person table is read, filtered by instance and current
            // person; otherwise the collection table, filtered by instance only. For userId 0 or
            // less both the condition and its arguments are null, so every row of the chosen table
            // is returned, e.g. userId 7 in mode 1 gives instanceid 7 and the current person.
            Cursor cursor = AppSettings.displayMode == 1 ?
                    db.query("collectionsingleperson", null, userId > 0 ? "instanceid=? And personid=?" : null, userId > 0 ? new String[]{userId + "", AppSettings.getUserId() + ""} : null, null, null, null) :
                    db.query("collection", null, userId > 0 ? "instanceid=?" : null, userId > 0 ? new String[]{userId + ""} : null, null, null, null);

            while (cursor.moveToNext()) {
                String content = cursor.getString(cursor.getColumnIndex("content"));
                // Rows with blank content are skipped, so the list can be shorter than the row
                // count.
                if (!StringUtils.isBlank(content)) {
                    list.add(content);
                }
            }
            LogUtils.logDebugMessage(TAG + " getCollection size:" + list.size());
            cursor.close();
            db.close();
            if (callback != null) {
                // Delivered on the thread that runs the task, not posted to the main looper.
                callback.onComplete(list);
            }
        }
    }

    /**
     * desc: 将当前收藏情况保存到数据库中
     */
    private class InsertCollectionContext implements Runnable {
        private boolean isHasNoCallBack;
        private IssueInfo mIssueid;
        private String mContent;

        InsertCollectionContext(String content, IssueInfo issueid) {
            mContent = content;
            mIssueid = issueid;
        }

        InsertCollectionContext(String content, IssueInfo issueid, boolean isHasNoCallBack) {
            mContent = content;
            mIssueid = issueid;
            this.isHasNoCallBack = isHasNoCallBack;
        }

        @Override
        public void run() {
            // Blank content makes the task a no-op: nothing is stored, cached or notified.
            if (StringUtils.isBlank(mContent)) {
                return;
            }
            SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
            db.acquireReference();
            ContentValues values = new ContentValues();
            values.put("content", mContent);
            values.put("instanceid", AppSettings.getInstanceId());
            // Type 5 stores the resource id as the issue id, mirroring the delete tasks so that a
            // later delete matches this row.
            values.put("issueid", mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId());
            values.put("resourcetype", mIssueid.getResourceType());
            values.put("resourceid", mIssueid.getResourceId());
            long result = db.insert("collection", null, values);
            // SQLiteDatabase.insert returns -1 when the row could not be written, so the issue is
            // cached only when the insert succeeded.
            if (result > -1) {
                ResourceIssueCache.cacheIssue(mIssueid);
            }
            db.close();
            if (!isHasNoCallBack) {
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * desc: 将当前收藏情况保存到数据库中
     */
    private class InsertSinglePersonCollectionContext implements Runnable {
        private boolean mIsHasNoCallBack;
        private IssueInfo mIssueid;
        private String mContent;

        InsertSinglePersonCollectionContext(String content, IssueInfo issueid) {
            mContent = content;
            mIssueid = issueid;
        }

        InsertSinglePersonCollectionContext(String content, IssueInfo issueid, boolean isHasNoCallBack) {
            mContent = content;
            mIssueid = issueid;
            this.mIsHasNoCallBack = isHasNoCallBack;
        }

        @Override
        public void run() {
            if (StringUtils.isBlank(mContent)) {
                return;
            }
            SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
            db.acquireReference();
            ContentValues values = new ContentValues();
            values.put("content", mContent);
            values.put("instanceid", AppSettings.getInstanceId());
            // The person id is the only extra column compared with InsertCollectionContext;
            // DeleteSinglePersonCollectionContext matches on it.
            values.put("personid", AppSettings.getUserId());
            values.put("issueid", mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId());
            values.put("resourcetype", mIssueid.getResourceType());
            values.put("resourceid", mIssueid.getResourceId());
            long result = db.insert("collectionsingleperson", null, values);
            if (result > -1) {
                ResourceIssueCache.cacheIssue(mIssueid);
            }
            db.close();
            if (!mIsHasNoCallBack) {
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * desc: 清空收藏
     */
    private class CleanCollectionContext implements Runnable {

        @Override
        public void run() {
            SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
            db.acquireReference();
            // Removes every row of the per-person table regardless of person or instance; the
            // collection table is left untouched.
            db.execSQL("delete FROM collectionsingleperson");
            // The whole backup cache is emptied, including entries added for the collection table.
            AppSettings.issueBackupCache.clear();
            db.close();
        }
    }
}
