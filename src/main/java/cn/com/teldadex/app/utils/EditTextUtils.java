/*
 * Places the EditText cursor after the last character by collapsing the selection to the text
 * length; text that is not Spannable is left alone.
 */
package cn.com.teldadex.app.utils;

import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.widget.EditText;

public class EditTextUtils {
    /**
     * edittext setSelection end
     * @param view textcontent
     */
    public static void moveCursorToEnd(EditText view) {
        Editable etext = view.getText();
        if (etext instanceof Spannable) {
            Selection.setSelection(etext, etext.length());
        }
    }
}
