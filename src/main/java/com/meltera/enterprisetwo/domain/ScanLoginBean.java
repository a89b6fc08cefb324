package com.meltera.enterprisetwo.domain;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A web-login QR code (decrypted): its code and state, and the name of the site asking. Both the
 * app and the certificate-login library use it; the library hands it to its ScanHandler in a
 * Bundle, hence Parcelable.
 */
public class ScanLoginBean implements Parcelable {
    private String code;
    private String name;
    private String state;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    protected ScanLoginBean(Parcel in) {
        code = in.readString();
        name = in.readString();
        state = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(name);
        dest.writeString(state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ScanLoginBean> CREATOR = new Creator<ScanLoginBean>() {
        @Override
        public ScanLoginBean createFromParcel(Parcel in) {
            return new ScanLoginBean(in);
        }

        @Override
        public ScanLoginBean[] newArray(int size) {
            return new ScanLoginBean[size];
        }
    };
}
