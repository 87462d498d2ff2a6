/*
 * Captures the generic type List<IssueInfo> for Gson, so the type-2 loader can parse cached issue
 * lists.
 */
package cn.com.teldadex.dz.view.fragment;

import cn.com.teldadex.dz.model.IssueInfo;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class CachedIssueListToken extends TypeToken<List<IssueInfo>> {
    private final PastIssueLoaderType2 loader;

    CachedIssueListToken(PastIssueLoaderType2 loader) {
        this.loader = loader;
    }
}
