/*
 * Binds LoginActivity's cancel and login-mode texts and wires their clicks: cancel closes the
 * activity with finish(), and the login-mode text calls switchLoginMode. Both views are kept so
 * that unbind() can detach their listeners after nulling the two activity fields. A second call to
 * unbind() throws.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View cancelView;
  private View loginModeView;

  /**
   * Requires the content view to be set, because the lookups search from the window's decor view.
   */
  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Both ids must resolve to TextViews; findRequiredView or castView throws otherwise, and
    // nothing after the failing lookup is bound.
    view = Utils.findRequiredView(source, R.id.cancleLoginTv, "field 'cancleLoginTv' and method 'cancleLogin'");
    target.cancelText = Utils.castView(view, R.id.cancleLoginTv, "field 'cancleLoginTv'", TextView.class);
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.finish();
      }
    });
    // Each debounced tap calls switchLoginMode once, even when the text is tapped repeatedly in
    // quick succession.
    view = Utils.findRequiredView(source, R.id.loginModeTv, "field 'loginModeTv' and method 'switchLogin'");
    target.loginModeText = Utils.castView(view, R.id.loginModeTv, "field 'loginModeTv'", TextView.class);
    loginModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.switchLoginMode();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads target into a local and nulls the field first, so a repeated call sees null and
    // throws.
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cancelText = null;
    target.loginModeText = null;

    // Detaching the listeners drops their captured references to the activity.
    cancelView.setOnClickListener(null);
    cancelView = null;
    loginModeView.setOnClickListener(null);
    loginModeView = null;
  }
}
