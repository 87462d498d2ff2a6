// Stand-in for the vendor's log-service SDK (its LogException, which the app carries under
// cn.com.teldadex.dz.presenter.aliyun.log): a failed upload.
package cn.com.teldadex.dz.presenter.aliyun.log;

public class LogException extends Exception {

    public LogException(String message) {
        super(message);
    }
}
