/*
 * Shows a modal confirm dialog with a title, a message and two buttons whose texts are given at
 * construction. The public constructor stores the texts, and onCreate applies them once the layout
 * is set. Confirm calls the optional listener and then dismisses. Cancel goes through cancel(), so
 * any cancel listener fires and the confirm listener does not.
 */
package cn.com.teldadex.dz.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.app.utils.LogUtils;

public class ConfirmDialog extends Dialog {
    private CharSequence title;
    private CharSequence message;
    private String confirmText;
    private String cancelText;

    /**
     * Reached only through the public constructor, which always passes the ProgressDialog style.
     */
    private ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    private ConfirmListener listener;

    /**
     * Can be set at any time before confirm is pressed, because the listener is read at click
     * time.
     */
    public void setOnConfirmListener(ConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.base_dialog);
        TextView titleLb = (TextView) findViewById(R.id.base_dialog_title);
        TextView messageLb = (TextView) findViewById(R.id.base_dialog_message);
        Button confirmBtn = (Button) findViewById(R.id.base_dialog_confirm);
        Button cancelBtn = (Button) findViewById(R.id.base_dialog_cancel);
        titleLb.setText(title);
        confirmBtn.setText(confirmText);
        cancelBtn.setText(cancelText);
        messageLb.setText(message);
        confirmBtn.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                // When no listener is set, the click only logs, and the dialog still closes.
                if (listener == null) {
                    LogUtils.logDebugMessage("Not set OnDialogListener.");
                } else {
                    listener.onConfirm();
                }
                dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

    }

    public ConfirmDialog(Context context, CharSequence title, CharSequence message, String confirmText, String cancelText) {
        this(context, R.style.ProgressDialog);
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    public interface ConfirmListener {
        void onConfirm();
    }
}
