/*
 * Holds the single key string from the first step.
 */
package cn.com.teldadex.dz.model;

/**
 * 注册第一步返回的key, 第二步提交
 */
public class RegisterKey {

    private String key;

    public String getKey() {
        return key;
    }
}
