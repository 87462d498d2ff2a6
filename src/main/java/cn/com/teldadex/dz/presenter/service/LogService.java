/*
 * Uploads buffered log entries to a remote log service on the IntentService worker thread.
 * onHandleIntent reads the stored entries, packs all of them into one group carrying the saved IP
 * string, and sends that group only when the network check passes. The file at
 * AppConstants.LOG_FILE_PATH is deleted after a send that returns normally and also after one that
 * throws LogException.
 */
package cn.com.teldadex.dz.presenter.service;

import android.app.IntentService;
import android.content.Intent;
import androidx.annotation.NonNull;

import cn.com.teldadex.dz.config.AppConstants;
import cn.com.teldadex.dz.presenter.aliyun.log.LogClient;
import cn.com.teldadex.dz.presenter.aliyun.log.LogItem;
import cn.com.teldadex.dz.presenter.aliyun.log.LogException;
import cn.com.teldadex.dz.presenter.aliyun.log.LogGroup;
import cn.com.teldadex.app.utils.PreferenceHelper;
import cn.com.teldadex.app.utils.FileUtils;
import cn.com.teldadex.dz.utils.network.NetworkUtils;

import java.io.File;
import java.util.ArrayList;

public class LogService extends IntentService {

    public LogService() {
        super("log");
    }

    @Override
    protected void onHandleIntent(@NonNull Intent intent) {
        ArrayList<LogItem> logs = FileUtils.readLogs();
        // A null or empty read sends nothing and leaves the file in place.
        if (logs != null && logs.size() > 0) {
            LogClient logClient = new LogClient("cn-qingdao.log.aliyuncs.com",
                    "YOUR_ACCESS_KEY_ID", "YOUR_ACCESS_KEY_SECRET", "bklog");

            String ip = PreferenceHelper.getSecureString("ipForLog", "");
            LogGroup logGroup = new LogGroup("", ip);
            for (LogItem logItem : logs) {
                logGroup.addLog(logItem);
            }
            try {
                // Without network the file is kept, so its entries are read again on the next
                // intent.
                if (NetworkUtils.isNetworkAvailable(this)) {
                    logClient.putLogs(logGroup, "webclient");
                    File log = new File(AppConstants.LOG_FILE_PATH);
                    if (log.exists() && log.isFile()) {
                        log.delete();
                    }
                }
            } catch (LogException e) {
                e.printStackTrace();
                File log = new File(AppConstants.LOG_FILE_PATH);
                if (log.exists() && log.isFile()) {
                    log.delete();
                }
            }
        }
    }
}
