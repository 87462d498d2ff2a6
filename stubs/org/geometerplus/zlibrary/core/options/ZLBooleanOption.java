// Stand-in for the FBReader engine's boolean option.
package org.geometerplus.zlibrary.core.options;

public class ZLBooleanOption extends ZLOption<Boolean> {
    public ZLBooleanOption(String group, String name, boolean defaultValue) {
        super(group, name, defaultValue);
    }

    public boolean getValue() {
        return get();
    }

    public void setValue(boolean value) {
        set(value);
    }
}
