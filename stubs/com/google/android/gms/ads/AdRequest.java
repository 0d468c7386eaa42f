/*
 * Stand-in for the ads SDK's ad request and its builder (no ad server is reached). The builder
 * only carries the test device ids the app adds.
 */
package com.google.android.gms.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public final class AdRequest {
    public final Set<String> testDevices;

    AdRequest(Builder builder) {
        testDevices = new LinkedHashSet<>(builder.testDevices);
    }

    public static final class Builder {
        final Set<String> testDevices = new LinkedHashSet<>();

        /**
         * Unlike the SDK's builder, this one keeps only test device ids, in insertion order with
         * duplicates dropped, and build() copies them, so later additions don't reach a built
         * request.
         */
        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
