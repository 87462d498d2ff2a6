// Stand-in for com.common.os.handler.CacheHandler (an unserved helper library): a Handler on the
// current thread's looper that hands its messages to the given callback.
package com.common.os.handler;

import android.os.Handler;
import android.os.Looper;

public class CacheHandler extends Handler {

    public CacheHandler(Handler.Callback callback) {
        super(Looper.myLooper(), callback);
    }
}
