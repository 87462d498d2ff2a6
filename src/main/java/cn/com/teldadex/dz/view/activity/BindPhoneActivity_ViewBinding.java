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

/**
 * Binds the phone-binding form of a BindPhoneActivity and wires the return area to back().
 */
public class BindPhoneActivity_ViewBinding implements Unbinder {
  private BindPhoneActivity target;

  private View returnView;

  @UiThread
  public BindPhoneActivity_ViewBinding(BindPhoneActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BindPhoneActivity_ViewBinding(final BindPhoneActivity target, View source) {
    this.target = target;

    target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTv, "field 'mToolbarTitle'", TextView.class);
    View view;
    // The description names both the field and the method, so a missing view reports which binding
    // needed it.
    view = Utils.findRequiredView(source, R.id.returnLy, "field 'returnLy' and method 'back'");
    target.returnLy = Utils.castView(view, R.id.returnLy, "field 'returnLy'", LinearLayout.class);
    returnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.mGetPhoneCode = Utils.findRequiredViewAsType(source, R.id.btn_active_get_phone_code, "field 'mGetPhoneCode'", TextView.class);
    // The confirm button must be an ActionProcessButton and the three inputs must be MyEditText.
    // Any other class at these ids fails at bind time.
    target.mConfirmBtn = Utils.findRequiredViewAsType(source, R.id.btn_active_confirm, "field 'mConfirmBtn'", ActionProcessButton.class);
    target.mPhoneNumEd = Utils.findRequiredViewAsType(source, R.id.met_active_phone_num, "field 'mPhoneNumEd'", MyEditText.class);
    target.mPhoneCodeEd = Utils.findRequiredViewAsType(source, R.id.met_active_phone_code, "field 'mPhoneCodeEd'", MyEditText.class);
    target.mPwdEd = Utils.findRequiredViewAsType(source, R.id.met_active_pwd, "field 'mPwdEd'", MyEditText.class);
    target.mSeePwdIv = Utils.findRequiredViewAsType(source, R.id.iv_active_see_pwd, "field 'mSeePwdIv'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BindPhoneActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarTitle = null;
    target.returnLy = null;
    target.mGetPhoneCode = null;
    target.mConfirmBtn = null;
    target.mPhoneNumEd = null;
    target.mPhoneCodeEd = null;
    target.mPwdEd = null;
    target.mSeePwdIv = null;

    // returnLy was nulled on the target above, but the listener is detached through the separately
    // held returnView.
    returnView.setOnClickListener(null);
    returnView = null;
  }
}
