// Stand-in for com.asynctask.TaskRunner (an unserved helper library): runs the task on a background
// thread and hands its result or its exception to the callback on the main thread.
package com.asynctask;

import android.content.Context;

public final class TaskRunner {

    private TaskRunner() {
    }

    public static <T> void run(Context context, BackgroundTask<T> task, TaskCallback<T> callback) {
        AsyncRunner.run(context, task::doInBackground, callback);
    }
}
