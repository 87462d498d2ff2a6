// Stand-in for the FBReader engine's string option.
package org.geometerplus.zlibrary.core.options;

public class ZLStringOption extends ZLOption<String> {
    public ZLStringOption(String group, String name, String defaultValue) {
        super(group, name, defaultValue);
    }

    public String getValue() {
        return get();
    }

    public void setValue(String value) {
        set(value != null ? value : "");
    }
}
