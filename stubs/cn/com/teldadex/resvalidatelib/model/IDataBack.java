// Stand-in for the maker's absent resvalidatelib module (cn.com.teldadex.resvalidatelib.model.
// IDataBack): the answer of a ResValidateApi request, on the main thread.
package cn.com.teldadex.resvalidatelib.model;

public interface IDataBack<T> {
    void onBack(T data);

    void error(String msg);
}
