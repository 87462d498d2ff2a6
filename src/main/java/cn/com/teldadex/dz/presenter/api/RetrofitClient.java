/*
 * Builds and caches the Retrofit services that the app's network calls go through. Each
 * RetrofitClient wraps one base URL in two OkHttp clients that share timeouts, a
 * connectivity-based Cache-Control interceptor and one Gson instance. The main client logs and
 * re-wraps each response body; the alt client also rewrites empty "data" and "mine" arrays to
 * empty objects before Gson parses them. Static getters create an instance per SparseArray slot on
 * first use and return either its main or its alt ApiService. So the getter a caller picks decides
 * both the host and whether that rewrite applies.
 */
package cn.com.teldadex.dz.presenter.api;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import cn.com.teldadex.dz.config.AppEnvironment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import cn.com.teldadex.dz.utils.network.NetworkUtils;


/**
 * 创建单例retrofit
 */

public class RetrofitClient {

    /**
     * offline cache max stale seconds. 2days
     */
    private final static long CACHE_MAX_STALE_SECONDS = 2 * 24 * 60 * 60;

    /**
     * With CACHE_MAX_STALE_SECONDS = 2 * 24 * 60 * 60 = 172800, this reads "only-if-cached,
     * max-stale=172800". It asks for a cached answer only, accepting entries up to two days past
     * freshness.
     */
    private static final String CACHE_CONTROL_OFFLINE = "only-if-cached, max-stale=" + CACHE_MAX_STALE_SECONDS;

    private static final String CACHE_CONTROL_NO_CACHE = "max-age=0";

    /**
     * retrofit and apiService use the main client; altRetrofit and altApiService use the alt
     * client. All four are assigned once, in the constructor.
     */
    public Retrofit retrofit;
    public Retrofit altRetrofit;
    public ApiService apiService;
    public ApiService altApiService;

