// Stand-in for OkGo 3's GetRequest (com.lzy.okgo.request.GetRequest; the callers wrote it
// obfuscated as v0.b_2): the URL of a GET whose body a download task saves.
package com.lzy.okgo.request;

public class GetRequest<T> {

    private final String url;

    public GetRequest(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
