/*
 * Binds FeedBackActivity's title, its phone, email and content inputs, its send button and its
 * return area to views in the layout. The send click runs validateAndSubmit, and the return click
 * closes the activity with finish(). The two clickable views are kept so that unbind() can detach
 * their listeners after nulling the activity fields. A second call to unbind() throws.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

import com.dd.processbutton.iml.ActionProcessButton;

public final class FeedBackActivity_ViewBinding implements Unbinder {
  private FeedBackActivity target;

  private View sendView;
  private View returnView;

  @UiThread
  public FeedBackActivity_ViewBinding(FeedBackActivity target) {
    // Uses the decor view as the root, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedBackActivity_ViewBinding(final FeedBackActivity target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTv, "field 'mTvTitle'", TextView.class);
    target.phoneInput = Utils.findRequiredViewAsType(source, R.id.feedback_et_phone, "field 'mEtPhone'", EditText.class);
    target.emailInput = Utils.findRequiredViewAsType(source, R.id.feedback_et_email, "field 'mEtEmail'", EditText.class);
    target.contentInput = Utils.findRequiredViewAsType(source, R.id.feedback_et_content, "field 'mEtContent'", EditText.class);
    view = Utils.findRequiredView(source, R.id.sendBtn, "field 'sendBtn' and method 'send'");
    // The send button must be an ActionProcessButton; castView throws if the layout uses any other
    // type for this id.
    target.sendButton = Utils.castView(view, R.id.sendBtn, "field 'sendBtn'", ActionProcessButton.class);
    sendView = view;
    // A debounced tap runs validateAndSubmit once even if the button is tapped again before the
    // main thread re-enables clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.validateAndSubmit();
      }
    });
    view = Utils.findRequiredView(source, R.id.returnLy, "field 'returnLy' and method 'back'");
    target.returnLayout = Utils.castView(view, R.id.returnLy, "field 'returnLy'", LinearLayout.class);
    returnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.finish();
      }
    });
  }

  @Override
  public void unbind() {
    FeedBackActivity target = this.target;
    // A null target means unbind() already ran; the field is nulled before clearing, so only the
    // first call proceeds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.phoneInput = null;
    target.emailInput = null;
    target.contentInput = null;
    target.sendButton = null;
    target.returnLayout = null;

    // Detaching both listeners drops their captured reference to the activity.
    sendView.setOnClickListener(null);
    sendView = null;
    returnView.setOnClickListener(null);
    returnView = null;
  }
}
