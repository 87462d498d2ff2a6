/*
 * Parcelable push text message with a title, content and a custom-content string. The fields are
 * written and read in one fixed order so the message can travel as an intent extra.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 推送的文本消息(intent extra "xg_push_textmessage"), customContent为JSON
 */
public class XGTextMessageModel implements Parcelable {

    private String title;
    private String content;
    private String customContent;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public XGTextMessageModel() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All three fields are strings, so writing them in a different order from the constructor
        // below would silently swap values rather than fail.
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.customContent);
    }

    protected XGTextMessageModel(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.customContent = in.readString();
    }

    /**
     * Android uses this creator to rebuild the message when the intent extra is read back.
     */
    public static final Creator<XGTextMessageModel> CREATOR = new Creator<XGTextMessageModel>() {
        @Override
        public XGTextMessageModel createFromParcel(Parcel source) {
            return new XGTextMessageModel(source);
        }

        @Override
        public XGTextMessageModel[] newArray(int size) {
            return new XGTextMessageModel[size];
        }
    };
}
