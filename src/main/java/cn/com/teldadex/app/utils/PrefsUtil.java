/*
 * Static helpers that read and write single values in Android SharedPreferences files opened in
 * MODE_PRIVATE. Most operations come in two forms: one always uses the file named by
 * defaultPrefsName, and one suffixed FromFile, ToFile or InFile takes the file name. Writes go
 * through an editor and commit, which writes synchronously and returns whether the change reached
 * storage. Lists are stored as one Gson JSON array string under a key and read back element by
 * element by parseList, so a list written with replaceList can be restored with getList and the
 * same element class.
 */
package cn.com.teldadex.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Utilities for SharedPrefferences storage.
 */
public class PrefsUtil {

    public static String uuidKey = "uuid";
    /**
     * Name of the file used by every method without a preferenceName parameter. The field is
     * public and non-final, so reassigning it redirects all of those methods at once.
     */
    public static String defaultPrefsName = "crm_apps";

    /**
     * Returns the result of commit: true when the value was written to storage, false when the
     * write failed.
     */
    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(defaultPrefsName,
                Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * Works like putLong, but against the file named preferenceName, which the platform creates if
     * it does not exist yet.
     */
    public static boolean putLongToFile(Context context, String preferenceName, String key,
                                        long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(defaultPrefsName, Context.MODE_PRIVATE).edit();
        // The chained commit writes the value. The boolean returned comes from a second commit on
        // the same editor, which has no pending change left.
        editor.putString(key, value).commit();
        return editor.commit();
    }

    public static boolean putStringToFile(Context context, String preferenceName, String key,
                                          String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE).edit();
        // Follows the same two-commit pattern as putString, against the named file.
        editor.putString(key, value).commit();
        return editor.commit();
    }

    public static boolean removePref(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(defaultPrefsName,
                Context.MODE_PRIVATE).edit();
        editor.remove(key);
        return editor.commit();
    }

