/*
 * Single-method callback through which the database tasks hand back results.
 */
package cn.com.teldadex.dz.model.db;

public interface DBCallback<T> {

    void onComplete(T result);

}
