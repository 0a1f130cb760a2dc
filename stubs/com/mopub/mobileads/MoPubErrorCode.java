// Stand-in for the MoPub ad SDK, which can't be had here: only the members the app calls.
// This network has no ads to serve (no fill).
package com.mopub.mobileads;

/** Why an ad request failed. */
public enum MoPubErrorCode {
    /** The network had no ad to serve for the request. */
    NO_FILL
}
