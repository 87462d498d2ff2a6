/*
 * Shows a clear icon in the right compound drawable slot only while the field has focus and holds
 * text. A focus listener and a text watcher keep that rule up to date. A finger lifted over the
 * icon empties the field, and the text watcher then hides the icon again. The icon is the right
 * drawable from the layout if one is set, or a system close icon if not.
 */
package cn.com.teldadex.dz.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText with a clear icon at its right end while it holds text and has focus; a tap on the
 * icon empties the field.
 */
public class MyEditText extends AppCompatEditText {

    private Drawable clearIcon;

    public MyEditText(Context context) {
        super(context);
        init();
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Index 2 is the right drawable; a right drawable from the layout is kept as the icon, and
        // it is then hidden until needed.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
        }
        // Icon side is 1.2 times the text size. A 40 px text size gives a 48 px icon.
        int size = (int) (getTextSize() * 1.2f);
        clearIcon.setBounds(0, 0, size, size);
        setClearIconVisible(false);
        // This takes the view's single focus listener slot, so a later setOnFocusChangeListener
        // call would replace the show/hide on focus.
        setOnFocusChangeListener((v, hasFocus) -> setClearIconVisible(hasFocus && length() > 0));
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text set while unfocused, such as a preset value, leaves the icon hidden.
                if (hasFocus()) {
                    setClearIconVisible(s.length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        // Only the right slot changes; the left, top and bottom drawables are passed back as they
        // were.
        setCompoundDrawables(d[0], d[1], visible ? clearIcon : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Counts a lift only inside the strip between the total right padding and the plain right
        // padding, which is the icon and its drawable padding, and only while the icon is shown.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()
                && event.getX() < getWidth() - getPaddingRight()) {
            setText("");
            // Consuming the event keeps the tap from also moving the cursor or opening the
            // keyboard.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
