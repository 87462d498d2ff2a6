/*
 * Carries one log record of seven string fields. toString joins them with commas in declaration
 * order, and parceling writes and reads them in that same order.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LogModel implements Parcelable {
    public String time;       // 时间
    public String sessionid;       // 会话Id
    public String userid;       // 用户Id
    public String viewid;
    public String screenorientation;       // 手机屏幕方向
    public String action;       // 操作
    public String remark;       // 备注

    @Override
    public String toString() {
        // Values are joined with no quoting or escaping, so a comma inside any value adds an extra
        // column, and a null field prints as the text null. Example: time 12:00 and action open,
        // with the rest null, gives 12:00,null,null,null,null,open,null.
        return time + ","
                + sessionid + ","
                + userid + ","
                + viewid + ","
                + screenorientation + ","
                + action + ","
                + remark ;
    }

    public LogModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order matches both the read order in the Parcel constructor and the column
        // order of toString.
        dest.writeString(this.time);
        dest.writeString(this.sessionid);
        dest.writeString(this.userid);
        dest.writeString(this.viewid);
        dest.writeString(this.screenorientation);
        dest.writeString(this.action);
        dest.writeString(this.remark);
    }

    public LogModel(Parcel in) {
        this.time = in.readString();
        this.sessionid = in.readString();
        this.userid = in.readString();
        this.viewid = in.readString();
        this.screenorientation = in.readString();
        this.action = in.readString();
        this.remark = in.readString();
    }

    public static final Parcelable.Creator<LogModel> CREATOR = new Parcelable.Creator<LogModel>() {
        @Override
        public LogModel createFromParcel(Parcel source) {
            return new LogModel(source);
        }

        @Override
        public LogModel[] newArray(int size) {
            return new LogModel[size];
        }
    };
}
