/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. It lets the app's code
 * run with no network and holds only the members the app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        // Test devices change nothing here, since no ad is ever fetched
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
