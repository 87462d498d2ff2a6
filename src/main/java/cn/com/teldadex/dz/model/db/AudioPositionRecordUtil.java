/*
 * Stores and reads per-resource audio playback state in the audiopositionrecord table, scoped by
 * the values from AppSettings.getUserId() and AppSettings.getInstanceId(). Two kinds of rows share
 * the table: position rows carry a real issue id and a playback position, while index rows carry
 * issueid 0 and name the last played issue in playissueid. Each public method wraps its work in a
 * Runnable, hands it to the shared SerialExecutor and then calls scheduleNext, so the method
 * returns before the database is touched. Results come back only through a DBCallback. Each task
 * opens the database, runs one statement and closes it again.
 */
package cn.com.teldadex.dz.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import cn.com.teldadex.dz.config.AppSettings;
import cn.com.teldadex.dz.model.AudioPositionRecordModel;
import cn.com.teldadex.dz.model.IssueInfo;
import cn.com.teldadex.app.utils.SerialExecutor;

import java.util.ArrayList;
import java.util.List;

public class AudioPositionRecordUtil {

    private static volatile AudioPositionRecordUtil mInstance;

    /**
     * Lazily creates the one shared instance; the volatile field plus the second null check inside
     * the lock make concurrent first callers receive the same object.
     */
    public static AudioPositionRecordUtil getInstance() {
        if (mInstance == null) {
            synchronized (AudioPositionRecordUtil.class){
                if (mInstance == null) {
                    mInstance = new AudioPositionRecordUtil();
                }
            }
        }
        return mInstance;
    }

    /**
     * Queues removal of the position row for the model's issue and resource; the index row is kept
     * because it is matched only by issueid 0.
     */
    public void delete(AudioPositionRecordModel issue){
        SerialExecutor.getInstance().execute(new DeleteAudioPositionRecordContext(issue));
        SerialExecutor.getInstance().scheduleNext();
    }
    public void deleteIndex(AudioPositionRecordModel issue){
        SerialExecutor.getInstance().execute(new DeleteAudioIndexRecordContext(issue));
        SerialExecutor.getInstance().scheduleNext();
    }


    /**
     * The Integer delivered is the stored playissueid, or 0 when no index row exists; unlike
     * getAudioReadPosition it is not moved onto the main thread.
     */
    public void getAudioIndex(IssueInfo issue, DBCallback<Integer> callback){
        SerialExecutor.getInstance().execute(new GetAudioIndexByDBContext(issue, callback));
        SerialExecutor.getInstance().scheduleNext();
    }

    /**
     * Delivers one IssueInfo per stored row for the issue's resource, each carrying an issue id
     * and a play position, on the main thread.
     */
    public void getAudioReadPosition(IssueInfo issue, DBCallback<List<IssueInfo>> callback){
        SerialExecutor.getInstance().execute(new GetAudioPostionRecordByDBContext(issue, callback));
        SerialExecutor.getInstance().scheduleNext();
    }

    public void insert(AudioPositionRecordModel issueId) {
        SerialExecutor.getInstance().execute(new InsertAudioPositionRecord(issueId));
        SerialExecutor.getInstance().scheduleNext();
    }

    public void insertIndex(AudioPositionRecordModel issueId) {
        SerialExecutor.getInstance().execute(new InsertAudioIndexRecord(issueId));
        SerialExecutor.getInstance().scheduleNext();
    }
    

    /**
     * desc:插入音频阅读位置
     *
     */
    private class InsertAudioPositionRecord implements Runnable{
        private AudioPositionRecordModel mitem;

        InsertAudioPositionRecord(AudioPositionRecordModel item) {
            mitem = item;
        }

        @Override
        public void run() {
            // A null model makes the task a no-op, so nothing is written.
            if (mitem == null) {
                return;
            }
            SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
            db.acquireReference();
            ContentValues values = new ContentValues();
            values.put("issueid", mitem.issueId);
            values.put("resourceid", mitem.resourceId);
            // The personid column receives AppSettings.getUserId() and the userid column receives
            // AppSettings.getInstanceId(); every query and delete in this class matches on that
            // same pairing.
            values.put("personid", AppSettings.getUserId());
            values.put("position", (long) mitem.position);
            values.put("userid", AppSettings.getInstanceId());
            // Each call adds a new row; nothing in this task replaces an earlier position stored
            // for the same issue and resource.
            db.insert("audiopositionrecord", null, values);
            db.close();
        }
    }

    /**
     * desc:插入音频播放索引
     *
     */
    private class InsertAudioIndexRecord implements Runnable{
        private AudioPositionRecordModel mitem;

        InsertAudioIndexRecord(AudioPositionRecordModel item) {
            mitem = item;
        }

