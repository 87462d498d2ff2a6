/*
 * Shows a message dialog that only its close image can dismiss. Outside taps and cancel are
 * switched off, and the key listener consumes the back key, so no other path closes the dialog.
 */
package cn.com.teldadex.dz.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.teldadex.dz.R;

public final class NoticeDialog extends Dialog {
    public NoticeDialog(Context context, CharSequence message) {
        // The message is kept here and applied in onCreate, once the layout exists.
        super(context, R.style.ProgressDialog);
        this.message = message;
    }

    private CharSequence message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.dialog_notice);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(keyListener);
        setCancelable(false);
        TextView contentView = (TextView) findViewById(R.id.dialog_notice_message);
        ImageView cancleImg = (ImageView) findViewById(R.id.dialog_notice_cancle);
        contentView.setText(message);
        cancleImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns true, which consumes the event, only for back key events whose repeat count is zero;
     * other keys go to default handling.
     */
    private DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0);
        }
    };

}
