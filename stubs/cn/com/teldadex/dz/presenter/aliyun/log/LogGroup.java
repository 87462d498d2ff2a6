// Stand-in for the vendor's log-service SDK (its LogGroup, which the app carries under
// cn.com.teldadex.dz.presenter.aliyun.log): a batch of log records with a topic and a source.
package cn.com.teldadex.dz.presenter.aliyun.log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LogGroup {

    private final String topic;

    private final String source;

    private final List<LogItem> logs = new ArrayList<>();

    public LogGroup(String topic, String source) {
        this.topic = topic;
        this.source = source;
    }

    public void addLog(LogItem item) {
        logs.add(item);
    }

    Map<String, Object> toMap() {
        List<Map<String, Object>> items = new ArrayList<>();
        for (LogItem item : logs) {
            items.add(item.toMap());
        }
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("__topic__", topic);
        map.put("__source__", source);
        map.put("__logs__", items);
        return map;
    }
}
