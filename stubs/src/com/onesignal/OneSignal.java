package com.onesignal;

import android.content.Context;

/**
 * Stand-in for the push-notification SDK: no push service is reached. It keeps the builder chain
 * that the application calls at start-up, and does nothing.
 */
public class OneSignal {
    public enum OSInFocusDisplayOption {
        Notification
    }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public void init() {
        }
    }
}
