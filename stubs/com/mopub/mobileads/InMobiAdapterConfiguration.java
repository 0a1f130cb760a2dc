// Stand-in for the MoPub ad SDK's InMobi adapter, which can't be had here.
// The app only uses its class name, to name the mediated network in SdkConfiguration.
package com.mopub.mobileads;

/** Names the InMobi mediation adapter; the app only reads InMobiAdapterConfiguration.class.getName(). */
public class InMobiAdapterConfiguration {
}
