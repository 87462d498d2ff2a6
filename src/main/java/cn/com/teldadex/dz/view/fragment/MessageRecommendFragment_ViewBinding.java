/*
 * Binds nine views of a message list screen into fields of a MessageRecommendFragment and later
 * releases them. The constructor looks each view up by id under source and casts it to the field's
 * type; unbind nulls those fields and its own target reference, so the constructor must run first
 * and unbind may run only once.
 */
package cn.com.teldadex.dz.view.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public class MessageRecommendFragment_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and nulled by unbind; a null value marks the bindings as already
     * cleared.
     */
    private MessageRecommendFragment target;

    @UiThread
    public MessageRecommendFragment_ViewBinding(MessageRecommendFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing under source or the view has another type, and
        // the quoted field name is used in that error message, so a layout change fails here at
        // bind time.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_message, "field 'mRecyclerView'", RecyclerView.class);
        target.mContentContainer = Utils.findRequiredViewAsType(source, R.id.base_messgae_content_container, "field 'mContentContainer'", LinearLayout.class);
        target.mEditContainer = Utils.findRequiredViewAsType(source, R.id.base_messgae_edit_container, "field 'mEditContainer'", RelativeLayout.class);
        target.mAllCheckBox = Utils.findRequiredViewAsType(source, R.id.cb_message_all, "field 'mAllCheckBox'", CheckBox.class);
        target.mDeleteTv = Utils.findRequiredViewAsType(source, R.id.tv_message_delete, "field 'mDeleteTv'", TextView.class);
        target.mReadTv = Utils.findRequiredViewAsType(source, R.id.tv_message_read, "field 'mReadTv'", TextView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.message_swiperefresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.mErrorContainer = Utils.findRequiredViewAsType(source, R.id.base_messgae_error_container, "field 'mErrorContainer'", LinearLayout.class);
        target.mErrorLayout = Utils.findRequiredViewAsType(source, R.id.base_message_takeview, "field 'mErrorLayout'", RelativeLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MessageRecommendFragment target = this.target;
        // A second call finds target already null and fails here instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mContentContainer = null;
        target.mEditContainer = null;
        target.mAllCheckBox = null;
        target.mDeleteTv = null;
        target.mReadTv = null;
        target.mSwipeRefreshLayout = null;
        target.mErrorContainer = null;
        target.mErrorLayout = null;
    }
}
