// Stand-in for the MoPub ad SDK: the configuration that the SDK is started with. With no network
// the ad unit id is not used.
package com.mopub.common;

public class SdkConfiguration {

    public static class Builder {
        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
