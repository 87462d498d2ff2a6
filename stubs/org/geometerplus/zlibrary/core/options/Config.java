// Stand-in for the FBReader engine's option store: values live in this process, keyed by group and name.
package org.geometerplus.zlibrary.core.options;

import java.util.HashMap;
import java.util.Map;

public class Config {
    private static final Config ourInstance = new Config();

    public static Config Instance() {
        return ourInstance;
    }

    private final Map<String, Object> myValues = new HashMap<String, Object>();

    /** The store is in this process, so it is always connected and the action runs at once. */
    public void runOnConnect(Runnable action) {
        action.run();
    }

    /** Every group is already in memory. */
    public void requestAllValuesForGroup(String group) {
    }

    synchronized Object getValue(String group, String name, Object defaultValue) {
        final Object value = myValues.get(group + ":" + name);
        return value != null ? value : defaultValue;
    }

    synchronized void setValue(String group, String name, Object value) {
        myValues.put(group + ":" + name, value);
    }
}
