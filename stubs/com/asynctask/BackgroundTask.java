// Stand-in for com.asynctask.BackgroundTask (an unserved helper library): the work that TaskRunner
// runs off the main thread.
package com.asynctask;

public interface BackgroundTask<T> {

    T doInBackground() throws Exception;
}
