/*
 * Retrofit converter factory that answers every request-body and response-body lookup with a new
 * RequestBodyConverter or ResponseBodyConverter, ignoring the type and annotations it is given.
 */
package cn.com.teldadex.app.utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class BodyConverterFactory extends Converter.Factory {

    /**
     * The constructor is private, so instances come only from create(), in the style of Retrofit's
     * stock converter factories.
     */
    private BodyConverterFactory(){}
    public static BodyConverterFactory create() {
        return new BodyConverterFactory();
    }
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                          Annotation[] annotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // A non-null converter is returned for every type, so any converter factory added to
        // Retrofit after this one is never asked about request bodies.
        return new RequestBodyConverter();
    }
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type,
                                                            Annotation[] annotations, Retrofit retrofit) {
        // As with request bodies, every response type is claimed here, regardless of the declared
        // return type.
        return new ResponseBodyConverter();
    }
}
