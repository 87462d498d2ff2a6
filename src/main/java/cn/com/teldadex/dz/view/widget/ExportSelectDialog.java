/*
 * Lets the user pick export formats with two checkboxes and hands the picks to a listener on
 * confirm. The public constructor stores the labels, and onCreate applies each one only when it is
 * not blank. The checkbox listeners keep selectedTypes in step with the boxes. Confirm passes that
 * same list object to the listener and then dismisses; cancel dismisses without calling the
 * listener.
 */
package cn.com.teldadex.dz.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.FileFormat;
import cn.com.teldadex.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择导出格式：jpg（图片）或 txt（文本）
 */
public class ExportSelectDialog extends Dialog {

    /**
     * Holds formats in the order they were ticked; for example, ticking text and then jpg gives
     * [TEXT, JPG]. Change listeners fire only when a box's state actually changes, so toggling a
     * box adds its format and then removes it. The list is empty when confirm is pressed with
     * nothing ticked.
     */
    private List<FileFormat> selectedTypes = new ArrayList<>();

    private ExportSelectDialog(Context context, int theme) {
        super(context, theme);
    }

    private OnExportSelectListener listener;

    public void setOnExportSelectListener(OnExportSelectListener listener) {
        this.listener = listener;
    }

    CheckBox jpgCheckBox;
    CheckBox textCheckBox;
    TextView nameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_select);
        // Taps outside do not close the dialog; the buttons and the back key still do.
        setCanceledOnTouchOutside(false);
        nameView = (TextView) findViewById(R.id.dialog_select_name);
        jpgCheckBox = (CheckBox) findViewById(R.id.dialog_select_checkbox_jpg);
        textCheckBox = (CheckBox) findViewById(R.id.dialog_select_checkbox_text);
        findViewById(R.id.dialog_select_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        findViewById(R.id.dialog_select_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // The listener receives the same list instance that the checkbox listeners
                    // update, not a snapshot.
                    listener.onSelected(selectedTypes);
                }
                dismiss();
            }
        });
        if (!StringUtils.isBlank(titleText)) {
            nameView.setText(titleText);
        }

        if (!StringUtils.isBlank(jpgLabel)) {
            jpgCheckBox.setText(jpgLabel);
        }

        if (!StringUtils.isBlank(textLabel)) {
            textCheckBox.setText(textLabel);

        }
        jpgCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    selectedTypes.add(FileFormat.JPG);
                } else {
                    // remove(Object) drops the enum constant by equality. If the format is not in
                    // the list, nothing changes.
                    selectedTypes.remove(FileFormat.JPG);
                }
            }
        });

        textCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    selectedTypes.add(FileFormat.TEXT);
                } else {
                    selectedTypes.remove(FileFormat.TEXT);
                }
            }
        });

    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    private String titleText;
    private String jpgLabel;
    private String textLabel;


    /**
     * A null or blank label keeps the text defined in the layout.
     */
    public ExportSelectDialog(Context context, String title, String jpgLabel,
                              String textLabel) {
        this(context, R.style.ProgressDialog);

        this.titleText = title;
        this.jpgLabel = jpgLabel;
        this.textLabel = textLabel;
    }


    public interface OnExportSelectListener {
        void onSelected(List<FileFormat> selectedTypes);
    }
}
