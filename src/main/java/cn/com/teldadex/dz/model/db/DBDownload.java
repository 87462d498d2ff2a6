/*
 * Persists per-issue download records in two SQLite tables and mirrors them in
 * AppSettings.downloadItemMap. The "download" table holds the shared mode; "downloadsingleperson"
 * is also scoped by the current user id. Inserts and deletes are wrapped in private Runnable
 * classes that the public methods pass to SerialExecutor.execute, each followed by a scheduleNext
 * call. getAll reads synchronously on the caller's thread. Every row and map entry is keyed by an
 * effective issue id: the resource id when the resource type is 5, otherwise the issue id. Callers
 * choose the plain or SinglePerson write, while getAll picks its table from
 * AppSettings.displayMode, so both must agree for written rows to be read back.
 */
package cn.com.teldadex.dz.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.DownloadItemModel;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.app.utils.JsonUtils;
import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.SerialExecutor;
import cn.com.teldadex.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class DBDownload {

    private final static String TAG = "DBDownload";

    private static volatile DBDownload mInstance;

    /**
     * Lazily creates the one shared instance with double-checked locking; the volatile field lets
     * other threads see the fully built object once the second null check inside the lock has run.
     */
    public static DBDownload getInstance() {

        if (mInstance == null) {
            synchronized (DBDownload.class) {
                if (mInstance == null)
                    mInstance = new DBDownload();
            }
        }
        return mInstance;
    }

    private DBDownload() {

    }


    /**
     * Removes the "download" row matching effective issue id, resource type, resource id and the
     * given read type only, then drops the map entry under the same key.
     */
    public void delete(IssueInfo issueid, String type) {
        SerialExecutor.getInstance().execute(new DeleteDownloadContext(issueid, type));
        SerialExecutor.getInstance().scheduleNext();
    }


    /**
     * Like delete, but against "downloadsingleperson", and it also matches the instance id and
     * user id that AppSettings holds when the task runs, not when this method is called.
     */
    public void deleteSinglePerson(IssueInfo issueid, String type) {

        SerialExecutor.getInstance().execute(new DeleteSinglePersonDownloadContext(issueid, type));
        SerialExecutor.getInstance().scheduleNext();
    }

    /**
     * Builds a DownloadItemModel from each row of the current instance. A row is returned only if
     * its content is non-blank and contains the text resourceName, since only then is it parsed
     * into an IssueInfo. For example, of three rows holding blank content, plain text, and JSON
     * containing resourceName, only the third comes back. Returns an empty list when nothing
     * matches.
     */
    public List<DownloadItemModel> getAll(int instanceID) {
        SQLiteDatabase db = MagookDBHelper.getInstance().getReadableDatabase();
        // Takes an extra reference on the shared database; the db.close() at the end releases one
        // reference again.
        db.acquireReference();
        List<DownloadItemModel> ids = new ArrayList<>();
        Cursor cur;
        // display mode 1: single-person login
        if (AppSettings.displayMode == 1) {
            LogUtils.logDebug("tymy LOGINTYPE_PERSON ");
            cur = db.query("downloadsingleperson", null,
                    "instanceid=? AND personid=?"
                    , new String[]{instanceID + "", AppSettings.getUserId() + ""}, null, null, null);
        } else {
            cur = db.query("download", null, "instanceid=?", new String[]{instanceID + ""}, null, null, null);
        }
        while (cur.moveToNext()) {
            DownloadItemModel item = new DownloadItemModel();
            String content = cur.getString(cur.getColumnIndex("content"));
            if (!StringUtils.isBlank(content)) {
                if (content.contains("resourceName")) {
                    item.setItem(JsonUtils.fromString(content, IssueInfo.class));
                }
                // Progress and read type are set even when parsing was skipped, but such an item
                // is then dropped by the null check below.
                item.setProgress(cur.getInt(cur.getColumnIndex("progress")));
                item.setReadType(cur.getString(cur.getColumnIndex("readtype")));
                if (item.item != null)
                    ids.add(item);
            }
        }
        LogUtils.logDebug("DBDownload,GETDOWNLOAD SIZE = " + ids.size());
        cur.close();
        db.close();
        return ids;
    }


    /**
     * Hands an InsertDownload task to the executor; blank content turns the task into a no-op that
     * touches neither table nor map.
     */
    public void insert(String content, int progress, IssueInfo Issueid, String type) {
        SerialExecutor.getInstance().execute(new InsertDownload(content, progress, Issueid, type));
        SerialExecutor.getInstance().scheduleNext();
    }


    public void insertSinglePerson(String content, int progress, IssueInfo Issueid, String type) {
        SerialExecutor.getInstance().execute(new InsertSinglePersonDownload(content, progress, Issueid, type));
        SerialExecutor.getInstance().scheduleNext();
    }

    /**
     * Writes one row to "downloadsingleperson" and caches a parsed DownloadItemModel. The instance
     * id and user id are taken when the task runs.
     */
    private class InsertSinglePersonDownload implements Runnable {

        private int mProgress;
        private String mContent;
        private IssueInfo mIssueid;
        private String readType;

        InsertSinglePersonDownload(String content, int progress, IssueInfo issueid, String pType) {
            mContent = content;
            mProgress = progress;
            mIssueid = issueid;
            readType = pType;
        }

        @Override
        public void run() {
            if (StringUtils.isBlank(mContent)) {
                LogUtils.logInfo("DBDownloadinsert mcontent is null");
                return;
            }
            SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
            db.acquireReference();
            ContentValues value = new ContentValues();
            // The instance id is stored as its decimal string form.
            value.put("instanceid", String.valueOf(AppSettings.getInstanceId()));
            value.put("personid", AppSettings.getUserId());
            // resource type 5 is keyed by its resource id instead of the issue id
            value.put("issueid", mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId());
            value.put("resourcetype", mIssueid.getResourceType());
            value.put("resourceid", mIssueid.getResourceId());
            value.put("progress", mProgress);
            value.put("readtype", readType);
            value.put("content", mContent);

            // SQLiteDatabase.insert returns the new row id, or -1 on error; the result is only
            // logged, and the map update below runs either way.
            long insertID = db.insert("downloadsingleperson", null, value);
            LogUtils.logInfo("progress DB: " + mProgress);
            LogUtils.logDebug("DBDownload insert result=%s content=%s", insertID, mContent);
            DownloadItemModel item = new DownloadItemModel();
            item.setItem(JsonUtils.fromString(mContent, IssueInfo.class));
            item.setProgress(mProgress);
            item.setReadType(readType);

            // The map entry is added only when the key is absent, so an existing entry keeps its
            // earlier progress and read type. For example, inserting progress 80 for a key already
            // mapped at 30 writes a row with 80, but the map still holds 30.
            if (!AppSettings.downloadItemMap.containsKey(mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId())) {
                AppSettings.downloadItemMap.put(mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId(), item);
            }
            db.close();
        }


    }

    /**
     * Shared-mode counterpart of InsertSinglePersonDownload. It writes the same columns except
     * personid into "download" and uses the same absent-only map update.
     */
    private class InsertDownload implements Runnable {
        private String mContent;
        private int mProgress;
        private IssueInfo mIssueid;
        private String readType;

        InsertDownload(String content, int progress, IssueInfo issueid, String pType) {
            mContent = content;
            mProgress = progress;
            mIssueid = issueid;
            readType = pType;
        }

        @Override
        public void run() {
            if (StringUtils.isBlank(mContent)) {
                LogUtils.logInfo("DBDownloadinsert mcontent is null");
                return;
            }
            SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
            db.acquireReference();
            ContentValues value = new ContentValues();
            value.put("content", mContent);
            value.put("progress", mProgress);
            value.put("instanceid", String.valueOf(AppSettings.getInstanceId()));
            value.put("issueid", mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId());
            value.put("resourcetype", mIssueid.getResourceType());
            value.put("resourceid", mIssueid.getResourceId());
            value.put("readtype", readType);
            long insertID = db.insert("download", null, value);
            LogUtils.logDebug("DBDownload insert result=%s content=%s", insertID, mContent);
            DownloadItemModel item = new DownloadItemModel();
            item.setItem(JsonUtils.fromString(mContent, IssueInfo.class));
            item.setProgress(mProgress);
            item.setReadType(readType);

            if (!AppSettings.downloadItemMap.containsKey(mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId())) {
                AppSettings.downloadItemMap.put(mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId(), item);
            }
            db.close();
        }


    }

    /**
     * The map removal is unconditional, so it also clears an entry that a single-person insert
     * created under the same key.
     */
    private class DeleteDownloadContext implements Runnable {
        private IssueInfo mIssueid;
        private String mType;

        DeleteDownloadContext(IssueInfo Issueid, String type) {
            mIssueid = Issueid;
            mType = type;
        }

        @Override
        public void run() {
            SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
            db.acquireReference();
            // Arguments follow the placeholder order exactly: effective issue id, resource type as
            // a string, resource id, then read type.
            db.delete("download", "issueid=? And resourcetype=? And resourceid=? And readtype=? "
                    , new String[]{mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId(), mIssueid.getResourceType() + "", mIssueid.getResourceId(), mType});
            AppSettings.downloadItemMap.remove(mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId());
            db.close();
        }
    }

    private class DeleteSinglePersonDownloadContext implements Runnable {
        private IssueInfo mIssueid;
        private String mType;

        DeleteSinglePersonDownloadContext(IssueInfo Issueid, String type) {
            mIssueid = Issueid;
            mType = type;
        }

        @Override
        public void run() {
            SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
            db.acquireReference();
            // Six placeholders are bound in order: effective issue id, resource type, resource id,
            // current instance id, current user id, read type.
            db.delete("downloadsingleperson", "issueid=? And resourcetype=? And resourceid=? And instanceid=? And personid=? And readtype=? "
                    , new String[]{mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId(), mIssueid.getResourceType() + "", mIssueid.getResourceId(), AppSettings.getInstanceId()+"", AppSettings.getUserId() + "", mType});
            AppSettings.downloadItemMap.remove(mIssueid.getResourceType() == 5 ? mIssueid.getResourceId() : mIssueid.getIssueId());
            db.close();
        }
    }
}
