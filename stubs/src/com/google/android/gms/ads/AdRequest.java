package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's request: no ad network is reached, so the request carries nothing.
 */
public class AdRequest {
    public static final String DEVICE_ID_EMULATOR = "emulator";

    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
