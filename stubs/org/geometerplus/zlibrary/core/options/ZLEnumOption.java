// Stand-in for the FBReader engine's enum option.
package org.geometerplus.zlibrary.core.options;

public class ZLEnumOption<T extends Enum<T>> extends ZLOption<T> {
    public ZLEnumOption(String group, String name, T defaultValue) {
        super(group, name, defaultValue);
    }

    public T getValue() {
        return get();
    }

    public void setValue(T value) {
        set(value);
    }
}
