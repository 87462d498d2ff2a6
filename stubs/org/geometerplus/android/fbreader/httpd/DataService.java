// Stand-in for the FBReader engine's data service, which the reader binds while it is shown; here it only
// accepts the binding.
package org.geometerplus.android.fbreader.httpd;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

public class DataService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new Binder();
    }

    public static class Connection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }
}
