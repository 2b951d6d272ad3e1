// Stand-in for the MoPub ad SDK: the one way the stand-in fails is with no network.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_CONNECTION
}
