/*
 * Keeps per-user search history in the searchhistory table, split by a restype value, and returns
 * the ten newest entries as maps. Each public call queues a Runnable on the shared SerialExecutor
 * and then calls scheduleNext. Inserts, deletes and reads happen inside those Runnables, and reads
 * report back through OnDBListener. Entries are appended without deduplication, so a repeated
 * search appears as separate rows until deleted.
 */
package cn.com.teldadex.dz.model.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cn.com.teldadex.app.utils.LogUtils;
import cn.com.teldadex.app.utils.SerialExecutor;
import cn.com.teldadex.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchHistoryUtil {

    private static final String TAG = "searchHistory";
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SearchHistoryUtil mInstance;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private SearchHistoryUtil() {
    }

    public static SearchHistoryUtil getInstance() {
        if (mInstance == null) {
            synchronized (SearchHistoryUtil.class) {
                if (mInstance == null) {
                    mInstance = new SearchHistoryUtil();
                }
            }
        }

        return mInstance;
    }

    /**
     * A blank searchtext clears all history for the user and restype; otherwise only rows whose
     * content equals it exactly are removed.
     */
    public void delete(int userid, int restype, String searchtext) {
        SerialExecutor.getInstance().execute(new DeleteSearchContext(userid, restype, searchtext));
        SerialExecutor.getInstance().scheduleNext();
    }

    /**
     * The listener gets at most ten entries, newest first.
     */
    public void getAll(int userid, int restype, OnDBListener listener) {
        SerialExecutor.getInstance().execute(new GetSearchContext(userid, restype, listener));
        SerialExecutor.getInstance().scheduleNext();
    }

    /**
     * key is stored as content and type as searchtype; blank keys are ignored.
     */
    public void insert(String key, int resourceType, int type, int userid, int restype) {
        SerialExecutor.getInstance().execute(new InsertSearchContext(key, resourceType, type, userid, restype));
        SerialExecutor.getInstance().scheduleNext();
    }

    /**
     * Each map holds "key" as a String and "resourceType" and "searchType" as Integers. The list
     * is empty, never null, when nothing matches.
     */
    public interface OnDBListener {
        void onCallback(List<HashMap<String, Object>> list);
    }

    private class DeleteSearchContext implements Runnable {

        private int mUserid;
        private String mKey;
        private int mResType;

        public DeleteSearchContext(int userid, int restype, String key) {
            this.mUserid = userid;
            mResType = restype;
            this.mKey = key;
        }

        @Override
        public void run() {
            // A user id of 0 skips the delete, so nothing is removed for that id.
            if (mUserid == 0) {
                return;
            }

            LogUtils.logDebugMessage(TAG + " delete");

            MagookDBHelper dbHelper = MagookDBHelper.getInstance();
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            int deleteStatus = 0;

            // When the key is blank, the content condition is dropped, so every row for this
            // userid and restype is deleted.
            if (StringUtils.isBlank(mKey)) {
                deleteStatus = database.delete(MagookDBHelper.SearchContextConfiguation.TABLE_NAME,
                        MagookDBHelper.SearchContextConfiguation.USERID + "=?" + " AND " +
                                MagookDBHelper.SearchContextConfiguation.RESTYPE + "=?",
                        new String[]{String.valueOf(mUserid), String.valueOf(mResType)});
            } else {
                deleteStatus = database.delete(MagookDBHelper.SearchContextConfiguation.TABLE_NAME,
                        MagookDBHelper.SearchContextConfiguation.USERID + "=?" + " AND " +
                                MagookDBHelper.SearchContextConfiguation.RESTYPE + "=?" + " AND " + MagookDBHelper.SearchContextConfiguation.CONTENT + "=?",
                        new String[]{String.valueOf(mUserid), String.valueOf(mResType), mKey});
            }

            // delete returns the count of removed rows, for example 3 when three entries matched;
            // 0 means nothing matched.
            LogUtils.logDebugMessage(TAG + "clear deleteStatus=%d", deleteStatus);

        }

    }

    private class GetSearchContext implements Runnable {
        private int mUserId;
        private int mResType;
        private OnDBListener mListener;

        public GetSearchContext(int userId, int resType, OnDBListener listener) {
            mUserId = userId;
            mResType = resType;
            mListener = listener;
        }

        @Override
        public void run() {
            MagookDBHelper dbHelper = MagookDBHelper.getInstance();
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            List<HashMap<String, Object>> searchList = new ArrayList<>();

            // Orders by _id descending with a limit of "10". Because _id uses AUTOINCREMENT, newer
            // inserts always have larger ids, so these are the ten most recent rows.
            Cursor cursor = database.query(MagookDBHelper.SearchContextConfiguation.TABLE_NAME,
                    null, MagookDBHelper.SearchContextConfiguation.USERID + "=? AND " + MagookDBHelper.SearchContextConfiguation.RESTYPE + "=?",
                    new String[]{String.valueOf(mUserId), String.valueOf(mResType)}, null, null, BaseColumns._ID + " desc", "10");

            // Each row becomes its own map, and the list keeps the query's newest-first order.
            while (cursor.moveToNext()) {
                String searchContent = cursor.getString(cursor.getColumnIndex(MagookDBHelper.SearchContextConfiguation.CONTENT));
                int resourceType = cursor.getInt(cursor.getColumnIndex(MagookDBHelper.SearchContextConfiguation.RESOURCETYPE));
                int searchType = cursor.getInt(cursor.getColumnIndex(MagookDBHelper.SearchContextConfiguation.SEARCHTYPE));

                HashMap<String, Object> map = new HashMap<>();
                map.put("key", searchContent);
                map.put("resourceType", resourceType);
                map.put("searchType", searchType);

                searchList.add(map);
            }

            LogUtils.logDebugMessage(TAG + " getAll status = %d", searchList.size());
            cursor.close();

            // Called after the cursor is closed; with no listener, the rows are read and then
            // dropped.
            if (mListener != null) {
                mListener.onCallback(searchList);
            }

        }
    }

    private class InsertSearchContext implements Runnable {

        private int mUserid;
        private String mKey;
        private int resourceType;
        private int searchType;
        private int mResType;

        public InsertSearchContext(String key, int resourceType, int type, int userid, int restype) {
            mKey = key;
            this.resourceType = resourceType;
            searchType = type;
            mUserid = userid;
            mResType = restype;
        }

        @Override
        public void run() {
            // Blank keys are not stored, so an empty search never reaches the history.
            if (StringUtils.isBlank(mKey)) {
                return;
            }

            MagookDBHelper dbHelper = MagookDBHelper.getInstance();
            SQLiteDatabase database = dbHelper.getWritableDatabase();

            // userid and restype come from the caller as given; unlike delete, a userid of 0 is
            // still stored here.
            ContentValues values = new ContentValues();
            values.put(MagookDBHelper.SearchContextConfiguation.USERID, mUserid);
            values.put(MagookDBHelper.SearchContextConfiguation.RESTYPE, mResType);
            values.put(MagookDBHelper.SearchContextConfiguation.CONTENT, mKey);
            values.put(MagookDBHelper.SearchContextConfiguation.RESOURCETYPE, resourceType);
            values.put(MagookDBHelper.SearchContextConfiguation.SEARCHTYPE, searchType);

            // insert returns the new row id, or -1 when the insert fails.
            long status = database.insert(MagookDBHelper.SearchContextConfiguation.TABLE_NAME, null, values);

            LogUtils.logDebugMessage(TAG + " insert status = %d", status);

        }
    }
}
