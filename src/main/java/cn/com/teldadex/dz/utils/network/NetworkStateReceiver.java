/*
 * Tracks network connectivity in static state and pushes each change to registered listeners.
 * register puts one shared receiver on the application context for both the system connectivity
 * action and a custom action, which sendConnectivityBroadcast can send to force a recheck. On
 * every matching broadcast, onReceive asks NetworkUtils whether a network is available and stores
 * the result in connected. When connected it also stores networkInfo, and then it calls each
 * listener with onConnectivityChanged or onConnectivityLost. isConnected and getNetworkInfo only
 * read that static state, so they give false and null until the first broadcast is handled.
 */
package cn.com.teldadex.dz.utils.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.ArrayList;

public class NetworkStateReceiver extends BroadcastReceiver{

    private static final String SYSTEM_CONNECTIVITY_ACTION = "android.net.conn" +
            ".CONNECTIVITY_CHANGE";
    /**
     * Sent only by sendConnectivityBroadcast, so the app can make the receiver re-read
     * connectivity without a real network change.
     */
    public static final String LIBRARY_CONNECTIVITY_ACTION = "com.github" +
            ".obsessive.library.net.conn.CONNECTIVITY_CHANGE";

    private static final String TAG = NetworkStateReceiver.class.getSimpleName();
    private static boolean connected = false;
    private static ArrayList<ConnectivityListener> listeners = new ArrayList<>();
    private static ConnectivityInfo networkInfo;
    private static BroadcastReceiver receiver;

    /**
     * Has an effect only after register has been called, since nothing else in this code listens
     * for this action.
     */
    public static void sendConnectivityBroadcast(Context context) {
        Intent intent = new Intent();
        intent.setAction(LIBRARY_CONNECTIVITY_ACTION);
        context.sendBroadcast(intent);
    }

    public static ConnectivityInfo getNetworkInfo() {
        return networkInfo;
    }

    private static BroadcastReceiver getReceiver() {
        if(receiver == null) {
            synchronized (NetworkStateReceiver.class) {
                if(receiver == null) {
                    receiver = new NetworkStateReceiver();
                }
            }
        }
        return receiver;
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * Iterates over a copy, so a listener that adds or removes itself inside a callback doesn't
     * change the list being looped over; null entries are skipped.
     */
    private void notifyListeners() {
        if(!listeners.isEmpty()) {
            ConnectivityListener listener;
            ArrayList<ConnectivityListener> snapshot = new ArrayList<>(listeners);
            for (int i=0, len=snapshot.size(); i<len; i++) {
                listener = snapshot.get(i);
                if(listener != null) {
                    if (isConnected()) {
                        listener.onConnectivityChanged(networkInfo);
                    } else {
                        listener.onConnectivityLost();
                    }
                }
            }
        }
    }

    public static void register(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LIBRARY_CONNECTIVITY_ACTION);
        filter.addAction(SYSTEM_CONNECTIVITY_ACTION);
        context.getApplicationContext().registerReceiver(getReceiver(), filter);
    }

    /**
     * Duplicates are kept, so a listener added twice is called twice per broadcast.
     */
    public static void addListener(ConnectivityListener listener) {
        if(listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    public static void removeListener(ConnectivityListener listener) {
        if(listeners != null && listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * Failures, such as the receiver never having been registered, are only logged.
     */
    public static void unregister(Context context) {
        if(receiver != null) {
            try {
                context.getApplicationContext().unregisterReceiver(receiver);
            } catch (Exception ex) {
                Log.e(TAG, ex.getMessage());
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Makes the instance that handled the broadcast the one that getReceiver returns and
        // unregister removes.
        receiver = this;
        if (intent.getAction().equalsIgnoreCase(SYSTEM_CONNECTIVITY_ACTION) || intent.getAction().equalsIgnoreCase(LIBRARY_CONNECTIVITY_ACTION)) {
            boolean connectivity = NetworkUtils.isNetworkAvailable(context);
            if (!connectivity) {
                Log.i(TAG, "<--- network disconnected --->");
                NetworkStateReceiver.connected = false;
            } else {
                Log.i(TAG, "<--- network connected --->");
                NetworkStateReceiver.connected = true;
                // networkInfo is refreshed only on connect; after a disconnect it still holds the
                // last connected value.
                NetworkStateReceiver.networkInfo = NetworkUtils.getConnectivityInfo(context);
            }
            // Listeners are called on every matching broadcast, even when the state did not
            // change.
            notifyListeners();
        }
    }
}
