/*
 * Parcelable carrier of device and app identity, close to DeviceInfoModel but with int apiVersion
 * and int productId in place of the phone fields. The write path and the read path must stay in
 * step field by field.
 */
package cn.com.teldadex.dz.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceModel implements Parcelable{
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
    public int apiVersion;
    /**
     * Unlike in DeviceInfoModel, productId is an int here, so it travels with writeInt and
     * readInt.
     */
    public int productId;
    public DeviceModel() {
    }

    /**
     * Mirrors writeToParcel: machineCode, then three ints with appVersion last among them, then
     * six strings, then apiVersion and productId as ints. Changing a type or the order on one side
     * only shifts every later read into the wrong field.
     */
    protected DeviceModel(Parcel in) {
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
        apiVersion = in.readInt();
        productId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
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
        dest.writeInt(apiVersion);
        dest.writeInt(productId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DeviceModel> CREATOR = new Creator<DeviceModel>() {
        @Override
        public DeviceModel createFromParcel(Parcel in) {
            return new DeviceModel(in);
        }

        @Override
        public DeviceModel[] newArray(int size) {
            return new DeviceModel[size];
        }
    };
}
