// Stand-in for OkGo 3 (com.lzy.okgo.OkGo), which no registry serves: holds the application
// context and the OkHttp client that the download stand-ins (OkServer) use.
// Members carry the names the callers use: p() = getInstance, t(Application) = init, h(url) = get.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;

import com.lzy.okgo.request.GetRequest;

import java.io.File;

import okhttp3.OkHttpClient;

public class OkGo {

    private static volatile OkGo instance;

    private Application context;

    private final OkHttpClient okHttpClient = new OkHttpClient();

    /** getInstance */
    public static OkGo p() {
        if (instance == null) {
            synchronized (OkGo.class) {
                if (instance == null) {
                    instance = new OkGo();
                }
            }
        }
        return instance;
    }

    /** init(Application) */
    public OkGo t(Application app) {
        context = app;
        return this;
    }

    /** get(url): a GET request whose body is saved as a file. */
    public static GetRequest<File> h(String url) {
        return new GetRequest<>(url);
    }

    public Context getContext() {
        if (context == null) {
            throw new IllegalStateException("OkGo.p().t(application) must be called first");
        }
        return context;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
