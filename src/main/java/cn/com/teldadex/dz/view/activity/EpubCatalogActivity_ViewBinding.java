/*
 * Binds the catalog title text view and catalog list view of an EpubCatalogActivity from its
 * layout, and clears both fields on unbind.
 */
package cn.com.teldadex.dz.view.activity;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.dz.R;

public class EpubCatalogActivity_ViewBinding implements Unbinder {
  private EpubCatalogActivity target;

  @UiThread
  public EpubCatalogActivity_ViewBinding(EpubCatalogActivity target) {
    // Uses the decor view as the search root, so binding must follow setting the content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EpubCatalogActivity_ViewBinding(EpubCatalogActivity target, View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.catalog_title, "field 'mTitle'", TextView.class);
    target.catalogList = Utils.findRequiredViewAsType(source, R.id.catelogList, "field 'mListView'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EpubCatalogActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call hit the null check and throw.
    this.target = null;

    target.titleView = null;
    target.catalogList = null;
  }
}
