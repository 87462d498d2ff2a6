// Stand-in for the vendor's log-service SDK (its LogItem, which the app carries under
// cn.com.teldadex.dz.presenter.aliyun.log): one log record, its time (its making)
// and its key-value contents, added by PushBack (for FileUtils.readLogs, which reads the log file).
package cn.com.teldadex.dz.presenter.aliyun.log;

import java.util.LinkedHashMap;
import java.util.Map;

public class LogItem {

    private final int logTime = (int) (System.currentTimeMillis() / 1000);

    private final Map<String, String> contents = new LinkedHashMap<>();

    public void PushBack(String key, String value) {
        contents.put(key, value);
    }

    Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("__time__", logTime);
        map.putAll(contents);
        return map;
    }
}
