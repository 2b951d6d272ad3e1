// Stand-in for the MoPub ad SDK: the stand-in never fails, so it reports no error code.
package com.mopub.mobileads;

public enum MoPubErrorCode {
}
