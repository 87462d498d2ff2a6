/*
 * Holds a public IP lookup result: an integer code and a nested data object with the IP string.
 */
package cn.com.teldadex.dz.model;

/**
 * 公网IP查询结果
 */
public class IpTaoBao {

    private int code;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String ip;

        public String getIp() {
            return ip;
        }
    }
}
