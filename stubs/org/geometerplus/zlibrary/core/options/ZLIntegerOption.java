// Stand-in for the FBReader engine's integer option.
package org.geometerplus.zlibrary.core.options;

public class ZLIntegerOption extends ZLOption<Integer> {
    public ZLIntegerOption(String group, String name, int defaultValue) {
        super(group, name, defaultValue);
    }

    public int getValue() {
        return get();
    }

    public void setValue(int value) {
        set(value);
    }
}
