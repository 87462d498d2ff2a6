/*
 * Holds a single network type code, set once in the constructor and never changed.
 */
package cn.com.teldadex.dz.utils.network;

/**
 * 网络连接快照, 由NetworkStateReceiver交给ConnectivityListener
 */
public class ConnectivityInfo {

    /**
     * ConnectivityManager.TYPE_WIFI, TYPE_MOBILE...
     */
    public final int type;

    public ConnectivityInfo(int type) {
        this.type = type;
    }
}
