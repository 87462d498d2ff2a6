/*
 * Turns any Throwable from a network call into an ApiException2 holding a numeric ErrorCode value
 * and a short user message, with the original throwable kept as its cause. handleException runs a
 * fixed chain of instanceof checks and returns at the first match. Anything unmatched, including
 * null, falls to the UNKNOWN branch. Only a ServerException supplies its own code and message.
 */
package cn.com.teldadex.dz.http;

import com.google.gson.JsonParseException;

import java.net.ConnectException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * 异常处理<br/>
 * 封装异常信息，转换为带错误码和提示的异常
 */
public class ExceptionHandler {

    private static final int UNAUTHORIZED = 401;
    private static final int FORBIDDEN = 403;
    private static final int NOT_FOUND = 404;
    private static final int REQUEST_TIMEOUT = 408;
    private static final int SERVER_ERROR = 500;
    private static final int BAD_GATEWAY = 502;
    private static final int SERVICE_UNAVAILABLE = 503;
    private static final int GATEWAY_TIMEOUT = 504;

    class ServerException extends RuntimeException {
        int code;
        String message;
    }

    public static class ApiException2 extends Exception {
        public int code;
        public String message;

        /**
         * Passing the throwable to super makes it the cause. The public message field is separate
         * from getMessage() and stays null until handleException sets it.
         */
        public ApiException2(Throwable throwable, int code) {
            super(throwable);
            this.code = code;
        }
    }

    public static ApiException2 handleException(Throwable e) {
        ApiException2 ex;
        if (e instanceof HttpException) {             //HTTP错误
            HttpException httpException = (HttpException) e;
            ex = new ApiException2(e, ErrorCode.NETWORK_ERROR);
            // Every status, listed or not, falls through to one message, so 404 and 418 alike
            // yield code 1003 with 网络错误.
            switch (httpException.code()) {
                case UNAUTHORIZED:
                case FORBIDDEN:
                case NOT_FOUND:
                case REQUEST_TIMEOUT:
                case GATEWAY_TIMEOUT:
                case SERVER_ERROR:
                case BAD_GATEWAY:
                case SERVICE_UNAVAILABLE:
                default:
                    ex.message = "网络错误";  //均视为网络错误
                    break;
            }
            return ex;
        } else if (e instanceof ServerException) {    //服务器返回的错误
            ServerException resultException = (ServerException) e;
            // Code and message are copied from the ServerException, so a zero code or a null
            // message there passes straight through into the result.
            ex = new ApiException2(resultException, resultException.code);
            ex.message = resultException.message;
            return ex;
        } else if (e instanceof JsonParseException
                || e instanceof JSONException) {            //解析错误
            ex = new ApiException2(e, ErrorCode.PARSE_ERROR);
            ex.message = "解析错误";
            return ex;
        } else if (e instanceof ConnectException) {//连接失败
            ex = new ApiException2(e, ErrorCode.CONNECT_ERROR);
            ex.message = "连接失败";
            return ex;
        } else if (e instanceof SSLHandshakeException) {   //证书验证失败
            ex = new ApiException2(e, ErrorCode.CERTIFICATE_ERROR);
            ex.message = "证书验证失败";
            return ex;
        } else {
            // Catches everything else, for example a SocketTimeoutException, which is not a
            // ConnectException and so gets code 1000 here.
            ex = new ApiException2(e, ErrorCode.UNKNOWN);
            ex.message = "未知错误";          //未知错误
            return ex;
        }
    }

    /**
     * 约定异常
     */
    public class ErrorCode {
        /**
         * 未知错误
         */
        public static final int UNKNOWN = 1000;
        /**
         * 解析错误
         */
        public static final int PARSE_ERROR = 1001;
        /**
         * 连接失败
         */
        public static final int CONNECT_ERROR = 1002;
        /**
         * HTTP错误
         */
        public static final int NETWORK_ERROR = 1003;
        /**
         * 证书出错
         */
        public static final int CERTIFICATE_ERROR = 1005;
    }

}
