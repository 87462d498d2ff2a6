/*
 * Parcelable article of a newspaper issue, with a nested list of images. Article and ImgsBean each
 * write their fields in a fixed order and read them back in that order through their Parcel
 * constructors. Article's constructor uses ImgsBean.CREATOR to rebuild the image list, so the list
 * and its entries travel in one Parcel.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 报纸的一篇文章: 标题, 正文(HTML)和配图
 */
public class Article implements Parcelable {

    private String id;
    private String title;
    private String text;
    /**
     * May be null. writeTypedList writes a marker for a null list, and createTypedArrayList then
     * returns null again.
     */
    private List<ImgsBean> imgs;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public List<ImgsBean> getImgs() {
        return imgs;
    }

    public Article() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.text);
        // Each image is written through ImgsBean.writeToParcel, and reading them back relies on
        // ImgsBean.CREATOR.
        dest.writeTypedList(this.imgs);
    }

    protected Article(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.text = in.readString();
        // Must come last, to match the write order above; moving it would misread every field that
        // follows.
        this.imgs = in.createTypedArrayList(ImgsBean.CREATOR);
    }

    public static final Creator<Article> CREATOR = new Creator<Article>() {
        @Override
        public Article createFromParcel(Parcel source) {
            return new Article(source);
        }

        @Override
        public Article[] newArray(int size) {
            return new Article[size];
        }
    };

    /**
     * 配图: 图片地址和图注(HTML)
     */
    public static class ImgsBean implements Parcelable {

        private String url;
        private String title;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public ImgsBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // url is written before title, which the Parcel constructor below must mirror.
            dest.writeString(this.url);
            dest.writeString(this.title);
        }

        protected ImgsBean(Parcel in) {
            this.url = in.readString();
            this.title = in.readString();
        }

        /**
         * The creator used both by the framework and by Article's Parcel constructor to rebuild
         * each image.
         */
        public static final Creator<ImgsBean> CREATOR = new Creator<ImgsBean>() {
            @Override
            public ImgsBean createFromParcel(Parcel source) {
                return new ImgsBean(source);
            }

            @Override
            public ImgsBean[] newArray(int size) {
                return new ImgsBean[size];
            }
        };
    }
}
