/*
 * A Retrofit converter that reads the whole response body into a string. The finally block closes
 * the body even when reading throws.
 */
package cn.com.teldadex.app.utils;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 响应体: 原样返回字符串
 */
public class ResponseBodyConverter implements Converter<ResponseBody, String> {

    @Override
    public String convert(ResponseBody value) throws IOException {
        try {
            return value.string();
        } finally {
            value.close();
        }
    }
}
