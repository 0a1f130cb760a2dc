// Stand-in for the MoPub ad SDK, which can't be had here: only the members the app calls.
// This network has no ads to serve (no fill).
package com.mopub.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What MoPub.initializeSdk is given: an ad unit id plus the mediated networks and their settings. */
public class SdkConfiguration {

    private final String adUnitId;
    private final List<String> additionalNetworks;
    private final Map<String, Map<String, String>> mediatedNetworkConfigurations;

    private SdkConfiguration(Builder builder) {
        adUnitId = builder.adUnitId;
        additionalNetworks = Collections.unmodifiableList(new ArrayList<>(builder.additionalNetworks));
        mediatedNetworkConfigurations = Collections.unmodifiableMap(new HashMap<>(builder.mediatedNetworkConfigurations));
    }

    public static class Builder {

        private final String adUnitId;
        private final List<String> additionalNetworks = new ArrayList<>();
        private final Map<String, Map<String, String>> mediatedNetworkConfigurations = new HashMap<>();

        public Builder(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        /** Names an adapter configuration class to initialise alongside MoPub. */
        public Builder withAdditionalNetwork(String adapterConfigurationClassName) {
            additionalNetworks.add(adapterConfigurationClassName);
            return this;
        }

        /** Settings handed to the named adapter configuration class; the map is copied. */
        public Builder withMediatedNetworkConfiguration(String adapterConfigurationClassName,
                Map<String, String> configuration) {
            mediatedNetworkConfigurations.put(adapterConfigurationClassName,
                    configuration == null ? Collections.<String, String>emptyMap()
                            : Collections.unmodifiableMap(new HashMap<>(configuration)));
            return this;
        }

        public SdkConfiguration build() {
            return new SdkConfiguration(this);
        }
    }
}
