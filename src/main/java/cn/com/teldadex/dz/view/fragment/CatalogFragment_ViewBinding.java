/*
 * Connects CatalogFragment's list field to the ListView in its layout, and clears that field in
 * unbind, which throws if called a second time.
 */
package cn.com.teldadex.dz.view.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public class CatalogFragment_ViewBinding implements Unbinder {
  private CatalogFragment target;

  @UiThread
  public CatalogFragment_ViewBinding(CatalogFragment target, View source) {
    this.target = target;

    // Throws if the layout has no view with this id or the view is not a ListView.
    target.listView = Utils.findRequiredViewAsType(source, R.id.activity_menu_listview, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CatalogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
  }
}
