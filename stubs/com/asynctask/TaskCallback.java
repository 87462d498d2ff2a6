// Stand-in for com.asynctask.TaskCallback (an unserved helper library): receives the result of a
// background task on the main thread. Callers implement onError or onFailure for a failure.
package com.asynctask;

import android.content.Context;

public interface TaskCallback<T> {

    void onSuccess(Context context, T result);

    default void onError(Context context, Exception e) {
        onFailure(context, e);
    }

    default void onFailure(Context context, Exception e) {
    }
}
