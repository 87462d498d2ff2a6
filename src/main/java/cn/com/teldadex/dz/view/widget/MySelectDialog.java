/*
 * Shows a modal dialog with a title and two checkboxes for picking the JPG and TEXT formats, then
 * hands the picks to a caller-supplied listener on confirm. The constructor stores optional label
 * texts. onCreate inflates the layout, binds the views through the generated binding class,
 * applies any non-blank labels and wires checkbox listeners that keep selectedTypes in step with
 * the boxes. Confirm reports the list and dismisses, while cancel only dismisses.
 * setConfirmListener must be called before the user confirms, or the selection is silently
 * dropped.
 */
package cn.com.teldadex.dz.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.config.FileFormat;
import cn.com.teldadex.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MySelectDialog extends Dialog {

    @BindView(R.id.dialog_select_name)
    TextView dialogSelectName;
    @BindView(R.id.dialog_select_checkbox_jpg)
    CheckBox dialogSelectCheckboxJpg;
    @BindView(R.id.dialog_select_checkbox_text)
    CheckBox dialogSelectCheckboxText;

    /**
     * Optional label overrides; a null or blank value keeps the text defined in the layout.
     */
    private String nameText;
    private String jpgText;
    private String textText;

    /**
     * Holds the checked formats in the order they were ticked. Each box adds its format on check
     * and removes it on uncheck, and the listener fires only on a change, so a format is listed at
     * most once.
     */
    private List<FileFormat> selectedTypes = new ArrayList<>();
    private ConfirmListener confirmListener;


    public interface ConfirmListener {
        void onConfirm(List<FileFormat> selectedTypes);
    }

    private MySelectDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public MySelectDialog(Context context,String nameText,String jpgText,String textText){
        // The theme is fixed to R.style.ProgressDialog; callers of the public constructor cannot
        // choose another.
        this(context, R.style.ProgressDialog);
        this.nameText=nameText;
        this.jpgText=jpgText;
        this.textText=textText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select);
        ButterKnife.bind(this);
        setCanceledOnTouchOutside(false);

        if (!StringUtils.isBlank(nameText)){
            dialogSelectName.setText(nameText);
        }
        if (!StringUtils.isBlank(jpgText)){
            dialogSelectCheckboxJpg.setText(jpgText);
        }
        if (!StringUtils.isBlank(textText)){
            dialogSelectCheckboxText.setText(textText);
        }

        dialogSelectCheckboxJpg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    selectedTypes.add(FileFormat.JPG);
                }else {
                    selectedTypes.remove(FileFormat.JPG);
                }
            }
        });

        dialogSelectCheckboxText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    selectedTypes.add(FileFormat.TEXT);
                }else {
                    selectedTypes.remove(FileFormat.TEXT);
                }
            }
        });
    }

    @OnClick(R.id.dialog_select_cancel)
    void viewCancelClick(View view){
        dismiss();
    }

    @OnClick(R.id.dialog_select_confirm)
    void viewConfirmClick(View view){
        if (confirmListener != null){
            // The listener receives the live selectedTypes list itself, not a copy.
            confirmListener.onConfirm(selectedTypes);
        }
        dismiss();
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
