/*
 * Binds the second registration step's views onto a RegistSecActivity: an organisation code input,
 * a login button, a text view, an image view, and a cancel text that finishes the activity when
 * tapped. Lookups throw if an ID is missing or its view has another type. unbind clears all five
 * fields, removes the one listener and rejects a second call.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.view.widget.MyEditText;

import com.dd.processbutton.iml.ActionProcessButton;

public class RegistSecActivity_ViewBinding implements Unbinder {
  private RegistSecActivity target;

  /**
   * The only view with a listener; it is kept so unbind can detach that listener regardless of the
   * activity's own field.
   */
  private View cancelRegistSecView;

  @UiThread
  public RegistSecActivity_ViewBinding(RegistSecActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public RegistSecActivity_ViewBinding(final RegistSecActivity target, View source) {
    this.target = target;

    View view;
    target.orgInput = Utils.findRequiredViewAsType(source, R.id.met_registerv2_org, "field 'mOrgCodeEt'", MyEditText.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.btn_registerv2_login, "field 'mLoginBtn'", ActionProcessButton.class);
    target.getOrgTextView = Utils.findRequiredViewAsType(source, R.id.tv_registerv2_sec_getorg, "field 'mGetOrgTv'", TextView.class);
    target.mTrialTv = Utils.findRequiredViewAsType(source, R.id.tv_registerv2_sec_trial, "field 'mTrialTv'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.cancleRegistSecTv, "field 'cancleRegistSecTv' and method 'cancleRegistSec'");
    target.cancelTextView = Utils.castView(view, R.id.cancleRegistSecTv, "field 'cancleRegistSecTv'", TextView.class);
    cancelRegistSecView = view;
    // Debounced, so a repeat tap that arrives before clicks are re-enabled on the main thread does
    // not call finish again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.finish();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegistSecActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.orgInput = null;
    target.loginButton = null;
    target.getOrgTextView = null;
    target.mTrialTv = null;
    target.cancelTextView = null;

    // Removing the listener releases the activity it captured.
    cancelRegistSecView.setOnClickListener(null);
    cancelRegistSecView = null;
  }
}