        @Override
        public void run() {
            if (mitem == null) {
                return;
            }
            SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
            db.acquireReference();
            ContentValues values = new ContentValues();
            // Issue id 0 marks this as the resource's index row; GetAudioIndexByDBContext and
            // DeleteAudioIndexRecordContext find it by that 0.
            values.put("issueid", 0);
            values.put("resourceid", mitem.resourceId);
            values.put("personid", AppSettings.getUserId());
            values.put("userid", AppSettings.getInstanceId());
            // The model's issue id goes into playissueid here, not into issueid, and no position
            // is written.
            values.put("playissueid", mitem.issueId);
            db.insert("audiopositionrecord", null, values);
            db.close();
        }
    }

    private class DeleteAudioPositionRecordContext implements Runnable {
        private AudioPositionRecordModel mIssue;

        DeleteAudioPositionRecordContext(AudioPositionRecordModel issue) {
            this.mIssue = issue;
        }

        @Override
        public void run() {
            SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
            db.acquireReference();
            // All four columns must match; for example issue 12 on resource r1 removes only the
            // current user's and instance's position rows for issue 12, leaving other issues of r1
            // alone.
            db.delete("audiopositionrecord", "issueid=? And resourceid=? And personid=? And userid=?", new String[]{String.valueOf(mIssue.getIssueId()), mIssue.getResourceId(),   AppSettings.getUserId()+"",  String.valueOf(AppSettings.getInstanceId()) });
            db.close();
        }
    }
    private class DeleteAudioIndexRecordContext implements Runnable {
        private AudioPositionRecordModel mIssue;

        DeleteAudioIndexRecordContext(AudioPositionRecordModel issue) {
            this.mIssue = issue;
        }

        @Override
        public void run() {
            SQLiteDatabase db = MagookDBHelper.getInstance().getWritableDatabase();
            db.acquireReference();
            // Matching issueid "0" limits the delete to the index row, whatever issue id the model
            // carries.
            db.delete("audiopositionrecord", "issueid=? And resourceid=? And personid=? And userid=?", new String[]{"0", mIssue.getResourceId(), AppSettings.getUserId()+"",  String.valueOf(AppSettings.getInstanceId()) });
            db.close();
        }
    }


    /**
     * desc: 从本地数据库中取阅读位置
     *
     */
    private class GetAudioPostionRecordByDBContext implements Runnable {

        private DBCallback<List<IssueInfo>> callback;
        private IssueInfo issue;
        /**
         * Bound to the main looper, so anything posted through it runs on the main thread
         * regardless of which thread executes this task.
         */
        private Handler mHandler = new Handler(Looper.getMainLooper());

        GetAudioPostionRecordByDBContext(IssueInfo issue, DBCallback<List<IssueInfo>> callback) {
            this.callback = callback;
            this.issue = issue;
        }

        @Override
        public void run() {
            final List<IssueInfo> list = new ArrayList<>();
            SQLiteDatabase db = MagookDBHelper.getInstance().getReadableDatabase();
            db.acquireReference();
            // There is no issueid condition, so the index row of the same resource (issueid 0)
            // also matches and comes back as an item with issue id "0".
            Cursor cursor = db.query("audiopositionrecord", null, "userid=? And personid=? And resourceid=?",
                    new String[]{AppSettings.getInstanceId() + "", AppSettings.getUserId()+"", issue.getResourceId()}, null, null, null);
            while (cursor.moveToNext()) {
                IssueInfo item  = new IssueInfo();
                item.setResourceId(issue.getResourceId());
                // The stored issue id is read as an int and turned into a String, so a stored 12
                // becomes "12".
                item.setIssueId(cursor.getInt(cursor.getColumnIndex("issueid"))+"");
                item.setPlayPosition(cursor.getInt(cursor.getColumnIndex("position")));
                list.add(item);
            }
            cursor.close();
            db.close();
            if (callback != null) {
                // The list is complete and the cursor closed before the post, so the callback sees
                // the final result.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onComplete(list);
                    }
                });

            }
        }
    }


    /**
     * desc: 从本地数据库中取播放索引
     *
     */
    private class GetAudioIndexByDBContext implements Runnable {

        private DBCallback<Integer> callback;
        private IssueInfo issue;

        GetAudioIndexByDBContext(IssueInfo issue, DBCallback<Integer> callback) {
            this.callback = callback;
            this.issue = issue;
        }

        @Override
        public void run() {
            int currentIssue = 0;
            SQLiteDatabase db = MagookDBHelper.getInstance().getReadableDatabase();
            db.acquireReference();
            Cursor cursor = db.query("audiopositionrecord", null, "userid=? And personid=? And issueid=? And resourceid=?",
                    new String[]{AppSettings.getInstanceId() + "", AppSettings.getUserId()+"", "0" , issue.getResourceId()}, null, null, null);
            // Only the first matching row is read; with several index rows for the resource, which
            // one wins follows the query's unspecified row order.
            if (cursor.moveToNext()) {
                currentIssue = cursor.getInt(cursor.getColumnIndex("playissueid"));
            }
            cursor.close();
            db.close();
            if (callback != null) {
                // Called directly on the thread that runs the task.
                callback.onComplete(currentIssue);
            }
        }
    }

}
