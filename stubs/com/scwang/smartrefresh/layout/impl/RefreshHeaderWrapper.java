// Stand-in for com.scwang.smartrefresh.layout.impl.RefreshHeaderWrapper (SmartRefreshLayout 1.x,
// not served by a registry): makes any view a refresh header.
package com.scwang.smartrefresh.layout.impl;

import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class RefreshHeaderWrapper implements RefreshHeader {
    private final View view;

    public RefreshHeaderWrapper(View view) {
        this.view = view;
    }

    @Override
    public View getView() {
        return view;
    }
}