    public static boolean removePrefFromFile(Context context, String preferenceName, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE).edit();
        editor.remove(key);
        return editor.commit();
    }

    /**
     * Only this key is replaced; the file's other keys stay. A null or empty list leaves the file
     * unchanged, so existing data cannot be replaced by an empty list through this method.
     */
    public static <T> void replaceListInFile(Context context, String preferenceName, String key,
                                             List<T> list) {
        // Gson writes the list as a JSON array string, so two objects become [{...},{...}]. The
        // result of commit is not returned to the caller.
        if (null != list && list.size() > 0) {
            SharedPreferences.Editor editor = context.getSharedPreferences(preferenceName,
                    Context.MODE_PRIVATE).edit();
            Gson gson = new Gson();
            String jsonStr = gson.toJson(list);
            editor.putString(key, jsonStr);
            editor.commit();
        }
    }

    /**
     * Same behavior as replaceListInFile, applied to the default file.
     */
    public static <T> void replaceList(Context context, String key, List<T> list) {
        if (null != list && list.size() > 0) {
            SharedPreferences.Editor editor = context.getSharedPreferences(defaultPrefsName,
                    Context.MODE_PRIVATE).edit();
            Gson gson = new Gson();
            String jsonStr = gson.toJson(list);
            editor.putString(key, jsonStr);
            editor.commit();
        }
    }

    /**
     * Removes every key from the default file only; files written through the ToFile methods keep
     * their data.
     */
    public static boolean clearDefaultPrefs(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(defaultPrefsName,
                Context.MODE_PRIVATE).edit();
        editor.clear();
        return editor.commit();
    }

    /**
     * Returns false when the key is absent.
     */
    public static boolean getBoolean2(Context context, String key) {
        return getBooleanWithDefault(context, key, false);
    }

    public static boolean getBooleanFromFile(Context context, String preferenceName, String key,
                                             boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE);
        // As with every getter here, a key stored under a different type makes SharedPreferences
        // throw ClassCastException instead of returning the default.
        return preferences.getBoolean(key, defaultValue);
    }

    public static boolean getBooleanWithDefault(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(defaultPrefsName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Returns a new empty list when the key is absent. Otherwise it returns the parsed list, which
     * is an ArrayList because parseList always builds one, so the cast holds. The stored JSON
     * elements must be convertible to clazz.
     */
    public static <T> List<T> getList(Context context, String key, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<T>();
        SharedPreferences mySharePerferences = context.getSharedPreferences(defaultPrefsName, Context.MODE_PRIVATE);
        String mString = mySharePerferences.getString(key, null);
        if (null == mString) {
            return list;
        }
        list = (ArrayList<T>) parseList(mString, clazz);
        return list;
    }

    public static <T> List<T> getListFromFile(Context context, String preferenceName, String key,
                                              Class<T> clazz) {
        ArrayList<T> list = new ArrayList<T>();
        SharedPreferences mySharePerferences = context.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE);
        String mString = mySharePerferences.getString(key, null);
        if (null == mString) {
            return list;
        }
        // Applies the same absent-key and parsing rules as getList, reading the file named
        // preferenceName.
        list = (ArrayList<T>) parseList(mString, clazz);
        return list;
    }

    public static String getString2(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(defaultPrefsName, Context.MODE_PRIVATE);
        return preferences.getString(key, null);
    }

    /**
     * A missing key yields -1f, so a stored -1f cannot be told apart from an absent key.
     */
    public static float getFloat2(Context context, String key) {
        return getFloatWithDefault(context, key, -1f);
    }

    public static float getFloatWithDefault(Context context, String key, float defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(defaultPrefsName, Context.MODE_PRIVATE);
        return preferences.getFloat(key, defaultValue);
    }

    public static float getFloatFromFile(Context context, String preferenceName, String key,
                                         float defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE);
        return preferences.getFloat(key, defaultValue);
    }

    /**
     * Uses -1 to mark a missing key, as getFloat2 and getLong2 do.
     */
    public static int getInt2(Context context, String key) {
        return getIntWithDefault(context, key, -1);
    }

    public static int getIntWithDefault(Context context, String key, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(defaultPrefsName, Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }

    public static int getIntFromFile(Context context, String preferenceName, String key,
                                     int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }

    public static long getLong2(Context context, String key) {
        return getLongWithDefault(context, key, -1L);
    }

    public static long getLongWithDefault(Context context, String key, long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(defaultPrefsName, Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    public static long getLongFromFile(Context context, String preferenceName, String key,
                                       long defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE);
        return preferences.getLong(key, defaultValue);
    }

    /**
     * Parses the whole string as a JSON array and converts each element to clazz with Gson. Any
     * exception is caught and printed. Text that is not an array, such as a JSON object, gives an
     * empty list, and if converting the third element fails, the first two are still returned.
     */
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        List<T> aList = new ArrayList<T>();
        try {
            Gson gson = new Gson();
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            Iterator<JsonElement> iterator = array.iterator();
            while (iterator.hasNext()) {
                JsonElement e = iterator.next();
                aList.add(gson.fromJson(e, clazz));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aList;
    }

    /**
     * Gives the same result as getString2: null when the key is absent.
     */
    public static String getStringOrNull(Context context, String key) {
        return getStringWithDefault(context, key, null);
    }

    public static String getStringWithDefault(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(defaultPrefsName, Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public static String getStringFromFile(Context context, String preferenceName, String key,
                                           String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    /**
     * Works like putBoolean, but writes to the file named preferenceName and returns the result of
     * its commit.
     */
    public static boolean putBooleanToFile(Context context, String preferenceName, String key,
                                           boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(defaultPrefsName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    public static boolean putFloat(Context context, String key, float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(defaultPrefsName, Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static boolean putFloatToFile(Context context, String preferenceName, String key,
                                         float value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE).edit();
        editor.putFloat(key, value);
        return editor.commit();
    }

    public static boolean putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(defaultPrefsName,
                Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean putIntToFile(Context context, String preferenceName, String key,
                                       int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(preferenceName,
                Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        return editor.commit();
    }
}
