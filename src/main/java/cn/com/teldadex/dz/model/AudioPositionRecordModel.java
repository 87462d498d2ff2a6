/*
 * Records a playback position as a long alongside four string ids (issue, resource, person and
 * user), and parcels them in that order. The fields are public as well as having getters and
 * setters, so callers may use either route. Nothing checks the ids or links them to each other.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioPositionRecordModel implements Parcelable {

    /**
     * Public fields mean direct writes bypass the setters. Neither path validates, so null ids and
     * negative positions are kept as given.
     */
    public String issueId;
    public String resourceId;
    public String personId;
    public String userId;
    public long position;

    public AudioPositionRecordModel() {
    }

    public String getIssueId() {
        return issueId;
    }

    public String getPersonId() {
        return personId;
    }

    public long getPosition() {
        return position;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getUserId() {
        return userId;
    }

    public void setIssueId(String issueId) {
        this.issueId = issueId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.issueId);
        dest.writeString(this.resourceId);
        dest.writeString(this.personId);
        dest.writeString(this.userId);
        // position comes last on both sides. It is written with writeLong and read with readLong,
        // so its full 64-bit range survives the round trip.
        dest.writeLong(this.position);
    }

    protected AudioPositionRecordModel(Parcel in) {
        this.issueId = in.readString();
        this.resourceId = in.readString();
        this.personId = in.readString();
        this.userId = in.readString();
        this.position = in.readLong();
    }

    public static final Parcelable.Creator<AudioPositionRecordModel> CREATOR = new Parcelable.Creator<AudioPositionRecordModel>() {
        @Override
        public AudioPositionRecordModel createFromParcel(Parcel source) {
            return new AudioPositionRecordModel(source);
        }

        @Override
        public AudioPositionRecordModel[] newArray(int size) {
            return new AudioPositionRecordModel[size];
        }
    };
}
