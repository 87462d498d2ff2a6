/*
 * Binds the registration form's inputs, password visibility toggles, submit button and code button
 * onto a RegistActivity, and makes the cancel text close the activity. Only the cancel view gets a
 * listener; the other eight views are only assigned to fields. unbind nulls those fields, detaches
 * the cancel listener, and throws if run twice.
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

public class RegistActivity_ViewBinding implements Unbinder {
  private RegistActivity target;

  /**
   * Kept separately so unbind can remove the cancel listener after the activity's field is
   * cleared.
   */
  private View cancelRegistView;

  @UiThread
  public RegistActivity_ViewBinding(RegistActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public RegistActivity_ViewBinding(final RegistActivity target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException, quoting the description, if the cancel ID is missing under
    // source.
    view = Utils.findRequiredView(source, R.id.cancleRegistTv, "field 'cancleRegistTv' and method 'exist'");
    target.cancelButton = Utils.castView(view, R.id.cancleRegistTv, "field 'cancleRegistTv'", TextView.class);
    cancelRegistView = view;
    // A debounced tap finishes the activity; repeat taps that arrive before the main thread
    // re-enables clicks are dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.finish();
      }
    });
    // findRequiredViewAsType throws if the view is absent or is not a MyEditText.
    target.phoneInput = Utils.findRequiredViewAsType(source, R.id.met_registerv2_phone, "field 'mPhoneEt'", MyEditText.class);
    target.phoneCodeInput = Utils.findRequiredViewAsType(source, R.id.met_registerv2_phonecode, "field 'mPhoneCodeEt'", MyEditText.class);
    target.passwordInput = Utils.findRequiredViewAsType(source, R.id.et_registerv2_pwd, "field 'mPwdEt'", MyEditText.class);
    target.passwordAgainInput = Utils.findRequiredViewAsType(source, R.id.et_registerv2_pwd_again, "field 'mRePwdEt'", MyEditText.class);
    target.passwordEyeButton = Utils.findRequiredViewAsType(source, R.id.iv_registerv2_see_pwd, "field 'mSeePwdIv'", ImageView.class);
    target.passwordAgainEyeButton = Utils.findRequiredViewAsType(source, R.id.iv_registerv2_see_pwd_again, "field 'mReSeePwdIv'", ImageView.class);
    target.registerButton = Utils.findRequiredViewAsType(source, R.id.btn_registerv2_one, "field 'mRegisterOneBtn'", ActionProcessButton.class);
    target.getPhoneCodeButton = Utils.findRequiredViewAsType(source, R.id.tv_registerv2_getphonecode, "field 'mGetPhoneCodeBtn'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RegistActivity target = this.target;
    // Guards against a second unbind, since target is nulled on the next line.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancelButton = null;
    target.phoneInput = null;
    target.phoneCodeInput = null;
    target.passwordInput = null;
    target.passwordAgainInput = null;
    target.passwordEyeButton = null;
    target.passwordAgainEyeButton = null;
    target.registerButton = null;
    target.getPhoneCodeButton = null;

    // Dropping the listener releases its hold on the activity, which it captured as final target.
    cancelRegistView.setOnClickListener(null);
    cancelRegistView = null;
  }
}
