// Stand-in for the FBReader engine's plugin API; only the type of a plugin's menu action is used.
package org.geometerplus.android.fbreader.api;

public interface PluginApi {
    class ActionInfo {
        public final String Id;

        public ActionInfo(String id) {
            Id = id;
        }
    }
}
