package cn.com.teldadex.dz.presenter.api;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the client's app id to every request of a debug build (RetrofitClient adds it only when the
 * app is debuggable). When disabled, requests pass unchanged.
 */
public class AuthInterceptor implements Interceptor {

    private final String appId;
    private final boolean enabled;

    public AuthInterceptor(String appId, boolean enabled) {
        this.appId = appId;
        this.enabled = enabled;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!enabled) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().header("appid", appId).build());
    }
}
