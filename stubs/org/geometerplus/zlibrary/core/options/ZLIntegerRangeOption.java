// Stand-in for the FBReader engine's integer option kept within a range.
package org.geometerplus.zlibrary.core.options;

public class ZLIntegerRangeOption extends ZLOption<Integer> {
    public final int MinValue;
    public final int MaxValue;

    public ZLIntegerRangeOption(String group, String name, int minValue, int maxValue, int defaultValue) {
        super(group, name, Math.max(minValue, Math.min(maxValue, defaultValue)));
        MinValue = minValue;
        MaxValue = maxValue;
    }

    public int getValue() {
        return get();
    }

    public void setValue(int value) {
        set(Math.max(MinValue, Math.min(MaxValue, value)));
    }
}