    /**
     * The constructor is private, so instances come only from the static getters below, one per
     * slot.
     */
    private RetrofitClient(String baseUrl) {
        // This is added to each client only in debuggable builds (see the isDebuggable checks
        // below).
        AuthInterceptor authInterceptor = new AuthInterceptor("bookan_online", true);

        // Despite its name, this is not OkHttp's HttpLoggingInterceptor. It adds a JSON
        // Content-Type header, reads the whole response body into a String, logs the request,
        // headers and body under the tag Api, then returns a copy of the response with a new body
        // built from that String. The rebuild is required because a ResponseBody can be consumed
        // only once; passing on the original would leave Gson an exhausted stream.
        Interceptor httpLoggingInterceptor = chain -> {
            Request request = chain.request().newBuilder().addHeader("Content-Type", "application/json").build();

            Response response = chain.proceed(request);
            ResponseBody body = response.body();
            String content = body.string();

            Log.i("Api", "----------Request Start----------------");
            Log.i("Api", "| " + request.toString() + "===========" + request.headers().toString());
            Log.i("Api", content);
            Log.i("Api", "----------Request End:" + "毫秒" + "----------");
            return response.newBuilder().body(ResponseBody.create(body.contentType(), content)).build();
        };

        // Only the alt client uses this. It reads the body as text and does two literal
        // replacements, so a reply like {"code":0,"data":[]} becomes {"code":0,"data":{}} and Gson
        // can map it onto a model expecting an object. The match is exact and global: every
        // "data":[] or "mine":[] in the body is rewritten, nested ones included, but "data": []
        // with a space is not.
        Interceptor bodyFixInterceptor = chain -> {

            Request request = chain.request().newBuilder().addHeader("Content-Type", "application/json").build();
            Response response = chain.proceed(chain.request());
            ResponseBody responseBody = response.body();
            MediaType mediaType = null;

            String json = null;
            if (responseBody != null) {
                mediaType = response.body().contentType();
                json = response.body().string();// 已读取完,需要新建一个body给response.
                Log.i("Api", "| " + request.toString() + "===========" + request.headers().toString());
                Log.i("Apis:", json);

                if (!TextUtils.isEmpty(json)) {
                    json = json.replace("\"data\":[]", "\"data\":{}");
                    json = json.replace("\"mine\":[]", "\"mine\":{}");
                }
            }

            responseBody = ResponseBody.create(mediaType, json == null ? json : json);
            Response newResponse = response.newBuilder()
                    .body(responseBody)
                    .addHeader("Content-Type", "application/json")
                    .build();

            return newResponse;
        };

        Interceptor intercept = chain -> {
            Request request = chain.request();
            // This is captured before any offline rewrite, so it is the caller's own value. For a
            // request with no cache directives, it is an empty string.
            String cacheControl = request.cacheControl().toString();
            if (!NetworkUtils.isNetworkAvailable(AppEnvironment.appContext)) {
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build();
            }

            Response originalResponse = chain.proceed(request);

            // Connectivity is checked again after the call, since it may have changed while the
            // request ran. This second result alone decides which Cache-Control the response
            // carries.
            if (NetworkUtils.isNetworkAvailable(AppEnvironment.appContext)) {
                return originalResponse.newBuilder()
                        .header("Cache-Control", cacheControl)
                        .removeHeader("Pragma")
                        .build();
            }

            return originalResponse.newBuilder()
                    .header("Cache-Control", "public, " + CACHE_CONTROL_OFFLINE)
                    .removeHeader("Pragma")
                    .build();
        };


        // Application interceptors run in the order added. A request on this client passes
        // intercept, then the body-logging lambda, then authInterceptor (debug builds only), then
        // OkHttp's logger; responses return in reverse order. Timeouts are 20 s each.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(intercept)
                .addNetworkInterceptor(intercept)
                .addInterceptor(httpLoggingInterceptor)
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession sslSession) {
                        // The platform default verifier is looked up on every check, so a later
                        // HttpsURLConnection.setDefaultHostnameVerifier call also changes what
                        // these clients accept.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                    }
                });

        if (AppEnvironment.isDebuggable(AppEnvironment.appContext)) builder.addInterceptor(authInterceptor);
        // OkHttp's own logger records full bodies only in debuggable builds and is set to
        // Level.NONE otherwise.
        OkHttpClient okHttpClient = builder.addInterceptor(new HttpLoggingInterceptor()
                .setLevel(AppEnvironment.isDebuggable(AppEnvironment.appContext) ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE)).build();


        // This client repeats the main client's setup, except that bodyFixInterceptor replaces the
        // body-logging lambda.
        OkHttpClient.Builder altBuilder = new OkHttpClient.Builder()
                .readTimeout(READ_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .connectTimeout(CONNECT_TIMEOUT_MS, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(intercept)
                .addNetworkInterceptor(intercept)
                .addInterceptor(bodyFixInterceptor)
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession sslSession) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
                    }
                });

        if (AppEnvironment.isDebuggable(AppEnvironment.appContext)) altBuilder.addInterceptor(authInterceptor);
        OkHttpClient altOkHttpClient = altBuilder.addInterceptor(new HttpLoggingInterceptor()
                .setLevel(AppEnvironment.isDebuggable(AppEnvironment.appContext) ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE)).build();

        // One Gson serves both Retrofits. Dates follow the pattern yyyy-MM-dd'T'HH:mm:ssZ, and
        // serializeNulls writes null fields as JSON null instead of omitting them.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .serializeNulls()
                .create();

        retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();


        // This has the same base URL, converter and call adapter as retrofit, so the two services
        // differ only in their interceptor chain.
        altRetrofit = new Retrofit.Builder()
                .client(altOkHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();


        // Both proxies are always created, even though each getter below hands out only one of
        // them.
        apiService = retrofit.create(ApiService.class);
        altApiService = altRetrofit.create(ApiService.class);
    }

    public static final int CONNECT_TIMEOUT_MS = 20000;

    public static final int READ_TIMEOUT_MS = 20000;

    /**
     * Instance cache by slot: 0 is the search base with its main service, 1 the API base main, 2
     * the API base alt, 3 the UC base main and 4 the UC base alt. The initial capacity 5 matches
     * those five keys.
     */
    private static SparseArray<RetrofitClient> instance = new SparseArray<>(5);

    /**
     * The first call creates the slot-1 instance; later calls return the same main service.
     */
    public static ApiService getApiService() {
        RetrofitClient temp = instance.get(1);
        if (temp == null) {
            temp = new RetrofitClient(ApiPaths.API_BASE_URL);
            instance.put(1, temp);
        }
        return temp.apiService;
    }

    /**
     * Slot 2 uses the same API_BASE_URL as slot 1 but is a separate instance, and it returns the
     * alt service with the empty-array rewrite.
     */
    public static ApiService getAltApiService() {
        RetrofitClient temp = instance.get(2);
        if (temp == null) {
            temp = new RetrofitClient(ApiPaths.API_BASE_URL);
            instance.put(2, temp);
        }
        return temp.altApiService;
    }

    /**
     * 用户中心接口（实例信息、登出）
     */
    public static ApiService getApi() {
        // This returns the same object as getAltUcService (slot 4), so calls made through it get
        // the empty-array rewrite.
        return getAltUcService();
    }

    /**
     * 机构接口（升级信息）
     */
    public static ApiService getOrgApi() {
        // This and getResourceService both return the slot-2 alt service, so they share one
        // OkHttpClient and its connection pool.
        return getAltApiService();
    }

    /**
     * 资源接口（目录信息）
     */
    public static ApiService getResourceService() {
        return getAltApiService();
    }

    public static ApiService getSearchService() {
        RetrofitClient temp = instance.get(0);
        if (temp == null) {
            temp = new RetrofitClient(ApiPaths.SEARCH_BASE_URL);
            instance.put(0, temp);
        }
        return temp.apiService;
    }

    public static ApiService getUcService() {
        RetrofitClient temp = instance.get(3);
        if (temp == null) {
            temp = new RetrofitClient(ApiPaths.UC_BASE_URL);
            instance.put(3, temp);
        }
        return temp.apiService;
    }

    /**
     * Slot 4 uses the same UC_BASE_URL as slot 3 but hands out the alt service; getApi delegates
     * here.
     */
    public static ApiService getAltUcService() {
        RetrofitClient temp = instance.get(4);
        if (temp == null) {
            temp = new RetrofitClient(ApiPaths.UC_BASE_URL);
            instance.put(4, temp);
        }
        return temp.altApiService;
    }
}
