/*
 * Generic envelope for a server reply, holding a status, a typed payload and several error fields.
 * isSuccess is true only when status is 0, ignoring code, errorCode, msg and message.
 */
package cn.com.teldadex.dz.model;

import java.io.Serializable;

public class BaseResponse<T> implements Serializable {
    public int status;
    public T data;
    public String errorCode;
    public int code;
    public String msg;
    public String message;


    public boolean isSuccess(){
        return status == 0;
    }

    @Override
    public String toString() {
        return "BaseResponse{" +
                "status=" + status +
                ", errorCode='" + errorCode + '\'' +
                ", code=" + code +
                ", msg='" + msg + '\'' +
                ", data=" + data +
                ", message='" + message + '\'' +
                '}';
    }
}
