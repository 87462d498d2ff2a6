// Stand-in for the vendor's log-service SDK (its LogClient, which the app carries under
// cn.com.teldadex.dz.presenter.aliyun.log), an outside service: putLogs records the batch, as one
// JSON line in the Android log under the tag "LogClient" naming the project and log store, and
// sends nothing; the access keys are kept unused.
package cn.com.teldadex.dz.presenter.aliyun.log;

import android.util.Log;

import com.google.gson.Gson;

import java.util.Map;

public class LogClient {

    private final String endpoint;

    private final String accessKeyId;

    private final String accessKeySecret;

    private final String project;

    public LogClient(String endpoint, String accessKeyId, String accessKeySecret, String project) {
        this.endpoint = endpoint;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.project = project;
    }

    public void putLogs(LogGroup group, String logStore) throws LogException {
        Map<String, Object> batch = group.toMap();
        batch.put("__project__", project);
        batch.put("__logstore__", logStore);
        Log.i("LogClient", new Gson().toJson(batch));
    }
}
