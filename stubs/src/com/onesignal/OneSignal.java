package com.onesignal;

import android.content.Context;

/**
 * Stand-in for the push-notification SDK: no push service is reached. It keeps the builder chain
 * that the application calls at start-up, and init() only records that it ran.
 */
public class OneSignal {
    public enum OSInFocusDisplayOption {
        Notification
    }

    private static boolean initialized;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {
        private OSInFocusDisplayOption displayOption;
        private boolean unsubscribeWhenDisabled;

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            this.displayOption = option;
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            this.unsubscribeWhenDisabled = set;
            return this;
        }

        public void init() {
            initialized = true;
        }
    }
}
