package ellevex.android.utils;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PushNotification implements Parcelable {

    private static final String TAG = PushNotification.class.getSimpleName();

    public static final Creator<PushNotification> CREATOR = new Creator<PushNotification>() {
        @Override
        public PushNotification createFromParcel(Parcel source) {
            return new PushNotification(source);
        }

        @Override
        public PushNotification[] newArray(int size) {
            return new PushNotification[size];
        }
    };
    @SerializedName("title")
    private String title;
    @SerializedName("message")
    private String message;
    @SerializedName("deep_link")
    private String deepLink;
    @SerializedName("icon_url")
    private String iconUrl;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("id")
    private int id;
    @SerializedName("push_type")
    private PushType pushType;

    public PushNotification() {
    }

    protected PushNotification(Parcel in) {
        id = in.readInt();
        message = in.readString();
        title = in.readString();
        deepLink = in.readString();
        imageUrl = in.readString();
        iconUrl = in.readString();
        pushType = in.readParcelable(PushType.class.getClassLoader());
    }

    public String getDeepLink() {
        return deepLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(message);
        dest.writeString(title);
        dest.writeString(deepLink);
        dest.writeString(imageUrl);
        dest.writeString(iconUrl);
        dest.writeParcelable(pushType, flags);
    }

    private enum PushType implements Parcelable {
        @SerializedName("events")
        EVENT("events"),
        @SerializedName("alerts")
        ALERTS("alerts"),
        @SerializedName("update_app")
        UPDATE("update_app");

        private final static PushType[] ALL_VALUES = PushType.values();

        public static final Creator<PushType> CREATOR = new Creator<PushType>() {
            @Override
            public PushType createFromParcel(Parcel in) {
                return PushType.fromValue(in.readString());
            }

            @Override
            public PushType[] newArray(int size) {
                return new PushType[size];
            }
        };

        private final String value;

        PushType(String value) {
            this.value = value;
        }

        public static PushType fromValue(String value) {
            for (PushType pushType : ALL_VALUES) {
                if (pushType.value.equals(value)) {
                    return pushType;
                }
            }
            AppLog.logWarning(TAG, "Could not identify PushType: " + value);
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(value);
        }
    }
}
