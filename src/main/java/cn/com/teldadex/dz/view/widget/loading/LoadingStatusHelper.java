/*
 * Swaps a target view in and out with status screens: a loading layout, or a message layout with
 * text, an icon and an optional click handler. Each show method inflates a fresh layout through
 * the LoadingTarget and passes it to show, which puts it in the target's place; restore puts the
 * original view back. Blank text falls back to a string resource, except in showLoading, which
 * then keeps the layout's own text.
 */
package cn.com.teldadex.dz.view.widget.loading;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.app.utils.StringUtils;

public class LoadingStatusHelper {
    private LoadingTarget target;

    /**
     * Wraps a plain view in a ViewLoadingTarget, which takes over the view's slot in its parent.
     */
    public LoadingStatusHelper(View target) {
        this(new ViewLoadingTarget(target));
    }

    public LoadingStatusHelper(LoadingTarget target) {
        this.target = target;
    }

    public void restore() {
        target.restore();
    }

    public void showLoading(String loadingMsg) {
        View loadingView = target.inflate2(R.layout.takeview_loading);
        // Blank or null messages leave whatever text the loading layout already defines.
        if (!StringUtils.isBlank(loadingMsg)) {
            ((TextView) loadingView.findViewById(R.id.loading_msg)).setText(loadingMsg);
        }
        target.show(loadingView);
    }

    public void showError(String errorMsg, View.OnClickListener listener) {
        View errorView = target.inflate2(R.layout.message);
        TextView messageInfo = (TextView) errorView.findViewById(R.id.message_info);
        if (!StringUtils.isBlank(errorMsg)) {
            messageInfo.setText(errorMsg);
        } else {
            messageInfo.setText(target.getContext().getResources().getString(R.string.common_error_msg));
        }
        ((ImageView) errorView.findViewById(R.id.message_icon)).setImageResource(R.drawable.ic_error);

        // The listener is set on the whole message view, so a tap anywhere on it fires; with a
        // null listener no click handler is set.
        if (listener != null) {
            errorView.setOnClickListener(listener);
        }
        target.show(errorView);
    }

    public void showMessage(String errorMsg, View.OnClickListener listener) {
        View errorView = target.inflate2(R.layout.message);
        TextView messageInfo = (TextView) errorView.findViewById(R.id.message_info);
        if (!StringUtils.isBlank(errorMsg)) {
            messageInfo.setText(errorMsg);
        } else {
            messageInfo.setText(target.getContext().getResources().getString(R.string.common_empty_msg));
        }
        ((ImageView) errorView.findViewById(R.id.message_icon)).setImageResource(R.drawable.ic_bookshelf_null);

        if (listener != null) {
            errorView.setOnClickListener(listener);
        }
        target.show(errorView);
    }

    /**
     * Unlike the other message methods, this takes no text: it always shows the no-network string,
     * with the same icon as showMessage.
     */
    public void showNoNetwork(View.OnClickListener listener) {
        View errorView = target.inflate2(R.layout.message);
        TextView messageInfo = (TextView) errorView.findViewById(R.id.message_info);
        messageInfo.setText(target.getContext().getResources().getString(R.string.common_no_network_msg));
        ((ImageView) errorView.findViewById(R.id.message_icon)).setImageResource(R.drawable.ic_bookshelf_null);

        if (listener != null) {
            errorView.setOnClickListener(listener);
        }
        target.show(errorView);
    }


    public void showMessageWithIcon(String errorMsg, View.OnClickListener listener, int iconId) {
        View errorView = target.inflate2(R.layout.message);
        TextView messageInfo = (TextView) errorView.findViewById(R.id.message_info);
        ImageView messageIcon = (ImageView) errorView.findViewById(R.id.message_icon);

        if (!StringUtils.isBlank(errorMsg)) {
            messageInfo.setText(errorMsg);
        } else {
            // With no text, the three listed icons stand alone: the text view is removed from
            // layout, and the icon is sized to its own content and centered. Any other icon gets
            // the common empty-screen string.
            switch (iconId) {
                case R.drawable.mysubscribe:
                case R.drawable.recentbrowe:
                case R.drawable.mydownload:
                    messageInfo.setVisibility(View.GONE);
                    // Casts to LinearLayout.LayoutParams, so for these three icons the message
                    // layout must keep the icon inside a LinearLayout.
                    LinearLayout.LayoutParams imglp = (LinearLayout.LayoutParams) messageIcon.getLayoutParams();
                    imglp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    imglp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    imglp.gravity = Gravity.CENTER;
                    messageIcon.setLayoutParams(imglp);
                    break;
                default:
                    messageInfo.setText(target.getContext().getResources().getString(R.string.common_empty_msg));
                    break;

            }
        }
        messageIcon.setImageResource(iconId);

        if (listener != null) {
            errorView.setOnClickListener(listener);
        }
        target.show(errorView);
    }

}
