package ellevex.android.utils;

import com.google.gson.annotations.SerializedName;

public class RemoteMessage {

    @SerializedName("message")
    private String message;

    @SerializedName("locale")
    private String locale;

    String getLocale() {
        return locale;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "RemoteMessage{" +
                "locale='" + locale + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
