/*
 * Captures the generic type List<IssueInfo> for Gson, so the type-1 loader can parse cached issue
 * lists.
 */
package cn.com.teldadex.dz.view.fragment;

import cn.com.teldadex.dz.model.IssueInfo;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class CachedIssueListToken1 extends TypeToken<List<IssueInfo>> {
    private final PastIssueLoaderType1 loader;

    CachedIssueListToken1(PastIssueLoaderType1 loader) {
        this.loader = loader;
    }
}
