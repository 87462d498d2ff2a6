// Stand-in for com.ajguan.library.LoadModel (EasyRefreshLayout, not served by a registry): whether
// pulling up at the end of the content loads more.
package com.ajguan.library;

public enum LoadModel {
    COMMON_MODEL,
    NONE
}
