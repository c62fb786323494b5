package com.onesignal;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for OneSignal (its client would reach OneSignal's server from every run): the builder
 * keeps the options and init only logs them.
 */
public class OneSignal {

    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {

        private OSInFocusDisplayOption displayOption;
        private boolean unsubscribeWhenNotificationsAreDisabled;

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            unsubscribeWhenNotificationsAreDisabled = set;
            return this;
        }

        public void init() {
            Log.i("OneSignal", "init: inFocusDisplaying " + displayOption
                    + ", unsubscribeWhenNotificationsAreDisabled " + unsubscribeWhenNotificationsAreDisabled);
        }
    }
}
