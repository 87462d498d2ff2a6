/*
 * Pairs a voice resource model with an OkGo Progress record and parcels both, so a download's
 * state can pass between Android components.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lzy.okgo.model.Progress;

public class VoiceDownloadModel implements Parcelable{
    private BookanVoiceModel voiceModel;
    private Progress progress;

    public VoiceDownloadModel() {
    }

    public Progress getProgress() {
        return progress;
    }

    public BookanVoiceModel getVoiceModel() {
        return voiceModel;
    }

    public void setProgress(Progress progress) {
        this.progress = progress;
    }

    public void setVoiceModel(BookanVoiceModel voiceModel) {
        this.voiceModel = voiceModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.voiceModel, flags);
        // Progress is written with Java serialization rather than as a Parcelable, and the reader
        // casts the result of readSerializable back to Progress. These two writes must stay in
        // this order to match the constructor.
        dest.writeSerializable(this.progress);
    }

    protected VoiceDownloadModel(Parcel in) {
        // BookanVoiceModel's class loader lets readParcelable find the class name that
        // writeParcelable recorded.
        this.voiceModel = in.readParcelable(BookanVoiceModel.class.getClassLoader());
        this.progress = (Progress) in.readSerializable();
    }

    public static final Creator<VoiceDownloadModel> CREATOR = new Creator<VoiceDownloadModel>() {
        @Override
        public VoiceDownloadModel createFromParcel(Parcel source) {
            return new VoiceDownloadModel(source);
        }

        @Override
        public VoiceDownloadModel[] newArray(int size) {
            return new VoiceDownloadModel[size];
        }
    };
}
