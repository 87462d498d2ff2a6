// Stand-in for the FBReader engine's options: one named value with a default, held in Config.
package org.geometerplus.zlibrary.core.options;

public abstract class ZLOption<T> {
    private final String myGroup;
    private final String myName;
    private final T myDefaultValue;

    ZLOption(String group, String name, T defaultValue) {
        myGroup = group;
        myName = name;
        myDefaultValue = defaultValue;
    }

    @SuppressWarnings("unchecked")
    T get() {
        return (T) Config.Instance().getValue(myGroup, myName, myDefaultValue);
    }

    void set(T value) {
        Config.Instance().setValue(myGroup, myName, value);
    }

    /** Stores the current value explicitly, even when it equals the default. */
    public void saveSpecialValue() {
        set(get());
    }
}
