// Stand-in for com.asynctask.AsyncWork (an unserved helper library): the work that AsyncRunner runs
// off the main thread. Callers implement either call() or doInBackground().
package com.asynctask;

public interface AsyncWork<T> {

    default T call() throws Exception {
        return doInBackground();
    }

    default T doInBackground() throws Exception {
        throw new UnsupportedOperationException("AsyncWork implements neither call() nor doInBackground()");
    }
}
