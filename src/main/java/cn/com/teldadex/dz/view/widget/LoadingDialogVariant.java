/*
 * Builds loading dialogs in either a spinner-style layout or a horizontal progress layout from one
 * static factory. Each create call makes a fresh dialog, sets the layout that matches the style,
 * and saves the dialog and the style in static fields; the instance methods then work on that
 * saved dialog. The style decides which views exist. Progress, maximum and the cancel handler
 * apply only to the horizontal layout, while the message applies to both.
 */
package cn.com.teldadex.dz.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.teldadex.dz.R;

public final class LoadingDialogVariant extends Dialog {
    public enum LoadingStyle {
        CIRCLE, HORIZONTAL
    }

    /**
     * Static, so this class holds one style value at a time. A second create with another style
     * changes how the setters of an earlier dialog behave.
     */
    private static LoadingStyle style;

    private LoadingDialogVariant(Context context, int theme) {
        super(context, theme);
    }

    public static LoadingDialogVariant instance;

    /**
     * Turns off cancel on outside touch, but the back key can still cancel until setNotCancelable
     * is called.
     */
    public static LoadingDialogVariant create(Context context, LoadingStyle style) {
        instance = new LoadingDialogVariant(context, R.style.ProgressDialog);
        if (LoadingStyle.CIRCLE == style) {
            instance.setContentView(R.layout.loading);
        } else if (LoadingStyle.HORIZONTAL == style) {
            instance.setContentView(R.layout.loading_horizontal);
        }
        LoadingDialogVariant.style = style;
        instance.setCanceledOnTouchOutside(false);
        return instance;
    }

    public void setNotCancelable() {
        instance.setCancelable(false);
        instance.setCanceledOnTouchOutside(false);
    }

    public void setProgress(int progress) {
        if (style != LoadingStyle.HORIZONTAL) {
            return;
        }
        ((ProgressBar) instance.findViewById(R.id.loading_horizontal_progressbar)).setProgress(progress);
    }

    /**
     * ProgressBar clamps progress to the maximum, so set the maximum before the progress. Circle
     * style ignores the call.
     */
    public void setMaxProgress(int max) {
        if (style != LoadingStyle.HORIZONTAL) {
            return;
        }
        ((ProgressBar) instance.findViewById(R.id.loading_horizontal_progressbar)).setMax(max);
    }

    public LoadingDialogVariant setMessage(String message) {
        TextView textView = null;

        if (style == LoadingStyle.CIRCLE) {
            textView = (TextView) instance.findViewById(R.id.id_progressdialog_textview);
        } else if (style == LoadingStyle.HORIZONTAL) {
            textView = (TextView) instance.findViewById(R.id.loading_horizontal_textview);
        }
        if (null != textView) {
            textView.setText(message);
        }
        return instance;
    }

    /**
     * In circle style the listener is dropped, because no cancel view is looked up for that
     * layout.
     */
    public void setCancelListener(View.OnClickListener listener) {
        TextView textView = null;
        if (style == LoadingStyle.HORIZONTAL) {
            textView = (TextView) instance.findViewById(R.id.loading_horizontal_cancel);
        }

        if (null != textView) {
            textView.setOnClickListener(listener);
        }

    }

}
