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

public final class SuggestActivity_ViewBinding implements Unbinder {
  private SuggestActivity target;

  private View sendBtnView;

  private View returnLyView;

  @UiThread
  public SuggestActivity_ViewBinding(SuggestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SuggestActivity_ViewBinding(final SuggestActivity target, View source) {
    this.target = target;

    View view;
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTv, "field 'mTvTitle'", TextView.class);
    target.phoneEdit = Utils.findRequiredViewAsType(source, R.id.feedback_et_phone, "field 'mEtPhone'", EditText.class);
    target.emailEdit = Utils.findRequiredViewAsType(source, R.id.feedback_et_email, "field 'mEtEmail'", EditText.class);
    target.contentEdit = Utils.findRequiredViewAsType(source, R.id.feedback_et_content, "field 'mEtContent'", EditText.class);
    // The view is fetched untyped first so that one instance can be cast into the field and also
    // given a listener; the cast throws if the layout holds a different widget type under this id.
    view = Utils.findRequiredView(source, R.id.sendBtn, "field 'sendBtn' and method 'send'");
    target.submitButton = Utils.castView(view, R.id.sendBtn, "field 'sendBtn'", ActionProcessButton.class);
    sendBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submitFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.returnLy, "field 'returnLy' and method 'back'");
    target.backLayout = Utils.castView(view, R.id.returnLy, "field 'returnLy'", LinearLayout.class);
    returnLyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.finish();
      }
    });
  }

  @Override
  public void unbind() {
    SuggestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbarTitle = null;
    target.phoneEdit = null;
    target.emailEdit = null;
    target.contentEdit = null;
    target.submitButton = null;
    target.backLayout = null;

    // The anonymous listeners capture the final target, so removing them stops these views from
    // keeping the activity reachable.
    sendBtnView.setOnClickListener(null);
    sendBtnView = null;
    returnLyView.setOnClickListener(null);
    returnLyView = null;
  }
}
