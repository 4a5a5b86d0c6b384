// Stand-in for the VSN button SDK's ScannedDevice (com.vsnmobil.vsnconnect is not served): a
// Bluetooth device a scan found, kept (as JSON by the app) once paired and named.
package com.vsnmobil.vsnconnect.adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class ScannedDevice implements Parcelable {
    private final String deviceName;
    private final String deviceMac;
    private int rssi;
    private String displayName;
    private String deviceModel;
    private String deviceSerialNumber;

    public ScannedDevice(String deviceName, String deviceMac, int rssi) {
        this.deviceName = deviceName;
        this.deviceMac = deviceMac;
        this.rssi = rssi;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    /** What a list row shows. */
    @Override
    public String toString() {
        String name = displayName != null ? displayName : deviceName != null ? deviceName : deviceMac;
        return name + " (" + rssi + " dBm)";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceName);
        dest.writeString(deviceMac);
        dest.writeInt(rssi);
        dest.writeString(displayName);
        dest.writeString(deviceModel);
        dest.writeString(deviceSerialNumber);
    }

    public static final Creator<ScannedDevice> CREATOR = new Creator<ScannedDevice>() {
        @Override
        public ScannedDevice createFromParcel(Parcel in) {
            ScannedDevice d = new ScannedDevice(in.readString(), in.readString(), in.readInt());
            d.displayName = in.readString();
            d.deviceModel = in.readString();
            d.deviceSerialNumber = in.readString();
            return d;
        }

        @Override
        public ScannedDevice[] newArray(int size) {
            return new ScannedDevice[size];
        }
    };
}
