/*
 * Holds one contact's id, name, phone, email, photo URL and status as public fields. It implements
 * Parcelable so the object can be put into an Intent or Bundle and rebuilt on the other side.
 */
package com.letv.cloud.disk.p2pShare.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 联系人详情页用的联系人信息
 */
public class ContactInfo implements Parcelable {

    public String uid;
    public String name;
    public String mobile;
    public String email;
    public String photoUrl;
    /** 见 ContactsController.USER_STATUS_* */
    public int userStatus;

    public ContactInfo() {
    }

    protected ContactInfo(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them; changing one order
        // without the other shifts every later value.
        uid = in.readString();
        name = in.readString();
        mobile = in.readString();
        email = in.readString();
        photoUrl = in.readString();
        userStatus = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(mobile);
        dest.writeString(email);
        dest.writeString(photoUrl);
        dest.writeInt(userStatus);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
}
