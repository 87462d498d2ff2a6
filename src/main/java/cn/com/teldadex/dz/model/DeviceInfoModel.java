/*
 * Holds a set of device and app description fields and moves them across Android Parcels.
 * writeToParcel and the Parcel constructor, reached through CREATOR, must handle the fields in the
 * same order and with the same int or string calls, because a Parcel carries no field names.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceInfoModel implements Parcelable{

    public String machineCode;	// 机器码
    public int clientPlatform;
    public int appTypeId;       //app类型Id
    public String bundleId;
    public String deviceModel;
    public String resolution;
    public String systemVerion;
    public String system;
    public String deviceToken;
    public int appVersion;  //应用版本
    public String appVersionName;
    public String phoneBrand; // 手机厂商
    public String phoneModel;	//手机型号
    public String productId;

    public DeviceInfoModel() {
    }

    /**
     * Reads in the exact order that writeToParcel writes. The three ints come right after
     * machineCode, with appVersion fourth rather than in its declared place, so a new field has to
     * be added at the same spot in both methods.
     */
    protected DeviceInfoModel(Parcel in) {
        machineCode = in.readString();
        clientPlatform = in.readInt();
        appTypeId = in.readInt();
        appVersion = in.readInt();
        bundleId = in.readString();
        deviceModel = in.readString();
        resolution = in.readString();
        systemVerion = in.readString();
        system = in.readString();
        deviceToken = in.readString();
        appVersionName = in.readString();
        phoneBrand = in.readString();
        phoneModel = in.readString();
        productId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null string is written as null, and readString returns null for it on the other side.
        dest.writeString(machineCode);
        dest.writeInt(clientPlatform);
        dest.writeInt(appTypeId);
        dest.writeInt(appVersion);
        dest.writeString(bundleId);
        dest.writeString(deviceModel);
        dest.writeString(resolution);
        dest.writeString(systemVerion);
        dest.writeString(system);
        dest.writeString(deviceToken);
        dest.writeString(appVersionName);
        dest.writeString(phoneBrand);
        dest.writeString(phoneModel);
        dest.writeString(productId);
    }

    @Override
    public int describeContents() {
        // Zero, because no file descriptors are written.
        return 0;
    }

    public static final Creator<DeviceInfoModel> CREATOR = new Creator<DeviceInfoModel>() {
        @Override
        public DeviceInfoModel createFromParcel(Parcel in) {
            return new DeviceInfoModel(in);
        }

        @Override
        public DeviceInfoModel[] newArray(int size) {
            return new DeviceInfoModel[size];
        }
    };
}
