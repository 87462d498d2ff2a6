/*
 * A library category with an id, a name and a list of channels. Only the channel class is
 * Parcelable, so a single channel can be put into a Bundle or Intent.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 党讯书库的分类, sublevels为各频道(每个频道一个网页标签)
 */
public class PartyNewsLibrary {

    private String id;
    private String name;
    /**
     * The channel list; the only part of this class that a getter exposes.
     */
    private List<SublevelsBean> sublevels;

    public List<SublevelsBean> getSublevels() {
        return sublevels;
    }

    /**
     * 频道, 作为参数传给网页Fragment
     */
    public static class SublevelsBean implements Parcelable {

        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public SublevelsBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // id is written before name, and the Parcel constructor must read them in that same
            // order.
            dest.writeString(this.id);
            dest.writeString(this.name);
        }

        protected SublevelsBean(Parcel in) {
            this.id = in.readString();
            this.name = in.readString();
        }

        /**
         * Android uses this to rebuild a channel from a Parcel, for example from a Fragment's
         * argument Bundle.
         */
        public static final Creator<SublevelsBean> CREATOR = new Creator<SublevelsBean>() {
            @Override
            public SublevelsBean createFromParcel(Parcel source) {
                return new SublevelsBean(source);
            }

            @Override
            public SublevelsBean[] newArray(int size) {
                return new SublevelsBean[size];
            }
        };
    }
}
