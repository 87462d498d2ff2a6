/*
 * Binds ForgetPwdActivity's phone, verification code and two password inputs, the two
 * password-visibility icons, the get-code text and the confirm button to views in its layout. Only
 * the cancel text gets a listener here, and it closes the activity with finish(). Any other
 * behaviour, such as the confirm button or the visibility icons, is not wired here. unbind() nulls
 * every activity field and detaches the one listener, and it throws if called a second time.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.view.widget.MyEditText;

import com.dd.processbutton.iml.ActionProcessButton;

public class ForgetPwdActivity_ViewBinding implements Unbinder {
  private ForgetPwdActivity target;

  private View cancelView;

  /**
   * Searches from the window's decor view, so setContentView must have run first.
   */
  @UiThread
  public ForgetPwdActivity_ViewBinding(ForgetPwdActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ForgetPwdActivity_ViewBinding(final ForgetPwdActivity target, View source) {
    this.target = target;

    View view;
    // The four input ids must resolve to MyEditText views; findRequiredViewAsType throws on a
    // missing id or on any other class.
    target.phoneInput = Utils.findRequiredViewAsType(source, R.id.met_forgetpwdv2_phone, "field 'mPhoneEt'", MyEditText.class);
    target.getCodeButton = Utils.findRequiredViewAsType(source, R.id.tv_forgetpwdv2_getphonecode, "field 'mGetPhoneCodeTv'", TextView.class);
    target.phoneCodeInput = Utils.findRequiredViewAsType(source, R.id.met_forgetpwdv2_phonecode, "field 'mPhoneCodeEt'", MyEditText.class);
    target.newPwdInput = Utils.findRequiredViewAsType(source, R.id.et_forgetpwdv2_pwd, "field 'mPwdEt'", MyEditText.class);
    target.confirmPwdInput = Utils.findRequiredViewAsType(source, R.id.et_forgetpwdv2_pwd_again, "field 'mRePwdEt'", MyEditText.class);
    target.seePwdIcon = Utils.findRequiredViewAsType(source, R.id.iv_forgetpwdv2_see_pwd, "field 'mSeePwdIv'", ImageView.class);
    target.seePwdAgainIcon = Utils.findRequiredViewAsType(source, R.id.iv_forgetpwdv2_see_pwd_again, "field 'mReSeePwdIv'", ImageView.class);
    target.confirmButton = Utils.findRequiredViewAsType(source, R.id.btn_forgetpwdv2_confirm, "field 'mResetPwdBtn'", ActionProcessButton.class);
    // The cancel text is the only view kept here, because it is the only one that gets a listener.
    view = Utils.findRequiredView(source, R.id.cancleForgetpwdTv, "field 'cancleForgetpwdTv' and method 'exist'");
    target.cancelText = Utils.castView(view, R.id.cancleForgetpwdTv, "field 'cancleForgetpwdTv'", TextView.class);
    cancelView = view;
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
    // The local copy lets the fields be cleared after this.target is nulled, and the null check
    // makes a repeated call throw.
    ForgetPwdActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phoneInput = null;
    target.getCodeButton = null;
    target.phoneCodeInput = null;
    target.newPwdInput = null;
    target.confirmPwdInput = null;
    target.seePwdIcon = null;
    target.seePwdAgainIcon = null;
    target.confirmButton = null;
    target.cancelText = null;

    // Removing the listener releases its captured reference to the activity.
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
