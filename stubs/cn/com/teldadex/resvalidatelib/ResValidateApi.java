// Stand-in for the maker's absent resvalidatelib module (cn.com.teldadex.resvalidatelib.
// ResValidateApi), the client of the resource-permission service. Answers come through the
// callback, asynchronously on the main thread.
// - validateResource is an entitlement check and always refuses: onBack gets a ValidModel that is
//   not valid.
// - requestEncryptResource makes a share link https://reader.example/share?skt=TOKEN, where TOKEN
//   is the URL-safe Base64 (no padding) of the UTF-8 text
//   "appInstanceId|resourceType|resourceId|issueId|issueType|needLogin".
// - requestDecrypt maps such a TOKEN back to the resource; any other key gets error(...).
package cn.com.teldadex.resvalidatelib;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import cn.com.teldadex.resvalidatelib.model.IDataBack;
import cn.com.teldadex.resvalidatelib.model.ResDecryptResultModel;
import cn.com.teldadex.resvalidatelib.model.ResEncryptResultModel;
import cn.com.teldadex.resvalidatelib.model.ValidModel;

import java.nio.charset.StandardCharsets;

public final class ResValidateApi {

    private static final String SHARE_URL = "https://reader.example/share?skt=";

    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;

    private ResValidateApi() {
    }

    /** May this user open the resource? The stand-in service always answers no. */
    public static void validateResource(String appInstanceId, String resourceType, String resourceId,
                                        String issueId, String extra, final IDataBack<ValidModel> callback) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onBack(new ValidModel());
            }
        });
    }

    /** The share link of a resource; extra (null from the caller) is not encoded. */
    public static void requestEncryptResource(String appInstanceId, String extra, int resourceId, int issueId,
                                              int resourceType, int issueType, int needLogin,
                                              final IDataBack<ResEncryptResultModel> callback) {
        String fields = appInstanceId + "|" + resourceType + "|" + resourceId + "|" + issueId + "|" + issueType
                + "|" + needLogin;
        final String token = Base64.encodeToString(fields.getBytes(StandardCharsets.UTF_8), FLAGS);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onBack(new ResEncryptResultModel(SHARE_URL + token));
            }
        });
    }

    /** The resource named by a share key made by requestEncryptResource. */
    public static void requestDecrypt(String key, final IDataBack<ResDecryptResultModel> callback) {
        String[] fields = null;
        try {
            fields = new String(Base64.decode(key, FLAGS), StandardCharsets.UTF_8).split("\\|", -1);
        } catch (IllegalArgumentException ignored) {
        }
        final ResDecryptResultModel model = fields != null && fields.length == 6 && fields[5].matches("-?\\d+")
                ? new ResDecryptResultModel(fields[0], fields[1], fields[2], Integer.parseInt(fields[5]))
                : null;
        post(new Runnable() {
            @Override
            public void run() {
                if (model == null) {
                    callback.error("invalid key");
                } else {
                    callback.onBack(model);
                }
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
