/*
 * Connects a ComplaintActivity to its layout: the constructor finds the title, return layout, send
 * text, radio group and other-content input under a root view, stores them in the activity's
 * fields, and attaches clicks that close the activity or submit the complaint. unbind undoes this
 * once, nulling the fields and removing both listeners.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public class ComplaintActivity_ViewBinding implements Unbinder {
  private ComplaintActivity target;

  /**
   * This and someTvView are kept only so unbind can remove the listeners from the clicked views.
   */
  private View returnLyView;

  private View someTvView;

  @UiThread
  public ComplaintActivity_ViewBinding(ComplaintActivity target) {
    // The decor view is the search root, so the content view must already be set or the required
    // lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ComplaintActivity_ViewBinding(final ComplaintActivity target, View source) {
    this.target = target;

    View view;
    target.titleView = Utils.findRequiredViewAsType(source, R.id.toolbarTitleTv, "field 'mToolbarTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.returnLy, "field 'returnLy' and method 'back'");
    target.returnLayout = Utils.castView(view, R.id.returnLy, "field 'returnLy'", LinearLayout.class);
    returnLyView = view;
    // The debouncing listener ignores a repeat click that arrives before clicks are re-enabled, so
    // a quick double tap triggers finish only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.finish();
      }
    });
    view = Utils.findRequiredView(source, R.id.someTv, "field 'someTv' and method 'send'");
    target.sendText = Utils.castView(view, R.id.someTv, "field 'someTv'", TextView.class);
    someTvView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.submitComplaint();
      }
    });
    target.complaintGroup = Utils.findRequiredViewAsType(source, R.id.complaintRadioGroup, "field 'complaintRadioGroup'", RadioGroup.class);
    target.otherContent = Utils.findRequiredViewAsType(source, R.id.otherContentEt, "field 'otherContentEt'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ComplaintActivity target = this.target;
    // Without this check a second call would reach returnLyView after it was set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.returnLayout = null;
    target.sendText = null;
    target.complaintGroup = null;
    target.otherContent = null;

    returnLyView.setOnClickListener(null);
    returnLyView = null;
    someTvView.setOnClickListener(null);
    someTvView = null;
  }
}
