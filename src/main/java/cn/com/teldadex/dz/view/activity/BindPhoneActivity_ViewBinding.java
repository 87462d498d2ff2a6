/*
 * Connects BindPhoneActivity's phone-binding form to its layout: toolbar title, return layout,
 * get-code text, confirm ActionProcessButton, three MyEditText inputs and a password-visibility
 * icon. Only the return layout gets a click handler, which finishes the activity. The one-argument
 * constructor searches the window's decor view. unbind nulls all eight fields, detaches that
 * handler, and throws if called twice.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.view.widget.MyEditText;

import com.dd.processbutton.iml.ActionProcessButton;

public class BindPhoneActivity_ViewBinding implements Unbinder {
  private BindPhoneActivity target;

  /**
   * Holds the return view so its listener can be removed in unbind after target.returnLayout is
   * nulled.
   */
  private View returnView;

  @UiThread
  public BindPhoneActivity_ViewBinding(BindPhoneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindPhoneActivity_ViewBinding(final BindPhoneActivity target, View source) {
    this.target = target;

    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTv, "field 'mToolbarTitle'", TextView.class);
    View view;
    // Found as a plain View first so the same instance can be cast for the field and given the
    // listener.
    view = Utils.findRequiredView(source, R.id.returnLy, "field 'returnLy' and method 'back'");
    target.returnLayout = Utils.castView(view, R.id.returnLy, "field 'returnLy'", LinearLayout.class);
    returnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finish();
      }
    });
    // The get-code text and confirm button are only stored here; clicks on them are not wired by
    // this binding.
    target.getCodeButton = Utils.findRequiredViewAsType(source, R.id.btn_active_get_phone_code, "field 'mGetPhoneCode'", TextView.class);
    target.confirmButton = Utils.findRequiredViewAsType(source, R.id.btn_active_confirm, "field 'mConfirmBtn'", ActionProcessButton.class);
    target.phoneInput = Utils.findRequiredViewAsType(source, R.id.met_active_phone_num, "field 'mPhoneNumEd'", MyEditText.class);
    target.phoneCodeInput = Utils.findRequiredViewAsType(source, R.id.met_active_phone_code, "field 'mPhoneCodeEd'", MyEditText.class);
    target.passwordInput = Utils.findRequiredViewAsType(source, R.id.met_active_pwd, "field 'mPwdEd'", MyEditText.class);
    target.seePasswordIcon = Utils.findRequiredViewAsType(source, R.id.iv_active_see_pwd, "field 'mSeePwdIv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindPhoneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;
    target.returnLayout = null;
    target.getCodeButton = null;
    target.confirmButton = null;
    target.phoneInput = null;
    target.phoneCodeInput = null;
    target.passwordInput = null;
    target.seePasswordIcon = null;

    // Dropping the listener releases the anonymous class's hold on the activity.
    returnView.setOnClickListener(null);
    returnView = null;
  }
}
