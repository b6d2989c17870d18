/*
 * Read-only after creation: there are getters but no setters, and the empty constructor leaves
 * every field null. Parcel values are read back by position, so writeToParcel and the parcel
 * constructor must keep the same field order.
 */
package com.galrenex.app.usersdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.galrenex.basic.common.entity.QuecBaseModel;

/**
 * The signed-in user as the user-info call answers it. Parcelable, so MmkvManager can keep it
 * under "user_model".
 */
public class QuecUserModel implements QuecBaseModel, Parcelable {
    private String uid;
    private String nikeName;
    private String email;
    private String phone;
    private String timezone;
    private String registerTime;
    private String lastLoginTime;

    public QuecUserModel() {
    }

    /**
     * Reads the seven strings in exactly the order writeToParcel writes them; a new field must be
     * added at the same position in both, or values shift into the wrong fields.
     */
    protected QuecUserModel(Parcel in) {
        uid = in.readString();
        nikeName = in.readString();
        email = in.readString();
        phone = in.readString();
        timezone = in.readString();
        registerTime = in.readString();
        lastLoginTime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(nikeName);
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeString(timezone);
        dest.writeString(registerTime);
        dest.writeString(lastLoginTime);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written to the parcel.
        return 0;
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Creator<QuecUserModel> CREATOR = new Creator<QuecUserModel>() {
        @Override
        public QuecUserModel createFromParcel(Parcel in) {
            return new QuecUserModel(in);
        }

        @Override
        public QuecUserModel[] newArray(int size) {
            return new QuecUserModel[size];
        }
    };

    public String getUid() { return uid; }

    public String getNikeName() { return nikeName; }

    public String getEmail() { return email; }

    public String getPhone() { return phone; }

    public String getTimezone() { return timezone; }

    public String getRegisterTime() { return registerTime; }

    public String getLastLoginTime() { return lastLoginTime; }
}
