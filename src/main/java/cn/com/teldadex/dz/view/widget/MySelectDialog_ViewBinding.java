/*
 * Connects MySelectDialog's annotated fields and click methods to the views of its inflated
 * layout, and undoes that wiring on unbind. The one-argument constructor searches from the dialog
 * window's decor view, so it needs setContentView to have run first, as it does in
 * MySelectDialog.onCreate.
 */
package cn.com.teldadex.dz.view.widget;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public class MySelectDialog_ViewBinding implements Unbinder {
  private MySelectDialog target;

  private View cancelView;

  private View confirmView;

  @UiThread
  public MySelectDialog_ViewBinding(MySelectDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MySelectDialog_ViewBinding(final MySelectDialog target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has the wrong type, so the
    // layout ids and the field types must match.
    target.dialogSelectName = Utils.findRequiredViewAsType(source, R.id.dialog_select_name, "field 'dialogSelectName'", TextView.class);
    target.dialogSelectCheckboxJpg = Utils.findRequiredViewAsType(source, R.id.dialog_select_checkbox_jpg, "field 'dialogSelectCheckboxJpg'", CheckBox.class);
    target.dialogSelectCheckboxText = Utils.findRequiredViewAsType(source, R.id.dialog_select_checkbox_text, "field 'dialogSelectCheckboxText'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.dialog_select_cancel, "method 'viewCancelClick'");
    cancelView = view;
    // The debouncing listener filters rapid repeated clicks before forwarding them to the dialog
    // method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewCancelClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_select_confirm, "method 'viewConfirmClick'");
    confirmView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.viewConfirmClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MySelectDialog target = this.target;
    // A second unbind call fails here instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialogSelectName = null;
    target.dialogSelectCheckboxJpg = null;
    target.dialogSelectCheckboxText = null;

    // Listeners are removed before the references are dropped, so the views stop holding the
    // target through the anonymous listener classes.
    cancelView.setOnClickListener(null);
    cancelView = null;
    confirmView.setOnClickListener(null);
    confirmView = null;
  }
}
