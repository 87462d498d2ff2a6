/*
 * Static wrapper around two SharedPreferences files: the default preferences and a private
 * "qrRecord" file of timestamps. Secure methods store both keys and values as DES-encrypted hex
 * strings from DesUtils. The StringSet pair encrypts only the key, and the remaining methods read
 * and write plain entries, so a value must be read back with the matching method. init must run
 * before any other call, because every method uses the static preference fields. Lookups depend on
 * encrypting the same key yielding the same hex string each time.
 */
package cn.com.teldadex.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public final class PreferenceHelper {

    private static SharedPreferences defaultPrefs;
    private static SharedPreferences recordPrefs;
    /**
     * Shared by all writers and replaced on every write, so it refers to the most recent edit.
     */
    private static SharedPreferences.Editor editor;

    /**
     * 写入加密的boolean
     **/
    public static void putSecureBoolean(String key, boolean value) {
        // Both the key and "true" or "false" are encrypted and stored as a string, so getBoolean
        // cannot read this entry; only getSecureBoolean does.
        String lKey = DesUtils.encrypt(key);
        String lData = DesUtils.encrypt(value ? "true" : "false");
        editor = defaultPrefs.edit();
        editor.putString(lKey, lData);
        editor.apply();
    }

    /**
     * 写入非加密的boolean
     **/
    public static void putBoolean2(String key, boolean value) {
        editor = defaultPrefs.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * 写入加密的int
     **/
    public static void putSecureInt(String key, int value) {
        editor = defaultPrefs.edit();
        String lKey = DesUtils.encrypt(key);
        String lData = DesUtils.encrypt(String.valueOf(value));
        editor.putString(lKey, lData);
        editor.apply();
    }

    /**
     * 写入加密的long
     **/
    public static void putSecureLong(String key, long value) {
        editor = defaultPrefs.edit();
        String lKey = DesUtils.encrypt(key);
        String lData = DesUtils.encrypt(String.valueOf(value));
        editor.putString(lKey, lData);
        editor.apply();
    }

    /**
     * 以加密的key写入StringSet
     **/
    public static void putStringSet2(String key, Set<String> value) {
        editor = defaultPrefs.edit();
        String lKey = DesUtils.encrypt(key);
        editor.putStringSet(lKey, value);
        editor.apply();
    }

    /**
     * 写入加密的string
     **/
    public static void putSecureString(String key, String value) {
        editor = defaultPrefs.edit();
        String lKey = DesUtils.encrypt(key);
        String lData = DesUtils.encrypt(value);
        editor.putString(lKey, lData);
        editor.apply();
    }

    /**
     * 获取解密的boolean
     **/
    public static Boolean getSecureBoolean(String key, boolean defValue) {
        // The default is passed as text. Any decrypted result other than exactly "true" or "false"
        // falls back to defValue.
        String s = getSecureString(key, String.valueOf(defValue));
        if ("true".equals(s)) {
            return true;
        } else if ("false".equals(s)) {
            return false;
        }
        return defValue;
    }

    /**
     * 获取非加密的boolean
     **/
    public static boolean getBoolean(String key) {
        return defaultPrefs.getBoolean(key, false);
    }

    /**
     * 获取解密的float
     **/
    public static float getSecureFloat(String key, float defValue) {
        String lKey = DesUtils.encrypt(key);
        // The "0" fallback marks a missing entry and returns defValue; stored entries hold hex
        // ciphertext from DesUtils.
        String lData = defaultPrefs.getString(lKey, "0");
        if ("0".equalsIgnoreCase(lData)) {
            return defValue;
        }
        return Float.valueOf(DesUtils.decrypt(lData));
    }

    /**
     * 获取解密的int类型
     **/
    public static int getSecureInt(String key, int defValue) {
        String lKey = DesUtils.encrypt(key);
        String lData = defaultPrefs.getString(lKey, "0");
        if (lData.equals("0")) {
            return defValue;
        }
        return Integer.valueOf(DesUtils.decrypt(lData));
    }

    /**
     * 获取解密的long类型
     **/
    public static long getSecureLong(String key, long defValue) {
        String lKey = DesUtils.encrypt(key);
        String lData = defaultPrefs.getString(lKey, "0");
        if (lData.equals("0")) {
            return defValue;
        }
        return Long.valueOf(DesUtils.decrypt(lData));
    }

    /**
     * 获取解密的string
     **/
    public static String getSecureString(String key, String defValue) {
        String lKey = DesUtils.encrypt(key);
        // When the key is absent, the raw default is handed to decrypt. A blank decryption result
        // returns defValue, which also covers a default that does not decrypt.
        String enData = defaultPrefs.getString(lKey, defValue);
        String deData = DesUtils.decrypt(enData);
        return StringUtils.isBlank(deData) ? defValue : deData;
    }

    /**
     * 获取非加密的string
     **/
    public static String getString(String key, String defValue) {
        return defaultPrefs.getString(key, defValue);
    }

    /**
     * 获取解密的StringSet类型
     **/
    public static Set<String> getStringSet(String key, Set<String> defValues) {
        String lKey = DesUtils.encrypt(key);
        // Only the key is encrypted; the set is stored and returned as plain strings, matching
        // putStringSet2.
        return defaultPrefs.getStringSet(lKey, defValues);
    }

    /**
     * 获取解密后包含关键字的所有key
     */
    public static ArrayList<String> getKeysContaining(String keyWords) {
        ArrayList<String> labelDatas = new ArrayList<>();
        // Every stored key is passed through decrypt. Keys that do not decrypt to a non-blank
        // string are skipped, and the decrypted key names are returned, not their values.
        Map<String, ?> map = defaultPrefs.getAll();
        Iterator<? extends Map.Entry<String, ?>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, ?> next = iterator.next();
            String key = next.getKey();
            String decrypt = DesUtils.decrypt(key);
            if (!StringUtils.isBlank(decrypt) && decrypt.contains(keyWords)) {
                labelDatas.add(decrypt);
            }
        }
        return labelDatas;
    }

    public static void init(Context context) {
        // The null checks make repeated calls harmless; the first context passed decides both
        // files.
        if (defaultPrefs == null) {
            defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        if (recordPrefs == null) {
            recordPrefs = context.getSharedPreferences("qrRecord", Context.MODE_PRIVATE);
        }
    }

    public static boolean containsSecureKey(String key) {
        return defaultPrefs.contains(DesUtils.encrypt(key));
    }

    public static boolean isInitialized() {
        return defaultPrefs != null;
    }

    public static boolean isWithinOneDay(String key) {
        long recordTime = recordPrefs.getLong(key, 0);
        // 24 * 60 * 60 * 1000 is 86,400,000 ms and fits in an int. A missing record (0) counts as
        // within the day, and a record made exactly 24 hours ago already returns false.
        if (recordTime != 0 && System.currentTimeMillis() - recordTime >= 24 * 60 * 60 * 1000) {
            return false;
        }
        return true;
    }

    /**
     * 清空所有数据
     */
    public static void clear2() {
        // Clears only the default preferences, encrypted and plain entries alike; the qrRecord
        // timestamps stay.
        editor = defaultPrefs.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 删除加密key对应的数据
     */
    public static void removeSecure(String key) {
        editor = defaultPrefs.edit();
        String lKey = DesUtils.encrypt(key);
        editor.remove(lKey);
        editor.apply();
    }

    /**
     * 保存float数据
     */
    public static void putSecureFloat(String key, float value) {
        editor = defaultPrefs.edit();
        String lKey = DesUtils.encrypt(key);
        String lData = DesUtils.encrypt(String.valueOf(value));
        editor.putString(lKey, lData);
        editor.apply();
    }

    public static void putRecordTime(String key) {
        // Stores the current time in milliseconds, the value that isWithinOneDay compares against.
        recordPrefs.edit().putLong(key, System.currentTimeMillis()).apply();
    }

    public static void putString2(String key, String value) {
        // The key and value are plain, so getString reads this entry and getSecureString does not.
        editor = defaultPrefs.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
