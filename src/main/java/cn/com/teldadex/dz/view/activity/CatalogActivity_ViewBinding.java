/*
 * Stores CatalogActivity's catalog layout, title text, ListView and content layout, found by id
 * under a source view that defaults to the window's decor view. There is no click handling; unbind
 * nulls the four fields and rejects a second call.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.UiThread;
import androidx.annotation.CallSuper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public class CatalogActivity_ViewBinding implements Unbinder {
  private CatalogActivity target;

  @UiThread
  public CatalogActivity_ViewBinding(CatalogActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CatalogActivity_ViewBinding(CatalogActivity target, View source) {
    this.target = target;

    target.catalogLayout = Utils.findRequiredViewAsType(source, R.id.catalogLy, "field 'catalogLy'", RelativeLayout.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.catalog_title, "field 'mTitle'", TextView.class);
    target.catalogList = Utils.findRequiredViewAsType(source, R.id.catelogList, "field 'mListView'", ListView.class);
    // catelogLy is a separate id from catalogLy above and is bound as a LinearLayout, not a
    // RelativeLayout.
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.catelogLy, "field 'catelogLy'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CatalogActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeat unbind throw at the check above.
    this.target = null;

    target.catalogLayout = null;
    target.titleView = null;
    target.catalogList = null;
    target.contentLayout = null;
  }
}
