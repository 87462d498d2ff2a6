/*
 * Creates loading dialogs in a circular or a horizontal-bar layout through a static factory.
 * create builds a new dialog, sets the layout for the chosen style, and stores both the dialog and
 * the style in static fields that later calls read. The setters look their views up in that stored
 * dialog and act only when the stored style has the view. Progress and cancel work only in
 * horizontal style, while the message works in both.
 */
package cn.com.teldadex.dz.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.teldadex.dz.R;

public final class LoadingDialog extends Dialog {
    public enum LoadingStyle {
        CIRCLE, HORIZONTAL
    }

    /**
     * Shared by all instances and replaced on each create call, so it reflects the dialog created
     * most recently.
     */
    private static LoadingStyle style;

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public static LoadingDialog instance;

    /**
     * With a null style no layout is set, and the setters then find no views and do nothing.
     */
    public static LoadingDialog create(Context context, LoadingStyle style) {
        instance = new LoadingDialog(context, R.style.ProgressDialog);
        if (LoadingStyle.CIRCLE == style) {
            instance.setContentView(R.layout.loading);
        } else if (LoadingStyle.HORIZONTAL == style) {
            instance.setContentView(R.layout.loading_horizontal);
        }
        LoadingDialog.style = style;
        instance.setCanceledOnTouchOutside(false);
        return instance;
    }

    /**
     * Acts on the static instance, which is this dialog unless create has been called again since.
     */
    public void setNotCancelable() {
        instance.setCancelable(false);
        instance.setCanceledOnTouchOutside(false);
    }

    /**
     * For example, after setMaxProgress(200), setProgress(50) fills a quarter of the bar. In
     * circle style both calls return at once.
     */
    public void setProgress(int progress) {
        if (style != LoadingStyle.HORIZONTAL) {
            return;
        }
        ((ProgressBar) instance.findViewById(R.id.loading_horizontal_progressbar)).setProgress(progress);
    }

    public void setMaxProgress(int max) {
        if (style != LoadingStyle.HORIZONTAL) {
            return;
        }
        ((ProgressBar) instance.findViewById(R.id.loading_horizontal_progressbar)).setMax(max);
    }

    public LoadingDialog setMessage(String message) {
        TextView textView = null;

        if (style == LoadingStyle.CIRCLE) {
            textView = (TextView) instance.findViewById(R.id.id_progressdialog_textview);
        } else if (style == LoadingStyle.HORIZONTAL) {
            textView = (TextView) instance.findViewById(R.id.loading_horizontal_textview);
        }
        if (null != textView) {
            textView.setText(message);
        }
        // Returns the static instance, so calls can be chained after create.
        return instance;
    }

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
