/*
 * Static helpers that convert between JSON and Java objects through one shared Gson instance with
 * default settings.
 */
package cn.com.teldadex.app.utils;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.stream.JsonReader;

import java.io.Reader;
import java.lang.reflect.Type;

public final class JsonUtils {

    private static Gson getGson() {
        return JsonUtils.GsonHolder.getGson();
    }

    /**
     * Holds the Gson in a nested class so it is created on first use; the JVM runs static
     * initialization only once, so this laziness needs no locking, and one Gson instance can be
     * shared across threads.
     */
    private static class GsonHolder {
        private static Gson gson = new Gson();

        static Gson getGson() {
            return gson;
        }
    }

    public static <T> T fromJsonStream(JsonReader reader, Type type) throws JsonIOException, JsonSyntaxException {
        Gson gson = getGson();
        return gson.fromJson(reader, type);
    }

    public static <T> T fromReader(Reader reader, Class<T> cla) throws JsonSyntaxException, JsonIOException {
        Gson gson = getGson();
        return gson.fromJson(reader, cla);
    }

    public static <T> T fromReaderType(Reader reader, Type type) throws JsonIOException, JsonSyntaxException {
        Gson gson = getGson();
        return gson.fromJson(reader, type);
    }

    public static <T> T fromString(String json, Class<T> cla) throws JsonIOException, JsonSyntaxException {
        Gson gson = getGson();
        return gson.fromJson(json, cla);
    }

    /**
     * The Type forms take generic types, such as one made with TypeToken, which a Class cannot
     * express; a null json string gives null.
     */
    public static <T> T fromStringType(String json, Type type) {
        Gson gson = getGson();
        return gson.fromJson(json, type);
    }


    /**
     * Serializes using the object's runtime class; toJsonType uses the given type instead, which
     * matters for generic collections.
     */
    public static String toJson2(Object obj) {
        Gson gson = getGson();
        return gson.toJson(obj);
    }

    public static String toJsonType(Object obj, Type type) {
        Gson gson = getGson();
        return gson.toJson(obj, type);
    }
}
