/*
 * Binds a fragment's placeholder layout and list from a view tree into its fields, and clears both
 * on unbind, which can run only once per instance.
 */
package cn.com.teldadex.dz.view.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public class PastYearFragment_ViewBinding implements Unbinder {
  private PastYearFragment target;

  @UiThread
  public PastYearFragment_ViewBinding(PastYearFragment target, View source) {
    this.target = target;

    // The quoted label appears only in the error thrown when the ID is absent or the view is not a
    // RelativeLayout.
    target.takeView = Utils.findRequiredViewAsType(source, R.id.pastyear_takeview, "field 'mErrorLayout'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.pastyear_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PastYearFragment target = this.target;
    // A null target means unbind already ran, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references to views it no longer shows.
    target.takeView = null;
    target.recyclerView = null;
  }
}
