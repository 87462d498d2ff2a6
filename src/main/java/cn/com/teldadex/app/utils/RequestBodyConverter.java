/*
 * A Retrofit converter that serializes any request object to JSON with JsonUtils.toJson2 and sends
 * it as an application/json body in UTF-8.
 */
package cn.com.teldadex.app.utils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * 请求体: 对象转成JSON
 */
public class RequestBodyConverter implements Converter<Object, RequestBody> {

    private static final MediaType JSON = MediaType.parse("application/json; charset=UTF-8");

    @Override
    public RequestBody convert(Object value) {
        return RequestBody.create(JSON, JsonUtils.toJson2(value));
    }
}
