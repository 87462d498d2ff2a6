/*
 * Keeps reading history in the SQLite tables "recentread" and "RecentReadsingleperson" and mirrors
 * entries in the int-keyed AppSettings.issueCache. The second table is also scoped by user id.
 * Public insert, delete and clean methods wrap their work in private Runnables passed to
 * SerialExecutor.execute, each followed by scheduleNext, while getAll reads synchronously and
 * picks its table from AppSettings.displayMode. After an insert or delete, the task posts an empty
 * message through a WeakHandler, and that handler's callback invokes the single registered
 * ReadRecordListener. The message is skipped when the caller passed isHasNoCallBack as true.
 */
package cn.com.teldadex.dz.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;

import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.SerialExecutor;
import cn.com.teldadex.app.utils.StringUtils;

import com.badoo.mobile.util.WeakHandler;

import java.util.ArrayList;
import java.util.List;

public final class DBRecentRead {

    /**
     * Notified after a record is inserted or deleted, unless the task was created with
     * isHasNoCallBack true.
     */
    public static interface ReadRecordListener {
        void onReadRecord();
    }

    /**
     * Any message triggers onReadRecord if a listener is set when it is delivered; returning true
     * marks the message handled.
     */
    private WeakHandler mHandler = new WeakHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (readRecordListenerListener != null)
                readRecordListenerListener.onReadRecord();
            return true;
        }
    });

    /**
     * Holds only one listener: setReadRecordListener replaces it, and setting null stops
     * notifications.
     */
    private ReadRecordListener readRecordListenerListener;

    private static volatile DBRecentRead mInstance;

    /**
     * Double-checked lazy singleton; the volatile field publishes the built instance, including
     * its handler, to other threads.
     */
    public static DBRecentRead getInstance() {

        if (mInstance == null) {
            synchronized (DBRecentRead.class) {
                if (mInstance == null)
                    mInstance = new DBRecentRead();
            }
        }
        return mInstance;
    }

    private DBRecentRead() {
    }

    public void setReadRecordListener(ReadRecordListener readRecordListener) {
        readRecordListenerListener = readRecordListener;
    }

    /**
     * 清空
     */
    public void clean() {
        // Deletes every row of RecentReadsingleperson and empties AppSettings.issueBackupCache.
        // The "recentread" table and issueCache are left as they are, and no listener message is
        // sent.
        SerialExecutor.getInstance().execute(new CleanCollectionContext());
        SerialExecutor.getInstance().scheduleNext();
    }

    /**
     * 删除
     */
    public void delete(IssueInfo Issueid, boolean isHasNoCallBack) {
        // Passing isHasNoCallBack true suppresses the listener. The one-argument overload leaves
        // the flag at its default false, so it does notify.
        SerialExecutor.getInstance().execute(new DeleteReadRecordContext(Issueid, isHasNoCallBack));
        SerialExecutor.getInstance().scheduleNext();
    }

    public void delete(IssueInfo issueInfo) {
        SerialExecutor.getInstance().execute(new DeleteReadRecordContext(issueInfo));
        SerialExecutor.getInstance().scheduleNext();
    }


    /**
     * 删除
     */
    public void deleteSinglePerson(IssueInfo issueInfo, boolean isHasNoCallBack) {
        // Single-person deletion also matches the instance id and user id that AppSettings holds
        // when the task runs.
        SerialExecutor.getInstance().execute(new DeleteSinglePersonReadRecordContext(issueInfo, isHasNoCallBack));
        SerialExecutor.getInstance().scheduleNext();
    }

    public void deleteSinglePerson(IssueInfo issueInfo) {
        SerialExecutor.getInstance().execute(new DeleteSinglePersonReadRecordContext(issueInfo));
        SerialExecutor.getInstance().scheduleNext();
    }

    /**
     * 添加
     */
    public void insert(String content, IssueInfo Issueid, boolean isHasNoCallBack) {
        // Queues an insert into "recentread". The task ignores blank content, so then table, cache
        // and listener are all untouched.
        SerialExecutor.getInstance().execute(new InsertReadRecordContext(content, Issueid, isHasNoCallBack));
        SerialExecutor.getInstance().scheduleNext();
    }


    public void insert(String content, IssueInfo Issueid) {
        SerialExecutor.getInstance().execute(new InsertReadRecordContext(content, Issueid));
        SerialExecutor.getInstance().scheduleNext();
    }

    /**
     * Same as insert, but into "RecentReadsingleperson", with the current user id stored as
     * personid.
     */
    public void insertSinglePerson(String content, IssueInfo Issueid, boolean isHasNoCallBack) {
        SerialExecutor.getInstance().execute(new InsertSinglePersonReadRecordContext(content, Issueid, isHasNoCallBack));
        SerialExecutor.getInstance().scheduleNext();
    }

    public void insertSinglePerson(String content, IssueInfo Issueid) {
        SerialExecutor.getInstance().execute(new InsertSinglePersonReadRecordContext(content, Issueid));
        SerialExecutor.getInstance().scheduleNext();
    }


    /**
     * Returns the raw content strings of stored reading records, skipping blank ones. A positive
     * instanceId filters by instance, and in display mode 1 also by current user. Zero or a
     * negative value drops the selection entirely, so getAll(0) in mode 1 returns rows of every
     * instance and every person. Returns an empty list if no rows match.
     */
    public List<String> getAll(int instanceId) {
        SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
        db.acquireReference();
        Cursor cur;
        List<String> list = new ArrayList<>();
        // display mode 1: single-person login
        if (AppSettings.displayMode == 1) {
            String[] selectionArgs = {instanceId + "",
                    AppSettings.getUserId() + ""};
            String selection = null;
            if (instanceId > 0) {
                selection = "instanceid=? And personid=?";
            } else {
                // The arguments are cleared together with the selection, because bind values with
                // no matching placeholders are rejected by the query.
                selectionArgs = null;
            }
            cur = db.query("RecentReadsingleperson", null, selection,
                    selectionArgs, null,
                    null,
                    null);
        } else {
            String[] selectionArgs = {instanceId + ""};
            String selection = null;
            if (instanceId > 0) {
                selection = "instanceid=?";
            } else {
                selectionArgs = null;
            }
            cur = db.query("recentread", null, selection, selectionArgs, null,
                    null,
                    null);
        }

        while (cur.moveToNext()) {
            String content = cur.getString(cur.getColumnIndex("content"));
            if (!StringUtils.isBlank(content)) {
                list.add(content);
            }
        }
        LogUtils.logDebug("getReadRecord size=%d", list.size());
        cur.close();
        db.close();
        return list;
    }

    /**
     * Static because it uses no instance state, such as the handler.
     */
    private static class CleanCollectionContext implements Runnable {
        @Override
        public void run() {
            SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
            db.acquireReference();
            db.execSQL("delete FROM RecentReadsingleperson");
            AppSettings.issueBackupCache.clear();
            db.close();
        }
    }

    private class InsertReadRecordContext implements Runnable {
        private String mContent;
        private IssueInfo mIssueid;
        private boolean isHasNoCallBack;

        InsertReadRecordContext(String content, IssueInfo Issueid, boolean hasNoCallBack) {
            mContent = content;
            mIssueid = Issueid;
            isHasNoCallBack = hasNoCallBack;
        }

        InsertReadRecordContext(String content, IssueInfo Issueid) {
            mContent = content;
            mIssueid = Issueid;
        }

        @Override
        public void run() {
            if (StringUtils.isBlank(mContent)) {
                return;
            }

            SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
            db.acquireReference();
            ContentValues value = new ContentValues();
            value.put("content", mContent);
            value.put("instanceid", AppSettings.getInstanceId());
            value.put("resourcetype", mIssueid.getResourceType());
            value.put("resourceid", mIssueid.getResourceId());
            // resource type 5 is keyed by its resource id instead of the issue id
            value.put("issueid", mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId());


            db.insert("recentread", null, value);

            // The cache key is the effective issue id passed through StringUtils.toInt. For
            // example, resource type 5 with resource id "880" gives key 880, and type 1 with issue
            // id "12" gives 12. Whether the key is new or present, the entry ends up holding the
            // IssueInfo freshly parsed from mContent.
            if (AppSettings.issueCache.indexOfKey(StringUtils.toInt(mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId())) < 0) {
                AppSettings.issueCache.put(StringUtils.toInt(mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId()), JsonUtils.fromString(mContent, IssueInfo.class));
            } else {
                AppSettings.issueCache.remove(StringUtils.toInt(mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId()));
                AppSettings.issueCache.put(StringUtils.toInt(mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId()), JsonUtils.fromString(mContent, IssueInfo.class));
            }
            db.close();
            // The message is sent last, after the row and cache are updated, so a listener that
            // rereads getAll or the cache finds the change.
            if (!isHasNoCallBack) {
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Single-person variant of InsertReadRecordContext; it updates the same shared cache and also
     * stores personid from the current user.
     */
    private class InsertSinglePersonReadRecordContext implements Runnable {

        private String mContent;
        private IssueInfo mIssueid;
        private boolean mIsHasNoCallBack;

        InsertSinglePersonReadRecordContext(String content, IssueInfo Issueid, boolean isHasNoCallBack) {
            mContent = content;
            mIssueid = Issueid;
            mIsHasNoCallBack = isHasNoCallBack;
        }

        InsertSinglePersonReadRecordContext(String content, IssueInfo Issueid) {
            mContent = content;
            mIssueid = Issueid;
        }

        @Override
        public void run() {
            if (StringUtils.isBlank(mContent)) {
                return;
            }
            SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
            db.acquireReference();
            ContentValues value = new ContentValues();
            value.put("content", mContent);
            value.put("instanceid", AppSettings.getInstanceId());
            value.put("resourcetype", mIssueid.getResourceType());
            value.put("resourceid", mIssueid.getResourceId());
            value.put("issueid", mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId());
            value.put("personid", AppSettings.getUserId());


            db.insert("RecentReadsingleperson", null, value);

            if (AppSettings.issueCache.indexOfKey(StringUtils.toInt(mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId())) < 0) {
                AppSettings.issueCache.put(StringUtils.toInt(mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId()), JsonUtils.fromString(mContent, IssueInfo.class));
            } else {
                AppSettings.issueCache.remove(StringUtils.toInt(mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId()));
                AppSettings.issueCache.put(StringUtils.toInt(mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId()), JsonUtils.fromString(mContent, IssueInfo.class));
            }
            db.close();
            if (!mIsHasNoCallBack) {
                mHandler.sendEmptyMessage(0);
            }

        }


    }

    private class DeleteReadRecordContext implements Runnable {
        private IssueInfo mIssueid;
        private boolean mIsHasNoCallBack;

        DeleteReadRecordContext(IssueInfo Issueid, boolean isHasNoCallBack) {
            mIssueid = Issueid;
            mIsHasNoCallBack = isHasNoCallBack;
        }

        DeleteReadRecordContext(IssueInfo Issueid) {
            mIssueid = Issueid;
        }

        @Override
        public void run() {
            // A null IssueInfo makes the task do nothing at all, including sending no listener
            // message.
            if (mIssueid == null) {
                return;
            }
            // The instance id is read when the task runs, not when delete was called.
            int instanceID = AppSettings.getInstanceId();
            SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
            db.acquireReference();
            db.delete("recentread", "issueid=? AND resourcetype=? AND resourceid=? AND instanceid=?",
                    new String[]{mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId(), mIssueid.getResourceType() + "", mIssueid.getResourceId(), String.valueOf(instanceID)});
            // The cache entry is removed by key even when no row matched the delete.
            AppSettings.issueCache.remove(StringUtils.toInt(mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId()));
            db.close();
            if (!mIsHasNoCallBack) {
                mHandler.sendEmptyMessage(0);
            }
        }
    }

    /**
     * Single-person deletion. Since the cache is shared with the "recentread" tasks, it also drops
     * an entry inserted there under the same key.
     */
    private class DeleteSinglePersonReadRecordContext implements Runnable {
        private IssueInfo mIssueid;
        private boolean mIsHasNoCallBack;

        DeleteSinglePersonReadRecordContext(IssueInfo Issueid, boolean isHasNoCallBack) {
            mIssueid = Issueid;
            mIsHasNoCallBack = isHasNoCallBack;
        }

        DeleteSinglePersonReadRecordContext(IssueInfo Issueid) {
            mIssueid = Issueid;
        }

        @Override
        public void run() {
            if (mIssueid == null) {
                return;
            }
            SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
            db.acquireReference();
            db.delete("RecentReadsingleperson", "issueid=? AND resourcetype=? AND resourceid=? AND instanceid=? AND personid=?",
                    new String[]{mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId(), mIssueid.getResourceType() + "", mIssueid.getResourceId(), AppSettings.getInstanceId() + "", AppSettings.getUserId() + ""});
            AppSettings.issueCache.remove(StringUtils.toInt(mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId()));
            db.close();
            if (!mIsHasNoCallBack) {
                mHandler.sendEmptyMessage(0);
            }
        }
    }
}
