/*
 * Sets BaseCatalogFragment's RecyclerView field to the view with id base_catalog_recyclerview
 * under the given root, and unbind clears that field again. A binding can be cleared only once: a
 * second unbind throws IllegalStateException.
 */
package cn.com.teldadex.dz.view.base;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public class BaseCatalogFragment_ViewBinding implements Unbinder {
  private BaseCatalogFragment target;

  @UiThread
  public BaseCatalogFragment_ViewBinding(BaseCatalogFragment target, View source) {
    this.target = target;

    target.mBaseCatalogRecyclerview = Utils.findRequiredViewAsType(source, R.id.base_catalog_recyclerview, "field 'mBaseCatalogRecyclerview'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseCatalogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBaseCatalogRecyclerview = null;
  }
}
