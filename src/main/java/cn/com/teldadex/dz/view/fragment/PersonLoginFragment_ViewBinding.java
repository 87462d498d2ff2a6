/*
 * Finds the login form's inputs, checkbox, button and link views in a view tree by ID and assigns
 * them to the fragment's fields. Unbind nulls every one of them. All seven fields are non-null
 * once the constructor returns, because any missing or mistyped view throws before then. Unbind is
 * allowed only once.
 */
package cn.com.teldadex.dz.view.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;
import cn.com.teldadex.dz.view.widget.MyEditText;

import com.dd.processbutton.iml.ActionProcessButton;

public class PersonLoginFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared first in unbind; a null here means this binding is
   * finished.
   */
  private PersonLoginFragment target;

  @UiThread
  public PersonLoginFragment_ViewBinding(PersonLoginFragment target, View source) {
    this.target = target;

    target.phoneInput = Utils.findRequiredViewAsType(source, R.id.met_loginv2_phone, "field 'mPersonPhoneEt'", MyEditText.class);
    target.passwordInput = Utils.findRequiredViewAsType(source, R.id.met_loginv2_person_pwd, "field 'mPersonPwdEt'", MyEditText.class);
    target.passwordToggle = Utils.findRequiredViewAsType(source, R.id.iv_loginv2_person_pwd_see, "field 'mSeePersonPwdIv'", ImageView.class);
    // The lookup checks for the AppCompat subclass, so a plain CheckBox at this ID fails the type
    // check.
    target.rememberCheckBox = Utils.findRequiredViewAsType(source, R.id.cb_loginv2_rememberPwd, "field 'mRememberPwdCb'", AppCompatCheckBox.class);
    target.loginButton = Utils.findRequiredViewAsType(source, R.id.btn_loginv2_login, "field 'mPersonLoginBtn'", ActionProcessButton.class);
    target.registerView = Utils.findRequiredViewAsType(source, R.id.tv_loginv2_register, "field 'mNewUserRegisterTv'", ImageView.class);
    target.forgetPwdView = Utils.findRequiredViewAsType(source, R.id.tv_loginv2_forget_pwd, "field 'mForgetPwdTv'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonLoginFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the fields, so any later call sees null and throws
    // even though the fields below are reset afterward.
    this.target = null;

    // Resets each field bound in the constructor, so the fragment stops referencing the old view
    // tree.
    target.phoneInput = null;
    target.passwordInput = null;
    target.passwordToggle = null;
    target.rememberCheckBox = null;
    target.loginButton = null;
    target.registerView = null;
    target.forgetPwdView = null;
  }
}
