/*
 * Wraps a list of ADV2 adverts so the whole set can be parcelled in one go. The list is written
 * with writeTypedList and rebuilt through ADV2.CREATOR, which in turn rebuilds each advert's
 * pages, media and resources.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ADsV2 implements Parcelable {
    private List<ADV2> ads;


    public List<ADV2> getAds() {
        return ads;
    }

    public void setAds(List<ADV2> ads) {
        this.ads = ads;
    }

    public ADsV2() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.ads);
    }

    protected ADsV2(Parcel in) {
        // A null ads list stays null after the round trip.
        this.ads = in.createTypedArrayList(ADV2.CREATOR);
    }

    public static final Parcelable.Creator<ADsV2> CREATOR = new Parcelable.Creator<ADsV2>() {
        @Override
        public ADsV2 createFromParcel(Parcel source) {
            return new ADsV2(source);
        }

        @Override
        public ADsV2[] newArray(int size) {
            return new ADsV2[size];
        }
    };
}
