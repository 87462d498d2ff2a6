/*
 * Connects MydataChangePhoneActivity's six injected view fields to their views under a root view,
 * and clears them again in unbind. The search root is either the given view or, with the
 * one-argument constructor, the activity window's decor view. No click listeners are set here; the
 * activity wires its own clicks.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.view.widget.MyEditText;

import com.dd.processbutton.iml.ActionProcessButton;

public class MydataChangePhoneActivity_ViewBinding implements Unbinder {
    private MydataChangePhoneActivity activity;

    @UiThread
    public MydataChangePhoneActivity_ViewBinding(MydataChangePhoneActivity activity) {
        // The layout must already be set, because every lookup below is required and throws if its
        // id is missing under the decor view.
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public MydataChangePhoneActivity_ViewBinding(MydataChangePhoneActivity activity, View view) {
        this.activity = activity;
        activity.mGetPhoneCode = Utils.findRequiredViewAsType(view, R.id.btn_mydatachange_get_phone_code, "field 'mGetPhoneCode'", TextView.class);
        activity.mConfirmBtn = Utils.findRequiredViewAsType(view, R.id.btn_mydatachange_confirm, "field 'mConfirmBtn'", ActionProcessButton.class);
        activity.mPhoneCodeEd = Utils.findRequiredViewAsType(view, R.id.met_mydatachange_phone_code, "field 'mPhoneCodeEd'", MyEditText.class);
        activity.mPhoneNumEd = Utils.findRequiredViewAsType(view, R.id.met_mydatachange_phone_num, "field 'mPhoneNumEd'", MyEditText.class);
        activity.mToolbar = Utils.findRequiredViewAsType(view, R.id.common_toolbar, "field 'mToolbar'", Toolbar.class);
        activity.tvTitle = Utils.findRequiredViewAsType(view, R.id.toolbarTitleTv, "field 'tvTitle'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        MydataChangePhoneActivity activity = this.activity;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first, so a second unbind call fails at the check above.
        this.activity = null;

        // Once these fields are null, any later use of them in the activity, such as a pending
        // countdown tick, would fail with a NullPointerException.
        activity.mGetPhoneCode = null;
        activity.mConfirmBtn = null;
        activity.mPhoneCodeEd = null;
        activity.mPhoneNumEd = null;
        activity.mToolbar = null;
        activity.tvTitle = null;
    }
}
